/*
 * Part of the stand-in server: the notice server, which can't be had. It holds notices, the app's
 * info, the maintenance whitelist and board documents in memory and answers the notice client's
 * paths (jp.quatenex.common.android.notice.api.ApiHelper) from them: notices, app info, new
 * counts, board lists and documents, and the board's web pages. A run or a test changes what it
 * holds through the public collections.
 */
package stubs.server;

import com.linecorp.game.commons.android.shaded.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NoticeRoutes {

    private static final long DAY = 86_400_000L;
    private static final Gson GSON = new Gson();

    /** The notices, each a map of the notice fields (id, type, format, title, body, open, close...). */
    public static final List<Map<String, Object>> NOTICES = new CopyOnWriteArrayList<Map<String, Object>>();
    /** User ids that may pass a maintenance. */
    public static final Set<String> WHITELIST = ConcurrentHashMap.newKeySet();
    /** The app's current release (version, versionCode, marketAppLink, marketBrowserLink, extras). */
    public static final Map<String, Object> APP_INFO = new ConcurrentHashMap<String, Object>();
    /** Board documents by category, newest first (id, revision, registered, updated, title, body). */
    public static final Map<String, List<Map<String, Object>>> DOCUMENTS = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    /** While false, the notice paths drop each request unanswered, as a server that can't be reached. */
    public static volatile boolean reachable = true;

    private NoticeRoutes() {
    }

    /**
     * The notice server gets a notice (format 1: a plain dialog), open from now on. A start line:
     * stubs.server.NoticeRoutes add 7 maintenance Maintenance "Back at 4:00."
     */
    public static void add(final long id, final String type, final String title, final String body) {
        add(id, type, title, body, 0, 0);
    }

    /**
     * The same, shown from open to close (epoch milliseconds, 0 for no bound). A start line:
     * stubs.server.NoticeRoutes add 7 maintenance Maintenance "Back at 4:00." 0 1700000000000
     */
    public static void add(final long id, final String type, final String title, final String body,
            final long open, final long close) {
        final Map<String, Object> notice = new LinkedHashMap<String, Object>();
        notice.put("id", id);
        notice.put("type", type);
        notice.put("format", 1);
        notice.put("title", title);
        notice.put("body", body);
        notice.put("open", open);
        notice.put("close", close);
        NOTICES.add(notice);
    }

    /** A start line: stubs.server.NoticeRoutes reachable false */
    public static void reachable(final boolean up) {
        reachable = up;
    }

    static void install(final StandInServer s) {
        final long now = System.currentTimeMillis();
        APP_INFO.put("version", "1.0.0");
        APP_INFO.put("versionCode", 1);
        APP_INFO.put("marketAppLink", "market://details?id=com.linecorp.LGOPSEA");
        APP_INFO.put("marketBrowserLink", "https://play.google.com/store/apps/details?id=com.linecorp.LGOPSEA");
        DOCUMENTS.put("notice", new CopyOnWriteArrayList<Map<String, Object>>(List.of(
                document("n2", now - DAY, "Maintenance on Friday", "The game is closed on Friday from 2:00 to 4:00."),
                document("n1", now - 10 * DAY, "Welcome", "Thank you for playing."))));
        DOCUMENTS.put("help", new CopyOnWriteArrayList<Map<String, Object>>(List.of(
                document("h1", now - 30 * DAY, "How to play", "Match three pieces of one colour."))));
        DOCUMENTS.put("terms", new CopyOnWriteArrayList<Map<String, Object>>(List.of(
                document("t1", now - 30 * DAY, "Terms of Service", "These terms apply to the game."))));

        s.route("/notice/notifications", r -> {
            unreachable();
            final Map<String, Object> list = new LinkedHashMap<String, Object>();
            list.put("whitelist", WHITELIST.contains(r.query.get("userId")));
            list.put("datas", NOTICES);
            return StandInServer.Reply.json(GSON.toJson(list));
        });
        s.route("/notice/appinfo", r -> {
            unreachable();
            return StandInServer.Reply.json(GSON.toJson(APP_INFO));
        });
        s.route("/board/newcount", r -> {
            unreachable();
            int count = 0;
            for (final Map<String, Object> doc : documents(r.query.get("category"))) {
                count += isNew(doc, r.query) ? 1 : 0;
            }
            return StandInServer.Reply.json("{\"newCount\":" + count + "}");
        });
        s.route("/board/list", r -> {
            final List<Map<String, Object>> all = documents(r.query.get("category"));
            final int from = Math.max(0, number(r.query.get("nextSeq")));
            final int size = number(r.query.get("pageSize"));
            final int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
            final List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            for (int i = from; i < to; i++) {
                final Map<String, Object> doc = withBadge(all.get(i), r.query);
                if (!"true".equals(r.query.get("includeBody"))) {
                    doc.remove("body");
                }
                page.add(doc);
            }
            final Map<String, Object> list = new LinkedHashMap<String, Object>();
            list.put("nextSeq", to < all.size() ? to : -1);
            list.put("count", page.size());
            list.put("document", page);
            return StandInServer.Reply.json(GSON.toJson(list));
        });
        s.route("/board/content", r -> {
            final Map<String, Object> doc = find(r.query.get("category"), r.query.get("documentId"));
            return doc == null ? notFound(r.query.get("documentId")) : StandInServer.Reply.json(GSON.toJson(withBadge(doc, r.query)));
        });
        final StandInServer.Route page = r -> {
            // /board/web/CATEGORY[/DOCUMENT] or /board/pc/CATEGORY; a document also by query.
            final String[] parts = r.path.split("/");
            final String category = parts.length > 3 ? parts[3] : "";
            String id = parts.length > 4 ? parts[4] : r.query.get("documentId");
            if (id == null) {
                id = r.query.get("contentId");
            }
            final StringBuilder html = new StringBuilder("<html><body>");
            if (id != null) {
                final Map<String, Object> doc = find(category, id);
                if (doc == null) {
                    return new StandInServer.Reply(404, "text/html; charset=UTF-8", "<html><body>No such page</body></html>");
                }
                html.append("<h1>").append(escape(doc.get("title"))).append("</h1><p>").append(escape(doc.get("body"))).append("</p>");
            } else {
                html.append("<h1>").append(escape(category)).append("</h1><ul>");
                for (final Map<String, Object> doc : documents(category)) {
                    html.append("<li><a href=\"?documentId=").append(escape(doc.get("id"))).append("\">")
                            .append(escape(doc.get("title"))).append(isNew(doc, r.query) ? " (new)" : "").append("</a></li>");
                }
                html.append("</ul>");
            }
            return new StandInServer.Reply(200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
        };
        s.route("/board/web/", page);
        s.route("/board/pc/", page);
    }

    private static void unreachable() throws IOException {
        if (!reachable) {
            throw new IOException("notice server unreachable");
        }
    }

    private static Map<String, Object> document(final String id, final long registered, final String title, final String body) {
        final Map<String, Object> doc = new LinkedHashMap<String, Object>();
        doc.put("id", id);
        doc.put("revision", 1);
        doc.put("registered", registered);
        doc.put("updated", registered);
        doc.put("title", title);
        doc.put("body", body);
        return doc;
    }

    private static List<Map<String, Object>> documents(final String category) {
        final List<Map<String, Object>> docs = category == null ? null : DOCUMENTS.get(category);
        return docs == null ? List.of() : docs;
    }

    private static Map<String, Object> find(final String category, final String id) {
        for (final Map<String, Object> doc : documents(category)) {
            if (doc.get("id").equals(id)) {
                return doc;
            }
        }
        return null;
    }

    /** A document is new for the newTerm days (a request's or the board page's "newTerm") after it was registered. */
    private static boolean isNew(final Map<String, Object> doc, final Map<String, String> query) {
        return ((Number) doc.get("registered")).longValue() >= System.currentTimeMillis() - number(query.get("newTerm")) * DAY;
    }

    private static Map<String, Object> withBadge(final Map<String, Object> doc, final Map<String, String> query) {
        final Map<String, Object> copy = new LinkedHashMap<String, Object>(doc);
        copy.put("newBadge", isNew(doc, query));
        return copy;
    }

    private static StandInServer.Reply notFound(final String id) {
        return new StandInServer.Reply(404, "application/json; charset=UTF-8",
                "{\"type\":\"NOT_FOUND\",\"message\":\"no document " + id + "\"}");
    }

    private static int number(final String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(final Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
