/*
 * Drives NotificationActivity, which shows one content card by its cid, through Robolectric
 * against the local content server that ScreenTest starts. Each test opens a card with card or
 * open, which return only after background requests and their main-thread work are done. It then
 * checks the inflated views, the intent the screen started, the local database and what the server
 * recorded. Intents are read with started, which takes them one at a time, so each check uses up
 * the intent before the next action. Some tests change shared settings such as
 * AppConfig.serverUrl, the app's look or community mode, then open a new card to see the effect.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysaro.DronaLife.R;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;

import com.sun.net.httpserver.HttpServer;

import dhq__.app.AppController;
import dhq__.config.AppConfig;
import dhq__.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class NotificationActivityTest extends ScreenTest {

    /**
     * Returns the activity only after open has let the content request and its UI updates finish,
     * so fields such as dataItem and the inflated card are already in place.
     */
    private NotificationActivity card(String cid) throws Exception {
        return open(NotificationActivity.class, "cid", cid).get();
    }

    @Test
    public void eachContentTypeShowsItsOwnCard() throws Exception {
        // Pairs each cid with the resource name of a view that its card layout must contain: for
        // example, 111 must inflate btnPlayAudio, and 105 to 108 all give a layout with thumbLink.
        String[][] cards = {{"101", "adminMessage"}, {"102", "notiAppIcon"}, {"103", "notiAppIcon"}, {"104", "no_of_Questions"},
                {"105", "thumbLink"}, {"106", "thumbLink"}, {"107", "thumbLink"}, {"108", "thumbLink"}, {"109", "thumbTitle"},
                {"110", "imageGallerySection"}, {"111", "btnPlayAudio"}, {"112", "btnFullScreen"}, {"113", "listSlide1_Title"}};
        for (String[] each : cards) {
            NotificationActivity screen = card(each[0]);
            // The names are strings in the table, so they are resolved to ids at run time;
            // getIdentifier gives 0 for a name that has no id.
            int only = app.getResources().getIdentifier(each[1], "id", app.getPackageName());
            // The cid is the failure message, so a failing row names its card.
            assertNotNull(each[0], screen.convertViewContainer.findViewById(only));
            // The loading view must be gone once the content has arrived.
            assertEquals(View.GONE, screen.progressView.getVisibility());
            // The title lands in adminMessage for cid 101 and in thumbTitle for every other row.
            assertEquals(screen.dataItem.getTitle(), text(screen, each[0].equals("101") ? R.id.adminMessage : R.id.thumbTitle));
        }
        // Card 110 shows the topbar_logo drawable in its icon view.
        assertEquals(R.drawable.topbar_logo, image(card("110"), R.id.imageicon));
        NotificationActivity article = card("108");
        // The screen's dataItem must equal the entry that the app controller's map holds under
        // 108, so the card and the shared map agree.
        assertEquals(article.dataItem, AppController.getInstance().getMapData().getMap().get("108"));
        // The article's body, like count and comment count come from its content data: 12 likes
        // and 3 comments, the same numbers the like and comment tests start from.
        assertEquals("About how drones read the wind.", text(article, R.id.adminMessage));
        assertEquals("12", text(article, R.id.LikesText));
        assertEquals("3", text(article, R.id.commentsText));
        // Under the Turkish locale, whose case mapping of the letter i differs from English, card
        // 108 must still get the article layout; the qualifier stays set for the rest of this
        // test.
        RuntimeEnvironment.setQualifiers("tr-rTR");
        assertNotNull(card("108").convertViewContainer.findViewById(R.id.thumbLink));
    }

    /**
     * Checks that the next started activity is the system-message dialog: DialogThemeActivity with
     * the given message as description, type 1 and the system-message title. Because started takes
     * the intent off the queue, each call matches exactly one error.
     */
    private void assertInfo(int message) {
        Intent intent = started();
        assertEquals(DialogThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(string(message), intent.getStringExtra("description"));
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(string(R.string.systemmessage), intent.getStringExtra("title"));
    }

    @Test
    public void errorsShowTheirMessage() throws Exception {
        // The server answers resp 2 for a cid it has no content for, and the screen must show this
        // as content not found.
        card("999");
        assertInfo(R.string.content_not_found);
        // With no cid extra, only fromDownloads set to false, the request must be rejected as
        // invalid.
        open(NotificationActivity.class, "fromDownloads", false);
        assertInfo(R.string.invalid_request);

        // A second server on a free loopback port answers every path with resp 0; the 12 passed to
        // sendResponseHeaders is the exact byte length of that body.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 12);
            exchange.getResponseBody().write("{\"resp\":\"0\"}".getBytes());
            exchange.close();
        });
        down.start();
        AppConfig.serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        // The card's request has finished inside card, so stopping the server afterwards only
        // frees the port; resp 0 must read as server unreachable.
        card("108");
        down.stop(0);
        assertInfo(R.string.server_unreachable);

        // The socket is bound and listening with a backlog of 1 but never accepts, so the
        // connection can be made yet no reply ever comes. With the timeout cut from ScreenTest's
        // 30000 to 300, the request fails as a timeout soon.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            AppConfig.requestTimeout = 300;
            card("108");
        }
        assertInfo(R.string.connection_timeout_exception);

        // a refused connection counts as offline, as no network does
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The try closes the socket at once, leaving a port with nothing listening, so the
            // next connect is refused.
            AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        card("108");
        assertInfo(R.string.no_connectivity);
        // With no active network as well, the screen must still give the same no-connectivity
        // message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card("108");
        assertInfo(R.string.no_connectivity);
    }

    @Test
    public void microAppContentOpensTheMicroApp() throws Exception {
        // Content 114 is handed to ActionButtonWebview with the app id and a notification id of
        // n-114, and the screen then finishes itself.
        NotificationActivity screen = card("114");
        Intent intent = started();
        assertEquals(ActionButtonWebview.class.getName(), intent.getComponent().getClassName());
        assertEquals("attendance", intent.getStringExtra("app_id"));
        assertEquals("n-114", intent.getStringExtra("noti_id"));
        assertTrue(screen.isFinishing());
        // For 115 the micro app can't be opened: a toast explains this, the screen stays open, and
        // started returns null because no activity was launched.
        screen = card("115");
        assertEquals(string(R.string.short_cut_micro_app_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(started());
    }

    @Test
    public void likeTogglesTheIconCountDatabaseAndServer() throws Exception {
        // Each tap on the like section flips four things together: the icon, the count by one (12
        // to 13 and back), the local liked flag, and the like_status the server received as 1 or
        // 0.
        NotificationActivity screen = card("108");
        tap(screen, R.id.likeSection);
        assertEquals(R.drawable.like_filled_red, image(screen, R.id.btnLike));
        assertEquals(13, screen.dataItem.getLikes());
        assertTrue(DatabaseHelper.getInstance().isLiked("108"));
        assertEquals("1", server.getLike("108"));
        tap(screen, R.id.likeSection);
        assertEquals(R.drawable.detail_likes, image(screen, R.id.btnLike));
        assertEquals(12, screen.dataItem.getLikes());
        assertFalse(DatabaseHelper.getInstance().isLiked("108"));
        assertEquals("0", server.getLike("108"));
        // liked here before, with no likes on the server: the count stays at 0
        DatabaseHelper.getInstance().updateLike("101", 1, 1);
        NotificationActivity text = card("101");
        // The filled icon here comes from the local record alone, since the server has no likes
        // for 101.
        assertEquals(R.drawable.like_filled_red, image(text, R.id.btnLike));
        tap(text, R.id.likeSection);
        assertEquals(0, text.dataItem.getLikes());
    }

    @Test
    public void bookmarkTogglesTheIconDatabaseAndServer() throws Exception {
        // A tap flips the icon between list_bookmark and bookmark_filled_blue, the local
        // bookmarked flag and the bookmark_status sent to the server, and a second tap reverses
        // all three.
        NotificationActivity screen = card("108");
        assertEquals(R.drawable.list_bookmark, image(screen, R.id.btnBookmark));
        tap(screen, R.id.bookmarkSection);
        assertEquals(R.drawable.bookmark_filled_blue, image(screen, R.id.btnBookmark));
        assertTrue(DatabaseHelper.getInstance().isBookmarked("108"));
        assertEquals("1", server.getBookmark("108"));
        tap(screen, R.id.bookmarkSection);
        assertEquals(R.drawable.list_bookmark, image(screen, R.id.btnBookmark));
        assertFalse(DatabaseHelper.getInstance().isBookmarked("108"));
        assertEquals("0", server.getBookmark("108"));
    }

    @Test
    public void commentsOpenWithTheCardsCounts() throws Exception {
        // The signed-in user id u7 is matched to a users row that gives the uid 42 and the channel
        // physics, which the comments intent must carry.
        app.getSharedPreferences("user_pref", 0).edit().putString("user_id", "u7").commit();
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO users VALUES (?, ?, ?)", new Object[]{"u7", "42", "physics"});
        NotificationActivity screen = card("108");
        // Both the counts row and the comment button open the same comments dialog; started uses
        // up each intent, so every pass checks a fresh one.
        for (int section : new int[]{R.id.likesCommentSection, R.id.commentSection}) {
            tap(screen, section);
            Intent intent = started();
            assertEquals(CommentsDialogThemeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("42", intent.getStringExtra("uid"));
            assertEquals("108", intent.getStringExtra("cid"));
            assertEquals("physics", intent.getStringExtra("channel_id"));
            assertEquals("12", intent.getStringExtra("likesCount"));
            assertEquals("3", intent.getStringExtra("commentsCount"));
            assertEquals("-1", intent.getStringExtra("listItemPosition"));
        }
        // Card 101 hides the counts row as INVISIBLE, so the row keeps its space in the layout
        // instead of collapsing as GONE would.
        assertEquals(View.INVISIBLE, card("101").findViewById(R.id.likesCommentSection).getVisibility());
    }

    @Test
    public void recommendOpensTheUserList() throws Exception {
        tap(card("108"), R.id.recommendSection);
        Intent intent = started();
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("108", intent.getStringExtra("ContentId"));
    }

    @Test
    public void recommendedByListsTheRecommendersOrOpensComments() throws Exception {
        // With community mode on, a tap on the recommender area of card 108 shows a dialog that
        // lists its two recommenders in order, each with the default profile picture.
        AppController.getInstance().communityEnabled = true;
        tap(card("108"), R.id.recommendUserLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.Title_Recommended_by), text(dialog.findViewById(R.id.title)));
        ListView list = dialog.findViewById(R.id.rald_listview);
        String[] names = {"Arjun S", "Meera T"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row.findViewById(R.id.user_commentText)));
            assertEquals(R.drawable.default_profile, shadowOf(((android.widget.ImageView) row.findViewById(R.id.imageicon)).getDrawable()).getCreatedFromResId());
        }
        // The same tap on card 105 opens the comments dialog instead, carrying its count of 1.
        tap(card("105"), R.id.recommendUserLayout);
        Intent intent = started();
        assertEquals(CommentsDialogThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("commentsCount"));
    }

    /**
     * Same as the activity helper in ScreenTest, for views found in a dialog or a list row rather
     * than an activity.
     */
    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void tappingTheCardOpensTheContent() throws Exception {
        // Tapping the card stores its cid in cidInfoPref and launches ListActivity with that cid
        // as activitytolaunch.
        tap(card("108"), R.id.convertView);
        assertEquals("108", app.getSharedPreferences("cidInfoPref", 0).getString("cid", null));
        Intent intent = started();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("108", intent.getStringExtra("activitytolaunch"));
    }

    @Test
    public void backClosesAndReportsToDownloads() throws Exception {
        NotificationActivity screen = card("108");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // When opened from downloads, the back section finishes with result code 2001 and the data
        // extra Data Received for the caller.
        screen = open(NotificationActivity.class, "cid", "108", "fromDownloads", true).get();
        tap(screen, R.id.backSection);
        assertTrue(screen.isFinishing());
        assertEquals(2001, shadowOf(screen).getResultCode());
        assertEquals("Data Received", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void topBarFollowsTheAppsLookAndDarkMode() throws Exception {
        AppVO look = AppController.getInstance().getApplicationData().getApplicationVO();
        // A null header color must not stop the card from rendering.
        look.setHeaderColor(null);
        assertNotNull(card("108").convertViewContainer.findViewById(R.id.thumbLink));
        // The color is stored as hex without a leading #, and the top bar must get what
        // Color.parseColor gives for #1A2B3C.
        look.setHeaderColor("1A2B3C");
        NotificationActivity screen = card("108");
        assertEquals(Color.parseColor("#1A2B3C"), ((ColorDrawable) screen.topBar.getBackground()).getColor());
        assertEquals(R.drawable.topbar_logo, image(screen, R.id.logo));
        assertEquals(R.drawable.app_back_icon, image(screen, R.id.back));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // The DARK header style switches to the white back icon and to dgray text for the
        // category.
        look.setHeaderStyle("DARK");
        screen = card("108");
        assertEquals(R.drawable.app_back_icon_white, image(screen, R.id.back));
        assertEquals(app.getColor(R.color.dgray), screen.categoryName.getCurrentTextColor());
        look.setHeaderStyle("");
        // Night mode, added with +night, wins over the header color still set to 1A2B3C: the bar
        // turns #1D1D1D and the back icon white.
        RuntimeEnvironment.setQualifiers("+night");
        screen = card("108");
        assertEquals(Color.parseColor("#1D1D1D"), ((ColorDrawable) screen.topBar.getBackground()).getColor());
        assertEquals(R.drawable.app_back_icon_white, image(screen, R.id.back));
    }

    @Test
    public void communityShowsTheTimeAndOffHidesIt() throws Exception {
        NotificationActivity screen = card("108");
        // With community mode off, both the time and the delete section are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.hoursAgo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.deleteCardSecton).getVisibility());
        // After community mode is turned on, a new card shows the non-empty time-ago text that
        // Utils.getTimeAgo gives for the content's timestamp, along with the delete section; card
        // 101 still hides its time.
        AppController.getInstance().communityEnabled = true;
        screen = card("108");
        assertEquals(Utils.getTimeAgo(app, "2026-12-01 10:00:00"), text(screen, R.id.hoursAgo));
        assertFalse(text(screen, R.id.hoursAgo).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteCardSecton).getVisibility());
        assertEquals(View.GONE, card("101").findViewById(R.id.hoursAgo).getVisibility());
    }

    @Test
    public void articleWithoutThumbnailGetsTheTallHeader() throws Exception {
        NotificationActivity screen = card("108");
        // Card 108 gets a fixed header of 135 dp converted to pixels by Utils.dpToPx, hides the
        // reading-time section and lets the text link area fill the height, while card 109 keeps a
        // wrap_content header.
        assertEquals(Utils.dpToPx(app, 135), screen.findViewById(R.id.headerSection).getLayoutParams().height);
        assertEquals(View.GONE, screen.findViewById(R.id.minsReadSection).getVisibility());
        ViewGroup.LayoutParams params = screen.findViewById(R.id.textLinkSection).getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, card("109").findViewById(R.id.headerSection).getLayoutParams().height);
    }

    @Test
    public void finishBroadcastClosesAndPausesAreRecorded() throws Exception {
        ActivityController<NotificationActivity> controller = open(NotificationActivity.class, "cid", "108");
        // Pause and resume are checked while the screen is still open; after settling, the
        // app-wide finish broadcast must then close it.
        assertPauseResumeRecorded(controller, app);
        Utils.sendActionBroadcast("finish_all_activities_close_app", app, null);
        settle();
        assertTrue(controller.get().isFinishing());
    }
}
