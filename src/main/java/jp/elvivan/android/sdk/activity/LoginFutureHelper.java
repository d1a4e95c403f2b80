/*
 * Looks up the SDK context's auth manager and returns its current login future, cast to the
 * concrete implementation types. Any other implementation of either raises a RuntimeException,
 * while a null future is returned as null.
 */
package jp.elvivan.android.sdk.activity;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.obfuscate.login.LineAuthManagerImpl;
import jp.elvivan.android.sdk.obfuscate.login.LineLoginFutureImpl;

public final class LoginFutureHelper {

    protected static final LineLoginFutureImpl getCurrentFuture() {
        final LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
        if (!(authManager instanceof LineAuthManagerImpl)) {
            throw new RuntimeException("AuthManager instance was not jp.elvivan.android.sdk.login.impl.LineAuthManagerImpl.");
        }

        final LineAuthManagerImpl authManagerImpl = (LineAuthManagerImpl) authManager;
        final LineLoginFuture currentLoginFuture = authManagerImpl.getCurrentLoginFuture();
        // A null future passes this check, since only a non-null future of another type fails it.
        if ((currentLoginFuture != null) && (!(currentLoginFuture instanceof LineLoginFutureImpl))) {
            throw new RuntimeException("LoginFuture instance was not jp.elvivan.android.sdk.login.impl.LineLoginFutureImpl.");
        }

        return (LineLoginFutureImpl) currentLoginFuture;
    }

}
