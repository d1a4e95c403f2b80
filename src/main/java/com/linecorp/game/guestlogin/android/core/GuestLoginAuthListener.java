package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Told the outcome of a guest login: state 0 with the user's auth on success; otherwise the server
 * status (or HTTP code) and its message, with no auth.
 */
public interface GuestLoginAuthListener {

    void onAuthAsyncComplete(int state, String statusMessage, GuestAuth authInfo);
}
