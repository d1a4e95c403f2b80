/*
 * Part of the stand-in server: the push server's device registration (/push/v1/device). It keeps
 * the device of each app's user (the last one registered) and answers {success, data}; a
 * registration without an app, device or user is refused with success false.
 */
package stubs.server;

import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PushRoutes {

    /** "appId/mid" to the registration as sent. */
    private static final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();

    private PushRoutes() {
    }

    static void install(final StandInServer server) {
        server.route("/push/v1/device", request -> {
            final JsonObject device = LgProxyRoutes.json(request.body);
            final JsonObject answer = new JsonObject();
            final boolean complete = !LgProxyRoutes.text(device, "appId").isEmpty()
                    && !LgProxyRoutes.text(device, "deviceId").isEmpty() && !LgProxyRoutes.text(device, "mid").isEmpty();
            if (complete) {
                devices.put(LgProxyRoutes.text(device, "appId") + "/" + LgProxyRoutes.text(device, "mid"), device);
            }
            answer.addProperty("success", complete);
            answer.add("data", complete ? device : new JsonObject());
            return StandInServer.Reply.json(answer.toString());
        });
    }

    /** The devices held, as registered. A line: stubs.server.PushRoutes devices */
    static String devices() {
        return devices.values().toString();
    }
}
