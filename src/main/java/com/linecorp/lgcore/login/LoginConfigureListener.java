/*
 * Callback for login and logout outcomes; isPrevGuestLogin is 1 or 0 on Line results, otherwise
 * -1.
 */
package com.linecorp.lgcore.login;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.lgcore.enums.LGCoreStatus;

public interface LoginConfigureListener {
    void onLoginAsyncComplete(LGCoreStatus status, String statusMessage, boolean isLineLogin, boolean isFirstLogin, int isPrevGuestLogin, String encryptedLoginInfo, AuthAdapterCore authAdapterCore);
}
