/*
 * Base class for the screen tests. Before each test it starts a ContentServer on a free loopback
 * port, points AppConfig at it with a timeout of 30000, and registers a receiver for every action
 * in Start.ACTIONS; after each test it undoes both. Its helpers open a screen with typed extras
 * and then settle, so background requests and what they post back are finished before any check.
 * Tests then read views, the activity intents queued on the application, the broadcasts collected
 * in order, and the likes and bookmarks the server recorded.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import dhq__.app.AppController;
import dhq__.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import start.Start;
import stubs.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

//Opens the screens as Android would, against the content server stand-in, and records the in-app broadcasts
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Filled by receiver in arrival order while it is registered, from startServer until
     * stopServer, and read through sent.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    Application app;
    ContentServer server;
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ContentServer("stubs/contents.json", 0);
        AppConfig.serverUrl = server.getUrl();
        // Both are reset for every test because AppConfig's settings are static, and a test may
        // repoint serverUrl or lower the timeout.
        AppConfig.requestTimeout = 30000;
        IntentFilter filter = new IntentFilter();
        for (String action : Start.ACTIONS) {
            filter.addAction(action);
        }
        Utils.registerLocalReceiver(app, filter, receiver);
    }

    @After
    public void stopServer() {
        // Unregistering and stopping here keep a test's receiver and server port from outliving
        // it.
        Utils.unregisterLocalReceiver(app, receiver);
        server.stop();
    }

    //Runs the background requests to their end, then what they posted to the main thread
    static void settle() throws Exception {
        Start.settle();
    }

    //Pausing and resuming record the app's paused state
    static void assertPauseResumeRecorded(ActivityController<?> controller, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pause_resume_info_Pref", 0);
        controller.pause();
        assertFalse(AppController.getInstance().isAppRunning());
        assertTrue(prefs.contains("paused_at"));
        controller.resume();
        assertTrue(AppController.getInstance().isAppRunning());
        assertFalse(prefs.contains("paused_at"));
        assertTrue(prefs.contains("resumed_at"));
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen, Object... extras) throws Exception {
        // Extras come as key, value pairs: Integer and Boolean values keep their type and anything
        // else is cast to String. Another type throws ClassCastException and an odd count throws
        // ArrayIndexOutOfBoundsException. For example, open(X.class, "cid", "108",
        // "fromDownloads", true) puts one String extra and one boolean extra.
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup takes the activity through create, start and resume until it is visible; settle
        // then waits for the requests that this began.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    //Taps a view and lets what it started run
    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    //The drawable resource an image view shows
    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives the action names of the collected broadcasts, in the order they arrived.
     */
    List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    Intent started() {
        // Takes the oldest activity intent the app started off Robolectric's queue, or returns
        // null when none is left, so a second call sees the next one.
        return shadowOf(app).getNextStartedActivity();
    }

    //Stores a content the way a download does
    DataVO store(String cid) throws Exception {
        // Builds a video content with a fixed title and speaker; its download URL is serverUrl
        // followed by files/7.mp4 for cid 7.
        DataVO vo = new DataVO(new JSONObject().put("cid", cid).put("title", "Landing practice").put("type", "v").put("speaker", "A. Rao"));
        Start.skipDownloadIdZero(app);
        Utils.startDownload(AppConfig.serverUrl + "files/" + cid + ".mp4", cid, vo, app, null, 3);
        return vo;
    }

    String string(int id) {
        return app.getString(id);
    }
}
