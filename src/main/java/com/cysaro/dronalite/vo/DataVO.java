/*
 * Wraps one content's JSON object and reads each field from it on demand through opt getters. A
 * missing string field reads as "" and a missing number as 0, instead of throwing. Only likes is
 * copied out at construction, so setLikes changes the object but not getJson(), which
 * DatabaseHelper stores. fav and bookMarked live only in the object. getRecommendedBYList builds a
 * fresh list from recommended_by on each call.
 */
package com.cysaro.dronalite.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

//One content as the server sends it in content_json
public class DataVO {

    private final JSONObject json;
    private long likes;
    private boolean fav;
    private boolean bookMarked;

    public DataVO(JSONObject json) {
        this.json = json;
        // A missing or non-numeric likes field gives 0.
        likes = json.optLong("likes");
    }

    //The content as JSON, the form it is stored in
    public JSONObject getJson() {
        return json;
    }

    public String getCid() {
        return json.optString("cid");
    }

    public String getTitle() {
        return json.optString("title");
    }

    //A content type such as article, v, audio, pdf, q or text
    public String getType() {
        return json.optString("type");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getSpeaker() {
        return json.optString("speaker");
    }

    //app_noti opens a micro app
    public String getTextSubtype() {
        return json.optString("text_subtype");
    }

    public String getAppId() {
        return json.optString("app_id");
    }

    public String getNotiId() {
        return json.optString("noti_id");
    }

    public boolean isNotification() {
        // Matched case-insensitively, so "Notification" and "NOTIFICATION" both count.
        return getType().equalsIgnoreCase("notification");
    }

    public String getModify_date() {
        return json.optString("modify_date");
    }

    public String getThumburl() {
        return json.optString("thumburl");
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getComments() {
        return json.optLong("comments");
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setBookMarked(boolean bookMarked) {
        this.bookMarked = bookMarked;
    }

    public ArrayList<RecommendedByVO> getRecommendedBYList() {
        ArrayList<RecommendedByVO> list = new ArrayList<>();
        JSONArray users = json.optJSONArray("recommended_by");
        // An absent recommended_by array gives an empty list, which bindCard treats as having no
        // recommenders.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            list.add(new RecommendedByVO(user.optString("recomm_user_name"), user.optString("recomm_user_profile_url")));
        }
        return list;
    }
}
