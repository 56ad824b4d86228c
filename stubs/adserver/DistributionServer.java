// Stand-in for the ad distribution server (the adbridgeservice that DistributionRequest posts to
// on ads.example:8080): it keeps each app's ad setup, as its publisher would enter it, by package
// and store, and answers a distribution request (query cn=ADS_DISTRIBUTION_V2 with a device id,
// form fields package, appName, storeType and cv=v2) with that app's distribution document, in the
// format that AdDistribution.parseDistribution reads. A malformed request gets 400, an app with no
// setup in that store 404.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DistributionServer {

    public static final String PATH = "/AdControlServiceBridge/adbridgeservice";

    private final HttpServer server;
    private final Map<String, Setup> setups = new ConcurrentHashMap<String, Setup>();

    public DistributionServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(PATH, this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Enters an app's setup in a store (GOOGLE, SAMSUNG, AMAZON, OTHER) anew, empty at first. */
    public Setup setup(String packageName, String storeType) {
        Setup setup = new Setup();
        setups.put(packageName + "/" + storeType, setup);
        return setup;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status;
        String body = "";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = decode(read(exchange.getRequestBody()));
            Setup setup = setups.get(form.get("package") + "/" + form.get("storeType"));
            if (!"ADS_DISTRIBUTION_V2".equals(query.get("cn")) || isEmpty(query.get("di"))
                    || isEmpty(form.get("package")) || isEmpty(form.get("appName"))
                    || isEmpty(form.get("storeType")) || !"v2".equals(form.get("cv"))) {
                status = 400;
            } else if (setup == null || setup.bannerProvider == null) {
                status = 404;
            } else {
                status = 200;
                body = setup.document();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    private static Map<String, String> decode(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    /** One app's ad setup in one store: its networks with their ids and share of interstitials. */
    public static final class Setup {

        private final List<String[]> networks = new ArrayList<String[]>();
        private volatile String bannerProvider;
        private String fallbackProvider;
        private int refreshRate;
        private String chartboostKey = "";
        private String chartboostSignature = "";

        /** Adds a network: its ids (publisherId for Smaato only) and its percent of interstitials. */
        public synchronized Setup network(String provider, String bannerId, String largeId,
                String interstitialId, String publisherId, int percent) {
            networks.add(new String[] {provider, bannerId, largeId, interstitialId, publisherId,
                    String.valueOf(percent)});
            return this;
        }

        /** Banners come from provider (one of the networks), then fallback when one fails. */
        public synchronized Setup banners(String provider, String fallback, int refreshSeconds) {
            fallbackProvider = fallback;
            refreshRate = refreshSeconds;
            bannerProvider = provider;
            return this;
        }

        public synchronized Setup chartboost(String appKey, String appSignature) {
            chartboostKey = appKey;
            chartboostSignature = appSignature;
            return this;
        }

        synchronized String document() {
            try {
                JSONObject banner = ids(find(bannerProvider));
                banner.put("provider", bannerProvider);
                banner.put("fallthru_provider", fallbackProvider);
                banner.put("refresh_rate", refreshRate);
                JSONArray dist = new JSONArray();
                for (String[] network : networks) {
                    JSONObject entry = ids(network);
                    entry.put("adprovider", network[0]);
                    entry.put("dist_percent", Integer.parseInt(network[5]));
                    dist.put(entry);
                }
                JSONObject chartboost = new JSONObject();
                chartboost.put("appkey", chartboostKey);
                chartboost.put("app_sign", chartboostSignature);
                JSONObject document = new JSONObject();
                document.put("banner_provider", banner);
                document.put("interstitial_dist", dist);
                document.put("chartboost_details", chartboost);
                return document.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private String[] find(String provider) {
            for (String[] network : networks) {
                if (network[0].equalsIgnoreCase(provider)) {
                    return network;
                }
            }
            throw new IllegalStateException("banner provider " + provider + " is not a network");
        }

        private static JSONObject ids(String[] network) throws JSONException {
            JSONObject ids = new JSONObject();
            ids.put("banner_id", network[1]);
            ids.put("large_id", network[2]);
            ids.put("interstitial_id", network[3]);
            if (network[4] != null) {
                ids.put("publisher_id", network[4]);
            }
            return ids;
        }
    }
}
