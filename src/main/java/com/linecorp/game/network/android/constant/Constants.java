/*
 * Holds shared constants for the network layer: HTTP header names, client-side result codes,
 * timeout defaults in milliseconds, prebuilt Response objects carrying those codes, and the SDK
 * version string that getVersion assembles.
 */
package com.linecorp.game.network.android.constant;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Locale;

import javax.annotation.Nonnull;

public class Constants {

    /**
     * The four parts are joined with dots by getVersion, giving 0.2.2.16.
     */
    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 2;
    private static final int SDK_PATCH_VERSION = 2;
    private static final int SDK_BUILD_VERSION = 16;

    /**
     * Header names used as keys on HTTP requests.
     */
    @Nonnull
    public static final String HTTP_TRIDENT_DEVICEID_KEY = "X-Linegame-DeviceId";

    @Nonnull
    public static final String HTTP_TRIDENT_APPID_KEY = "X-Linegame-AppId";

    @Nonnull
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

    @Nonnull
    public static final String HTTP_LGSERVER_USER_MEMBER_ID_KEY = "X-LGServer-UserMemberId";

    @Nonnull
    public static final String HTTP_LGSERVER_APP_ID_KEY = "X-LGServer-AppId";

    @Nonnull
    public static final String HTTP_LGSERVER_LOCATION_KEY = "X-LGServer-CountryCode";

    @Nonnull
    public static final String HTTP_LGSERVER_LANG_KEY = "X-LGServer-AcceptLanguage";

    @Nonnull
    public static final String HTTP_LGSERVER_REQUEST_ID_KEY = "X-LGServer-RequestID";

    @Nonnull
    public static final Long HTTP_OK = 200L;

    /**
     * Codes in the 6000 and 7000 ranges lie outside HTTP status codes, so a response carrying one
     * can be told apart from a server reply. Each is paired with a prebuilt response below, except
     * ASYNC_WAIT_TIMEOUT.
     */
    @Nonnull
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;

    @Nonnull
    public static final Long HTTP_TIMEOUT = 6002L;

    @Nonnull
    public static final Long EMPTY_CACHE_RESPONSE = 6003L;

    @Nonnull
    public static final Long ASYNC_WAIT_TIMEOUT = 7001L;

    /**
     * Both are in milliseconds, i.e. ten seconds each.
     */
    @Nonnull
    public static final Long DEFAULT_CONNECTION_TIMEOUT = 10000L;
    @Nonnull
    public static final Long DEFAULT_READ_TIMEOUT = 10000L;

    /**
     * Timeout for catch Future. (Not socket connection timeout). After the timeout, async HttpClient can
     * receive the response and send it to listener again.
     */
    @Nonnull
    public static final Long DEFAULT_ASYNC_WAIT_TIMEOUT = 3000L;

    /**
     * Captured once when the class initializes, so later changes to the default locale are not
     * reflected here.
     */
    @Nonnull
    public static final Locale DEFAULT_LOCALE = LGEnsure.assertNotNull(Locale.getDefault());

    /**
     * Built once at class load and shared by every user; each carries one of the client-side codes
     * above, with an empty first argument and null for the others.
     */
    public static final Response error_client_response = Response.create("", null, Constants.ERROR_CLIENT_INTERNAL, null);
    public static final Response http_timeout_response = Response.create("", null, Constants.HTTP_TIMEOUT, null);
    public static final Response empty_cache_response = Response.create("", null, Constants.EMPTY_CACHE_RESPONSE, null);

    @Nonnull
    public static final String getVersion() {
        StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append(SDK_MAJOR_VERSION);
        versionBuilder.append('.');
        versionBuilder.append(SDK_MINOR_VERSION);
        versionBuilder.append('.');
        versionBuilder.append(SDK_PATCH_VERSION);
        versionBuilder.append('.');
        versionBuilder.append(SDK_BUILD_VERSION);
        return versionBuilder.toString();
    }
}
