package com.linecorp.lgcore.login;

import android.app.Activity;

import com.linecorp.game.commons.android.Log;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;

/**
 * It manages login/logout by LINE.
 */
public class LineConfigure {

	private static final String TAG = "LineConfigure";

	@Nullable
	private final LineAuthManager lineAuthManager;

	@Nullable
	private LineLoginFutureListener loginListener;

	@Nullable
	private LineLoginFuture lineLoginFuture;

	public LineConfigure(final LineAuthManager lineAuthManager) {
		this.lineAuthManager = lineAuthManager;
	}

	public LineConfigure(final LineAuthManager lineAuthManager,
			final LineLoginFutureListener listener) {
		this.lineAuthManager = lineAuthManager;
		this.loginListener = listener;
	}

	public LineAuthManager getLineAuthManager() {
		return lineAuthManager;
	}

	/**
	 * Starts LINE login and attaches the current listener to the returned future. Set the listener
	 * beforehand, through the constructor or setLineListener, because this is the only place it is
	 * attached. An exception from login is logged and not rethrown, and the listener is then not
	 * attached.
	 */
	public void login(final Activity activity) {
		Log.d(TAG, "[login] start");
		try {
			lineLoginFuture = lineAuthManager.login(activity);
			lineLoginFuture.addFutureListener(loginListener);
		} catch (Exception e) {
			Log.d(TAG, "e :" + e.toString());
		}
		Log.d(TAG, "[login] end");
	}

	public void logout() {
		Log.d(TAG, "[logout] start");
		lineAuthManager.logout();
		Log.d(TAG, "[logout] end");
	}

	/**
	 * Takes effect at the next login call.
	 */
	public void setLineListener(final LineLoginFutureListener loginListener) {
		this.loginListener = loginListener;
	}
}
