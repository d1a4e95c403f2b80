/*
 * Builds the notice server's URLs and performs its GET requests, turning each answer into a model
 * class with Gson. request adds the common fields read from LineNoticeConfig at call time, sends
 * them through one lazily created SimpleHttpClient, and maps each kind of failure to a
 * NoticeException type: network, server status or JSON parsing. The board web URLs and the user
 * hash are built from the same configuration without a request. Callers such as BoardManager pass
 * a new parameter list per call, since request appends to the list it is given.
 */
package jp.quatenex.common.android.notice.api;

import com.linecorp.game.commons.android.shaded.google.gson.Gson;

import java.security.MessageDigest;
import java.util.Map;

import jp.quatenex.common.android.billing.commons.NameValuePairList;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.HttpClientHelper;
import jp.quatenex.common.android.notice.commons.SimpleHttpClient;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.util.DeviceUtil;
import jp.quatenex.common.android.notice.util.VersionUtil;

import org.apache.http.HttpResponse;

/**
 * The notice server's addresses and requests. Each request is a GET to LineNoticeConfig's server
 * address with the app's common fields, answered with JSON (an error status carries the reason).
 */
public final class ApiHelper {

    public static final String NOTIFICATIONS = "/notice/notifications";
    public static final String APP_INFO = "/notice/appinfo";
    public static final String BOARD_NEW_COUNT = "/board/newcount";
    public static final String BOARD_LIST = "/board/list";
    public static final String BOARD_CONTENT = "/board/content";

    /**
     * Gson is thread-safe, so one shared instance parses every answer.
     */
    private static final Gson gson = new Gson();
    /**
     * Created on first use by client(), not at class load, so LineNoticeConfig's context is read
     * only once a request is made.
     */
    private static SimpleHttpClient client;

    private ApiHelper() {
    }

    public static String getBoardWebUrl(String category) {
        return LineNoticeConfig.getServerAddress() + "/board/web/" + category;
    }

    public static String getBoardWebHelpUrl(boolean pcView) {
        return LineNoticeConfig.getServerAddress() + (pcView ? "/board/pc/" : "/board/web/") + "help";
    }

    /** A terms document has its own page; with no id, the terms board. */
    public static String getBoardWebTermsUrl(String documentId) {
        // E.g. documentId "12" gives the server address followed by "/board/web/terms/12".
        return getBoardWebUrl("terms") + (StringUtils.isEmpty(documentId) ? "" : "/" + documentId);
    }

    /** SHA-256 of the user's id in hex, so that a page can tell users apart without the id. */
    public static String makeUserHash() {
        String userId = LineNoticeConfig.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // b & 0xff makes the int 0..255, so byte -1 prints "ff"; the 32 digest bytes give 64
            // hex characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(userId.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required on every Java platform, so this is not expected to
            // run; it fails loudly instead of returning an empty hash.
            throw new IllegalStateException(e);
        }
    }

    /** Asks the server at path with the common fields and the given ones, and reads its answer. */
    public static <T> T request(String path, NameValuePairList params, Class<T> type) throws NoticeException {
        // These are appended to the list passed in, so each call needs its own new list.
        params.add("appId", LineNoticeConfig.getAppId());
        // String.valueOf turns an unset phase or domain into the text "null".
        params.add("phase", String.valueOf(LineNoticeConfig.getPhase()));
        params.add("domainType", String.valueOf(LineNoticeConfig.getDomain()));
        params.add("language", LineNoticeConfig.getLanguage());
        params.add("defaultLanguage", LineNoticeConfig.getDefaultLanguage());
        params.add("country", LineNoticeConfig.getCountry());
        // The app version is normalized to 3 parts and the platform version to 2, by VersionUtil.
        params.add("appVersion", VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3));
        params.add("platformVersion", VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 2));
        params.add("userId", LineNoticeConfig.getUserId());
        params.add("marketCode", LineNoticeConfig.getMarketCode());
        params.add("newlyYN", LineNoticeConfig.isNewly() ? "Y" : "N");
        Map<String, String> extras = LineNoticeConfig.getExtras();
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                params.add(extra.getKey(), extra.getValue());
            }
        }
        int status;
        String text;
        try {
            HttpResponse response = client().get(LineNoticeConfig.getServerAddress() + path, params);
            status = response.getStatusLine().getStatusCode();
            text = SimpleHttpClient.extractEntityText(response);
        } catch (Exception e) {
            throw new NoticeException(NoticeException.Type.NETWORK_ERROR, e);
        }
        // Only 200 counts as success; status 500 with body "busy" gives the SERVER_ERROR message
        // "500 busy".
        if (status != 200) {
            throw new NoticeException(NoticeException.Type.SERVER_ERROR, status + " " + text);
        }
        try {
            // Gson returns null for an empty body rather than throwing, so a caller may get null;
            // parse failures, thrown unchecked, become INTERNAL_ERROR.
            return gson.fromJson(text, type);
        } catch (RuntimeException e) {
            throw new NoticeException(NoticeException.Type.INTERNAL_ERROR, e);
        }
    }

    /**
     * Synchronized so that two concurrent first requests create one client, not two.
     */
    private static synchronized SimpleHttpClient client() {
        if (client == null) {
            client = new SimpleHttpClient(HttpClientHelper.getCachedUserAgent(LineNoticeConfig.getContext(), "LineNotice"));
        }
        return client;
    }
}
