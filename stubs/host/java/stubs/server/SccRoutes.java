/*
 * Part of the stand-in server: SCC's server (new account, play time, heartbeat, install and
 * launch referrers) at the address that LGCore.properties gives SCC. Each is answered 200; the
 * heartbeats are counted by the game code (q) they carry.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Map;

public final class SccRoutes {

    private static final Map<String, Integer> heartbeats = new HashMap<String, Integer>();

    private SccRoutes() {
    }

    static void install(final StandInServer s) {
        final StandInServer.Route ok = request -> StandInServer.Reply.json("{}");
        s.route("/new/", ok);
        s.route("/tm/", ok);
        s.route("/run/", ok);
        s.route("/events/install", ok);
        s.route("/events/launch", ok);
        s.route("/hb/", request -> {
            synchronized (heartbeats) {
                heartbeats.merge(request.query.get("q"), 1, Integer::sum);
            }
            return StandInServer.Reply.json("{}");
        });
    }

    /** The number of heartbeats received so far. */
    public static int heartbeats() {
        synchronized (heartbeats) {
            int total = 0;
            for (final int count : heartbeats.values()) {
                total += count;
            }
            return total;
        }
    }
}
