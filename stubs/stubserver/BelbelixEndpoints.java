/*
 * Stand-in for the Belbelix ad server (setting belbelix.url).
 *   POST /belbelix/ads      answers as many plain image ads as the request's "slots", built from its
 *                           placement; each request body is recorded.
 *   GET  /belbelix/media/*  answers a small PNG drawn from the file name (images, and the media files
 *                           of VAST tags).
 *   GET  /belbelix/click/*  the click URL of each ad; records each ping.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.imageio.ImageIO;

final class BelbelixEndpoints {

    private BelbelixEndpoints() {
    }

    static void register(StubServer server) {
        server.on("/belbelix/ads", (exchange, body) -> {
            server.record("/belbelix/ads", body);
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String placement = request.getString("placement");
            String requestId = UUID.randomUUID().toString();
            JSONArray ads = new JSONArray();
            for (int i = 0; i < request.optInt("slots"); i++) {
                String id = placement + "-" + requestId.substring(0, 8) + "-" + i;
                ads.put(new JSONObject()
                        .put("id", id)
                        .put("image", new JSONObject().put("url", server.url() + "/belbelix/media/" + id + ".png"))
                        .put("destinationUrl", server.url() + "/belbelix/landing/" + id)
                        .put("clickUrls", new JSONArray().put(server.url() + "/belbelix/click/" + id)));
            }
            return StubServer.Reply.json(new JSONObject().put("requestId", requestId).put("ads", ads).toString());
        });

        server.on("/belbelix/media/", (exchange, body) -> {
            String name = exchange.getRequestURI().getPath();
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    image.setRGB(x, y, new Color(name.hashCode() & 0xffffff).getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StubServer.Reply(HttpURLConnection.HTTP_OK, "image/png", png.toByteArray());
        });

        server.recording("/belbelix/click/");
    }
}
