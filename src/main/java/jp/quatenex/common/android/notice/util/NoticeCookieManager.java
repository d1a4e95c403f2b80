package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * The board's cookies: the user's information is given to a board page as a session cookie,
 * dropped when the board stops.
 */
public final class NoticeCookieManager {

    private NoticeCookieManager() {
    }

    public static void createCookieSyncManager(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static CookieSyncManager getCookieSyncManager() {
        return CookieSyncManager.getInstance();
    }

    public static void clearNoticeCookie() {
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
