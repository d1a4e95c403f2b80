/*
 * Part of the stand-in server: growthy's collector (under /growthy, the endpoint that
 * growthy.properties names). Requests are answered 200. Their bodies are kept as the client
 * built them before encryption: the collector's encoding (AES with a key made from the
 * X-Growthy-App-ID header, hex, "LG," before the text) is undone; an offline bulk body holds one
 * such record per line, and each is printed ([growthy] path record). refuse(path, n) makes it answer
 * the next n requests to the path 503, as a collector that is down (a start line:
 * stubs.server.GrowthyRoutes refuse /v2/event 1).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GrowthyRoutes {

    /** One record as the client built it, and the path it came to. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(final String path, final String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static final List<Received> received = new ArrayList<Received>();
    private static String refused;
    private static int refusals;

    private GrowthyRoutes() {
    }

    static void install(final StandInServer s) {
        s.route("/growthy/", request -> {
            final String appId = request.header("X-Growthy-App-ID");
            final String path = request.path.substring("/growthy".length());
            synchronized (received) {
                if (refusals > 0 && path.equals(refused)) {
                    refusals--;
                    return StandInServer.Reply.status(503, "down");
                }
                for (final String line : request.body.split("\n")) {
                    if (!line.isEmpty()) {
                        received.add(new Received(path, decode(appId, line)));
                        System.out.println("[growthy] " + received.get(received.size() - 1));
                    }
                }
                if (request.body.isEmpty()) {
                    received.add(new Received(path, ""));
                }
            }
            return StandInServer.Reply.json("{}");
        });
    }

    /** The next count requests to the path (e.g. /v2/event) are answered 503. */
    public static void refuse(final String path, final int count) {
        synchronized (received) {
            refused = path;
            refusals = count;
        }
    }

    /** The records received so far on the given path (e.g. /v2/event), oldest first. */
    public static List<String> bodies(final String path) {
        final List<String> bodies = new ArrayList<String>();
        synchronized (received) {
            for (final Received r : received) {
                if (r.path.equals(path)) {
                    bodies.add(r.body);
                }
            }
        }
        return bodies;
    }

    private static String decode(final String appId, final String hex) throws Exception {
        final StringBuilder key = new StringBuilder();
        while (key.length() < 16) {
            key.append(appId);
        }
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        final String plain = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        return plain.startsWith("LG,") ? plain.substring(3) : plain;
    }
}
