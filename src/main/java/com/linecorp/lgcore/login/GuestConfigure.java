/*
 * Wraps the guest login core and depends on an order of calls. The constructor creates the core
 * with an API key, a timeout, a context and the guest auth server address taken from the stored
 * login data, then registers the listener that will receive results. login starts an auth request
 * to that same address. logout clears the core's stored data. Both use the field the constructor
 * sets, so the constructor must run before either of them. parseLineAuthInfo copies the mid,
 * access and refresh tokens and the expiry date from a GuestAuth into a new AuthInfo.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;

/**
 * GuestConfigure receives requests for Game center login.
 * Guest service is needed for central services in the game center authentication.
 * Get the authentication information by approving the approval through the guest service.
 *
 */
public class GuestConfigure {
	private static final String TAG = "GuestConfigure";

	private GuestLoginCore guestLoginCore;

	public GuestConfigure(Context context, String guestAuthServerApiKey, String provider, String guestAuthCtx, int connectionTimeout, GuestLoginAuthListener guestLoginAuthListener) {
		String keygen_addr = LGCore.loadLoginData().serverAddress().GUESTAUTHSERVER_ADDRESS;
		Log.i(TAG, "Use keygen_addr:" + keygen_addr + ", connectionTimeout:" + connectionTimeout);

		GuestLoginCore.createInstance(context, guestAuthServerApiKey, keygen_addr, connectionTimeout, guestAuthCtx);
		guestLoginCore = GuestLoginCore.getInstance();
		guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
	}

	public static AuthInfo parseLineAuthInfo(GuestAuth guestAuth) {
		AuthInfo authInfo = new AuthInfo();

		authInfo.setMid(guestAuth.getMid());
		authInfo.setAccessToken(guestAuth.getAccessToken());
		authInfo.setRefreshToken(guestAuth.getRefreshToken());
		authInfo.setExpiresDate(guestAuth.getExpiresDate());

		return authInfo;
	}

	public void login() {
		Log.d(TAG,  "[login] start");

		String keygen_addr = LGCore.loadLoginData().serverAddress().GUESTAUTHSERVER_ADDRESS;
		// The context sent with the request is the device UUID, not the guestAuthCtx passed to the
		// constructor.
		String guestAuthCtx = LGCore.getInstance().getCommonDeviceUUID();
		guestLoginCore.executeGuestLoginAuth(keygen_addr, guestAuthCtx);

		Log.d(TAG,  "[login] end");
	}

	public boolean logout() {
		Log.d(TAG,  "[logout] start");

		boolean result = guestLoginCore.resetStoredData();

		Log.d(TAG,  "[logout] end");
		return result;
	}

	public void setGuestLoginAuthListener(GuestLoginAuthListener guestLoginAuthListener) {
		if (guestLoginCore != null) {
			guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
		}
	}

}
