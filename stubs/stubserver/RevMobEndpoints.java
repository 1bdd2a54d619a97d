/*
 * Stand-in for the RevMob ad server (setting revmob.url): sessions (POST /revmob/sessions) are
 * recorded; GET /revmob/ads/banner and /revmob/ads/fullscreen answer a plain ad built from the
 * request (its text names the kind, app and placement; its link leads to /revmob/click here, where
 * clicks are recorded).
 */
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class RevMobEndpoints {

    private RevMobEndpoints() {
    }

    static void register(StubServer server) {
        server.recording("/revmob/sessions");
        server.recording("/revmob/click");
        server.on("/revmob/ads/", (exchange, body) -> {
            String kind = exchange.getRequestURI().getPath().substring("/revmob/ads/".length());
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String placement = query.getOrDefault("placement", "");
            return StubServer.Reply.json(new JSONObject()
                    .put("text", "RevMob " + kind + " ad for app " + query.get("app_id") + ", placement " + placement)
                    .put("click_url", server.url() + "/revmob/click?placement=" + URLEncoder.encode(placement, StandardCharsets.UTF_8))
                    .toString());
        });
    }
}
