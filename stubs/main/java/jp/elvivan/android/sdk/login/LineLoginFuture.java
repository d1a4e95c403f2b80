/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the outcome of a login.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.login;

import jp.elvivan.android.sdk.model.AccessToken;

public interface LineLoginFuture {

    enum Progress {
        STARTED, SUCCESS, CANCELED, FAILED
    }

    Progress getProgress();

    AccessToken getAccessToken();

    Throwable getCause();

    /** The listener is told once the login is done (at once if it already is). */
    void addFutureListener(LineLoginFutureListener listener);
}
