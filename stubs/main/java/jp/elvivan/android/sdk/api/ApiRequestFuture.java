/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the outcome of an API call, done once it succeeded or failed.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFuture<RO> {

    enum Status {
        PROCESSING, SUCCESS, CANCELED, FAILED
    }

    boolean isDone();

    Status getStatus();

    RO getResponseObject();

    Throwable getCause();
}
