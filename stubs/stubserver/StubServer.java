/*
 * Stand-in for the SDK's own servers (the ad server, the location and maps server, the error upload,
 * the Belbelix ad server and the RevMob ad server): one JDK HTTP server on 127.0.0.1 and a free port.
 * Each area registers its endpoints in its own *Endpoints class. Endpoints that only receive record
 * what they got, so that it can be read back with received(path).
 *
 * Run alone: java -cp ... stubserver.StubServer [port] [dataFolder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** The settings (system properties) that hold the SDK's server addresses. */
    public static final String[] SETTINGS = {
            "nornera.errors.url", "nornera.ads.url", "nornera.location.url", "nornera.maps.url",
            "belbelix.url", "revmob.url"};

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, List<byte[]>> received = new ConcurrentHashMap<>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        CoreEndpoints.register(this);
        AdEndpoints.register(this);
        LocationEndpoints.register(this);
        MapsEndpoints.register(this);
        BelbelixEndpoints.register(this);
        RevMobEndpoints.register(this);
        server.start();
    }

    /** Starts a server on a free port, reading its data files from dataDir (may be null). */
    public static StubServer start(File dataDir) throws IOException {
        return new StubServer(0, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : null;
        StubServer stubServer = new StubServer(port, data);
        System.out.println("stand-in server at " + stubServer.url());
        for (String setting : SETTINGS) {
            System.out.println("  -D" + setting + "=" + stubServer.url());
        }
    }

    /** Base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every server setting at this server. */
    public StubServer pointSettingsHere() {
        for (String setting : SETTINGS) {
            System.setProperty(setting, url());
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public File dataDir() {
        return dataDir;
    }

    /** Bodies received on a recording endpoint, oldest first. */
    public List<String> received(String path) {
        List<String> out = new ArrayList<>();
        for (byte[] body : received.getOrDefault(path, Collections.emptyList())) {
            out.add(new String(body, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** What an endpoint answers: a status, a content type and a body. */
    public interface Endpoint {
        Reply handle(HttpExchange exchange, byte[] body) throws Exception;
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(HttpURLConnection.HTTP_OK, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Adds an endpoint at path. */
    public void on(String path, Endpoint endpoint) {
        server.createContext(path, handler(endpoint));
    }

    /** Adds an endpoint that records the bodies it gets and answers 200 with an empty JSON object. */
    public void recording(String path) {
        on(path, (exchange, body) -> {
            received.computeIfAbsent(exchange.getRequestURI().getPath(),
                    k -> Collections.synchronizedList(new ArrayList<>())).add(body);
            return Reply.json("{}");
        });
    }

    /** Records a body under a path, for endpoints that also answer. */
    public void record(String path, byte[] body) {
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    private static HttpHandler handler(Endpoint endpoint) {
        return exchange -> {
            Reply reply;
            try {
                reply = endpoint.handle(exchange, readAll(exchange.getRequestBody()));
            } catch (Exception e) {
                reply = new Reply(HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
            exchange.close();
        };
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
