/*
 * Sends JSON to the content server and turns server JSON into filled card views. postRequest does
 * a blocking POST and turns any network failure into a marker string instead of throwing, so
 * Utils.startBackgroundRequest runs it on a background thread. A caller can compare the result
 * with "offline" or "timedout". parseDataVO wraps one JSON object and records it in the caller's
 * map. bindCard later copies such a DataVO into a CardViewHolder, loading pictures through
 * ImageLoader.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cysaro.DronaLife.R;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;

import app.core.CardViewHolder;
import app.image.ImageLoader;
import dhq__.config.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

//Talks to the content server and fills content cards
public class ContentHelper {

    private final Context context;

    public ContentHelper(Context context) {
        this.context = context;
    }

    //Posts json to the server's page: the body, "offline" when no connection is made, "timedout" on a time-out
    public String postRequest(String json, String page, int code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + page).openConnection();
            // The connect and read time-outs both use requestTimeout, 30000 ms by default, so a
            // stalled connect or read ends in the timedout branch after at most that long.
            connection.setConnectTimeout(AppConfig.requestTimeout);
            connection.setReadTimeout(AppConfig.requestTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // The body is written and the output stream closed before the reply is read;
            // getInputStream then completes the request and waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            // For an HTTP error status getInputStream throws an IOException, so such replies also
            // come back as "offline".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                Utils.copyStream(in, body);
                return body.toString("UTF-8");
            }
        } catch (SocketTimeoutException e) {
            return "timedout";
        } catch (IOException e) {
            // code only labels the log entry, so failures from different callers can be told apart
            // in the log.
            Utils.logException(e, "postRequest " + code, "ContentHelper");
            return "offline";
        }
    }

    //The content in the server's content_json, kept in map by its cid
    public DataVO parseDataVO(Map<String, DataVO> map, JSONObject json, String cid, boolean fromList, boolean fromNotification, boolean fromSearch, String category, String source) {
        // A second call with the same cid replaces the earlier entry in map; the object returned
        // is the one stored.
        DataVO vo = new DataVO(json);
        map.put(cid, vo);
        return vo;
    }

    //Fills the card's views from the content
    public void bindCard(View cardView, DataVO vo, String type, ImageLoader imageLoader, Activity activity, boolean community, CardViewHolder holder, int width, int sectionInset, int textInset, int imageInset) {
        // thumbTitle, adminMessage and imageIcon may be absent from a card, so each is checked for
        // null; the views used further down get no such check.
        if (holder.thumbTitle != null) {
            holder.thumbTitle.setText(Utils.formatText(vo.getTitle()));
        }
        if (holder.adminMessage != null) {
            // Without a title view the message view shows the title; with both views present, it
            // shows the content's text.
            holder.adminMessage.setText(Utils.formatText(holder.thumbTitle == null ? vo.getTitle() : vo.getText()));
        }
        // getThumburl gives "" when thumburl is absent, so no load starts; the picture size is the
        // card width less imageInset, e.g. 1080 - 48 = 1032.
        if (holder.imageIcon != null && !vo.getThumburl().equals("")) {
            imageLoader.loadImage(holder.imageIcon, Utils.getCacheKey(vo.getThumburl()), vo.getThumburl(), 0, 0, 0, width - imageInset, false, R.drawable.topbar_logo, false);
        }
        holder.likesText.setText(String.valueOf(vo.getLikes()));
        holder.commentsText.setText(String.valueOf(vo.getComments()));
        // who recommended it, with the first two pictures
        List<RecommendedByVO> users = vo.getRecommendedBYList();
        // Recommenders appear only on community cards that have at least one entry; otherwise the
        // section is hidden and binding stops here.
        if (!community || users.isEmpty()) {
            holder.recommendUserLayout.setVisibility(View.GONE);
            return;
        }
        holder.recommendUserLayout.setVisibility(View.VISIBLE);
        // With three recommenders this reads as the first one's name followed by " +2"; with a
        // single recommender it is just the name.
        holder.recommendUserPlusCount.setText(users.get(0).getRecomm_user_name() + (users.size() > 1 ? " +" + (users.size() - 1) : ""));
        imageLoader.loadImage(holder.userImage1, Utils.getCacheKey(users.get(0).getRecomm_user_profile_url()), users.get(0).getRecomm_user_profile_url(), 0, 0, 0, 0, true, R.drawable.default_profile, false);
        // Visibility is set on every bind, so a reused card with one recommender never keeps an
        // earlier second picture showing.
        holder.userImageSection2.setVisibility(users.size() > 1 ? View.VISIBLE : View.GONE);
        if (users.size() > 1) {
            imageLoader.loadImage(holder.userImage2, Utils.getCacheKey(users.get(1).getRecomm_user_profile_url()), users.get(1).getRecomm_user_profile_url(), 0, 0, 0, 0, true, R.drawable.default_profile, false);
        }
    }
}
