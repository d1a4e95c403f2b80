/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a failed API call.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.exception;

public class LineSdkApiException extends Exception {
    public final LineSdkApiError apiError;
    /** The HTTP status of the answer, or -1 when there was none. */
    public final int httpStatusCode;
    public final LineSdkApiServerError serverError;

    public LineSdkApiException(final LineSdkApiError apiError) {
        this(apiError, String.valueOf(apiError), null, -1, null);
    }

    public LineSdkApiException(final LineSdkApiError apiError, final String message) {
        this(apiError, message, null, -1, null);
    }

    public LineSdkApiException(final LineSdkApiError apiError, final Throwable cause) {
        this(apiError, String.valueOf(cause), cause, -1, null);
    }

    public LineSdkApiException(final LineSdkApiError apiError, final int httpStatusCode,
            final LineSdkApiServerError serverError) {
        this(apiError, apiError + " (HTTP " + httpStatusCode + (serverError == null ? "" : ", " + serverError) + ")",
                null, httpStatusCode, serverError);
    }

    private LineSdkApiException(final LineSdkApiError apiError, final String message, final Throwable cause,
            final int httpStatusCode, final LineSdkApiServerError serverError) {
        super(message, cause);
        this.apiError = apiError;
        this.httpStatusCode = httpStatusCode;
        this.serverError = serverError;
    }

    /** The server refused the token as no longer valid (HTTP 401). */
    public boolean isAccessTokenExpired() {
        return apiError == LineSdkApiError.SERVER_ERROR && httpStatusCode == 401;
    }
}
