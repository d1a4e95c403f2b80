/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the API client; each call runs on a worker thread through its API process, and a call refused for an expired token is retried once after ApiRefreshAccessToken.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest.ApiType;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONArray;

public final class ApiClientImpl implements ApiClient {

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        final Thread thread = new Thread(r, "linesdk-api");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public ApiRequestFuture<Profile> getMyProfile(final ApiRequestFutureListener<Profile> listener) {
        return call(new ApiGetMyProfile(), new ApiRequest(ApiType.GET_MY_PROFILE), listener);
    }

    @Override
    public ApiRequestFuture<Users> getFriends(final int start, final int display,
            final ApiRequestFutureListener<Users> listener) {
        return call(new ApiGetUsers(), ApiRequest.page(ApiType.GET_FRIENDS, start, display), listener);
    }

    @Override
    public ApiRequestFuture<Users> getSameChannelFriend(final int start, final int display,
            final ApiRequestFutureListener<Users> listener) {
        return call(new ApiGetUsers(), ApiRequest.page(ApiType.GET_SAME_CHANNEL_FRIENDS, start, display), listener);
    }

    @Override
    public ApiRequestFuture<Users> getFriends(final String[] mids, final ApiRequestFutureListener<Users> listener) {
        return call(new ApiGetUsers(), ApiRequest.users(ApiType.GET_PROFILES, mids), listener);
    }

    @Override
    public ApiRequestFuture<PostEventResult> postEvent(final String[] toMids, final int toChannelId,
            final String eventType, final Map<String, Object> content, final Map<String, Object> push,
            final ApiRequestFutureListener<PostEventResult> listener) {
        final Map<String, Object> event = new HashMap<String, Object>();
        event.put("to", new JSONArray(java.util.Arrays.asList(toMids)));
        event.put("toChannel", toChannelId);
        event.put("eventType", eventType);
        event.put("content", content);
        if (push != null) {
            event.put("push", push);
        }
        return call(new ApiPostEvent(), ApiRequest.event(event), listener);
    }

    /** The login's token for the server's local account (saved in AccessTokenCache). */
    public ApiRequestFuture<AccessToken> getAccessToken(final ApiRequestFutureListener<AccessToken> listener) {
        return call(new ApiGetAccessToken(), new ApiRequest(ApiType.GET_ACCESS_TOKEN), listener);
    }

    /** Revokes the given token on the server. */
    public void logout(final String accessToken) {
        call(new ApiLogout(), ApiRequest.logout(accessToken), null);
    }

    private <RO> ApiRequestFuture<RO> call(final AbstractApiProcess<?> process, final ApiRequest request,
            final ApiRequestFutureListener<RO> listener) {
        final ApiRequestFutureImpl<RO> future = new ApiRequestFutureImpl<RO>(listener);
        executor.execute(() -> {
            if (!process.request(request, future)) {
                return;
            }
            final ApiRequestFutureImpl<Object> refresh = new ApiRequestFutureImpl<Object>(null);
            ApiRefreshAccessToken.getInstance().request(new ApiRequest(ApiType.REFRESH_ACCESS_TOKEN), refresh);
            if (refresh.getStatus() != ApiRequestFuture.Status.SUCCESS) {
                future.onFailed(refresh.getCause());
            } else if (process.request(request, future)) {
                future.onFailed(new LineSdkApiException(LineSdkApiError.SERVER_ERROR, 401, null));
            }
        });
        return future;
    }
}
