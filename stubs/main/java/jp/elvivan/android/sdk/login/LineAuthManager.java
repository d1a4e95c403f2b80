/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): starts a login and logs out.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.login;

import android.app.Activity;

public interface LineAuthManager {

    LineLoginFuture login(Activity activity);

    void logout();
}
