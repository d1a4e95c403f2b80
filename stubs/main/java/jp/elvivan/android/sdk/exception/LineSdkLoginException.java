/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a failed login.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.exception;

public class LineSdkLoginException extends Exception {
    public final LineSdkLoginError error;

    public LineSdkLoginException(final LineSdkLoginError error, final Throwable cause) {
        super(error + ": " + cause, cause);
        this.error = error;
    }
}
