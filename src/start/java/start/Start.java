/*
 * Opens one activity from the activities package under Robolectric, drives it through scripted
 * steps and prints what it shows after each one. The start.args lines are read in order: the first
 * names the screen, options change settings or queue steps, and bare key=value lines become intent
 * extras. A receiver for ACTIONS fills the broadcasts list, and report drains it. Each report
 * prints only the dialogs and toasts that are new since the last one, compared through lastDialog
 * and lastToast. After a --download, each report also prints that content's row from the downloads
 * table.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import app.content.ContentHelper;
import dhq__.app.AppController;
import dhq__.config.AppConfig;
import dhq__.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ContentServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//The start: opens one screen under Robolectric the way Android would, against the content server
//stand-in, runs the given steps and prints what the screen shows and what each step did.
//Arguments come one a line in the start.args property; the start script in the project's root sets it.
@RunWith(RobolectricTestRunner.class)
public class Start {

    //The in-app broadcasts the screens send
    public static final String[] ACTIONS = {"finish_all_activities_close_app", "switch_login_activity", "finish_splash",
            "action_delete_content", "action_no_delete_content", "action_invalid_channel", "refresh_view",
            "finish_grid_activity", "finish_activity"};

    /**
     * Filled by the receiver as broadcasts arrive and emptied by report once printed, so each
     * broadcast is shown once.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Application app;
    /**
     * The dialog seen at the last report, compared by identity so a showing dialog is printed only
     * once; --png also uses it to choose what to draw.
     */
    private Dialog lastDialog;
    private Toast lastToast;
    /**
     * The cid of the last --download; while it is null, report skips the downloads query.
     */
    private String downloaded;
    /**
     * Held for the rest of the run so that connections to its port stay queued in the one-slot
     * backlog and never get a reply.
     */
    private ServerSocket silent;

    @Test
    public void run() throws Exception {
        start();
    }

    /**
     * Same run in native graphics mode, so the --png drawing renders real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picture() throws Exception {
        start();
    }

    private void start() throws Exception {
        // The list is wrapped in an ArrayList because List.of is immutable and the loop below
        // removes from it. An unset property gives one empty argument, so the class lookup fails.
        List<String> args = new ArrayList<>(List.of(System.getProperty("start.args", "").trim().split("\n")));
        app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer("stubs/contents.json", 0);
        // This is set before any option runs, because --download uses this URL at once and
        // --timeout replaces it.
        AppConfig.serverUrl = server.getUrl();
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName("com.cysaro.dronalite.activities." + args.remove(0)).asSubclass(Activity.class);
        Intent intent = new Intent(app, screen);
        List<String[]> steps = new ArrayList<>();
        String png = null;
        // Options run in argument order and each takes effect at once. For example, "--download
        // 112" followed by "--timeout" fetches 112 from the content server, but the reverse order
        // sends the request to the silent port.
        while (!args.isEmpty()) {
            String arg = args.remove(0);
            if (arg.equals("--download")) {
                download(args.remove(0));
            } else if (arg.equals("--set")) {
                // The split is at the first "=" only, so "name=a=b" sets name to "a=b". A pair
                // with no "=" throws ArrayIndexOutOfBoundsException.
                String[] pair = args.remove(0).split("=", 2);
                set(pair[0], pair[1]);
            } else if (arg.equals("--qualifiers")) {
                // This must come before the activity is built, which happens only after the loop.
                RuntimeEnvironment.setQualifiers(args.remove(0));
            } else if (arg.equals("--offline")) {
                // With no active network, the app sees the device as offline.
                Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            } else if (arg.equals("--timeout")) {
                // a loopback port that takes the connection and never answers
                silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                AppConfig.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
                AppConfig.requestTimeout = 1000;
            } else if (arg.equals("--png")) {
                png = args.remove(0);
            } else if (arg.startsWith("--")) {
                // Any other option becomes a step named without its dashes. --back and --pause
                // take no value, and all others consume the next line, so "--tap" then "yes" gives
                // {"tap", "yes"}. Step names the loop below does not know are printed and
                // otherwise ignored.
                steps.add(new String[]{arg.substring(2), arg.equals("--back") || arg.equals("--pause") ? "" : args.remove(0)});
            } else if (!arg.isEmpty()) {
                // Blank lines, such as one left by a trailing newline, are skipped.
                extra(intent, arg.split("=", 2));
            }
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(describe(intent));
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // The receiver is registered before the screen is built, so broadcasts sent during
        // onCreate are caught too.
        Utils.registerLocalReceiver(app, filter, receiver);
        // setup() runs create, start, resume and makes the window visible, so the first report
        // sees a laid-out screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        // Settling first lets background loading finish and post its results before the first
        // report.
        settle();
        System.out.println("== opened " + activity.getClass().getSimpleName() + " with " + describe(intent));
        report(activity);
        for (String[] step : steps) {
            System.out.println("== " + step[0] + " " + step[1]);
            if (step[0].equals("tap")) {
                View view = find(activity, step[1]);
                if (view == null) {
                    System.out.println("no view " + step[1] + " on the screen");
                    // A missing view skips settle and report for this step.
                    continue;
                }
                view.performClick();
            } else if (step[0].equals("back")) {
                activity.onBackPressed();
            } else if (step[0].equals("pause")) {
                // The app-running flag is printed between pause and resume, so it shows the paused
                // state.
                controller.pause();
                System.out.println("paused: app running " + AppController.getInstance().isAppRunning());
                controller.resume();
            } else if (step[0].equals("broadcast")) {
                Utils.sendActionBroadcast(step[1], app, null);
            }
            settle();
            // a finished screen ends as on Android, running its onDestroy
            if (activity.isFinishing() && !activity.isDestroyed()) {
                // Pausing, stopping and destroying in that order follows Android's lifecycle for
                // an activity that finishes.
                controller.pause().stop().destroy();
                settle();
            }
            report(activity);
        }
        if (png != null) {
            // The dialog is drawn when it was showing at the last report; otherwise the activity's
            // window is drawn.
            View window = lastDialog != null && lastDialog.isShowing() ? lastDialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            // createBitmap throws IllegalArgumentException when the window has zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png);
        }
        server.stop();
    }

    //Fetches a content from the server and hands it to Utils.startDownload
    private void download(String cid) throws Exception {
        String reply = new ContentHelper(app).postRequest(Utils.buildContentRequest(app, cid).toString(), "contentaction.aspx", 9065);
        // getJSONObject throws when the reply has no content_json object.
        JSONObject json = new JSONObject(reply).getJSONObject("content_json");
        // This runs before startDownload so that the real download gets id 1 rather than 0.
        skipDownloadIdZero(app);
        // The content's url is appended to the server URL, so "files/112.mp4" becomes serverUrl +
        // "files/112.mp4".
        Utils.startDownload(AppConfig.serverUrl + json.optString("url"), cid, new DataVO(json), app, null, 3);
        downloaded = cid;
        System.out.println("downloading " + cid + ": " + AppConfig.serverUrl + json.optString("url"));
    }

    //Robolectric counts download ids from 0, Android from 1, and the app takes 0 for none
    public static void skipDownloadIdZero(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse(AppConfig.serverUrl))));
    }

    //Sets a field of the app's settings, state, remote config or look
    private static void set(String name, String value) throws Exception {
        AppController state = AppController.getInstance();
        // AppConfig's fields are static, so its target is null. The four places are searched in
        // order, and the first class declaring the name wins.
        Object[] targets = {null, state, state.getRemoteConfig(), state.getApplicationData().getApplicationVO()};
        Class<?>[] classes = {AppConfig.class, AppController.class, AppController.RemoteConfig.class, targets[3].getClass()};
        for (int i = 0; i < targets.length; i++) {
            try {
                Field field = classes[i].getDeclaredField(name);
                field.setAccessible(true);
                // Booleans parse as true only for "true" in any case. An int field given a
                // non-number throws NumberFormatException. Field types other than boolean, int and
                // String make Field.set throw.
                field.set(targets[i], field.getType() == boolean.class ? (Object) Boolean.parseBoolean(value)
                        : field.getType() == int.class ? (Object) Integer.parseInt(value) : value);
                return;
            } catch (NoSuchFieldException e) {
                // not in this one
            }
        }
        // Only fields declared directly on these classes are found; inherited ones fall through to
        // here.
        throw new IllegalArgumentException("no setting " + name);
    }

    private static void extra(Intent intent, String[] pair) {
        // Only these keys are typed; any other value goes in as a String, and a non-numeric type
        // or id throws.
        if (pair[0].equals("type") || pair[0].equals("id")) {
            intent.putExtra(pair[0], Integer.parseInt(pair[1]));
        } else if (pair[0].equals("fromDownloads")) {
            intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
        } else {
            intent.putExtra(pair[0], pair[1]);
        }
    }

    //Runs the background requests to their end, then what they posted to the main thread
    public static void settle() throws Exception {
        // A task queued on the serial executor runs only after those already queued there, so its
        // countdown marks their end. The main looper is then idled to run what they posted. A
        // second round covers background work started by that posted code. The await result is not
        // checked, so after 30 seconds the run goes on regardless. Work on other executors is not
        // waited for.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    //The view named id, in the dialog showing on top or else in the screen
    private View find(Activity activity, String id) {
        // getIdentifier returns 0 for a name with no id resource.
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A view in a showing dialog wins over one with the same id in the activity.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        return view != null ? view : activity.findViewById(res);
    }

    //What the screen shows and what happened since the last report
    private void report(Activity activity) {
        print(activity.getWindow().getDecorView(), "  ");
        // Each intent is taken off the queue, so it is printed at only one report.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + (started.getComponent() == null ? "" : started.getComponent().getShortClassName() + " ") + describe(started));
        }
        for (Intent stopped; (stopped = Shadows.shadowOf(app).getNextStoppedService()) != null; ) {
            System.out.println("stopped service " + stopped.getComponent().getShortClassName());
        }
        for (String broadcast : broadcasts) {
            System.out.println("broadcast " + broadcast);
        }
        broadcasts.clear();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is the same object as last time, or already dismissed, is not printed
        // again.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            System.out.println("dialog shown:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        lastDialog = dialog;
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        lastToast = toast;
        if (downloaded != null) {
            // Only the first matching row is printed, or "none" once the record is gone.
            try (Cursor record = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                    "SELECT download_id, status, flag FROM downloads WHERE cid = ?", new String[]{downloaded})) {
                System.out.println("download record " + downloaded + ": " + (record.moveToFirst()
                        ? "id " + record.getLong(0) + ", status " + record.getInt(1) + ", flag " + record.getString(2) : "none"));
            }
        }
        // isFinishing stays true, so every later report repeats this line.
        if (activity.isFinishing()) {
            Intent result = Shadows.shadowOf(activity).getResultIntent();
            System.out.println("screen finished, result " + Shadows.shadowOf(activity).getResultCode() + (result == null ? "" : " " + describe(result)));
        }
    }

    //Each visible text, button label and image of a view tree, with its id name
    private void print(View view, String indent) {
        // isShown also checks ancestors, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Ids with no resource name come back as "" from safeName.
        String id = view.getId() > 0 ? safeName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[button " : "[") + id + "] " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            Drawable drawable = ((ImageView) view).getDrawable();
            int res = drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
            if (res > 0) {
                System.out.println(indent + "[image " + id + "] " + safeName(res));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the tree prints as a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private String safeName(int res) {
        try {
            return app.getResources().getResourceEntryName(res);
        } catch (Exception e) {
            // getResourceEntryName throws for ids with no resource entry, such as ones generated
            // at runtime.
            return "";
        }
    }

    //An intent's action, data and extras
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) {
            text.append(intent.getAction()).append(' ');
        }
        if (intent.getData() != null) {
            text.append(intent.getData()).append(' ');
        }
        Bundle extras = intent.getExtras();
        text.append('{');
        if (extras != null) {
            // Keys are sorted so output is stable. For example, extras b=2 and a=x with action
            // refresh_view give "refresh_view {a=x, b=2}", and an empty intent gives "{}".
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append('=').append(extras.get(key)).append(", ");
            }
        }
        return text.append('}').toString().replace(", }", "}");
    }
}
