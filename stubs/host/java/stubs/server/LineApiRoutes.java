/*
 * Part of the stand-in server: the LINE API that the login SDK stand-in calls (under /line). It
 * has a few local accounts; a login gets a token for the first, which is the user whose profile,
 * friends and same-channel friends the other paths answer. Tokens live 30 days; an unknown or
 * expired one is refused with 401. Posted events are kept. The profile and friends are also served
 * under /Chgw/v1, the LG proxy's channel gateway that a /Merge reaches.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LineApiRoutes {

    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** mid, display name, plays this game. The first is the one who logs in. */
    private static final String[][] ACCOUNTS = {
        {"u0001local", "Local Player", "true"},
        {"u0002local", "Friend Two", "true"},
        {"u0003local", "Friend Three", "false"},
        {"u0004local", "Friend Four", "true"},
    };

    private static final Map<String, Long> accessTokens = new HashMap<String, Long>();
    private static final Map<String, String> refreshTokens = new HashMap<String, String>();
    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    private LineApiRoutes() {
    }

    static void install(final StandInServer s) {
        // Any request to this path gets new tokens for the first account. No authorization code,
        // channel or secret is checked here, unlike a real OAuth token endpoint, which refuses a
        // grant it can't verify.
        s.route("/line/v1/oauth/accessToken", request -> issue(ACCOUNTS[0][0]));
        s.route("/line/v1/oauth/refresh", request -> {
            final String mid;
            synchronized (LineApiRoutes.class) {
                mid = refreshTokens.remove(request.form().get("refreshToken"));
            }
            return mid == null ? refused("unknown refresh token") : issue(mid);
        });
        s.route("/line/v1/oauth/logout", request -> {
            synchronized (LineApiRoutes.class) {
                accessTokens.remove(request.header("X-Line-ChannelToken"));
            }
            return StandInServer.Reply.json("{\"result\":\"OK\"}");
        });
        final StandInServer.Route profile = request -> {
            if (!valid(request)) {
                return refused("access token expired");
            }
            final JSONObject me = user(ACCOUNTS[0]);
            me.put("statusMessage", "");
            return StandInServer.Reply.json(me.toString());
        };
        final StandInServer.Route friendsRoute = request -> {
            if (!valid(request)) {
                return refused("access token expired");
            }
            final boolean sameChannel = request.path.endsWith("/channel");
            final List<String[]> friends = new ArrayList<String[]>();
            for (final String[] account : Arrays.asList(ACCOUNTS).subList(1, ACCOUNTS.length)) {
                if (!sameChannel || Boolean.parseBoolean(account[2])) {
                    friends.add(account);
                }
            }
            final int start = Math.max(1, Integer.parseInt(request.query.getOrDefault("start", "1")));
            final int display = Integer.parseInt(request.query.getOrDefault("display", "10"));
            final List<String[]> page = friends.subList(Math.min(start - 1, friends.size()),
                    Math.min(start - 1 + display, friends.size()));
            return users(page, start, display, friends.size());
        };
        // The same answers through the LG proxy's channel gateway (the parts of a /Merge).
        for (final String api : new String[] {"/line/v1", "/Chgw/v1"}) {
            s.route(api + "/profile", profile);
            s.route(api + "/friends", friendsRoute);
        }
        s.route("/line/v1/profiles", request -> {
            if (!valid(request)) {
                return refused("access token expired");
            }
            final List<String> mids = Arrays.asList(request.query.getOrDefault("mids", "").split(","));
            final List<String[]> found = new ArrayList<String[]>();
            for (final String[] account : ACCOUNTS) {
                if (mids.contains(account[0])) {
                    found.add(account);
                }
            }
            return users(found, 1, found.size(), found.size());
        });
        s.route("/line/v1/events", request -> {
            if (!valid(request)) {
                return refused("access token expired");
            }
            events.add(new JSONObject(request.body));
            return StandInServer.Reply.json(new JSONObject().put("messageId", UUID.randomUUID().toString())
                    .put("timestamp", System.currentTimeMillis()).toString());
        });
    }

    /** The events posted so far. */
    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<JSONObject>(events);
        }
    }

    /** Ends every access token now (their refresh tokens stay good). */
    public static synchronized void expireAccessTokens() {
        for (final Map.Entry<String, Long> token : accessTokens.entrySet()) {
            token.setValue(0L);
        }
    }

    private static synchronized StandInServer.Reply issue(final String mid) throws Exception {
        final String accessToken = "at-" + UUID.randomUUID();
        final String refreshToken = "rt-" + UUID.randomUUID();
        final long expire = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;
        accessTokens.put(accessToken, expire);
        refreshTokens.put(refreshToken, mid);
        return StandInServer.Reply.json(new JSONObject().put("mid", mid).put("accessToken", accessToken)
                .put("expire", expire).put("refreshToken", refreshToken).toString());
    }

    private static synchronized boolean valid(final StandInServer.Request request) {
        final Long expire = accessTokens.get(request.header("X-Line-ChannelToken"));
        return expire != null && expire > System.currentTimeMillis();
    }

    private static StandInServer.Reply refused(final String message) throws Exception {
        return new StandInServer.Reply(401, "application/json; charset=UTF-8",
                new JSONObject().put("statusCode", 401).put("statusMessage", message).toString());
    }

    private static JSONObject user(final String[] account) throws Exception {
        return new JSONObject().put("mid", account[0]).put("displayName", account[1]).put("pictureUrl", "");
    }

    private static StandInServer.Reply users(final List<String[]> page, final int start, final int display,
            final int total) throws Exception {
        final JSONArray contacts = new JSONArray();
        for (final String[] account : page) {
            contacts.put(user(account));
        }
        return StandInServer.Reply.json(new JSONObject().put("contacts", contacts).put("count", page.size())
                .put("start", start).put("display", display).put("total", total).toString());
    }
}
