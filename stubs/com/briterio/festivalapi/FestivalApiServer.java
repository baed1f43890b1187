/*
 * Stand-in for the festival API, the server all the app's data comes from, which can't be had
 * here. A small HTTP server on this machine that serves the paths of the app's Retrofit
 * interfaces from a JSON data file (stubs/festival-data.json is the sample):
 *   GET /festivals/{festival}/editions/{edition}            the "edition" object
 *   GET /festivals/{festival}/editions/{edition}/{name}     the list "name", paged ({"data": [...],
 *       "page": p, "pages": n}; maxperpage and p), only what changed after the Last-Modified
 *       header; or the object "name"
 *   GET /files/{name}                                        a file beside the data file
 *   GET /facebook/{uid}/picture                              a Facebook user's picture
 * and keeps the festival's users ("users": id, facebook_uid, names, favorites as artist ids,
 * friends as Facebook uids; friendship goes both ways), with their access tokens:
 *   POST /auth/login (403 for an unknown Facebook uid), POST /users, POST /auth/refresh
 *   GET /users/{id}/favorites and PUT (which replaces them with the app's list),
 *   GET /users/{id}/friends (with their favourites),
 *   GET /users/{id}/recommendations (what friends like and the user doesn't), all paged
 * and Beatswitch's fans and their identities ("beatswitch"):
 *   POST /beatswitch/events/{event}/fans, POST /beatswitch/events/{event}/fans/{fan}/identities
 * and Spotify ("spotify": its user, the artists it follows, its playlists): the token swap
 * (POST /spotify/swap and /spotify/refresh, form fields) and the Web API calls of the app under
 * /spotify/v1 (me, me/following, users/{id}/playlists and their tracks and followers).
 * "{api}" in the data stands for the server's own URL.
 */
package com.briterio.festivalapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FestivalApiServer {

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final File mFolder;
    private final JsonObject mData;

    private FestivalApiServer(int port, File dataFile) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mFolder = dataFile.getAbsoluteFile().getParentFile();
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{api}", "http://localhost:" + mServer.getAddress().getPort());
        mData = JsonParser.parseString(json).getAsJsonObject();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Serves the data file on the port; 0 takes a free one.
     */
    public static FestivalApiServer start(int port, File dataFile) throws IOException {
        return new FestivalApiServer(port, dataFile);
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The data the server holds, as the app changes it.
     */
    public synchronized JsonObject getData() {
        return mData;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path[0].equals("spotify")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement answer = spotify(method, path, body, query, exchange.getRequestHeaders().getFirst("Authorization"));
                send(exchange, answer == null ? 401 : 200, answer == null ? "{}" : answer.toString());
                return;
            }
            if (path[0].equals("auth") || path[0].equals("users") || path[0].equals("beatswitch")) {
                JsonElement body = method.equals("GET") ? null
                        : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                JsonElement answer = path[0].equals("beatswitch") ? beatswitch(path, body) : users(method, path, body, authorization, query);
                send(exchange, answer == null ? 403 : 200, answer == null ? "{}" : answer.toString());
                return;
            }
            if ((path.length == 2 && path[0].equals("files")) || (path.length == 3 && path[0].equals("facebook"))) {
                // a Facebook user's picture is the sample's placeholder
                File file = new File(mFolder, path[0].equals("files") ? path[1] : "artist.png");
                if (!file.isFile()) {
                    send(exchange, 404, "{}");
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                return;
            }
            if (path.length >= 4 && path[0].equals("festivals") && path[2].equals("editions")
                    && path[1].equals(mData.get("festival").getAsString())
                    && path[3].equals(mData.get("edition_code").getAsString())) {
                String name = path.length == 4 ? "edition" : path[4];
                JsonElement element = mData.get(name);
                if (path.length <= 5 && element != null) {
                    send(exchange, 200, element.isJsonArray()
                            ? page(element.getAsJsonArray(), exchange.getRequestHeaders().getFirst("Last-Modified"), query)
                            : element.toString());
                    return;
                }
            }
            send(exchange, 404, "{}");
        } catch (RuntimeException e) {
            send(exchange, 500, GSON.toJson(e.toString()));
        }
    }

    private JsonArray array(String name) {
        if (!mData.has(name)) mData.add(name, new JsonArray());
        return mData.getAsJsonArray(name);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement item : array(array)) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    /** A new access token for the user: valid an hour, its refresh token 30 days (in seconds). */
    private JsonObject token(JsonObject user) {
        int serial = user.has("tokens") ? user.get("tokens").getAsInt() + 1 : 1;
        user.addProperty("tokens", serial);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "access-" + user.get("id").getAsString() + "-" + serial);
        token.addProperty("expires_in", 3600);
        token.addProperty("token_type", "Bearer");
        token.addProperty("refresh_token", "refresh-" + user.get("id").getAsString() + "-" + serial);
        token.addProperty("refresh_token_expires_in", 30 * 24 * 3600);
        token.addProperty("user_id", user.get("id").getAsLong());
        user.addProperty("access_token", token.get("access_token").getAsString());
        user.addProperty("refresh_token", token.get("refresh_token").getAsString());
        return token;
    }

    /** The user's API; null answers 403. */
    private JsonElement users(String method, String[] path, JsonElement body, String authorization, Map<String, String> query) {
        if (path[0].equals("auth") && path.length == 2 && path[1].equals("login")) {
            JsonObject user = find("users", "facebook_uid", body.getAsJsonObject().get("facebook_uid").getAsString());
            return user == null ? null : token(user);
        }
        if (path[0].equals("auth") && path.length == 2 && path[1].equals("refresh")) {
            JsonObject user = find("users", "refresh_token", body.getAsJsonObject().get("refresh_token").getAsString());
            return user == null ? null : token(user);
        }
        if (path.length == 1 && method.equals("POST")) {
            JsonObject registration = body.getAsJsonObject();
            JsonObject user = new JsonObject();
            user.addProperty("id", 1000 + array("users").size());
            user.addProperty("facebook_uid", registration.get("facebookUid").getAsString());
            user.add("firstname", registration.get("firstname"));
            user.add("lastname", registration.get("lastname"));
            user.add("email", registration.get("email"));
            user.add("favorites", new JsonArray());
            user.add("friends", new JsonArray());
            array("users").add(user);
            return token(user);
        }
        JsonObject user = path.length == 3 ? find("users", "id", path[1]) : null;
        if (user == null || authorization == null || !authorization.equals("Bearer " + user.get("access_token").getAsString())) {
            return null;
        }
        JsonArray out = new JsonArray();
        if (path[2].equals("favorites") && method.equals("PUT")) {
            JsonArray favorites = new JsonArray();
            for (JsonElement ref : body.getAsJsonArray()) favorites.add(ref.getAsJsonObject().get("id"));
            user.add("favorites", favorites);
            return new JsonObject();
        } else if (path[2].equals("favorites")) {
            out = refs(user.getAsJsonArray("favorites"));
        } else if (path[2].equals("friends")) {
            for (JsonElement friend : friends(user)) {
                JsonObject f = new JsonObject();
                f.addProperty("id", friend.getAsJsonObject().get("id").getAsString());
                f.add("firstname", friend.getAsJsonObject().get("firstname"));
                f.add("lastname", friend.getAsJsonObject().get("lastname"));
                f.add("facebook_uid", friend.getAsJsonObject().get("facebook_uid"));
                f.add("favorite_artists", refs(friend.getAsJsonObject().getAsJsonArray("favorites")));
                out.add(f);
            }
        } else if (path[2].equals("recommendations")) {
            JsonArray liked = new JsonArray();
            for (JsonElement friend : friends(user)) {
                for (JsonElement artist : friend.getAsJsonObject().getAsJsonArray("favorites")) {
                    if (!user.getAsJsonArray("favorites").contains(artist) && !liked.contains(artist)) liked.add(artist);
                }
            }
            out = refs(liked);
        }
        return JsonParser.parseString(page(out, null, query));
    }

    private JsonArray friends(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement other : array("users")) {
            JsonObject o = other.getAsJsonObject();
            if (o == user) continue;
            if (o.getAsJsonArray("friends").contains(user.get("facebook_uid"))
                    || user.getAsJsonArray("friends").contains(o.get("facebook_uid"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonArray refs(JsonArray ids) {
        JsonArray refs = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject ref = new JsonObject();
            ref.add("id", id);
            refs.add(ref);
        }
        return refs;
    }

    /** Spotify's token swap and Web API; null answers 401. */
    private JsonElement spotify(String method, String[] path, String body, Map<String, String> query, String authorization) {
        JsonObject spotify = mData.getAsJsonObject("spotify");
        JsonArray sessions = array("spotify_sessions");
        if (path.length == 2 && (path[1].equals("swap") || path[1].equals("refresh"))) {
            Map<String, String> form = query(body);
            if (path[1].equals("refresh") && find("spotify_sessions", "refresh_token", form.get("refresh_token")) == null) return null;
            if (path[1].equals("swap") && form.get("code") == null) return null;
            JsonObject session = new JsonObject();
            session.addProperty("access_token", "spotify-access-" + sessions.size());
            session.addProperty("expires_in", 3600);
            session.addProperty("token_type", "Bearer");
            session.addProperty("refresh_token", "spotify-refresh-" + sessions.size());
            sessions.add(session);
            return session;
        }
        // A Spotify access token here never expires, even though each session says expires_in
        // 3600; the Spotify Web API answers 401 for an expired token, but this stub does so only
        // for an unknown one.
        if (authorization == null || find("spotify_sessions", "access_token", authorization.replace("Bearer ", "")) == null) {
            return null;
        }
        String call = String.join("/", java.util.Arrays.copyOfRange(path, 2, path.length));
        if (call.equals("me")) return spotify.get("user");
        // Spotify's me/following needs type=artist and answers a cursor-paged object with next,
        // cursors, total and full artist objects; this stub ignores the query and gives only items
        // that hold ids.
        if (call.equals("me/following")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : spotify.getAsJsonArray("following")) {
                JsonObject artist = new JsonObject();
                artist.add("id", id);
                items.add(artist);
            }
            JsonObject artists = new JsonObject();
            artists.add("items", items);
            JsonObject pager = new JsonObject();
            pager.add("artists", artists);
            return pager;
        }
        // Spotify answers a created playlist with 201 and a full playlist object; here it is 200
        // with the posted body plus an id and tracks as a bare array of URIs, and the user id in
        // the path is not checked.
        if (path.length == 5 && path[4].equals("playlists") && method.equals("POST")) {
            JsonObject playlist = JsonParser.parseString(body).getAsJsonObject();
            playlist.addProperty("id", "playlist-" + array("spotify_playlists").size());
            playlist.add("tracks", new JsonArray());
            array("spotify_playlists").add(playlist);
            return playlist;
        }
        if (path.length == 7) {
            JsonObject playlist = find("spotify_playlists", "id", path[5]);
            if (playlist == null) return null;
            // Spotify follows a playlist on PUT and unfollows it on DELETE; this stub marks it
            // followed whatever the method.
            if (path[6].equals("followers")) {
                playlist.addProperty("followed", true);
            } else if (method.equals("POST")) {
                // Spotify answers added items with 201 and a snapshot_id; here every change to a
                // playlist answers 200 with an empty object.
                playlist.getAsJsonArray("tracks").addAll(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("uris"));
            } else {
                JsonArray tracks = new JsonArray();
                for (String uri : query.get("uris").split(",")) tracks.add(uri);
                playlist.add("tracks", tracks);
            }
            return new JsonObject();
        }
        return null;
    }

    /** Beatswitch's fans (by advertising id) and the identities handed to them. */
    private JsonElement beatswitch(String[] path, JsonElement body) {
        if (path.length == 2 && path[1].equals("ping")) return new JsonObject();
        if (path.length < 4 || !path[1].equals("events")) return null;
        JsonObject event = array("beatswitch").size() > 0 ? find("beatswitch", "event", path[2]) : null;
        if (event == null) {
            event = new JsonObject();
            event.addProperty("event", path[2]);
            event.add("fans", new JsonObject());
            array("beatswitch").add(event);
        }
        JsonObject fans = event.getAsJsonObject("fans");
        if (path.length == 4) {
            JsonObject fan = body.getAsJsonObject();
            fan.add("identities", new JsonArray());
            fans.add(fan.get("advertising-id").getAsString(), fan);
            JsonObject data = new JsonObject();
            data.addProperty("id", fan.get("advertising-id").getAsString());
            data.addProperty("type", "fans");
            data.add("attributes", fan);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        }
        if (path.length == 6 && fans.has(path[4])) {
            fans.getAsJsonObject(path[4]).getAsJsonArray("identities").add(body);
            return new JsonObject();
        }
        return null;
    }

    /**
     * One page of the items changed after lastModified.
     */
    private static String page(JsonArray items, String lastModified, Map<String, String> query) {
        JsonArray changed = new JsonArray();
        for (JsonElement item : items) {
            if (lastModified == null || changedAfter(item.getAsJsonObject(), lastModified)) {
                changed.add(item);
            }
        }
        int perPage = query.containsKey("maxperpage") ? Integer.parseInt(query.get("maxperpage")) : 50;
        int page = query.containsKey("p") ? Integer.parseInt(query.get("p")) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(changed.size(), page * perPage); i++) {
            data.add(changed.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("page", page);
        result.addProperty("pages", Math.max(1, (changed.size() + perPage - 1) / perPage));
        return result.toString();
    }

    private static boolean changedAfter(JsonObject item, String date) {
        for (String key : new String[]{"modified_at", "deleted_at"}) {
            JsonElement value = item.get(key);
            if (value != null && !value.isJsonNull() && value.getAsString().compareTo(date) > 0) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * java ... FestivalApiServer [port [data file]]: serves until stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8980;
        File data = new File(args.length > 1 ? args[1] : "stubs/festival-data.json");
        System.out.println("festival API stand-in: " + start(port, data).getUrl() + " serving " + data);
    }
}
