/*
 * Part of the stand-in server: NELO's log collector (/nelo/log, at the host and port that the
 * app's manifest gives the NELO stand-in). Each log line (a JSON object) is kept.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class NeloRoutes {

    private static final List<JSONObject> lines = Collections.synchronizedList(new ArrayList<JSONObject>());

    private NeloRoutes() {
    }

    static void install(final StandInServer s) {
        s.route("/nelo/log", request -> {
            lines.add(new JSONObject(request.body));
            return StandInServer.Reply.json("{}");
        });
    }

    /** The log lines received so far, oldest first. */
    public static List<JSONObject> lines() {
        synchronized (lines) {
            return new ArrayList<JSONObject>(lines);
        }
    }
}
