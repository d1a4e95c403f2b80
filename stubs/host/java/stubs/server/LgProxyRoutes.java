/*
 * Part of the stand-in server: the LG proxy's login verify (/Verify/login/verify) and its merge of
 * several API calls in one request (/Merge). A verify hands out a game token for the user whose id
 * and access token its reqStr carries (encrypted with the app's 16-byte key, as the client does);
 * the other LG proxy paths (ranking, presents) answer only requests whose X-LGApp-GameToken header
 * holds such a token.
 */
package stubs.server;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class LgProxyRoutes {

    static final String GAME_TOKEN = "X-LGApp-GameToken";
    private static final String VERIFY = "/Verify/login/verify";

    /** Game token to the user it was given to. */
    private static final Map<String, String> gameTokens = new ConcurrentHashMap<String, String>();

    private LgProxyRoutes() {
    }

    static void install(final StandInServer server) {
        server.route(VERIFY, LgProxyRoutes::verify);
        server.route("/Merge", request -> merge(server, request));
    }

    /** The user whose game token the request carries, or null. */
    static String user(final StandInServer.Request request) {
        final String token = request.header(GAME_TOKEN);
        return token == null ? null : gameTokens.get(token);
    }

    /** A missing or unknown token: 403 with the status the clients read from the body. */
    static StandInServer.Reply denied(final String txid, final String message) {
        return new StandInServer.Reply(403, "application/json; charset=UTF-8", body(txid, 403, message, null));
    }

    /** A 200 answer in the LG proxy's shape; statusCode 0 is success, data is left out if null. */
    static StandInServer.Reply answer(final String txid, final int statusCode, final String statusMessage,
            final JsonElement data) {
        return StandInServer.Reply.json(body(txid, statusCode, statusMessage, data));
    }

    private static String body(final String txid, final int statusCode, final String statusMessage,
            final JsonElement data) {
        final JsonObject body = new JsonObject();
        body.addProperty("txid", txid == null ? "" : txid);
        body.addProperty("statusCode", statusCode);
        body.addProperty("statusMessage", statusMessage);
        if (data != null) {
            body.add("data", data);
        }
        return body.toString();
    }

    static JsonObject json(final String text) {
        final JsonElement element = text.isEmpty() ? null : JsonParser.parseString(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String text(final JsonObject object, final String name) {
        final JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static StandInServer.Reply verify(final StandInServer.Request request) throws Exception {
        final JsonObject body = json(request.body);
        final String txid = text(body, "txid");
        final String[] user = decrypt(text(body, "appId"), text(body, "reqStr")).split(",", 2);
        if (user.length < 2 || user[0].isEmpty() || user[1].isEmpty()) {
            return denied(txid, "invalid access token");
        }
        final String gameToken = UUID.randomUUID().toString();
        gameTokens.put(gameToken, user[0]);
        final JsonObject data = new JsonObject();
        data.addProperty("gameToken", gameToken);
        return answer(txid, 0, "", data).header("gameToken", gameToken);
    }

    /** reqStr as the client makes it: "mid,accessToken", AES with the app's 16-byte key, in hex. */
    private static String decrypt(final String appId, final String reqStr) {
        try {
            final byte[] key = AES128.generate16ByteKey(appId).getBytes(StandardCharsets.UTF_8);
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(HexFormat.of().parseHex(reqStr)), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Runs each part on this server's own routes, the verify first, and answers a map of path to
     * {code, data}. The parts carry the game token of the merge, or the one its verify gave.
     */
    private static StandInServer.Reply merge(final StandInServer server, final StandInServer.Request request)
            throws Exception {
        final JsonObject parts = json(request.body);
        String gameToken = request.header(GAME_TOKEN);
        final JsonObject out = new JsonObject();
        String verified = null;
        if (parts.has(VERIFY)) {
            final StandInServer.Reply reply = part(server, request, VERIFY, parts.getAsJsonObject(VERIFY), gameToken);
            if (reply.status != 200) {
                return reply;
            }
            verified = reply.headers.get("gameToken");
            gameToken = verified;
            out.add(VERIFY, result(reply));
        } else if (user(request) == null) {
            return denied("", "invalid game token");
        }
        for (final Map.Entry<String, JsonElement> e : parts.entrySet()) {
            if (!e.getKey().equals(VERIFY)) {
                out.add(e.getKey(), result(part(server, request, e.getKey(), e.getValue().getAsJsonObject(), gameToken)));
            }
        }
        final StandInServer.Reply reply = StandInServer.Reply.json(out.toString());
        return verified == null ? reply : reply.header("gameToken", verified);
    }

    private static StandInServer.Reply part(final StandInServer server, final StandInServer.Request outer,
            final String path, final JsonObject part, final String gameToken) throws Exception {
        final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (final Map.Entry<String, JsonElement> h : part.has("headers") ? part.getAsJsonObject("headers").entrySet()
                : Collections.<Map.Entry<String, JsonElement>>emptySet()) {
            headers.put(h.getKey(), Collections.singletonList(h.getValue().getAsString()));
        }
        headers.put(GAME_TOKEN, Collections.singletonList(gameToken == null ? "" : gameToken));
        headers.put("X-Linegame-AppId", Collections.singletonList(String.valueOf(outer.header("X-Linegame-AppId"))));
        final String queries = text(part, "queries");
        final StandInServer.Request request = new StandInServer.Request(text(part, "method"), path,
                StandInServer.parseQuery(queries.startsWith("?") ? queries.substring(1) : queries), headers,
                part.has("body") ? part.get("body").toString() : "");
        final StandInServer.Route route = server.find(path);
        return route == null ? StandInServer.Reply.status(404, "no route for " + path) : route.handle(request);
    }

    private static JsonObject result(final StandInServer.Reply reply) {
        final JsonObject result = new JsonObject();
        result.addProperty("code", reply.status);
        if (reply.contentType.startsWith("application/json")) {
            result.add("data", json(reply.body));
        }
        return result;
    }
}
