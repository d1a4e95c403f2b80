/*
 * Runs a LINE login through the SDK's AuthManager with an alert dialog answered by the test, then
 * calls getMyProfile through its ApiClient. Both login and the profile call are asynchronous, so
 * each helper polls through Eventually until the future settles. The first test shows that the
 * token cached at login is replaced after the server expires it, and that a profile call made
 * after logout fails with no token.
 */
package jp.elvivan.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.obfuscate.AccessTokenCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Eventually;
import stubs.server.LineApiRoutes;
import stubs.server.StandInServer;

/**
 * The LINE API jobs through the SDK's own API processes: a login's token is kept in
 * AccessTokenCache, a call refused for an expired token is retried after ApiRefreshAccessToken,
 * and after logout a call fails for want of a token.
 */
@RunWith(RobolectricTestRunner.class)
public class LineSdkApiTest {

    @BeforeClass
    public static void server() throws Exception {
        // One server for the whole class, started before any test builds an activity.
        StandInServer.start();
    }

    /**
     * button picks the dialog's answer: positive completes the login and negative cancels it.
     */
    private static LineLoginFuture login(final int button) throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LineLoginFuture future = LineSdkContextManager.getSdkContext().getAuthManager().login(activity);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The click posts its work to the main looper, which is idled before polling so the login
        // can leave STARTED.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // Waits until progress leaves STARTED, whether to success or cancel.
        Eventually.until("the login", () -> future.getProgress() != LineLoginFuture.Progress.STARTED);
        return future;
    }

    private static ApiRequestFuture<Profile> myProfile() throws Exception {
        // Profile lookups run through the API client, so the future is polled until done rather
        // than read at once.
        final ApiRequestFuture<Profile> future = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);
        Eventually.until("the profile", future::isDone);
        return future;
    }

    @Test
    public void profileAfterLoginRefreshesAnExpiredTokenAndNeedsOneAfterLogout() throws Exception {
        final LineLoginFuture login = login(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LineLoginFuture.Progress.SUCCESS, login.getProgress());
        assertEquals("Local Player", myProfile().getResponseObject().displayName);

        // After this, the next profile call is refused for its token and must refresh it before it
        // succeeds.
        LineApiRoutes.expireAccessTokens();
        final ApiRequestFuture<Profile> refreshed = myProfile();
        assertEquals(ApiRequestFuture.Status.SUCCESS, refreshed.getStatus());
        assertEquals("u0001local", refreshed.getResponseObject().mid);
        // The token cached after the refresh must differ from the one the login returned, which
        // shows it was replaced and not reused.
        assertNotEquals(login.getAccessToken().accessToken,
                AccessTokenCache.getInstance().getCachedAccessToken().accessToken);

        LineSdkContextManager.getSdkContext().getAuthManager().logout();
        // logout empties the cache, so the next call has no token to send.
        assertNull(AccessTokenCache.getInstance().getCachedAccessToken());
        final ApiRequestFuture<Profile> none = myProfile();
        assertEquals(ApiRequestFuture.Status.FAILED, none.getStatus());
        assertEquals(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN, ((LineSdkApiException) none.getCause()).apiError);
    }

    @Test
    public void cancellingTheLoginCancelsIt() throws Exception {
        final LineLoginFuture login = login(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LineLoginFuture.Progress.CANCELED, login.getProgress());
        assertNull(login.getAccessToken());
    }
}
