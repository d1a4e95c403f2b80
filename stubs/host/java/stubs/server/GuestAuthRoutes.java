/*
 * Part of the stand-in server: the guest auth server (the paths that
 * src/main/assets/LGCore.properties sets: guest/1.0/user/<appId>/<uuid> adds a guest user for a
 * device, guest/1.0/token/<appId>/<uuid> gives it new tokens for its refresh token). Each request
 * carries a salt and a SHA-256 hash over the app id, the device's UUID, (the refresh token,) the
 * salt and part of the UUID; a wrong hash gets 400, an unknown device or refresh token 401.
 */
package stubs.server;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GuestAuthRoutes {

    private static final String ADD_USER = "/guest/1.0/user/";
    private static final String REFRESH_TOKEN = "/guest/1.0/token/";
    /** Seconds the access token lasts. */
    private static final int EXPIRE_TIME = 30 * 24 * 60 * 60;

    /** "appId/uuid" to the guest user {MID, accessToken, refreshToken}. */
    private static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();

    private GuestAuthRoutes() {
    }

    static void install(final StandInServer server) {
        server.route(ADD_USER, request -> answer(request, false));
        server.route(REFRESH_TOKEN, request -> answer(request, true));
    }

    private static StandInServer.Reply answer(final StandInServer.Request request, final boolean refresh)
            throws Exception {
        final String[] appAndUuid = request.path.substring((refresh ? REFRESH_TOKEN : ADD_USER).length()).split("/");
        final JsonObject body = LgProxyRoutes.json(request.body);
        if (appAndUuid.length != 2 || appAndUuid[1].length() < 20) {
            return StandInServer.Reply.status(400, "no app id and device UUID in " + request.path);
        }
        final String app = appAndUuid[0];
        final String uuid = appAndUuid[1];
        final String refreshToken = refresh ? LgProxyRoutes.text(body, "refreshToken") : "";
        final String expected = sha256(app + uuid + refreshToken + LgProxyRoutes.text(body, "salt") + uuid.substring(13, 20));
        if (!expected.equals(LgProxyRoutes.text(body, "hash"))) {
            return StandInServer.Reply.status(400, "hash does not match");
        }
        JsonObject user = users.get(app + "/" + uuid);
        if (refresh && (user == null || !refreshToken.equals(LgProxyRoutes.text(user, "refreshToken")))) {
            return StandInServer.Reply.status(401, "unknown device or refresh token");
        }
        if (!refresh) {
            user = new JsonObject();
            user.addProperty("MID", "t" + UUID.randomUUID().toString().replace("-", ""));
            users.put(app + "/" + uuid, user);
        }
        user.addProperty("accessToken", UUID.randomUUID().toString());
        user.addProperty("refreshToken", UUID.randomUUID().toString());
        final JsonObject answer = user.deepCopy();
        answer.addProperty("statusCode", 0);
        answer.addProperty("statusMessage", "");
        answer.addProperty("expireTime", EXPIRE_TIME);
        return StandInServer.Reply.json(answer.toString());
    }

    private static String sha256(final String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
