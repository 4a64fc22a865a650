/*
 * Checks how DialogThemeActivity behaves for each type extra it is opened with. The dialog helper
 * opens the screen with type, title and description extras, plus any extra pairs. Tests then tap
 * sections and check shown texts, visibility, the broadcasts recorded in broadcasts, the intents
 * started, and the downloads table and DownloadManager requests. Some tests set state before
 * opening: stored content, AppConfig fields, remote config or AppController flags. Broadcasts and
 * the deletion flag are sent only when the screen is destroyed, so those tests run pause, stop and
 * destroy and then settle.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.cysaro.DronaLife.R;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.BackGroundContentReciever;

import dhq__.app.AppController;
import dhq__.config.AppConfig;
import dhq__.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DialogThemeActivityTest extends ScreenTest {

    /**
     * Builds the extras in key, value order with the three fixed pairs first. For example,
     * dialog(16, "Settings", "Edit", "cid", "112") passes type 16, title Settings, description
     * Edit and cid 112. copyOf pads the array with nulls, and arraycopy then fills that space with
     * the extra pairs.
     */
    private DialogThemeActivity dialog(int type, String title, String description, Object... more) throws Exception {
        Object[] extras = Arrays.copyOf(new Object[]{"type", type, "title", title, "description", description}, 6 + more.length);
        System.arraycopy(more, 0, extras, 6, more.length);
        return open(DialogThemeActivity.class, extras).get();
    }

    @Test
    public void okDialogsShowTheMessageAndCloseWithTheirBroadcasts() throws Exception {
        // Each of these types shows only the ok button. Only types 20 and 18 send the close-app
        // broadcast, only type 26 switches to login, and the rest send nothing.
        for (int type : new int[]{1, 11, 15, 17, 175, 9006, 285, 282, 9, 19, 20, 26, 178, 18}) {
            // Cleared for each type, so earlier dialogs' broadcasts do not count.
            broadcasts.clear();
            DialogThemeActivity dialog = dialog(type, "Notice", " Exams start Monday ");
            assertEquals("Notice", text(dialog, R.id.title));
            // The padded description is shown trimmed.
            assertEquals("Exams start Monday", text(dialog, R.id.description));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.okbtnlayout).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.twobtnlayout).getVisibility());
            tap(dialog, R.id.okbtnlayout);
            assertTrue(dialog.isFinishing());
            List<String> expected = type == 20 || type == 18 ? List.of("finish_all_activities_close_app")
                    : type == 26 ? List.of("switch_login_activity") : List.of();
            assertEquals("type " + type, expected, sent());
        }
    }

    @Test
    public void systemMessageTitleBecomesInfoOnlyForTypes1And11And20() throws Exception {
        // A systemmessage title is replaced by the Info title for types 1, 11 and 20, while type
        // 17 keeps it.
        String system = string(R.string.systemmessage);
        for (int type : new int[]{1, 11, 20}) {
            assertEquals(string(R.string.msgbox_title_Info), text(dialog(type, system, "m"), R.id.title));
        }
        assertEquals(system, text(dialog(17, system, "m"), R.id.title));
    }

    @Test
    public void wideNoticeHidesNoAndClosesOnYes() throws Exception {
        // For both types the no section is hidden, and the yes section takes the full width with
        // weight 10.
        for (int type : new int[]{-1000, 118}) {
            DialogThemeActivity dialog = dialog(type, "Notice", "Saved");
            assertEquals(View.GONE, dialog.findViewById(R.id.noSection).getVisibility());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.yesButtonSection.getLayoutParams();
            assertEquals(10.0f, params.weight, 0);
            assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, params.width);
            assertEquals(string(R.string.recommok), text(dialog, R.id.yes));
            tap(dialog, R.id.yesButtonSection);
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void upgradePromptOpensTheLinkAndOnlyTheForcedOneStaysOpen() throws Exception {
        // The upgrade message comes from the remote config, so type 284 shows it even though its
        // description extra is empty.
        AppController.getInstance().getRemoteConfig().upgrade_link = "http://upgrade.test/app";
        AppController.getInstance().getRemoteConfig().upgrade_message = "Version 2 is out";
        DialogThemeActivity optional = dialog(284, "Upgrade", "");
        assertEquals("Version 2 is out", text(optional, R.id.description));
        assertEquals(string(R.string.Install), text(optional, R.id.yes));
        assertEquals(string(R.string.no_thanks), text(optional, R.id.no));
        tap(optional, R.id.yesButtonSection);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://upgrade.test/app", view.getDataString());
        // The tracked event starts with the type, "URL" and the link that was opened.
        assertTrue(ShadowLog.getLogsForTag("trackEvent").get(0).msg.startsWith("284 URL http://upgrade.test/app"));
        assertTrue(optional.isFinishing());
        DialogThemeActivity noThanks = dialog(284, "Upgrade", "");
        tap(noThanks, R.id.noSection);
        assertTrue(noThanks.isFinishing());
        assertEquals(List.of(), sent());

        // Type 286 differs from 284: yes opens the link but leaves the dialog open, and only no,
        // labelled exit_app, closes the app.
        DialogThemeActivity forced = dialog(286, "Upgrade", "");
        assertEquals(string(R.string.exit_app), text(forced, R.id.no));
        tap(forced, R.id.yesButtonSection);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertFalse(forced.isFinishing());
        tap(forced, R.id.noSection);
        assertEquals(List.of("finish_all_activities_close_app"), sent());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void settingsPromptsOpenTheirScreen() throws Exception {
        // Type 25 opens SettingsActivity with splashscreen and settings set, and type 179 opens
        // SettingsActivity_New.
        tap(dialog(25, "Settings", "Turn on"), R.id.yesButtonSection);
        Intent intent = started();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("splashscreen", false));
        assertTrue(intent.getBooleanExtra("settings", false));
        tap(dialog(179, "Settings", "Turn on"), R.id.yesButtonSection);
        assertEquals(SettingsActivity_New.class.getName(), started().getComponent().getClassName());
        DialogThemeActivity edit = dialog(16, "Settings", "Edit", "cid", "112");
        assertEquals(string(R.string.edit), text(edit, R.id.yes));
        tap(edit, R.id.yesButtonSection);
        assertEquals(ListActivity.class.getName(), started().getComponent().getClassName());
        // Once content 112 is stored and launchedFromSplash is set, type 16 opens SettingsActivity
        // with the cid as activitytolaunch and without a settings extra, where before it opened
        // ListActivity.
        store("112");
        AppController.getInstance().launchedFromSplash = true;
        tap(dialog(16, "Settings", "Edit", "cid", "112"), R.id.yesButtonSection);
        intent = started();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("112", intent.getStringExtra("activitytolaunch"));
        assertFalse(intent.hasExtra("settings"));
        // While settingsOpen is set, type 25 starts nothing.
        AppController.getInstance().settingsOpen = true;
        tap(dialog(25, "Settings", "Turn on"), R.id.yesButtonSection);
        assertNull(started());
    }

    @Test
    public void supportPromptOpensTheSupportPage() throws Exception {
        AppConfig.supportUrl = "http://support.test/";
        // For type 180, yes closes without starting anything, while no opens the support page in
        // ActionButtonWebview with screen type 3.
        DialogThemeActivity ok = dialog(180, "Devices", "Too many devices");
        assertEquals(string(R.string.review_devices), text(ok, R.id.no));
        tap(ok, R.id.yesButtonSection);
        assertTrue(ok.isFinishing());
        assertNull(started());
        DialogThemeActivity review = dialog(180, "Devices", "Too many devices");
        tap(review, R.id.noSection);
        Intent intent = started();
        assertEquals(ActionButtonWebview.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://support.test/", intent.getStringExtra("url"));
        assertEquals(string(R.string.support), intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("actionbuttonscreentype", 0));
        assertTrue(review.isFinishing());
    }

    @Test
    public void quizResultShowsAnswers() throws Exception {
        // The no section of type 27 is the show-answers button, which opens the quiz pages with
        // show_ans set.
        DialogThemeActivity quiz = dialog(27, "Quiz", "You scored 8");
        assertEquals(string(R.string.show_answers), text(quiz, R.id.no));
        tap(quiz, R.id.noSection);
        Intent intent = started();
        assertEquals(QuizPagesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("show_ans", false));
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void downloadResultNamesTheContentAndItsError() throws Exception {
        // Type 12 builds its description from the stored content's title and author, registers
        // itself among the download status dialogs, and on yes launches that content and marks a
        // launch as pending.
        store("112");
        DialogThemeActivity done = dialog(12, "Download Complete", "112");
        assertEquals(string(R.string.successfull_download) + " video.\nTitle:Landing practice\n Author:A. Rao", text(done, R.id.description));
        assertTrue(AppController.getInstance().getDownloadStatusDialogs().contains(done));
        tap(done, R.id.yesButtonSection);
        assertEquals("112", started().getStringExtra("activitytolaunch"));
        assertTrue(AppController.getInstance().isLaunchPending());
        // Each row pairs an id extra given to type 22 with the message resource it must show.
        int[][] errors = {{9008, R.string.sdcardabsent_lowcache}, {265, R.string.nospace_sdcard}};
        for (int[] error : errors) {
            assertEquals(string(error[1]), text(dialog(22, "Download Failed", "112", "id", error[0]), R.id.description));
        }
        // Type 13 with id 9006 shows the content title and then the sdcardabsent text.
        assertEquals("Landing practice\n" + string(R.string.sdcardabsent), text(dialog(13, "Failed", "112", "id", 9006), R.id.description));
        // Type 23 with any other id, here 7, shows download_error with the title and keeps the ok
        // layout.
        DialogThemeActivity failed = dialog(23, "Failed", "112", "id", 7);
        assertEquals(string(R.string.download_error) + " video.\nTitle: Landing practice", text(failed, R.id.description));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.okbtnlayout).getVisibility());
    }

    @Test
    public void reminderShowsTheStoredContentOrTheText() throws Exception {
        store("112");
        // A description that is a stored cid shows the reminder text with title and author, and
        // any other text is shown as given. The count of 2 covers both reminders opened in this
        // test.
        DialogThemeActivity reminder = dialog(14, "Reminder", "112");
        assertEquals(string(R.string.remindermessage) + " Landing practice Author:A. Rao", text(reminder, R.id.description));
        assertEquals("Call the office", text(dialog(14, "Reminder", "Call the office"), R.id.description));
        assertEquals(2, AppController.getInstance().getReminderDialogs().size());
        tap(reminder, R.id.yesButtonSection);
        assertEquals("112", started().getStringExtra("activitytolaunch"));
    }

    @Test
    public void externalContentOffersToOpenIt() throws Exception {
        store("112");
        // Type 10 shows the stored title; yes launches the content and no sends refresh_view.
        DialogThemeActivity external = dialog(10, "Shared", "112");
        assertEquals(string(R.string.open_content), text(external, R.id.message));
        assertEquals("Landing practice", text(external, R.id.description));
        tap(external, R.id.yesButtonSection);
        assertEquals("112", started().getStringExtra("activitytolaunch"));
        tap(dialog(10, "Shared", "112"), R.id.noSection);
        assertEquals(List.of("refresh_view"), sent());
    }

    @Test
    public void deleteConfirmationSendsItsAnswerWhenItEnds() throws Exception {
        // The static flag is reset because it outlives each test.
        VideoPlayerScreen.contentDeleted = false;
        // Each answer gets a fresh type 177 dialog. Only the yes section sends
        // action_delete_content and sets the flag, while no and close send
        // action_no_delete_content.
        for (int answer : new int[]{R.id.noSection, R.id.closeSection, R.id.yesButtonSection}) {
            broadcasts.clear();
            ActivityController<DialogThemeActivity> controller = open(DialogThemeActivity.class, "type", 177, "description", "Delete?");
            tap(controller.get(), answer);
            // The answer is broadcast only when the screen is destroyed, so the lifecycle is ended
            // before checking.
            controller.pause().stop().destroy();
            settle();
            boolean yes = answer == R.id.yesButtonSection;
            assertEquals(List.of(yes ? "action_delete_content" : "action_no_delete_content"), sent());
            assertEquals(yes, VideoPlayerScreen.contentDeleted);
        }
        broadcasts.clear();
        // Type 178 sends action_delete_content on destroy without any tap.
        open(DialogThemeActivity.class, "type", 178, "description", "Deleted").pause().stop().destroy();
        settle();
        assertEquals(List.of("action_delete_content"), sent());
    }

    /**
     * Returns the flag column of the first downloads row for the cid, or null when there is none.
     */
    private String flag(String cid) {
        try (Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT flag FROM downloads WHERE cid = ?", new String[]{cid})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void downloadControlPausesResumesAndDeletes() throws Exception {
        store("112");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        int first = DatabaseHelper.getInstance().getDownloadId("112");
        // Type 181 shows pause and delete and hides cancel. Pausing sets the flag to "false" and
        // removes the first DownloadManager request.
        DialogThemeActivity pause = dialog(181, "Downloading", "Landing practice", "cid", "112");
        assertEquals(string(R.string.pause), text(pause, R.id.startNewContent));
        assertEquals(string(R.string.delete), text(pause, R.id.btnSubmit));
        assertEquals(View.GONE, pause.findViewById(R.id.btnCancel).getVisibility());
        tap(pause, R.id.startNewContent);
        assertEquals("false", flag("112"));
        assertNull(shadowOf(manager).getRequest(first));

        // Type 182 resumes: the flag becomes "true" and a new download id is stored, whose request
        // fetches serverUrl + "files/112.mp4".
        tap(dialog(182, "Paused", "Landing practice", "cid", "112"), R.id.startNewContent);
        assertEquals("true", flag("112"));
        int second = DatabaseHelper.getInstance().getDownloadId("112");
        assertEquals(AppConfig.serverUrl + "files/112.mp4", shadowOf(shadowOf(manager).getRequest(second)).getUri().toString());

        // The file is created at the stored path so that its deletion can be checked.
        File file = new File(DatabaseHelper.getInstance().getDownloadPath("112"));
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Deleting through type 181 broadcasts action_delete_content, clears the stored id to 0,
        // removes the request and deletes the file.
        tap(dialog(181, "Downloading", "Landing practice", "cid", "112"), R.id.btnSubmit);
        assertEquals(List.of("action_delete_content"), sent());
        assertEquals(0, DatabaseHelper.getInstance().getDownloadId("112"));
        assertNull(shadowOf(manager).getRequest(second));
        assertFalse(file.exists());

        store("113");
        // Only the content row of 113 is removed, so its downloads record stays behind. Pausing
        // still sets its flag to "false".
        DatabaseHelper.getInstance().getWritableDatabase().delete("content", "cid = ?", new String[]{"113"});
        tap(dialog(181, "Downloading", "Landing practice", "cid", "113"), R.id.startNewContent);
        assertEquals("false", flag("113"));
    }

    @Test
    public void storageCopyCopiesTheDhqFolderOrSaysTheCardIsGone() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        // Pointing storagePath at an empty temp folder makes the dhq folder absent.
        AppConfig.storagePath = storage.getPath();
        DialogThemeActivity missing = dialog(5, "Storage", "Move files?");
        assertEquals(string(R.string.no_thanks), text(missing, R.id.no));
        // With no dhq folder, yes starts a type 9006 dialog saying the card was removed.
        tap(missing, R.id.yesButtonSection);
        Intent intent = started();
        assertEquals(9006, intent.getIntExtra("type", 0));
        assertEquals(string(R.string.sdcard_removed), intent.getStringExtra("description"));

        new File(storage, "dhq/videos").mkdirs();
        Files.writeString(new File(storage, "dhq/videos/112.mp4").toPath(), "video");
        // With the folder present, yes copies dhq/videos/112.mp4 to the same relative path under
        // the app's files folder.
        tap(dialog(5, "Storage", "Move files?"), R.id.yesButtonSection);
        assertEquals("video", Files.readString(new File(app.getFilesDir(), "dhq/videos/112.mp4").toPath()));
    }

    @Test
    public void invalidChannelAndSubscribe() throws Exception {
        tap(dialog(21, "Channel", "physics-101"), R.id.yesButtonSection);
        // Type 21 sends action_invalid_channel with the description as channame.
        assertEquals("physics-101", broadcasts.get(0).getStringExtra("channame"));
        assertEquals(List.of("action_invalid_channel"), sent());
        for (int button : new int[]{R.id.yesButtonSection, R.id.noSection}) {
            DialogThemeActivity subscribe = dialog(6, "Subscribe", "Get updates");
            assertEquals(string(R.string.subscribe), text(subscribe, R.id.yes));
            tap(subscribe, button);
            assertTrue(subscribe.isFinishing());
        }
    }

    @Test
    public void closeSectionClosesWithTheTypesBroadcast() throws Exception {
        // Each case pairs a type with the broadcast its close section must send, and null means
        // none.
        Object[][] cases = {{286, "finish_all_activities_close_app"}, {18, "finish_all_activities_close_app"},
                {20, "finish_splash"}, {26, "switch_login_activity"}, {5, null}};
        for (Object[] each : cases) {
            broadcasts.clear();
            DialogThemeActivity dialog = dialog((Integer) each[0], "t", "m");
            tap(dialog, R.id.closeSection);
            assertTrue(dialog.isFinishing());
            assertEquals(each[1] == null ? List.of() : List.of(each[1]), sent());
        }
    }

    @Test
    public void endingTypes9And19TellTheirScreens() throws Exception {
        // Destroying type 9 stops BackGroundContentReciever and sends finish_grid_activity, while
        // type 19 sends finish_activity.
        open(DialogThemeActivity.class, "type", 9, "description", "m").pause().stop().destroy();
        settle();
        assertEquals(BackGroundContentReciever.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(List.of("finish_grid_activity"), sent());
        broadcasts.clear();
        open(DialogThemeActivity.class, "type", 19, "description", "m").pause().stop().destroy();
        settle();
        assertEquals(List.of("finish_activity"), sent());
    }

    @Test
    public void finishBroadcastFromElsewhereClosesTheDialog() throws Exception {
        DialogThemeActivity dialog = dialog(5, "t", "m");
        // A close-app broadcast from elsewhere finishes the dialog once the main looper has run.
        Utils.sendActionBroadcast("finish_all_activities_close_app", app, null);
        settle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void broadcastsReachOnlyRegisteredReceivers() throws Exception {
        Utils.sendActionBroadcast("refresh_view", app, null);
        // After the receiver is unregistered, finish_activity is not recorded.
        Utils.unregisterLocalReceiver(app, receiver);
        Utils.sendActionBroadcast("finish_activity", app, null);
        settle();
        assertEquals(List.of("refresh_view"), sent());
    }

    private static void assertSizes(DialogThemeActivity dialog, double ratio) {
        // The expected size is the display height times the ratio, cut to an int; for example, a
        // height of 800 at 0.08 gives 64.
        int size = (int) (dialog.getWindowManager().getDefaultDisplay().getHeight() * ratio);
        assertEquals(size, dialog.topBar.getLayoutParams().height);
        assertEquals(size, dialog.closeSection.getLayoutParams().width);
        assertEquals(size, dialog.okButtonLayout.getLayoutParams().height);
        assertEquals(size, dialog.twoButtonLayout.getLayoutParams().height);
    }

    @Test
    public void sizesFollowTheDisplayHeight() throws Exception {
        assertSizes(dialog(1, "t", "m"), 0.08);
        // Large portrait screens use 0.04 of the height.
        RuntimeEnvironment.setQualifiers("large-port");
        ActivityController<DialogThemeActivity> tablet = open(DialogThemeActivity.class, "type", 1);
        assertSizes(tablet.get(), 0.04);
        // "+land" adds landscape to the current qualifiers, and after the configuration change the
        // sizes go back to 0.08.
        RuntimeEnvironment.setQualifiers("+land");
        tablet.configurationChange();
        assertSizes(tablet.get(), 0.08);
    }

    @Test
    public void pauseAndResumeRecordTheAppState() throws Exception {
        assertPauseResumeRecorded(open(DialogThemeActivity.class, "type", 1), app);
    }
}
