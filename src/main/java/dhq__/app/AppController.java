/*
 * Keeps app-wide state in the one Application object, which publishes itself through a static
 * field. Helpers without a Context, such as DatabaseHelper and Utils, reach that state through
 * getInstance(). The field is set only in onCreate, so getInstance() returns null until the
 * application has been created. appRunning, launchPending and launchContentId are plain fields
 * with no synchronisation; Utils writes them on pause, resume and content launch.
 */
package dhq__.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;

import java.util.ArrayList;
import java.util.HashMap;

//The app's state, shared by its screens and by helpers that have no context
public class AppController extends Application {

    private static AppController instance;

    private final ApplicationData applicationData = new ApplicationData();
    private final RemoteConfig remoteConfig = new RemoteConfig();
    private final MapData mapData = new MapData();
    /**
     * The getters return these lists themselves, so additions and removals by any caller are seen
     * by every other caller.
     */
    private final ArrayList<Activity> downloadStatusDialogs = new ArrayList<>();
    private final ArrayList<Activity> reminderDialogs = new ArrayList<>();
    private final ArrayList<Activity> externalContentDialogs = new ArrayList<>();
    public boolean launchedFromSplash;
    public boolean settingsOpen;
    public boolean communityEnabled;
    /**
     * Starts true; Utils.onActivityPause sets it to false and onActivityResume sets it back to
     * true.
     */
    private boolean appRunning = true;
    private boolean launchPending;
    /**
     * Starts as "", and Utils.openContent resets it to "" whenever it launches a content.
     */
    private String launchContentId = "";
    private String currentCid = "";
    private DataVO currentData;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DatabaseHelper.getInstance() compares its context with this object, so a new Application
        // instance makes it build a fresh helper.
        instance = this;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public MapData getMapData() {
        return mapData;
    }

    //The signed-in user's id, "" when nobody signed in
    public String getUserId(Context context) {
        // Read from the user_pref file on every call, so a new value written there is seen at
        // once.
        return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString("user_id", "");
    }

    public boolean isLaunchedFromSplash() {
        return launchedFromSplash;
    }

    public boolean isSettingsOpen() {
        return settingsOpen;
    }

    public boolean isCommunityEnabled() {
        return communityEnabled;
    }

    public boolean isLaunchPending() {
        return launchPending;
    }

    public void setLaunchPending(boolean launchPending) {
        this.launchPending = launchPending;
    }

    public void setLaunchContentId(String launchContentId) {
        this.launchContentId = launchContentId;
    }

    public ArrayList<Activity> getDownloadStatusDialogs() {
        return downloadStatusDialogs;
    }

    public ArrayList<Activity> getReminderDialogs() {
        return reminderDialogs;
    }

    public ArrayList<Activity> getExternalContentDialogs() {
        return externalContentDialogs;
    }

    public String getCurrentCid() {
        return currentCid;
    }

    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    public void setCurrentData(DataVO currentData) {
        this.currentData = currentData;
    }

    //False while the app is paused
    public boolean isAppRunning() {
        return appRunning;
    }

    public void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }

    public static class ApplicationData {

        private final AppVO applicationVO = new AppVO();

        public AppVO getApplicationVO() {
            return applicationVO;
        }
    }

    //The upgrade prompt's settings
    public static class RemoteConfig {

        public String upgrade_link = "";
        public String upgrade_version = "";
        public String upgrade_message = "";

        public String getUpgrade_link() {
            return upgrade_link;
        }

        public String getUpgrade_version() {
            return upgrade_version;
        }

        public String getUpgrade_message() {
            return upgrade_message;
        }
    }

    //The contents parsed so far, by cid
    public static class MapData {

        /**
         * getMap hands out this one map directly, so every caller reads and changes the same
         * entries.
         */
        private final HashMap<String, DataVO> map = new HashMap<>();

        public HashMap<String, DataVO> getMap() {
            return map;
        }
    }
}
