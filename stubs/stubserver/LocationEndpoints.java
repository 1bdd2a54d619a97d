/*
 * Stand-in for the location server's endpoints (setting nornera.location.url), as the SDK's
 * ApiEndpoints names them (the maps server's token is in MapsEndpoints):
 *   /location          decodes the posted location data (protocol buffer) and answers the location
 *                      it computes from it: its coordinates and, when it carries one, its address;
 *                      data without coordinates gets the location error. Records what it decoded.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
            if (!request.has("lat") || !request.has("lng")) {
                return new StubServer.Reply(404, "application/json",
                        "{\"error\":\"location\",\"message\":\"No location for the data sent\"}"
                                .getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject();
            answer.put("lat", request.getDouble("lat"));
            answer.put("lng", request.getDouble("lng"));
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
     * app id), latitude (2), longitude (3), location timestamp (6), the number of wifi signals (7),
     * the address fields (12 to 21) and the location permission (22).
     */
    private static JSONObject decodeLocationData(byte[] body) throws Exception {
        JSONObject out = new JSONObject();
        int signals = 0;
        CodedInputStream in = CodedInputStream.newInstance(body);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int field = WireFormat.getTagFieldNumber(tag);
            if (field == 1) {
                CodedInputStream appInfo = in.readBytes().newCodedInput();
                for (int t = appInfo.readTag(); t != 0; t = appInfo.readTag()) {
                    if (WireFormat.getTagFieldNumber(t) == 2) {
                        out.put("app_id", appInfo.readString());
                    } else {
                        appInfo.skipField(t);
                    }
                }
            } else if (field == 2) {
                out.put("lat", in.readDouble());
            } else if (field == 3) {
                out.put("lng", in.readDouble());
            } else if (field == 6) {
                out.put("location_timestamp", in.readInt64());
            } else if (field == 7) {
                signals++;
                in.skipField(tag);
            } else if (field >= 12 && field <= 21) {
                out.put(ADDRESS_KEYS[field], in.readString());
            } else if (field == 22) {
                out.put("location_permission", PERMISSIONS[in.readEnum()]);
            } else {
                in.skipField(tag);
            }
        }
        out.put("signals", signals);
        return out;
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
