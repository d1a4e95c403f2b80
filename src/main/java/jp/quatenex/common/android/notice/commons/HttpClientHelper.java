/*
 * Builds the User-Agent string and the connection managers for the HTTP clients. makeUserAgent
 * reads the app version, OS release, locale and device build through the Context and hands them to
 * a formatter. getCachedUserAgent stores the first result in a static field and reuses it. Both
 * connection-manager factories get their own new scheme registry with plain http on port 80 and
 * https on 443 through FixedSSLSocketFactory.
 */
package jp.quatenex.common.android.notice.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import jp.quatenex.common.android.notice.LineNoticeConsts;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {
    
	private static volatile String userAgent;

    private HttpClientHelper() {
    }

    /**
     * Once filled, the cache ignores serverPrefix: the first non-empty prefix decides the value
     * returned to every later call that passes a non-empty prefix, while an empty prefix still
     * yields an empty string.
     */
    public static String getCachedUserAgent(Context context, String serverPrefix) {
        if (StringUtils.isEmpty(serverPrefix)) {
            return "";
        }
        if (userAgent != null) {
            return userAgent;
        }
        return userAgent = makeUserAgent(context, serverPrefix);
    }

    public static String makeUserAgent(Context context, String serverPrefix) {
        if (StringUtils.isEmpty(serverPrefix)) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        // Kept as the version when the package lookup throws; the exception is only logged, so a
        // user agent is still built.
        String appVersion = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception ignore) {
			LineNoticeConsts.LOG.warn(ignore);
        }
        return makeUserAgent(serverPrefix,
                             appVersion,
                             Build.VERSION.RELEASE,
                             locale,
                             Build.MODEL,
                             Build.ID);
    }

    /**
     * For example, prefix "App", version "2.1", release "4.4", locale ja_JP, model "X1" and build
     * id "ABC" give "App/2.1 (Linux; U; Android 4.4; ja-JP; X1 Build/ABC)".
     */
    static String makeUserAgent(String serverPrefix,
                                String appVersion,
                                String aosVersion,
                                Locale locale,
                                String buildModel,
                                String buildId) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(serverPrefix).append('/').append(appVersion).append(" (Linux; U; Android ")
                .append(aosVersion).append("; ").append(locale.getLanguage()).append('-')
                .append(locale.getCountry()).append("; ").append(buildModel).append(" Build/")
                .append(buildId).append(')');
        return sb.toString();
    }

    /**
     * A thread-safe pooled manager, so several clients and threads can share it; SimpleHttpClient
     * keeps one such instance for all its open clients.
     */
    public static ClientConnectionManager newMultiClientConnectionManager(HttpParams params) {
    	return new ThreadSafeClientConnManager(params, newSchemeRegistry());
    }

    private static SocketFactory newSSLSocketFactory() {
        return new FixedSSLSocketFactory();
    }

    /**
     * The ports are the defaults used when a request URL names no port.
     */
    private static SchemeRegistry newSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSSLSocketFactory(), 443));
        return registry;
    }

    /**
     * Same schemes, but the manager holds a single connection, so it suits use from one thread at
     * a time.
     */
    public static ClientConnectionManager newSingleClientConnectionManager(HttpParams params) {
    	return new SingleClientConnManager(params, newSchemeRegistry());
    }
    
}
