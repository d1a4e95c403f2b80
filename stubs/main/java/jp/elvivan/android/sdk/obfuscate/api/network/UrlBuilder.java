/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the address of each API call on the server that the app's manifest names.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;

final class UrlBuilder {

    private UrlBuilder() {
    }

    static String buildUri(final ApiRequest request) {
        return LineSdkContextManager.getSdkContext().getApiServer() + path(request.apiType);
    }

    private static String path(final ApiRequest.ApiType type) {
        switch (type) {
            case GET_ACCESS_TOKEN:
                return "/v1/oauth/accessToken";
            case REFRESH_ACCESS_TOKEN:
                return "/v1/oauth/refresh";
            case LOGOUT:
                return "/v1/oauth/logout";
            case GET_MY_PROFILE:
                return "/v1/profile";
            case GET_FRIENDS:
                return "/v1/friends";
            case GET_SAME_CHANNEL_FRIENDS:
                return "/v1/friends/channel";
            case GET_PROFILES:
                return "/v1/profiles";
            case POST_EVENT:
                return "/v1/events";
            default:
                return "/v1/" + type.name().toLowerCase();
        }
    }
}
