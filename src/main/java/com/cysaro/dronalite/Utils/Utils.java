/*
 * Gathers the static helpers the screens and services share: logging, text and pixel formatting,
 * connectivity and dark-mode checks, in-app broadcasts, pause and resume bookkeeping, file
 * copying, downloads and server requests. Several helpers reach shared state through
 * AppController.getInstance() and DatabaseHelper.getInstance(), so the application's onCreate must
 * have run first. Server calls are built as a JSON object of type plus data.
 * startBackgroundRequest posts them with ContentHelper.postRequest on a background thread and only
 * logs the reply.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;

import app.content.ContentHelper;
import dhq__.app.AppController;
import dhq__.config.AppConfig;
import dhq__.database.DatabaseHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

//The app's shared helpers
public class Utils {

    //The content types; a DataVO's type upper-cased names one
    public enum TypeEnumaration {
        TEXT, S, FORM, Q, NOTIFICATION, N, EMBED, ARTICLE, PDF, IG, AUDIO, V, P
    }

    //Logs at the level "e", "i" or "d"
    public static void log(String level, String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log is always given a
        // message.
        String text = String.valueOf(msg);
        // Any level other than "e" or "i" is logged at debug; a null level throws here.
        if (level.equals("e")) {
            Log.e(tag, text);
        } else if (level.equals("i")) {
            Log.i(tag, text);
        } else {
            Log.d(tag, text);
        }
    }

    public static void logException(Exception e, String method, String tag) {
        // Passing e as the throwable also writes its stack trace to the log.
        Log.e(tag, method + ": " + e, e);
    }

    //A text ready to show: "" for null, trimmed
    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the screen density and rounds to the nearest pixel, e.g. 16 dp at density 2.75
        // gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isDarkMode(Context context) {
        // Only the night bits of uiMode are kept, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both count as light.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable, as does a network
        // that is not yet connected.
        return info != null && info.isConnected();
    }

    //The key an image is cached under
    public static String getCacheKey(String url) {
        // The key is the url's hash code in hex, so the same url always gives the same key;
        // ImageLoader passes it to Glide as the signature.
        return url == null ? "" : Integer.toHexString(url.hashCode());
    }

    //How long ago a date of the form yyyy-MM-dd HH:mm:ss was, "" for another form
    public static String getTimeAgo(Context context, String date) {
        try {
            // The date is read in the device's default time zone, and a null or differently formed
            // date throws into the catch. The span is counted in whole minutes or more, e.g. a
            // date three hours back gives a text such as "3 hours ago".
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return "";
        }
    }

    //Sends an in-app broadcast that registerLocalReceiver's receivers get
    public static void sendActionBroadcast(String action, Context context, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Delivery stays inside this app's process and happens later on the main thread, to
        // receivers whose filter matches action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerLocalReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    //Records that the app paused
    public static void onActivityPause(Activity activity) {
        AppController.getInstance().setAppRunning(false);
        // The pause time goes to the pause_resume_info_Pref file; checkAppResume sees it only when
        // it is handed that same file.
        activity.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).edit().putLong("paused_at", System.currentTimeMillis()).apply();
    }

    public static void onActivityResume() {
        AppController.getInstance().setAppRunning(true);
    }

    //Records that the app came back after a pause
    public static void checkAppResume(Activity activity, SharedPreferences prefs) {
        if (prefs.contains("paused_at")) {
            // paused_at is removed as resumed_at is written, so a second call with no pause in
            // between changes nothing.
            prefs.edit().remove("paused_at").putLong("resumed_at", System.currentTimeMillis()).apply();
        }
    }

    //Copies the folder from into to
    public static void copyDirectory(File to, File from) throws IOException {
        if (from.isDirectory()) {
            // Creates the target folder, parents included, before recursing into each child of
            // from.
            to.mkdirs();
            for (String name : from.list()) {
                copyDirectory(new File(to, name), new File(from, name));
            }
        } else {
            // An existing file at to is truncated and overwritten.
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                copyStream(in, out);
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports no more bytes; neither stream is closed here,
        // so the caller owns both.
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
    }

    //The stored content, or null
    public static DataVO getContentDetails(String cid, boolean flag) {
        return DatabaseHelper.getInstance().getContent(cid);
    }

    //Downloads a content's file into the storage path and records the content and the download
    public static void startDownload(String url, String cid, DataVO vo, Context context, Object listener, int source) {
        Uri uri = Uri.parse(url);
        // The file name joins cid and the url's last path segment, e.g. cid 42 and a url ending in
        // /talk.pdf give storagePath/42_talk.pdf.
        File file = new File(AppConfig.storagePath, cid + "_" + uri.getLastPathSegment());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(vo.getTitle());
        request.setDestinationUri(Uri.fromFile(file));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue only queues the download and returns its id. That id is stored so the download
        // can later be found by cid or removed by id.
        long id = manager.enqueue(request);
        // The row starts as STATUS_PENDING. insertDownload also stores the content's JSON and
        // replaces any earlier download row for the same cid.
        DatabaseHelper.getInstance().insertDownload(vo, id, url, file.getAbsolutePath(), DownloadManager.STATUS_PENDING);
    }

    public static void trackEvent(int code, String text, String userId, Context context, Bundle extras) {
        log("i", "trackEvent", code + " " + text + " user " + userId);
    }

    //The request for one content
    public static JSONObject buildContentRequest(Context context, String cid) throws Exception {
        JSONObject data = new JSONObject();
        data.put("cid", cid);
        // uid is "" when no user is signed in or the user has no row in users.
        data.put("uid", DatabaseHelper.getInstance().getUid(AppController.getInstance().getUserId(context)));
        JSONObject request = new JSONObject();
        request.put("type", "getContent");
        request.put("data", data);
        // The result has the form {"type":"getContent","data":{"cid":…,"uid":…}}.
        return request;
    }

    //Tells the server of a like, shaped as the bookmark request
    public static void sendContentAction(Context context, String cid, String uid, String channelId, String status, String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("channel_id", channelId);
            data.put("uid", uid);
            data.put("cid", cid);
            data.put("like_status", status);
            JSONObject request = new JSONObject();
            request.put("type", type);
            request.put("data", data);
            // The request is fire-and-forget: failures are only logged and the response never
            // reaches the caller.
            startBackgroundRequest(null, context, request.toString(), "Community.aspx", 0, -1);
        } catch (Exception e) {
            logException(e, "sendContentAction", "Utils");
        }
    }

    //Posts the request off the main thread
    public static void startBackgroundRequest(DataVO vo, Context context, String json, String page, int code, int position) {
        final ContentHelper client = new ContentHelper(context);
        // AsyncTask.execute uses the serial executor, so background requests go out one at a time,
        // in the order they were started.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                log("d", "background response", client.postRequest(json, page, code));
            }
        });
    }

    //Opens a micro app's screen with its app id and notification id
    public static void openMicroApp(Context context, Class<?> screenClass, String appId, String notiId, Intent intent) {
        Intent microApp = new Intent(context, screenClass);
        // The incoming extras are copied first, so app_id and noti_id, put afterwards, win over
        // keys of the same name.
        if (intent != null && intent.getExtras() != null) {
            microApp.putExtras(intent.getExtras());
        }
        microApp.putExtra("app_id", appId);
        microApp.putExtra("noti_id", notiId);
        context.startActivity(microApp);
    }

    //Keeps the content last opened
    public static void saveContentInfo(Context context, SharedPreferences prefs, String cid, String text, int position, Bundle extras) {
        prefs.edit().putString("cid", cid).putString("text", text).putInt("position", position).apply();
    }

    //Opens the content in ListActivity, as DialogThemeActivity's startTargetActivity does
    public static void openContent(View view, DataVO vo, int position, Activity activity, boolean flag) {
        Intent intent = new Intent(activity, ListActivity.class);
        // With these flags an existing ListActivity is brought forward and the screens above it
        // are closed. If it is already on top, it gets the intent through onNewIntent instead of a
        // new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("activitytolaunch", vo.getCid());
        // The launch id is cleared and launchPending set before the screen starts; the content to
        // open travels in the activitytolaunch extra instead.
        AppController.getInstance().setLaunchContentId("");
        AppController.getInstance().setLaunchPending(true);
        activity.startActivity(intent);
    }
}
