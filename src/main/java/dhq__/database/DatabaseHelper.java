/*
 * Manages one SQLite file with three tables. content holds each cid's JSON with like and bookmark
 * state, downloads holds each cid's DownloadManager id, and users maps a user id to uid and
 * channel id. The helper is a lazily built singleton tied to AppController's instance, so the
 * application must be created first. Reads go through query, which returns the first column of the
 * first row or null. Writes to content insert and then update, so the like, bookmark and JSON
 * columns can each be set alone, in any order.
 */
package dhq__.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysaro.dronalite.vo.DataVO;

import dhq__.app.AppController;

import org.json.JSONObject;

//The app's database: stored contents with their like and bookmark state, downloads and users
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "dronalife.db", null, 1);
        this.context = context;
    }

    //One helper for the running application
    public static synchronized DatabaseHelper getInstance() {
        // A helper built for an earlier Application object is replaced. synchronized keeps two
        // threads from building two helpers at once.
        if (instance == null || instance.context != AppController.getInstance()) {
            instance = new DatabaseHelper(AppController.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only cid is required in content, so like and bookmark rows can exist before the JSON is
        // known.
        db.execSQL("CREATE TABLE content (cid TEXT PRIMARY KEY, json TEXT, liked INTEGER DEFAULT 0, likes INTEGER DEFAULT 0, bookmarked INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE downloads (cid TEXT PRIMARY KEY, download_id INTEGER, url TEXT, path TEXT, status INTEGER, flag TEXT)");
        db.execSQL("CREATE TABLE users (user_id TEXT PRIMARY KEY, uid TEXT, channel_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //The first column of the first row, or null
    private String query(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Try-with-resources closes the cursor; when no row matches, the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int queryInt(String sql, String... args) {
        String value = query(sql, args);
        // A missing row or a NULL column reads as 0; a text that is not an integer throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    //The stored content, or null
    public DataVO getContent(String cid) {
        // Rows made only by updateLike or updateBookmark have null json and are skipped.
        String json = query("SELECT json FROM content WHERE cid = ? AND json IS NOT NULL", cid);
        try {
            // Stored text that is not valid JSON gives null instead of throwing.
            return json == null ? null : new DataVO(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isLiked(String cid) {
        return queryInt("SELECT liked FROM content WHERE cid = ?", cid) == 1;
    }

    public boolean isBookmarked(String cid) {
        return queryInt("SELECT bookmarked FROM content WHERE cid = ?", cid) == 1;
    }

    //Sets columns of a content's row, making the row when the content was never stored
    private void updateContent(String cid, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues key = new ContentValues();
        key.put("cid", cid);
        // The insert is ignored when the row exists, so the update always finds a row and leaves
        // the other columns as they are. For example, updateBookmark on a new cid gives a row with
        // null json, liked 0, likes 0 and the given bookmark status.
        db.insertWithOnConflict("content", null, key, SQLiteDatabase.CONFLICT_IGNORE);
        db.update("content", values, "cid = ?", new String[]{cid});
    }

    public void updateLike(String cid, int status, int likes) {
        ContentValues values = new ContentValues();
        values.put("liked", status);
        values.put("likes", likes);
        updateContent(cid, values);
    }

    public void updateBookmark(String cid, int status) {
        ContentValues values = new ContentValues();
        values.put("bookmarked", status);
        updateContent(cid, values);
    }

    //Records a content and its download
    public void insertDownload(DataVO vo, long downloadId, String url, String path, int status) {
        ContentValues content = new ContentValues();
        content.put("json", vo.getJson().toString());
        updateContent(vo.getCid(), content);
        ContentValues values = new ContentValues();
        values.put("cid", vo.getCid());
        values.put("download_id", downloadId);
        values.put("url", url);
        values.put("path", path);
        values.put("status", status);
        values.put("flag", "true");
        // CONFLICT_REPLACE swaps the whole row when the cid already has a download, so only the
        // latest download for each content is kept.
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //0 when the content has no download
    public int getDownloadId(String cid) {
        return queryInt("SELECT download_id FROM downloads WHERE cid = ?", cid);
    }

    public String getDownloadPath(String cid) {
        return query("SELECT path FROM downloads WHERE cid = ?", cid);
    }

    public int getDownloadStatus(String cid) {
        return queryInt("SELECT status FROM downloads WHERE cid = ?", cid);
    }

    public String getDownloadUrl(String cid) {
        return query("SELECT url FROM downloads WHERE cid = ?", cid);
    }

    public void updateDownloadStatus(String cid, String status, String flag) {
        ContentValues values = new ContentValues();
        // status must be numeric text; anything else throws NumberFormatException before the
        // update.
        values.put("status", Integer.parseInt(status));
        values.put("flag", flag);
        getWritableDatabase().update("downloads", values, "cid = ?", new String[]{cid});
    }

    public void deleteDownload(long downloadId) {
        // Deletes by the DownloadManager id, not by cid.
        getWritableDatabase().delete("downloads", "download_id = ?", new String[]{String.valueOf(downloadId)});
    }

    //The signed-in user's uid, "" when unknown
    public String getUid(String userId) {
        String uid = query("SELECT uid FROM users WHERE user_id = ?", userId);
        // A user id with no users row gives "".
        return uid == null ? "" : uid;
    }

    public String getChannelId(String userId, Context context) {
        String channelId = query("SELECT channel_id FROM users WHERE user_id = ?", userId);
        return channelId == null ? "" : channelId;
    }
}
