/*
 * The checkAndExecute methods each return true only when they handled the link themselves. Scheme
 * checks ignore case, while lan host names must match exactly in lower case. All launches of other
 * apps go through view, which adds FLAG_ACTIVITY_NEW_TASK unless the current task is asked for,
 * and turns a missing handler into a logged false.
 */
package jp.quatenex.common.android.notice.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeConsts;
import jp.quatenex.common.android.notice.LineNoticeListener;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LanSchmePair;

/**
 * Links in notices and board pages: web and market links go to other apps, lan:// links
 * ("lan://browser?URL", "lan://userinfo?URL", "lan://close") are the library's own, and any
 * other goes to the app's listener.
 */
public final class LanLinkUtil {

    private LanLinkUtil() {
    }

    public static boolean isHttpsWebLink(Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpWebLink(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isMarketLink(Uri uri) {
        return "market".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isLanLink(Uri uri) {
        return "lan".equalsIgnoreCase(uri.getScheme());
    }

    /** The host and everything after the first '?' (often a whole URL), or null if no lan link. */
    public static LanSchmePair getLanSchemePair(String url) {
        Uri uri = Uri.parse(url);
        if (!isLanLink(uri) || StringUtils.isEmpty(uri.getHost())) {
            return null;
        }
        int query = url.indexOf('?');
        return new LanSchmePair(uri.getHost(), query < 0 ? "" : url.substring(query + 1));
    }

    public static boolean isLanHostBrowser(String host) {
        return "browser".equals(host);
    }

    public static boolean isLanHostLanUserInfo(String host) {
        return "userinfo".equals(host);
    }

    public static boolean isLanHostClose(String host) {
        return "close".equals(host);
    }

    public static void sendToBrowser(Context context, String url) {
        view(context, url, true);
    }

    public static void sendToBrowserInCurrentTask(Context context, String url) {
        view(context, url, false);
    }

    /**
     * Returns false only when no app can take the intent; the sendToBrowser methods drop that
     * result.
     */
    private static boolean view(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            // Needed when context is not an Activity, since starting an activity from other
            // contexts requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LineNoticeConsts.LOG.warn(e);
            return false;
        }
    }

    /** The user's id goes only to the hosts that LineNoticeConfig accepts; others aren't loaded. */
    public static void setCookieNLoadUrl(WebView view, String url) {
        // The host check comes before setCookie, so a refused URL never receives the userId
        // cookie.
        if (!LineNoticeConfig.isValidUserHost(Uri.parse(url).getHost())) {
            LineNoticeConsts.LOG.debug("no user info for " + url);
            return;
        }
        // The cookie is set for the URL before loading, so the first request for the page already
        // carries it.
        CookieManager.getInstance().setCookie(url, "userId=" + LineNoticeConfig.getUserId());
        view.loadUrl(url);
    }

    public static void sendLinkToApp(String url) {
        LineNoticeListener listener = LineNoticeConfig.getListener();
        // Without a listener the link is dropped with no log.
        if (listener != null) {
            listener.onReceiveAppLink(url);
        }
    }

    public static boolean checkAndExecutePlayStore(Context context, String marketUrl) {
        // Short-circuits: an empty or non-market URL returns false without any launch; a market
        // URL still returns false when no app takes it.
        return !StringUtils.isEmpty(marketUrl) && isMarketLink(Uri.parse(marketUrl))
                && view(context, marketUrl, true);
    }

    public static boolean checkAndExecuteWebLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Returns true once the browser was asked, even if view found no app to open it.
        if (isHttpWebLink(uri) || isHttpsWebLink(uri)) {
            sendToBrowser(context, url);
            return true;
        }
        return false;
    }

    /** Only lan://browser is opened here; other lan links are left to the app. */
    public static boolean checkAndExecuteLanLink(Context context, String url) {
        LanSchmePair pair = getLanSchemePair(url);
        if (pair != null && isLanHostBrowser(pair.host)) {
            sendToBrowser(context, pair.query);
            return true;
        }
        return false;
    }
}
