/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the login asks the user in a dialog; logging in gets a token for the server's local account, cancelling (or the back key) cancels.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.login;

import android.app.Activity;
import android.app.AlertDialog;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.obfuscate.AccessTokenCache;
import jp.elvivan.android.sdk.obfuscate.api.network.ApiClientImpl;

public final class LineAuthManagerImpl implements LineAuthManager {

    private final ApiClientImpl apiClient;
    private volatile LineLoginFutureImpl currentLoginFuture;

    public LineAuthManagerImpl(final ApiClientImpl apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public LineLoginFuture login(final Activity activity) {
        final LineLoginFutureImpl future = new LineLoginFutureImpl();
        currentLoginFuture = future;
        new AlertDialog.Builder(activity)
                .setTitle("LINE login")
                .setMessage("Log in with the stand-in server's local account?")
                .setPositiveButton("Log in", (dialog, which) -> apiClient.getAccessToken(f -> {
                    if (f.getStatus() == ApiRequestFuture.Status.SUCCESS) {
                        future.complete(LineLoginFuture.Progress.SUCCESS, f.getResponseObject(), null);
                    } else {
                        future.complete(LineLoginFuture.Progress.FAILED, null,
                                new LineSdkLoginException(LineSdkLoginError.FAILED_WEB_LOGIN, f.getCause()));
                    }
                }))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> future.complete(LineLoginFuture.Progress.CANCELED, null, null))
                .show();
        return future;
    }

    /** Forgets the stored token at once and revokes it on the server. */
    @Override
    public void logout() {
        final AccessToken token = AccessTokenCache.getInstance().getCachedAccessToken();
        AccessTokenCache.getInstance().removeCachedAccessToken();
        if (token != null) {
            apiClient.logout(token.accessToken);
        }
    }

    public LineLoginFuture getCurrentLoginFuture() {
        return currentLoginFuture;
    }

    /** A refreshed token; nothing in the project listens for one, the cache already holds it. */
    public void executeListeners(final AccessToken accessToken) {
    }
}
