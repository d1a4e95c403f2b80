/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): told when an API call is done.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFutureListener<RO> {
    void requestComplete(ApiRequestFuture<RO> future);
}
