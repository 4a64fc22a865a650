/*
 * Shows a modal dialog screen whose text, visible button rows and click actions depend on an
 * integer type read from the launching intent, together with a title, a description, a content id
 * and an error code. onCreate reads the extras, inflates the layout, sizes the bars from the
 * display height, fills in the texts for the type and installs the click handlers. The buttons
 * then finish the activity, open another screen, or send local broadcasts that other screens act
 * on. The fields type, vo, contentId, url and noDeleteContent are set in onCreate or by the
 * handlers and read later by onClick, startTargetActivity, deleteContent and onDestroy, so
 * onCreate must run first. A local receiver registered in onResume and unregistered in onDestroy
 * closes the dialog when the app-wide close action arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.DataVO;

import dhq__.app.AppController;
import dhq__.app.DialogHelper;
import dhq__.config.AppConfig;
import dhq__.database.DatabaseHelper;
import dhq__.download.DownloadHelper;
import dhq__.helper.ActivityHelper;

import java.io.File;

/**
 * Back presses are ignored and touches outside the window are disabled, so the dialog leaves only
 * through its buttons, the close section or the close-app broadcast.
 */
public class DialogThemeActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    public static final String TAG = "DialogThemeActivity";
    /**
     * Created once in onCreate, registered in onResume and unregistered in onDestroy.
     */
    public FinishReceiver receiver;
    public ActivityHelper helper;
    public RelativeLayout closeSection, noSection, yesButtonSection, okButtonLayout, topBar, commentsLayout;
    public LinearLayout twoButtonLayout, threeButtonLayout;
    public int displayHeight;
    public String contentId;
    /**
     * Filled only for types 284 and 286, from the remote config upgrade link, and opened by the
     * yes section.
     */
    public String url = "";
    public DataVO vo;
    /**
     * Stays -1 only when the intent has no extras; with extras present but no "type" key,
     * Bundle.getInt gives 0, so the dialog then falls into the final else branch.
     */
    public int type = -1;
    /**
     * Read from the "id" extra and used only by showDownloadStatus to choose the failure text.
     */
    public int errorCode;
    /**
     * The no section and the close section set this to true, and the yes section sets it back to
     * false; deleteContent reads it, so for type 177 the last section pressed decides which
     * broadcast onDestroy sends.
     */
    public boolean noDeleteContent = false;
    public Button startNewContentButton, submitButton, cancelButton;
    public Typeface typeface;
    public SharedPreferences sp;

    //This method for make UI components layout changes according to the screen size
    private void makeLandscapeOrientationUIChanges() {
        // Sizes scale with the current display height, e.g. a 1080 px height gives (int)(1080 *
        // 0.08) = 86 px for the top bar, the close section width and both button rows; a view that
        // is still null throws inside the try and the error is only logged.
        try {
            displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            topBar.getLayoutParams().height = (int) (displayHeight * 0.08);
            closeSection.getLayoutParams().width = (int) (displayHeight * 0.08);
            okButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.08);
            twoButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.08);

        } catch (Exception e) {
            Utils.logException(e, "makeUIChanges", TAG);
        }
    }

    //This method for make UI component layout changes according to the screen size
    public final void makePotraitOrientationUIChanges() {
        // Uses half the landscape ratio, e.g. a 1920 px height gives (int)(1920 * 0.04) = 76 px
        // for the same four dimensions.
        try {
            displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            topBar.getLayoutParams().height = (int) (displayHeight * 0.04);
            closeSection.getLayoutParams().width = (int) (displayHeight * 0.04);
            okButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.04);
            twoButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.04);
        } catch (Exception e) {
            Utils.logException(e, "makePotraitUIChanges", TAG);
        }

    }

    //Sends the broadcast to keep or to delete the content
    public final void deleteContent() {
        // Only the delete path sets the static flag on VideoPlayerScreen; the keep path sends its
        // broadcast and changes no other state.
        if (noDeleteContent) {
            Utils.sendActionBroadcast("action_no_delete_content", DialogThemeActivity.this, null);
        } else {
            Utils.sendActionBroadcast("action_delete_content", DialogThemeActivity.this, null);
            VideoPlayerScreen.contentDeleted = true;
        }
    }

    //The onBackPressed method override for won't go back of this screen
    @Override
    public void onBackPressed() {
    }

    //The class FinishReceiver extending to the Broadcast Receiver
    public class FinishReceiver extends BroadcastReceiver {

        /**
         * Any action other than the close-app action is ignored, and an intent with a null action
         * throws inside the try and is swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }

    //onConfigarationChange because if app running in landscape mode this will called for layout change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the bar sizes from the new display height; any other orientation value leaves
        // the current sizes untouched.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            makePotraitOrientationUIChanges();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            makeLandscapeOrientationUIChanges();
        }
    }

    //onCreate Method initialized all variable and set the values and do operation given operation
    @Override
    public void onCreate(Bundle bundle) {
        try {
            // Stops a tap outside the dialog-styled window from finishing the activity, which
            // would skip the button handlers.
            setFinishOnTouchOutside(false);
            super.onCreate(bundle);
            helper = new ActivityHelper(this);
            receiver = new FinishReceiver();
            AppController.getInstance().getApplicationData().getApplicationVO();
            String title = "";
            String description = "";
            getResources().getBoolean(com.cysaro.DronaLife.R.bool.isTablet);
            Bundle extras = getIntent().getExtras();
            // Without extras, title and description stay empty, contentId stays null, and type
            // keeps -1, so the dialog shows only the formatted empty description.
            if (extras != null) {
                title = getIntent().getExtras().getString("title");
                description = getIntent().getExtras().getString("description");
                contentId = getIntent().getExtras().getString("cid");
                // A missing cid becomes an empty string so the later database lookups by contentId
                // in onClick receive a string; only a given cid loads vo from the database.
                if (contentId == null) {
                    contentId = "";
                } else {
                    vo = DatabaseHelper.getInstance().getContent(contentId);
                }
                // Both ints default to 0 when the key is absent, which matches none of the handled
                // types, so such a dialog takes the final else branch.
                type = getIntent().getExtras().getInt("type");
                errorCode = getIntent().getExtras().getInt("id");
                Utils.log("e", "Description:", description);
            }
            typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            // Formatted once and reused by most branches; types 10, 12, 13, 14, 22 and 23 instead
            // pass it to Utils.getContentDetails as a content id.
            final String message = Utils.formatText(description);
            setContentView(com.cysaro.DronaLife.R.layout.dialog);
            Button yes = (Button) findViewById(com.cysaro.DronaLife.R.id.yes);
            Button no = (Button) findViewById(com.cysaro.DronaLife.R.id.no);
            Button okButton = (Button) findViewById(com.cysaro.DronaLife.R.id.ok);
            startNewContentButton = (Button) findViewById(com.cysaro.DronaLife.R.id.startNewContent);
            submitButton = (Button) findViewById(com.cysaro.DronaLife.R.id.btnSubmit);
            cancelButton = (Button) findViewById(com.cysaro.DronaLife.R.id.btnCancel);
            // The three-button row is routed to this activity's onClick, which tells the buttons
            // apart by view id.
            startNewContentButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // The inner buttons are made non-clickable so taps reach the enclosing sections, whose
            // listeners are installed below.
            yes.setClickable(false);
            no.setClickable(false);
            okButton.setClickable(false);
            TextView titleText = (TextView) findViewById(com.google.firebase.R.id.title);
            final TextView messageText = (TextView) findViewById(com.cysaro.DronaLife.R.id.description);
            commentsLayout = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.commentsLayout);
            topBar = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.topBar);
            closeSection = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.closeSection);
            noSection = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.noSection);
            yesButtonSection = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.yesButtonSection);
            okButtonLayout = (RelativeLayout) findViewById(com.cysaro.DronaLife.R.id.okbtnlayout);
            twoButtonLayout = (LinearLayout) findViewById(com.cysaro.DronaLife.R.id.twobtnlayout);
            threeButtonLayout = (LinearLayout) findViewById(com.cysaro.DronaLife.R.id.threeBtnlayout);
            // Phones always get the landscape sizing of 8% of display height, whatever their
            // orientation. Only tablets choose by the current orientation.
            if (!getResources().getBoolean(com.cysaro.DronaLife.R.bool.isTablet)) {
                makeLandscapeOrientationUIChanges();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                makePotraitOrientationUIChanges();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                makeLandscapeOrientationUIChanges();
            }
            titleText.setText(title);
            messageText.setTypeface(typeface);
            final TextView openContentText = (TextView) findViewById(com.cysaro.DronaLife.R.id.message);
            openContentText.setTypeface(typeface);
            yes.setTypeface(typeface);
            no.setTypeface(typeface);
            okButton.setTypeface(typeface);
            titleText.setTypeface(typeface);
            // Gives each touchable section the pressed-state background, since those sections, not
            // the inner buttons, receive the taps.
            okButtonLayout.setBackgroundResource(com.cysaro.DronaLife.R.drawable.button_pressed);
            yesButtonSection.setBackgroundResource(com.cysaro.DronaLife.R.drawable.button_pressed);
            noSection.setBackgroundResource(com.cysaro.DronaLife.R.drawable.button_pressed);
            closeSection.setBackgroundResource(com.cysaro.DronaLife.R.drawable.button_pressed);
            // The close section is handled by the closeSection case in onClick.
            closeSection.setOnClickListener(this);
            // Single-button form: the no section is hidden and the yes section takes a layout
            // weight of 10.0 across the full width.
            if (type == -1000) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.recommok));
                messageText.setText(message);
                titleText.setText(title);
                noSection.setVisibility(View.GONE);
                LinearLayout.LayoutParams yesButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
                yesButtonSection.setLayoutParams(yesButtonParam);
                yesButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if (type == 284 || type == 286) {
                url = AppController.getInstance().getRemoteConfig().getUpgrade_link();
                AppController.getInstance().getRemoteConfig().getUpgrade_version();
                messageText.setText(Utils.formatText(AppController.getInstance().getRemoteConfig().getUpgrade_message()));
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.Install));
                if (type == 284) {
                    no.setText(getResources().getString(com.cysaro.DronaLife.R.string.no_thanks));
                } else {
                    no.setText(getResources().getString(com.cysaro.DronaLife.R.string.exit_app));
                }
            } else if (type == 5) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.yes));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.no_thanks));
                messageText.setText(message);
            } else if (type == 25) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.gotosettings));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.ignore));
                messageText.setText(message);
            } else if (type == 179) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.gotosettings));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.ignore));
                messageText.setText(message);
            } else if (type == 180) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.recommok));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.review_devices));
                messageText.setText(message);
            } else if (type == 6) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.subscribe));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.no_thanks));
                messageText.setText(message);
            } else if (type == 1 || type == 11 || type == 17 || type == 175 || type == 9006 || type == 285 || type == 282 || type == 9 || type == 19 || type == 20 || type == 26 || type == 178 || type == 18) {
                if ((type == 11 || type == 1 || type == 20) && (title.equals(getResources().getString(com.cysaro.DronaLife.R.string.systemmessage)))) {
                    titleText.setText(getResources().getString(com.cysaro.DronaLife.R.string.msgbox_title_Info));
                }
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                messageText.setText(message);
            } else if (type == 27) {
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                threeButtonLayout.setVisibility(View.GONE);
                yes.setText(com.cysaro.DronaLife.R.string.ok);
                no.setText(com.cysaro.DronaLife.R.string.show_answers);
                messageText.setText(message);

            } else if (type == 15) {
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                messageText.setText(message);
            } else if (type == 12 || type == 22) {
                if (type == 22) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                showDownloadStatus(message, title, messageText, openContentText, type);
            } else if (type == 13 || type == 23) {
                if (type == 23) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                showDownloadStatus(message, title, messageText, openContentText, type);
            } else if (type == 14) {
                // Any exception in the numeric check or the content lookup falls to the catch,
                // which shows the raw message; either way the dialog is added to the reminder
                // dialog list.
                try {
                    Integer.parseInt(message);
                    vo = Utils.getContentDetails(message, true);
                    String channelTitle = Utils.formatText(vo.getTitle());
                    if (vo != null) {
                        messageText.setText(getResources().getString(com.cysaro.DronaLife.R.string.remindermessage) + " " + channelTitle + " " + getResources().getString(com.cysaro.DronaLife.R.string.author) + ":" + vo.getSpeaker());
                        AppController.getInstance().getReminderDialogs().add(DialogThemeActivity.this);
                    }
                } catch (Exception e) {
                    try {
                        messageText.setText(message);
                        AppController.getInstance().getReminderDialogs().add(DialogThemeActivity.this);
                    } catch (Exception ex) {
                        Utils.logException(ex, "onCreate", TAG);
                        // If even that fails, onCreate returns before any click handlers are
                        // installed.
                        return;
                    }
                }
            } else if (type == 10) {
                String contentTitle = "";
                vo = Utils.getContentDetails(message, true);
                if (vo != null) {
                    String recommenderName = "";
                    contentTitle = vo.getTitle();
                    String msg = getResources().getString(com.cysaro.DronaLife.R.string.open_content);
                    if (recommenderName.length() > 0) {
                        openContentText.setText(Utils.formatText(recommenderName + " " + getResources().getString(com.cysaro.DronaLife.R.string.recommends_you) + " \"" + contentTitle + "\" " + "\n" + msg));
                        messageText.setVisibility(View.GONE);
                    } else {
                        openContentText.setText(msg);
                        messageText.setText(Utils.formatText(contentTitle));
                        messageText.setVisibility(View.VISIBLE);
                    }
                    openContentText.setVisibility(View.VISIBLE);
                }
                AppController.getInstance().getExternalContentDialogs().add(DialogThemeActivity.this);
            } else if (type == 16) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.edit));
                messageText.setText(message);
            } else if (type == 177) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.yes));
                no.setText(getResources().getString(com.cysaro.DronaLife.R.string.no));
                messageText.setText(message);
            } else if (type == 181) {
                // Download control form for types 181 and 182: the first button pauses or resumes,
                // the second deletes and the cancel button is hidden; their actions live in
                // onClick.
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(com.cysaro.DronaLife.R.string.pause));
                submitButton.setText(getResources().getString(com.cysaro.DronaLife.R.string.delete));
                cancelButton.setVisibility(View.GONE);
                messageText.setText(message);
            } else if (type == 182) {
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(com.cysaro.DronaLife.R.string.resume));
                submitButton.setText(getResources().getString(com.cysaro.DronaLife.R.string.delete));
                cancelButton.setVisibility(View.GONE);
                messageText.setText(message);
            } else if (type == 118) {
                yes.setText(getResources().getString(com.cysaro.DronaLife.R.string.recommok));
                messageText.setText(message);
                titleText.setText(title);
                noSection.setVisibility(View.GONE);
                LinearLayout.LayoutParams yesButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
                yesButtonSection.setLayoutParams(yesButtonParam);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("hfkh", "hjfkhgf");
                    }
                });
            } else {
                messageText.setText(message);
            }
            // finish() only schedules closing, so the broadcasts after it still go out: types 18
            // and 20 close the whole app and type 26 switches to the login screen.
            okButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (type == 20) {
                        Utils.sendActionBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                    } else if (type == 26) {
                        Utils.sendActionBroadcast("switch_login_activity", DialogThemeActivity.this, null);
                    } else if (type == 18) {
                        Utils.sendActionBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                    }
                }
            });
            // Resetting noDeleteContent here means a type 177 dialog closed by yes sends the
            // delete broadcast from onDestroy and sets VideoPlayerScreen.contentDeleted.
            yesButtonSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noDeleteContent = false;
                    // These types open the target screen built by startTargetActivity, a
                    // ListActivity that carries the content id when vo was found.
                    if (type == 10 || type == 12 || type == 13 || type == 14) {
                        startTargetActivity(false);
                    } else if (type == 284) {
                        // Both upgrade types open the link in a viewing activity and record the
                        // event under code 284.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        Utils.trackEvent(284, "URL " + url, AppController.getInstance().getUserId(DialogThemeActivity.this), DialogThemeActivity.this, null);
                    } else if (type == 286) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        Utils.trackEvent(284, "URL " + url, AppController.getInstance().getUserId(DialogThemeActivity.this), DialogThemeActivity.this, null);
                    } else if (type == 16) {
                        // Settings-style types open the settings screen only when AppController
                        // reports that it is not already open.
                        if (!AppController.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }
                    } else if (type == 25) {
                        if (!AppController.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }
                    } else if (type == 179) {
                        if (!AppController.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }
                    } else if (type == 180) {
                        finish();
                    } else if (type == 6 || type == 9008) {
                    } else if (type == 21) {
                        // Passes the raw message to listeners as the "channame" extra.
                        Bundle bundle = new Bundle();
                        bundle.putString("channame", message);
                        Utils.sendActionBroadcast("action_invalid_channel", DialogThemeActivity.this, bundle);
                    } else if (type == 5) {
                        // Copies between the app files directory and the configured storage
                        // directory only when the storage directory exists and the two paths
                        // differ; a missing storage directory opens a new dialog of type 9006
                        // instead.
                        File to = new File(getFilesDir(), "/dhq");
                        File from = new File(AppConfig.storagePath + "/dhq");
                        if (from.exists()) {
                            try {
                                if (!to.getAbsolutePath().equalsIgnoreCase(from.getAbsolutePath())) {
                                    Utils.copyDirectory(to, from);
                                }

                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }
                        } else {
                            DialogHelper.showMessage(DialogThemeActivity.this, getResources().getString(com.cysaro.DronaLife.R.string.systemmessage), getResources().getString(com.cysaro.DronaLife.R.string.sdcard_removed), 9006, 0, false, "");
                        }
                    }
                    // The type 286 dialog stays open after its link is opened; every other type
                    // closes here.
                    if (type != 286) {
                        DialogThemeActivity.this.finish();
                    }
                }
            });
            noSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the content to be kept, so a type 177 dialog closed this way sends the
                    // no-delete broadcast from onDestroy.
                    noDeleteContent = true;
                    // Type 180 opens the support web view, and startTargetActivity finishes the
                    // dialog itself for that type.
                    if (type == 180) {
                        startTargetActivity(true);
                    } else if (type == 27) {
                        startTargetActivity(false);
                        finish();
                    } else if (type == 286) {
                        Utils.sendActionBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                        finish();
                    } else {
                        // Type 10 asks listeners to refresh their view before the dialog closes.
                        if (type == 10) {
                            Utils.sendActionBroadcast("refresh_view", DialogThemeActivity.this, null);
                        }
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Utils.logException(e, "onCreate", TAG);
        }
    }

    public final void startTargetActivity(boolean isSettings) {
        Intent homeScreenIntent = null;
        try {
            // Because && binds tighter than ||, type 25 always opens SettingsActivity, while type
            // 16 does so only when the app was launched from the splash screen; otherwise type 16
            // falls to ListActivity.
            if ((AppController.getInstance().isLaunchedFromSplash()) && (this.type == 16) || type == 25) {
                homeScreenIntent = new Intent(DialogThemeActivity.this, SettingsActivity.class);
                homeScreenIntent.putExtra("splashscreen", true);
            } else if (type == 179) {
                homeScreenIntent = new Intent(DialogThemeActivity.this, SettingsActivity_New.class);
            } else if (type == 180) {
                homeScreenIntent = new Intent(DialogThemeActivity.this, ActionButtonWebview.class);
                homeScreenIntent.putExtra("url", AppConfig.supportUrl);
                homeScreenIntent.putExtra("title", getResources().getString(com.cysaro.DronaLife.R.string.support));
                homeScreenIntent.putExtra("actionbuttonscreentype", 3);
            } else if (type == 27) {
                homeScreenIntent = new Intent(DialogThemeActivity.this, QuizPagesActivity.class);
                homeScreenIntent.putExtra("show_ans", true);
            } else {
                homeScreenIntent = new Intent(DialogThemeActivity.this, ListActivity.class);
            }
            // Brings an existing instance of the target to the front and clears the activities
            // above it instead of stacking a new copy.
            homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // When content is known, its cid goes out as "activitytolaunch" and AppController is
            // marked as having a pending launch; otherwise only the settings flag is passed, which
            // is true for the settings-style types.
            if (vo != null) {
                homeScreenIntent.putExtra("activitytolaunch", vo.getCid());
                AppController.getInstance().setLaunchContentId("");
                AppController.getInstance().setLaunchPending(true);
            } else {
                homeScreenIntent.putExtra("settings", isSettings);
            }
            // Only type 180 finishes here; the other callers finish the dialog themselves, and any
            // exception is swallowed, leaving the dialog open.
            if (type == 180) {
                startActivity(homeScreenIntent);
                finish();
            } else {
                startActivity(homeScreenIntent);
            }
        } catch (Exception e) {

        }

    }

    //On click Method for checking which button clicking and do operation for respective button
    @Override
    public void onClick(View view) {
        // The close section, the submit and cancel buttons and the start-new-content button are
        // handled by id; any other view simply closes the dialog.
        int id = view.getId();
        switch (id) {
            case com.cysaro.DronaLife.R.id.closeSection: {
                // Behaves like the no section for content deletion; types 286 and 18 also close
                // the app, 20 finishes the splash screen and 26 switches to login.
                noDeleteContent = true;
                if (type == 286 || type == 18) {
                    Utils.sendActionBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                } else if (type == 20) {
                    Utils.sendActionBroadcast("finish_splash", DialogThemeActivity.this, null);
                } else if (type == 26) {
                    Utils.sendActionBroadcast("switch_login_activity", DialogThemeActivity.this, null);
                }
                finish();
            }
            break;
            case com.cysaro.DronaLife.R.id.btnSubmit: {
                // The delete broadcast depends on noDeleteContent, and the stored download is
                // cancelled and removed only when the database holds a non-zero download id for
                // contentId.
                deleteContent();
                int downloadId = DatabaseHelper.getInstance().getDownloadId(contentId);
                String localPath = DatabaseHelper.getInstance().getDownloadPath(contentId);
                if (downloadId != 0) {
                    DownloadHelper.getInstance().cancelDownload(downloadId);
                    DownloadHelper.getInstance().removeDownload(downloadId, localPath);
                }
                finish();
            }
            break;
            case com.cysaro.DronaLife.R.id.btnCancel: {
                finish();
            }
            break;
            case com.cysaro.DronaLife.R.id.startNewContent: {
                // Type 182 rewrites the current status with the "true" flag and restarts the
                // download from its stored URL; type 181 rewrites it with "false" and cancels the
                // download when a non-zero id exists.
                if (type == 182) {
                    if (vo != null) {
                        int downloadStatusValue = DatabaseHelper.getInstance().getDownloadStatus(vo.getCid());
                        DatabaseHelper.getInstance().updateDownloadStatus(vo.getCid(), downloadStatusValue + "", "true");
                        Utils.startDownload(DatabaseHelper.getInstance().getDownloadUrl(vo.getCid()), vo.getCid(), vo, DialogThemeActivity.this, null, 3);
                    }
                    finish();
                } else if (type == 181) {
                    int downloadId = DatabaseHelper.getInstance().getDownloadId(contentId);
                    if (downloadId != 0) {
                        int downloadStatusValue = DatabaseHelper.getInstance().getDownloadStatus(contentId);
                        DatabaseHelper.getInstance().updateDownloadStatus(contentId, downloadStatusValue + "", "false");
                        DownloadHelper.getInstance().cancelDownload(downloadId);
                    }
                    finish();
                }
            }
            break;
            default:
                finish();
                break;
        }
    }

    //This method for showing Download status among these one when Downloading completed with error , Downloading Successfully
    public final void showDownloadStatus(String message, String title, TextView messageText, TextView titleText, int type) {
        // The message is treated as a content id; if no content is found, the message text is left
        // as the layout had it, but the dialog is still registered below.
        vo = Utils.getContentDetails(message, true);
        if (vo != null) {
            String titleString = Utils.formatText(vo.getTitle());
            String contentType = "";
            // The type letter chooses the word used in the text; any other type leaves it empty,
            // giving a sentence that ends in " ." before the title.
            if (vo.getType().equalsIgnoreCase("v")) {
                contentType = getResources().getString(com.cysaro.DronaLife.R.string.video);
            } else if (vo.getType().equalsIgnoreCase("audio")) {
                contentType = getResources().getString(com.cysaro.DronaLife.R.string.audio);
            } else if (vo.getType().equalsIgnoreCase("pdf")) {
                contentType = getResources().getString(com.cysaro.DronaLife.R.string.pdf);
            }
            // A title containing "Complete" gives the success text, e.g. a pdf item shows the
            // success string, the pdf word, then the title and author lines; otherwise the error
            // code chooses the failure text.
            if (title.contains("Complete")) {
                messageText.setText(getResources().getString(com.cysaro.DronaLife.R.string.successfull_download) + " " + contentType + ".\n" + getResources().getString(com.cysaro.DronaLife.R.string.title) + ":" + titleString + "\n " + getResources().getString(com.cysaro.DronaLife.R.string.author) + ":" + vo.getSpeaker());
            } else {
                // Codes 9008 and 265 show only a storage message, 9006 shows the content title
                // above the storage-absent message, and any other code shows the generic download
                // error with the content type and title.
                if (errorCode == 9008 || errorCode == 265) {
                    messageText.setText((errorCode == 9008) ? getResources().getString(com.cysaro.DronaLife.R.string.sdcardabsent_lowcache) : getResources().getString(com.cysaro.DronaLife.R.string.nospace_sdcard));
                } else if (errorCode == 9006) {
                    messageText.setText(titleString + "\n" + getResources().getString(com.cysaro.DronaLife.R.string.sdcardabsent));
                } else {
                    messageText.setText(getResources().getString(com.cysaro.DronaLife.R.string.download_error) + " " + contentType + ".\n" + getResources().getString(com.cysaro.DronaLife.R.string.title) + ": " + titleString);
                }
            }
        }
        // Added to the download status dialog list even when the content lookup failed.
        AppController.getInstance().getDownloadStatusDialogs().add(DialogThemeActivity.this);
    }

    //onDestroy method sends the broadcast for the dialog type and unregisters the receiver
    @Override
    public void onDestroy() {
        // These side effects run however the dialog closes, including through the close-app
        // broadcast: type 9 also stops the background content service, type 177 lets
        // noDeleteContent choose the broadcast, and type 178 always requests deletion.
        if (type == 9) {
            stopService(new Intent(DialogThemeActivity.this, BackGroundContentReciever.class));
            Utils.sendActionBroadcast("finish_grid_activity", DialogThemeActivity.this, null);
        } else if (type == 19) {
            Utils.sendActionBroadcast("finish_activity", DialogThemeActivity.this, null);
        } else if (type == 177) {
            deleteContent();
        } else if (type == 178) {
            Utils.sendActionBroadcast("action_delete_content", DialogThemeActivity.this, null);
        }

        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Utils.onActivityPause(this);
        super.onPause();
    }

    //onResume registers the receiver and checks the pause/resume state
    @Override
    public void onResume() {
        Utils.onActivityResume();
        registerFinishReceiver();
        // Type 20 skips the app resume check; every other type loads the pause/resume preferences
        // file and passes it to Utils.checkAppResume.
        if (type != 20) {
            sp = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.checkAppResume(this, sp);
        }
        super.onResume();
    }

    //This method for call the registerReceiver for Broadcasting message
    private void registerFinishReceiver() {
        try {
            IntentFilter finishFilter = new IntentFilter();
            // Listens only for the close-app action, through the local receiver helper in Utils.
            finishFilter.setPriority(1);
            finishFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(DialogThemeActivity.this, finishFilter, receiver);
        } catch (Exception e) {

        }
    }

}
