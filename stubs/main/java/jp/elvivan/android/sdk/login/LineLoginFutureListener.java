/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): told when a login is done.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.login;

public interface LineLoginFutureListener {
    void loginComplete(LineLoginFuture future);
}
