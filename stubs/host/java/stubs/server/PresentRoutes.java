/*
 * Part of the stand-in server: the LG proxy's presents under /Present/1.0/ (send, accept, pending
 * count, pending list, metadata; the paths of send, accept and the list are the ones
 * src/main/assets/LGCore.properties sets). A present sent is pending for its receiver until the
 * receiver accepts it; the metadata lists the contents that have been sent. Every path needs a
 * game token that a verify gave.
 */
package stubs.server;

import com.linecorp.game.commons.android.shaded.google.gson.JsonArray;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PresentRoutes {

    private static final String PATH = "/Present/1.0/";
    private static final String METADATA = "metadata/";

    /** Receiver to the presents ({id, contentId, from}) pending for them, oldest first. */
    private static final Map<String, List<JsonObject>> pending = new ConcurrentHashMap<String, List<JsonObject>>();
    private static final Set<String> contents = new TreeSet<String>();
    /** Presents sent so far: a present's id is present-<its number>. */
    private static final AtomicInteger sent = new AtomicInteger();

    private PresentRoutes() {
    }

    static void install(final StandInServer server) {
        server.route(PATH, PresentRoutes::answer);
    }

    private static synchronized StandInServer.Reply answer(final StandInServer.Request request) {
        final String txid = request.header("X-LGServer-RequestID");
        final String mid = LgProxyRoutes.user(request);
        if (mid == null) {
            return LgProxyRoutes.denied(txid, "invalid game token");
        }
        final JsonObject body = LgProxyRoutes.json(request.body);
        final List<JsonObject> mine = pending.computeIfAbsent(mid, m -> new ArrayList<JsonObject>());
        final String path = request.path.substring(PATH.length());
        if (path.startsWith(METADATA)) {
            final String contentId = path.substring(METADATA.length());
            final JsonArray metadata = new JsonArray();
            for (final String content : contents) {
                if (contentId.equals("@all") || contentId.equals(content)) {
                    final JsonObject meta = new JsonObject();
                    meta.addProperty("contentId", content);
                    meta.addProperty("duplicateMinimumIntervalMinutes", 0);
                    meta.addProperty("sourceType", "");
                    meta.addProperty("valid", "true");
                    meta.add("sourceData", new JsonObject());
                    meta.add("text", new JsonObject());
                    metadata.add(meta);
                }
            }
            return LgProxyRoutes.answer(txid, 0, "", metadata);
        }
        switch (path) {
            case "send":
                final JsonObject present = new JsonObject();
                present.addProperty("id", "present-" + sent.incrementAndGet());
                present.addProperty("contentId", LgProxyRoutes.text(body, "contentId"));
                present.addProperty("from", mid);
                pending.computeIfAbsent(LgProxyRoutes.text(body, "to"), m -> new ArrayList<JsonObject>()).add(present);
                contents.add(LgProxyRoutes.text(body, "contentId"));
                return LgProxyRoutes.answer(txid, 0, "", present.get("id"));
            case "accept":
                for (final JsonObject p : mine) {
                    if (p.get("id").getAsString().equals(LgProxyRoutes.text(body, "id"))) {
                        mine.remove(p);
                        return LgProxyRoutes.answer(txid, 0, "", p.get("id"));
                    }
                }
                return LgProxyRoutes.answer(txid, 404, "no such present pending", null);
            case "pending/count":
                final JsonObject count = new JsonObject();
                count.addProperty("admin", 0);
                count.addProperty("user", mine.size());
                return LgProxyRoutes.answer(txid, 0, "", count);
            case "pending/list":
                final int start = Math.min(Integer.parseInt(request.query.getOrDefault("start", "0")), mine.size());
                final int end = request.query.containsKey("count")
                        ? Math.min(start + Integer.parseInt(request.query.get("count")), mine.size()) : mine.size();
                final JsonArray user = new JsonArray();
                mine.subList(start, end).forEach(user::add);
                final JsonObject list = new JsonObject();
                list.add("admin", new JsonArray());
                list.add("user", user);
                return LgProxyRoutes.answer(txid, 0, "", list);
            default:
                return StandInServer.Reply.status(404, "no present path " + request.path);
        }
    }
}
