/*
 * Stand-in for the game's servers (LG proxy, push, guest auth, billing gateway, SCC, growthy,
 * notices, LINE API), which can't be had here. One HTTP server and one HTTPS server (its key made
 * at start, and trusted by this JVM) on 127.0.0.1, at the ports that src/main/assets'
 * LGCore.properties names for the LOCAL phase. Each area registers its paths (see routes()), keeps
 * what it is sent in memory and answers from it. Every request is kept in received() so that a run
 * or a test can read it.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final int HTTP_PORT = Integer.getInteger("standin.http.port", 18080);
    public static final int HTTPS_PORT = Integer.getInteger("standin.https.port", 18443);

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(final String method, final String path, final Map<String, String> query,
                final Map<String, List<String>> headers, final String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(final String name) {
            for (final Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The form fields of a urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An answer. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        public Reply(final int status, final String contentType, final String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(final String json) {
            return new Reply(200, "application/json; charset=UTF-8", json);
        }

        public static Reply status(final int status, final String body) {
            return new Reply(status, "text/plain; charset=UTF-8", body);
        }

        /** Response headers, sent with their names as given. */
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply header(final String name, final String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** What answers one path. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final String RUNNING_KEY = "stubs.server.StandInServer.running";
    private static StandInServer running;
    private static volatile boolean down;

    private final Map<String, Route> routes = new TreeMap<String, Route>(Collections.reverseOrder());
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer http;
    private HttpsServer https;

    private StandInServer() {
    }

    /** Starts the server once in this JVM, and gives it. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            final StandInServer server = new StandInServer();
            server.routes();
            server.listen();
            running = server;
        }
        return running;
    }

    /** Each area's paths. */
    private void routes() {
        NoticeRoutes.install(this);
        BillingRoutes.install(this);
        LineApiRoutes.install(this);
        GrowthyRoutes.install(this);
        SccRoutes.install(this);
        NeloRoutes.install(this);
        LgProxyRoutes.install(this);
        RankingRoutes.install(this);
        PresentRoutes.install(this);
        PushRoutes.install(this);
        GuestAuthRoutes.install(this);
    }

    /**
     * Registers a route for a path prefix; the longest prefix that matches a request answers it.
     */
    public synchronized void route(final String pathPrefix, final Route route) {
        routes.put(pathPrefix, route);
    }

    /** Every request so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<Request>(received);
        }
    }

    public static String httpAddress() {
        return "http://127.0.0.1:" + HTTP_PORT;
    }

    public static String httpsAddress() {
        return "https://127.0.0.1:" + HTTPS_PORT;
    }

    private void listen() throws Exception {
        // Each Robolectric sandbox loads its own copy of this class: the copy that starts last
        // takes the ports over from the one before it, which this JVM-wide entry can stop.
        final Object previous = System.getProperties().get(RUNNING_KEY);
        if (previous instanceof AutoCloseable) {
            ((AutoCloseable) previous).close();
        }
        final InetAddress loopback = InetAddress.getByName("127.0.0.1");
        final SSLContext tls = SelfSignedTls.trustedContext();
        // Another run on this machine may hold the ports for a while: wait for them, bounded.
        for (int attempt = 0; ; attempt++) {
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
                https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
                break;
            } catch (final BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (attempt >= 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (final HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                final Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        System.getProperties().put(RUNNING_KEY, (AutoCloseable) () -> {
            http.stop(0);
            https.stop(0);
        });
    }

    /**
     * Takes the server down (each connection is closed unanswered, as a dead server's) or up again.
     * A line of the start: stubs.server.StandInServer down true
     */
    public static void down(final boolean isDown) {
        down = isDown;
    }

    private void serve(final HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        Reply reply;
        try {
            final String rawQuery = exchange.getRequestURI().getRawQuery();
            final Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(rawQuery), exchange.getRequestHeaders(), readBody(exchange));
            received.add(request);
            System.out.println("[stand-in server] " + request);
            final Route route = find(request.path);
            reply = route == null ? Reply.status(404, "no route for " + request.path) : route.handle(request);
        } catch (final Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        final byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (!reply.headers.isEmpty()) {
            // The JDK's Headers would change the names' case, which a client may look up exactly.
            final Map<String, List<String>> raw = rawHeaders(exchange);
            reply.headers.forEach((name, value) -> raw.put(name, Collections.singletonList(value)));
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> rawHeaders(final HttpExchange exchange) throws IOException {
        try {
            final Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            return (Map<String, List<String>>) map.get(exchange.getResponseHeaders());
        } catch (final ReflectiveOperationException | RuntimeException e) {
            throw new IOException("needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", e);
        }
    }

    /** The route that answers a path, or null. */
    synchronized Route find(final String path) {
        for (final Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static String readBody(final HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(final String raw) {
        final Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (final String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
