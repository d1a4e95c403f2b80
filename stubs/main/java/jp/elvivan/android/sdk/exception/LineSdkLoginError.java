/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the kinds of login failure.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.exception;

public enum LineSdkLoginError {
    FAILED_START_LOGIN_ACTIVITY,
    FAILED_A2A_LOGIN,
    FAILED_WEB_LOGIN,
    UNKNOWN
}
