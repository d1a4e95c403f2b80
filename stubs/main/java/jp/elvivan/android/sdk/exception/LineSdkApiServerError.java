/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the error body that the API server returned.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.exception;

public class LineSdkApiServerError {
    public final int statusCode;
    public final String statusMessage;

    public LineSdkApiServerError(final int statusCode, final String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
