// Stand-in for the app promotion server that com.app.apppromotion and com.app.tracking post to
// (http://promotions.example/appPromotions/index.php/... and http://promo-server.example/...,
// port 80): getApp answers one of its apps other than the asking one, picked by the request's
// code; addDownload records a download (code 1) or later (code 2) hit of one of its apps; and
// appPromotions/icons/ serves each app's icon (a PNG of src/main/res/drawable).
package example.promotions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionServer {
    /** Its apps: name, package, message, icon. */
    public static final String[][] APPS = {
            {"Ball Puzzle", "com.daldevan.diamondballcrush", "Drop balls, match three.", "ball1.png"},
            {"Bubble Garden", "com.example.bubblegarden", "Pop bubbles to grow flowers.", "ball2.png"},
            {"Tile Tumble", "com.example.tiletumble", "Slide tiles until they tumble.", "ball3.png"},
            {"Star Drop", "com.example.stardrop", "Catch the falling stars.", "star.png"},
    };
    private static final String ICONS = "/appPromotions/icons/";

    private final List<JSONObject> asked = new ArrayList<JSONObject>();
    private final List<JSONObject> hits = new ArrayList<JSONObject>();
    private final List<String> icons = new ArrayList<String>();
    private HttpServer server;

    /** Listens on 127.0.0.1:80, where the test hosts file points both host names. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/appPromotions/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The getApp requests received, in order. */
    public synchronized List<JSONObject> asked() {
        return new ArrayList<JSONObject>(asked);
    }

    /** The hits recorded by addDownload, in order. */
    public synchronized List<JSONObject> hits() {
        return new ArrayList<JSONObject>(hits);
    }

    /** The packages whose icons were served, in order. */
    public synchronized List<String> icons() {
        return new ArrayList<String>(icons);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(ICONS)) {
                String pkg = path.substring(ICONS.length()).replaceFirst("\\.png$", "");
                String[] app = find(pkg);
                if (app == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                synchronized (this) {
                    icons.add(pkg);
                }
                reply(exchange, 200, "image/png",
                        Files.readAllBytes(Paths.get("src/main/res/drawable", app[3])));
            } else if (path.endsWith("/index.php/getApp")) {
                json(exchange, getApp(new JSONObject(body(exchange))));
            } else if (path.endsWith("/index.php/addDownload")) {
                json(exchange, addDownload(new JSONObject(body(exchange))));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private synchronized JSONObject getApp(JSONObject request) throws JSONException {
        asked.add(request);
        List<String[]> others = new ArrayList<String[]>();
        for (String[] app : APPS) {
            if (!app[1].equals(request.optString("app_url"))) {
                others.add(app);
            }
        }
        int code = request.optInt("code", -1);
        JSONObject answer = new JSONObject().put("isSuccess", code >= 0 && code < others.size());
        if (answer.getBoolean("isSuccess")) {
            String[] app = others.get(code);
            answer.put("Result", new JSONObject()
                    .put("app_name", app[0])
                    .put("app_url", app[1])
                    .put("app_icon", "http://promotions.example" + ICONS + app[1] + ".png")
                    .put("app_message", app[2])
                    .put("samsung_url", "samsungapps://ProductDetail/" + app[1])
                    .put("count", String.valueOf(APPS.length)));
        }
        return answer;
    }

    private synchronized JSONObject addDownload(JSONObject hit) throws JSONException {
        String code = hit.optString("code");
        boolean known = find(hit.optString("app_url")) != null
                && (code.equals("1") || code.equals("2"));
        if (known) {
            hits.add(hit);
        }
        return new JSONObject().put("isSuccess", known);
    }

    private static String[] find(String pkg) {
        for (String[] app : APPS) {
            if (app[1].equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
