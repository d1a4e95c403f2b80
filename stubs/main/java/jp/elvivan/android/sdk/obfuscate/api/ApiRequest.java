/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): one API call: its type and its parameters.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api;

import java.util.Map;

public class ApiRequest {

    public enum ApiType {
        GET_ACCESS_TOKEN, GET_OTP, LOGOUT, REFRESH_ACCESS_TOKEN,
        GET_MY_PROFILE, GET_FRIENDS, GET_SAME_CHANNEL_FRIENDS, GET_PROFILES, POST_EVENT
    }

    public final ApiType apiType;
    private int start;
    private int display;
    private String[] mids;
    private String logoutTarget;
    private Map<String, Object> event;

    public ApiRequest(final ApiType apiType) {
        this.apiType = apiType;
    }

    public static ApiRequest page(final ApiType apiType, final int start, final int display) {
        final ApiRequest request = new ApiRequest(apiType);
        request.start = start;
        request.display = display;
        return request;
    }

    public static ApiRequest users(final ApiType apiType, final String[] mids) {
        final ApiRequest request = new ApiRequest(apiType);
        request.mids = mids;
        return request;
    }

    public static ApiRequest logout(final String accessToken) {
        final ApiRequest request = new ApiRequest(ApiType.LOGOUT);
        request.logoutTarget = accessToken;
        return request;
    }

    public static ApiRequest event(final Map<String, Object> event) {
        final ApiRequest request = new ApiRequest(ApiType.POST_EVENT);
        request.event = event;
        return request;
    }

    public int getStart() {
        return start;
    }

    public int getDisplay() {
        return display;
    }

    public String[] getMids() {
        return mids;
    }

    public String getLogoutTarget() {
        return logoutTarget;
    }

    public Map<String, Object> getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "ApiRequest{" + apiType + "}";
    }
}
