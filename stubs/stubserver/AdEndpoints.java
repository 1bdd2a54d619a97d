/*
 * Stand-in for the NorneRa ad server (setting nornera.ads.url; see StubServer).
 * /ads/request answers a plain ad built from the request's JSON body (its ad type, creative id,
 * test html), with the native-list config when the request asks for it. /ads/config answers a
 * plain ads configuration. The other endpoints only receive. Every endpoint records what it gets,
 * read back with received(path): the query, followed by a line with the body when there is one.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdEndpoints {

    private static final AtomicInteger AD_IDS = new AtomicInteger();

    private AdEndpoints() {
    }

    static void register(StubServer server) {
        server.on("/ads/request", (exchange, body) -> {
            record(server, exchange, body);
            return StubServer.Reply.json(answer(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
        });
        server.on("/ads/config", (exchange, body) -> {
            record(server, exchange, body);
            return StubServer.Reply.json(new JSONObject()
                    .put("critical_error", new JSONObject().put("enabled", true))
                    .put("geofence_configuration", false).toString());
        });
        for (String path : new String[] {"/ads/token", "/ads/identifiers", "/ads/back_to_app", "/ads/register",
                "/ads/click", "/ads/analytics"}) {
            server.on(path, (exchange, body) -> {
                record(server, exchange, body);
                return StubServer.Reply.json("{}");
            });
        }
    }

    private static void record(StubServer server, HttpExchange exchange, byte[] body) {
        String query = exchange.getRequestURI().getRawQuery();
        String got = (query != null ? query : "") + (body.length > 0 ? "\n" + new String(body, StandardCharsets.UTF_8) : "");
        server.record(exchange.getRequestURI().getPath(), got.getBytes(StandardCharsets.UTF_8));
    }

    /** One ad of the requested type; its urls point back at this server. */
    private static JSONObject answer(HttpExchange exchange, JSONObject request) throws Exception {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String type = request.getJSONObject("ad_type").getString("type");
        String id = request.optString("creative_id", "ad-" + AD_IDS.incrementAndGet());
        String clickUrl = base + "/ads/click?ad=" + id;

        JSONObject ad = new JSONObject()
                .put("id", id)
                .put("type", type)
                .put("html", request.optString("test_html",
                        "<html><body><a href=\"" + clickUrl + "\">Ad " + id + " (" + type + ")</a></body></html>"))
                .put("click_url", clickUrl)
                .put("back_to_app_url", base + "/ads/back_to_app?ad=" + id);
        JSONObject tracking = new JSONObject();
        for (String event : new String[] {"impression", "clickthru", "error"}) {
            tracking.put(event, new JSONArray().put(base + "/ads/register?event=" + event + "&ad=" + id));
        }
        ad.put("tracking", tracking);
        if (type.startsWith("native")) {
            ad.put("title", "Ad " + id).put("description", "A " + type + " ad").put("call_to_action", "Open");
        }

        JSONObject answer = new JSONObject().put("ads", new JSONArray().put(ad));
        if (request.optBoolean("native_list_config")) {
            answer.put("native_list_config", new JSONObject()
                    .put("exhibition_type", "immediately")
                    .put("initial_position", 2)
                    .put("items_interval", 5)
                    .put("ads_count_limit", 3));
        }
        return answer;
    }
}
