/*
 * Stand-in for the game's Play Games sign-in helper (com.ex.android.util.GameHelper), built on
 * Google Play services' games client, which can't be had here (a sign-in service). Called members
 * only. On start it connects without asking when the device's account signed in before; else it
 * asks while automatic attempts remain (setMaxAutoSignInAttempts), or reports a failed sign-in.
 * Asking starts the sign-in screen for a result (request RC_SIGN_IN): OK signs in, canceled cancels.
 * The stand-in has no sign-in errors.
 */
package com.ex.android.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static final int RC_SIGN_IN = 9001;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private final Activity mActivity;
    private final GoogleApiClient mApiClient;
    private GameHelperListener mListener;
    private int mMaxAutoSignInAttempts = 3;
    private int mAutoSignInAttempts;
    private boolean mSignInCancelled;

    public GameHelper(final Activity activity, final int clientsToUse) {
        mActivity = activity;
        mApiClient = new GoogleApiClient(activity);
    }

    public void setMaxAutoSignInAttempts(final int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void setup(final GameHelperListener listener) {
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public boolean isSignedIn() {
        return mApiClient.isConnected();
    }

    public boolean hasSignInError() {
        return false;
    }

    public boolean getSignInCancelled() {
        return mSignInCancelled;
    }

    public void onStart(final Activity activity) {
        if (mApiClient.connect()) {
            mListener.onSignInSucceeded();
        } else if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            askToSignIn(activity);
        } else {
            mListener.onSignInFailed();
        }
    }

    public void onStop() {
        mApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        if (!mApiClient.isConnected()) {
            askToSignIn(mActivity);
        }
    }

    public void signOut() {
        mApiClient.signOut();
    }

    public void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        mSignInCancelled = responseCode != Activity.RESULT_OK;
        if (mSignInCancelled) {
            mListener.onSignInFailed();
        } else {
            mApiClient.signIn();
            mListener.onSignInSucceeded();
        }
    }

    private void askToSignIn(final Activity activity) {
        mSignInCancelled = false;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
    }
}
