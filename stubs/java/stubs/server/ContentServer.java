/*
 * Every request gets status 200 and a JSON body. Requests to contentaction.aspx look up the cid,
 * any other path is read as a like or bookmark update, and an exception while answering gives resp
 * 0. A body without a readable data object or a needed field gets resp 1.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

//Stand-in for the app's content server, on loopback only: serves the contents of a data file by cid
//(contentaction.aspx) and keeps the likes and bookmarks it is sent (Community.aspx)
public class ContentServer {

    private final Map<String, JSONObject> contents = new HashMap<>();
    private final Map<String, String> likes = new HashMap<>();
    private final Map<String, String> bookmarks = new HashMap<>();
    private final HttpServer server;

    //Serves the contents of the JSON array in dataFile on port (0 for any free port)
    public ContentServer(String dataFile, int port) throws Exception {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            contents.put(list.getJSONObject(i).getString("cid"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    //The address the app's serverUrl setting takes
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    //The last like status a content was sent, or null
    public synchronized String getLike(String cid) {
        return likes.get(cid);
    }

    public synchronized String getBookmark(String cid) {
        return bookmarks.get(cid);
    }

    //The request's data object, or null when the request can't be read
    private static JSONObject read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject request = new JSONObject(body);
            request.getJSONObject("data").put("type", request.getString("type"));
            return request.getJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject content(JSONObject data) throws Exception {
        if (data == null || !data.has("cid")) {
            return new JSONObject().put("resp", "1");
        }
        JSONObject content = contents.get(data.getString("cid"));
        return content == null ? new JSONObject().put("resp", "2") : new JSONObject().put("content_json", content);
    }

    private synchronized JSONObject community(JSONObject data) throws Exception {
        if (data != null && data.getString("type").equals("setLike") && data.has("like_status")) {
            likes.put(data.optString("cid"), data.getString("like_status"));
        } else if (data != null && data.getString("type").equals("setBookmark") && data.has("bookmark_status")) {
            bookmarks.put(data.optString("cid"), data.getString("bookmark_status"));
        } else {
            return new JSONObject().put("resp", "1");
        }
        return new JSONObject().put("resp", "success");
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            String page = exchange.getRequestURI().getPath();
            JSONObject data = read(exchange);
            body = (page.equals("/contentaction.aspx") ? content(data) : community(data)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = "{\"resp\":\"0\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
