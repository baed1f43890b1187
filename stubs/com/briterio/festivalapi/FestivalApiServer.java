/*
 * Stand-in for the festival API, the server all the app's data comes from, which can't be had
 * here. A small HTTP server on this machine that serves the paths of the app's Retrofit
 * interfaces from a JSON data file (stubs/festival-data.json is the sample):
 *   GET /festivals/{festival}/editions/{edition}            the "edition" object
 *   GET /festivals/{festival}/editions/{edition}/{name}     the list "name", paged ({"data": [...],
 *       "page": p, "pages": n}; maxperpage and p), only what changed after the Last-Modified
 *       header; or the object "name"
 *   GET /files/{name}                                        a file beside the data file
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
            if (path.length == 2 && path[0].equals("files")) {
                File file = new File(mFolder, path[1]);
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
