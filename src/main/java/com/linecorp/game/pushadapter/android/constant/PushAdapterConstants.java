/*
 * Holds the push adapter's shared constants: the SDK version parts, the API path map, HTTP header
 * names and values, the default timeout, and numeric result codes. The Long codes and the "push"
 * path entry are assigned in the static block when the class loads, so they are set before any
 * caller can read them. getVersion joins the four private version parts into one dotted string.
 */
package com.linecorp.game.pushadapter.android.constant;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PushAdapterConstants {

    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 2;
    private static final int SDK_PATCH_VERSION = 5;
    private static final int SDK_BUILD_VERSION = 10;
    /**
     * A single shared mutable map keyed by API name. The static block adds only the "push" entry,
     * and any code holding the class can add more.
     */
    public static final Map<String, String> apiPath = new HashMap<String, String>();

    //Http Client.
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";
    /**
     * The value is in milliseconds, as the trailing note's arithmetic shows: 10000 ms is 10
     * seconds.
     */
    public static final Long DEFAULT_SERVER_TIMEOUT = 10000L; // 10 seconds
    public static final Long HTTP_OK;
    public static final Long ERROR_NETWORK_UNREACHABLE;
    public static final Long ERROR_CLIENT_INTERNAL;
    public static final Long ERROR_INVALID_PARAMETER;
    public static final Long ERROR_RECEIVED_EMPTY_DATA;

    //Http request & response.
    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGC-RequestId";  //rpc request id

    static {
        apiPath.put("push", "push/v1/device");

        HTTP_OK = 200L;
        ERROR_NETWORK_UNREACHABLE = 6000L;
        ERROR_CLIENT_INTERNAL = 6001L;

        ERROR_INVALID_PARAMETER = 131088L;
        ERROR_RECEIVED_EMPTY_DATA = 131089L;
    }

    public static final String getVersion() {
        StringBuilder sb = new StringBuilder();

        sb.append(SDK_MAJOR_VERSION).append('.');
        sb.append(SDK_MINOR_VERSION).append('.');
        sb.append(SDK_PATCH_VERSION).append('.');
        sb.append(SDK_BUILD_VERSION);

        return sb.toString();
    }
}
