/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the kinds of API failure.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.exception;

public enum LineSdkApiError {
    NOT_FOUND_ACCESS_TOKEN,
    ILLEGAL_RESPONSE,
    SERVER_ERROR,
    UNKNOWN
}
