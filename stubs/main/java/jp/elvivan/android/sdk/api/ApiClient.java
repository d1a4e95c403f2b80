/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the API calls that the project makes.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.api;

import java.util.Map;

import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public interface ApiClient {

    ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener);

    ApiRequestFuture<Users> getFriends(int start, int display, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<Users> getSameChannelFriend(int start, int display, ApiRequestFutureListener<Users> listener);

    /** The profiles of the given users. */
    ApiRequestFuture<Users> getFriends(String[] mids, ApiRequestFutureListener<Users> listener);

    ApiRequestFuture<PostEventResult> postEvent(String[] toMids, int toChannelId, String eventType,
            Map<String, Object> content, Map<String, Object> push, ApiRequestFutureListener<PostEventResult> listener);
}
