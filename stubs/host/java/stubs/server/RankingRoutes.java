/*
 * Part of the stand-in server: the LG proxy's ranking (/Ranking/rankingv2/putScore, getScore,
 * getScores, getPrevScores, getMetaInfo). Scores are kept per app, factor and user: the best of the
 * current period and of all time. There is one period here, so the previous period's ranking is
 * empty. Every path needs a game token that a verify gave.
 */
package stubs.server;

import com.linecorp.game.commons.android.shaded.google.gson.JsonArray;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class RankingRoutes {

    private static final String PATH = "/Ranking/rankingv2/";

    /** "appId/factor" to user to that user's Score (factor, curScoreBest, scoreBest, ...). */
    private static final Map<String, Map<String, JsonObject>> scores = new ConcurrentHashMap<String, Map<String, JsonObject>>();

    private RankingRoutes() {
    }

    static void install(final StandInServer server) {
        server.route(PATH, RankingRoutes::answer);
    }

    private static synchronized StandInServer.Reply answer(final StandInServer.Request request) {
        final JsonObject body = LgProxyRoutes.json(request.body);
        final String txid = LgProxyRoutes.text(body, "txid");
        final String mid = LgProxyRoutes.user(request);
        if (mid == null) {
            return LgProxyRoutes.denied(txid, "invalid game token");
        }
        final String app = request.header("X-Linegame-AppId") + "/";
        switch (request.path.substring(PATH.length())) {
            case "putScore":
                for (final JsonElement e : body.getAsJsonArray("params")) {
                    final JsonObject param = e.getAsJsonObject();
                    final int factor = param.get("factor").getAsInt();
                    final double score = param.get("score").getAsDouble();
                    final JsonObject mine = of(app, factor).computeIfAbsent(mid, m -> newScore(factor));
                    mine.addProperty("curScoreBest", Math.max(score, mine.get("curScoreBest").getAsDouble()));
                    mine.addProperty("scoreBest", Math.max(score, mine.get("scoreBest").getAsDouble()));
                    mine.addProperty("lastUpdate", System.currentTimeMillis());
                }
                return LgProxyRoutes.answer(txid, 0, "", null);
            case "getScore":
                final JsonArray own = new JsonArray();
                for (final JsonElement e : body.getAsJsonArray("params")) {
                    final JsonObject mine = read(app, e.getAsJsonObject().get("factor").getAsInt()).get(mid);
                    if (mine != null) {
                        own.add(mine);
                    }
                }
                return LgProxyRoutes.answer(txid, 0, "", own);
            case "getScores":
                return LgProxyRoutes.answer(txid, 0, "", sorted(app, body.getAsJsonObject("param"), "curScoreBest"));
            case "getPrevScores":
                return LgProxyRoutes.answer(txid, 0, "", sorted(app, body.getAsJsonObject("param"), "prevScoreBest"));
            case "getMetaInfo":
                final JsonArray meta = new JsonArray();
                for (final String key : new TreeMap<String, Map<String, JsonObject>>(scores).keySet()) {
                    if (key.startsWith(app)) {
                        final JsonObject info = new JsonObject();
                        info.addProperty("factor", Integer.parseInt(key.substring(app.length())));
                        info.addProperty("factorType", 0);
                        info.addProperty("reservedResetTimestamp", 0);
                        meta.add(info);
                    }
                }
                return LgProxyRoutes.answer(txid, 0, "", meta);
            default:
                return StandInServer.Reply.status(404, "no ranking path " + request.path);
        }
    }

    private static Map<String, JsonObject> of(final String app, final int factor) {
        return scores.computeIfAbsent(app + factor, k -> new ConcurrentHashMap<String, JsonObject>());
    }

    /** The scores of a factor, without making it one that the meta info lists. */
    private static Map<String, JsonObject> read(final String app, final int factor) {
        return scores.getOrDefault(app + factor, Collections.<String, JsonObject>emptyMap());
    }

    private static JsonObject newScore(final int factor) {
        final JsonObject score = new JsonObject();
        score.addProperty("factor", factor);
        score.addProperty("curScoreBest", 0d);
        score.addProperty("scoreBest", 0d);
        score.addProperty("prevScoreBest", 0d);
        score.addProperty("lastUpdate", 0L);
        return score;
    }

    /**
     * The users with a score above 0 in the field, best first, as {mid, score}; a request that
     * names start (from 0) and display gets that page.
     */
    private static JsonArray sorted(final String app, final JsonObject param, final String field) {
        final List<Map.Entry<String, JsonObject>> entries = new ArrayList<Map.Entry<String, JsonObject>>();
        for (final Map.Entry<String, JsonObject> e : read(app, param.get("factor").getAsInt()).entrySet()) {
            if (e.getValue().get(field).getAsDouble() > 0) {
                entries.add(e);
            }
        }
        entries.sort((a, b) -> Double.compare(b.getValue().get(field).getAsDouble(), a.getValue().get(field).getAsDouble()));
        final int start = param.has("start") ? Math.min(param.get("start").getAsInt(), entries.size()) : 0;
        final int end = param.has("display") ? Math.min(start + param.get("display").getAsInt(), entries.size()) : entries.size();
        final JsonArray out = new JsonArray();
        for (final Map.Entry<String, JsonObject> e : entries.subList(start, end)) {
            final JsonObject entry = new JsonObject();
            entry.addProperty("mid", e.getKey());
            entry.addProperty("score", e.getValue().get(field).getAsDouble());
            out.add(entry);
        }
        return out;
    }
}
