/*
 * Stand-in for the maps server's endpoints (setting nornera.maps.url). Answers are computed from
 * the data folder the server is given:
 *   retails.json   {"retails": [{"id", "name", "image_id",
 *                    "maps": [{"id", "name", "floor", "file"}],     file: an SVG map in maps/
 *                      (and, read by LocationEndpoints: "orientation", "scale", "access_points")
 *                    "stores": [{"names": {locale: name}, "text_rect_x", "text_rect_y"}]}]}
 *   maps/*.svg     the maps' images
 *   images/*.png   the retails' images
 * Endpoints:
 *   /maps/oauth/token                                gives a new token for an app key and secret.
 *   /maps/retails                                    the retails (id, name, image_id).
 *   /maps/retails/{retail}/maps                      the retail's maps (without file and access points).
 *   /maps/retails/{retail}/maps/{map}/image          the map's SVG; with optimized=true, without
 *                                                    comments and the blanks between tags.
 *   /maps/retails/{retail}/stores?locale=pt_BR       the retail's stores ("areas"), each named in
 *                                                    the locale, else its language, else its first name.
 *   /maps/images/{image}, /maps/images/{image}/thumbnail   the PNG, or the PNG a quarter of its size.
 * All but the token need "Authorization: Bearer <token>" with a token given here (else 401). An
 * unknown retail answers 404 {"error": "retail"}, an unknown map 404 {"error": "retail_map"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class MapsEndpoints {

    private MapsEndpoints() {
    }

    static void register(StubServer server) {
        Set<String> tokens = ConcurrentHashMap.newKeySet();

        server.on("/maps/oauth/token", (exchange, body) -> {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (request.optString("app_key").isEmpty() || request.optString("secret").isEmpty()) {
                return StubServer.Reply.status(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            server.record("/maps/oauth/token", body);
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return StubServer.Reply.json(new JSONObject().put("token", token).toString());
        });

        server.on("/maps/retails", (exchange, body) -> {
            if (!authorized(tokens, exchange)) {
                return StubServer.Reply.status(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            // Path: /maps/retails[/{retail}[/maps[/{map}/image] | /stores]]
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            JSONArray retails = readJson(server.dataDir(), "retails.json").getJSONArray("retails");
            if (parts.length == 3) {
                JSONArray answer = new JSONArray();
                for (int i = 0; i < retails.length(); i++) {
                    JSONObject retail = retails.getJSONObject(i);
                    answer.put(new JSONObject().put("id", retail.getString("id"))
                            .put("name", retail.getString("name"))
                            .put("image_id", retail.getString("image_id")));
                }
                return StubServer.Reply.json(new JSONObject().put("retails", answer).toString());
            }
            JSONObject retail = find(retails, decode(parts[3]));
            if (retail == null) {
                return error("retail", "No retail " + decode(parts[3]));
            }
            if (parts.length == 5 && parts[4].equals("maps")) {
                JSONArray answer = new JSONArray();
                JSONArray maps = retail.getJSONArray("maps");
                for (int i = 0; i < maps.length(); i++) {
                    JSONObject map = new JSONObject(maps.getJSONObject(i).toString());
                    map.remove("file");
                    map.remove("access_points");
                    answer.put(map);
                }
                return StubServer.Reply.json(new JSONObject().put("maps", answer).toString());
            }
            if (parts.length == 7 && parts[4].equals("maps") && parts[6].equals("image")) {
                JSONObject map = find(retail.getJSONArray("maps"), decode(parts[5]));
                if (map == null) {
                    return error("retail_map", "No map " + decode(parts[5]));
                }
                String svg = new String(Files.readAllBytes(new File(new File(server.dataDir(), "maps"),
                        map.getString("file")).toPath()), StandardCharsets.UTF_8);
                if (query.contains("optimized=true")) {
                    svg = svg.replaceAll("(?s)<!--.*?-->", "").replaceAll(">\\s+<", "><").trim();
                }
                return new StubServer.Reply(HttpURLConnection.HTTP_OK, "image/svg+xml",
                        svg.getBytes(StandardCharsets.UTF_8));
            }
            if (parts.length == 5 && parts[4].equals("stores")) {
                String locale = query.replaceFirst("^.*locale=([^&]*).*$", "$1");
                JSONArray areas = new JSONArray();
                JSONArray stores = retail.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    JSONObject names = store.getJSONObject("names");
                    String name = names.optString(locale, names.optString(locale.split("_")[0],
                            names.getString(names.keys().next())));
                    areas.put(new JSONObject().put("name", name)
                            .put("text_rect_x", store.getDouble("text_rect_x"))
                            .put("text_rect_y", store.getDouble("text_rect_y")));
                }
                return StubServer.Reply.json(new JSONObject().put("areas", areas).toString());
            }
            return StubServer.Reply.status(HttpURLConnection.HTTP_NOT_FOUND);
        });

        server.on("/maps/images", (exchange, body) -> {
            if (!authorized(tokens, exchange)) {
                return StubServer.Reply.status(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            // Path: /maps/images/{image}[/thumbnail]
            String[] parts = exchange.getRequestURI().getPath().split("/");
            File file = new File(new File(server.dataDir(), "images"), decode(parts[3]) + ".png");
            if (!file.isFile()) {
                return StubServer.Reply.status(HttpURLConnection.HTTP_NOT_FOUND);
            }
            byte[] png = Files.readAllBytes(file.toPath());
            if (parts.length == 5 && parts[4].equals("thumbnail")) {
                png = quarter(png);
            }
            return new StubServer.Reply(HttpURLConnection.HTTP_OK, "image/png", png);
        });
    }

    /** Whether the request carries "Authorization: Bearer <token>" with a token given here. */
    private static boolean authorized(Set<String> tokens, HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""));
    }

    private static JSONObject readJson(File dataDir, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8));
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String decode(String part) throws Exception {
        return URLDecoder.decode(part, "UTF-8");
    }

    private static StubServer.Reply error(String kind, String message) throws Exception {
        return new StubServer.Reply(HttpURLConnection.HTTP_NOT_FOUND, "application/json",
                new JSONObject().put("error", kind).put("message", message).toString()
                        .getBytes(StandardCharsets.UTF_8));
    }

    /** The image scaled to a quarter of its width and height (nearest pixel). */
    private static byte[] quarter(byte[] png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int width = Math.max(1, image.getWidth() / 4);
        int height = Math.max(1, image.getHeight() / 4);
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                thumbnail.setRGB(x, y, image.getRGB(x * 4, y * 4));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", out);
        return out.toByteArray();
    }
}
