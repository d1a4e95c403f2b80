/*
 * Exposes static methods implemented in native code that supply user data and pass back SNS
 * sign-in results.
 */
package jp.co.zenledex.util.config;

public class AppConfigure {

    public static native String getUserId();

    public static native String getWebViewErrorTemplate();

    public static native void callbackSnsAuthnication(String backtraceStr, String token, String userName, String imgUrl);
}
