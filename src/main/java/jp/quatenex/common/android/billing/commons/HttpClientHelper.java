/*
 * Builds the pieces an Apache HttpClient needs on Android: a User-Agent string from the app's
 * package version, the device build and the current locale, and connection managers over a shared
 * scheme layout. getCachedUserAgent keeps the first agent string it builds in a static field and
 * returns it to every later caller. Both connection-manager factories use the same registry: plain
 * sockets for http on port 80 and FixedSSLSocketFactory for https on 443. One factory gives a
 * thread-safe pooled manager, the other a manager that holds a single connection.
 */
package jp.quatenex.common.android.billing.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {

    private HttpClientHelper() {
    }

    private static volatile String userAgent;

    /**
     * When StringUtils.isEmpty accepts the product name, the method returns "" and caches nothing.
     * Otherwise, once an agent is cached it is returned whatever product name is passed later, so
     * the first non-empty name wins for the life of the process.
     */
    public static String getCachedUserAgent(Context context, String productName) {
        final String agent = userAgent;
        if (StringUtils.isEmpty(productName)) {
            return "";
        } else if (agent != null) {
            return agent;
        } else {
            String ua = makeUserAgent(context, productName);
            userAgent = ua;
            return ua;
        }
    }

    public static String makeUserAgent(Context context, String productName) {
        String result;
        if (StringUtils.isEmpty(productName)) {
            result = "";
        } else {
            // Only the locale's language and country are used later, giving a pair such as ja-JP.
            Locale locale = context.getResources().getConfiguration().locale;

            String appVersion;
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (Exception e) {
                // Any failure reading the package info, including a missing package, falls back to
                // this version so that a User-Agent is still produced.
                appVersion = "1.0";
            }

            result = makeUserAgent(productName, appVersion, Build.VERSION.RELEASE, locale, Build.MODEL, Build.ID);
        }
        return result;
    }

    /* package */static String makeUserAgent(String productName, String appVersion, String sdkVersion, Locale locale,
            String deviceName,
            String deviceVersion) {
        // Produces "product/version (Linux; U; Android sdk; lang-COUNTRY; device Build/id)". For
        // example "Shop", "2.1", "4.4", locale ja_JP, "Model", "ABC" give "Shop/2.1 (Linux; U;
        // Android 4.4; ja-JP; Model Build/ABC)". A locale without a country yields "ja-".
        StringBuilder sb = new StringBuilder(128);
        sb.append(productName).append('/').append(appVersion).append(' ');
        sb.append("(Linux; U; Android ").append(sdkVersion).append("; ");
        sb.append(locale.getLanguage()).append('-').append(locale.getCountry());
        sb.append("; ").append(deviceName);
        sb.append(" Build/").append(deviceVersion).append(')');
        return sb.toString();
    }

    public static ClientConnectionManager newMultiClientConnectionManager(HttpParams params) {
        // The pooled manager lets one client run requests from several threads at once.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, newSchemeRegistry());
        return manager;
    }

    private static SocketFactory newSSLSocketFactory() {
        return new FixedSSLSocketFactory();
    }

    /**
     * A fresh registry is built on each call, so every connection manager gets its own
     * socket-factory instances.
     */
    private static SchemeRegistry newSchemeRegistry() {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSSLSocketFactory(), 443));
        return registry;
    }

    public static ClientConnectionManager newSingleClientConnectionManager(HttpParams params) {
        // The single-connection manager allows one connection at a time, so each response must be
        // consumed before the next request.
        return new SingleClientConnManager(params, newSchemeRegistry());
    }
}
