/*
 * Stand-in for the location server's endpoints (setting nornera.location.url), as the SDK's
 * ApiEndpoints names them (the maps server's token is in MapsEndpoints):
 *   /location          decodes the posted location data (protocol buffer) and answers the location
 *                      it computes from it: its coordinates and, when it carries one, its address;
 *                      data with neither coordinates nor an access point below gets the location
 *                      error. Records what it decoded.
 *                      When its wifi signals hold access points of a map of retails.json (a map's
 *                      "access_points": [{"bssid", "x", "y", "floor"}]), the answer also carries the
 *                      indoor position: the strongest one's map and floor decide; retail_id,
 *                      map_orientation and map_scale come from that map ("orientation", 0 by
 *                      default, and "scale", 1); x, y is the centroid of that map's access points
 *                      on that floor that were seen, each weighted by its level + 100 dBm (at least
 *                      1); z the floor; precision their weighted spread around it (at least 1).
 *   /geofences         answers the geofences of the data file geofences.json (in the server's data
 *                      folder) in the requested categories, nearest to the requested position first.
 *   /visits/event, /visits/events, /tracking   record what they get.
 */
package stubserver;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocationEndpoints {

    /** Android lets an app monitor at most 100 geofences. */
    private static final int MAX_GEOFENCES = 100;

    /** Address fields of the location data (field number -> key of the answer). */
    private static final String[] ADDRESS_KEYS = new String[22];

    static {
        ADDRESS_KEYS[12] = "geo_country_iso";
        ADDRESS_KEYS[13] = "country_name";
        ADDRESS_KEYS[14] = "admin_area";
        ADDRESS_KEYS[15] = "sub_admin_area";
        ADDRESS_KEYS[16] = "locality";
        ADDRESS_KEYS[17] = "sub_locality";
        ADDRESS_KEYS[18] = "thoroughfare";
        ADDRESS_KEYS[19] = "sub_thoroughfare";
        ADDRESS_KEYS[20] = "postal_code";
        ADDRESS_KEYS[21] = "address_locale";
    }

    private static final String[] PERMISSIONS = {"NONE", "COARSE", "FINE"};

    private LocationEndpoints() {
    }

    static void register(StubServer server) {
        server.on("/location", (exchange, body) -> {
            JSONObject request = decodeLocationData(body);
            server.record("/location", request.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject answer = indoorPosition(server.dataDir(), request.getJSONArray("wifi"));
            if (answer == null && (!request.has("lat") || !request.has("lng"))) {
                return new StubServer.Reply(HttpURLConnection.HTTP_NOT_FOUND, "application/json",
                        "{\"error\":\"location\",\"message\":\"No location for the data sent\"}"
                                .getBytes(StandardCharsets.UTF_8));
            }
            answer = answer != null ? answer : new JSONObject();
            if (request.has("lat") && request.has("lng")) {
                answer.put("lat", request.getDouble("lat"));
                answer.put("lng", request.getDouble("lng"));
            }
            if (request.optLong("location_timestamp") != 0) {
                answer.put("out_ts", request.getLong("location_timestamp"));
            }
            for (String key : ADDRESS_KEYS) {
                if (key != null && request.has(key)) {
                    answer.put(key, request.getString(key));
                }
            }
            return StubServer.Reply.json(answer.toString());
        });
        server.on("/geofences", (exchange, body) -> {
            server.record("/geofences", String.valueOf(exchange.getRequestURI().getQuery())
                    .getBytes(StandardCharsets.UTF_8));
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            return StubServer.Reply.json(new JSONObject()
                    .put("geofences", geofences(server.dataDir(), request)).toString());
        });
        server.recording("/visits/event");
        server.recording("/visits/events");
        server.recording("/tracking");
    }

    /**
     * Reads the location data message: the app id of its app info (field 1, whose field 2 is the
     * app id), latitude (2), longitude (3), location timestamp (6), the wifi signals (7: the bssid
     * of their scan result (1, whose field 1 is the bssid) and their level (2)) and their number,
     * the address fields (12 to 21) and the location permission (22).
     */
    private static JSONObject decodeLocationData(byte[] body) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray wifi = new JSONArray();
        CodedInputStream in = CodedInputStream.newInstance(body);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int field = WireFormat.getTagFieldNumber(tag);
            if (field == 1) {
                out.put("app_id", readString(in.readBytes().newCodedInput(), 2));
            } else if (field == 2) {
                out.put("lat", in.readDouble());
            } else if (field == 3) {
                out.put("lng", in.readDouble());
            } else if (field == 6) {
                out.put("location_timestamp", in.readInt64());
            } else if (field == 7) {
                wifi.put(decodeSignal(in.readBytes().newCodedInput()));
            } else if (field >= 12 && field <= 21) {
                out.put(ADDRESS_KEYS[field], in.readString());
            } else if (field == 22) {
                out.put("location_permission", PERMISSIONS[in.readEnum()]);
            } else {
                in.skipField(tag);
            }
        }
        out.put("wifi", wifi);
        out.put("signals", wifi.length());
        return out;
    }

    /** A wifi signal: {"bssid", "level"}. */
    private static JSONObject decodeSignal(CodedInputStream in) throws Exception {
        JSONObject signal = new JSONObject();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int field = WireFormat.getTagFieldNumber(tag);
            if (field == 1) {
                signal.put("bssid", readString(in.readBytes().newCodedInput(), 1));
            } else if (field == 2) {
                signal.put("level", in.readInt32());
            } else {
                in.skipField(tag);
            }
        }
        return signal;
    }

    /** The string in the given field of a message, or null. */
    private static String readString(CodedInputStream message, int field) throws Exception {
        String value = null;
        for (int tag = message.readTag(); tag != 0; tag = message.readTag()) {
            if (WireFormat.getTagFieldNumber(tag) == field) {
                value = message.readString();
            } else {
                message.skipField(tag);
            }
        }
        return value;
    }

    /**
     * The indoor position the wifi signals give on the maps of retails.json, as the top comment
     * tells, or null when no access point of a map was seen.
     */
    private static JSONObject indoorPosition(File dataDir, JSONArray wifi) throws Exception {
        File file = dataDir != null ? new File(dataDir, "retails.json") : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        Map<String, Integer> levels = new HashMap<>();
        for (int i = 0; i < wifi.length(); i++) {
            levels.put(wifi.getJSONObject(i).optString("bssid").toLowerCase(),
                    wifi.getJSONObject(i).optInt("level"));
        }
        JSONArray retails = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getJSONArray("retails");
        JSONObject retail = null;
        JSONObject map = null;
        JSONObject strongest = null;
        int strongestLevel = Integer.MIN_VALUE;
        for (int r = 0; r < retails.length(); r++) {
            JSONArray maps = retails.getJSONObject(r).getJSONArray("maps");
            for (int m = 0; m < maps.length(); m++) {
                JSONArray points = maps.getJSONObject(m).optJSONArray("access_points");
                for (int p = 0; points != null && p < points.length(); p++) {
                    Integer level = levels.get(points.getJSONObject(p).getString("bssid").toLowerCase());
                    if (level != null && level > strongestLevel) {
                        strongestLevel = level;
                        retail = retails.getJSONObject(r);
                        map = maps.getJSONObject(m);
                        strongest = points.getJSONObject(p);
                    }
                }
            }
        }
        if (strongest == null) {
            return null;
        }
        List<double[]> seen = new ArrayList<>();
        double total = 0;
        double x = 0;
        double y = 0;
        JSONArray points = map.getJSONArray("access_points");
        for (int p = 0; p < points.length(); p++) {
            JSONObject point = points.getJSONObject(p);
            Integer level = levels.get(point.getString("bssid").toLowerCase());
            if (level != null && point.getInt("floor") == strongest.getInt("floor")) {
                double weight = Math.max(1, level + 100);
                seen.add(new double[] {point.getDouble("x"), point.getDouble("y"), weight});
                total += weight;
                x += weight * point.getDouble("x");
                y += weight * point.getDouble("y");
            }
        }
        x /= total;
        y /= total;
        double spread = 0;
        for (double[] point : seen) {
            spread += point[2] * ((point[0] - x) * (point[0] - x) + (point[1] - y) * (point[1] - y));
        }
        return new JSONObject().put("retail_id", retail.getString("id"))
                .put("map_orientation", map.optDouble("orientation", 0))
                .put("map_scale", map.optDouble("scale", 1))
                .put("x", x).put("y", y).put("z", strongest.getInt("floor"))
                .put("precision", Math.max(1, Math.sqrt(spread / total)));
    }

    /**
     * The geofences of the data file in the requested categories, nearest to the requested
     * position first, at most MAX_GEOFENCES.
     */
    private static JSONArray geofences(File dataDir, JSONObject request) throws Exception {
        JSONArray answer = new JSONArray();
        File file = dataDir != null ? new File(dataDir, "geofences.json") : null;
        if (file == null || !file.isFile()) {
            return answer;
        }
        JSONArray all = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getJSONArray("geofences");
        List<String> categories = new ArrayList<>();
        JSONArray requested = request.getJSONArray("categories");
        for (int i = 0; i < requested.length(); i++) {
            categories.add(requested.getString(i));
        }
        double lat = request.getDouble("lat");
        double lng = request.getDouble("lng");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject geofence = all.getJSONObject(i);
            if (categories.contains(geofence.getString("category"))) {
                found.add(geofence);
            }
        }
        found.sort(Comparator.comparingDouble(
                g -> distance(lat, lng, g.optDouble("lat"), g.optDouble("lng"))));
        for (int i = 0; i < found.size() && i < MAX_GEOFENCES; i++) {
            answer.put(found.get(i));
        }
        return answer;
    }

    /** Great-circle distance in meters. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
