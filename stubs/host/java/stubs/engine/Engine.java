/*
 * Stand-in for the game engine's native side (the natives declared in jp.co.zenledex.bisque.lib,
 * jp.co.zenledex.util.config, com.linecorp.LGOPSEA.AirArmor and com.linecorp.ads.sdk.Cocos2dxBridge),
 * which can't be had here. Each native is a Robolectric shadow (listed in
 * src/test/resources/robolectric.properties): it records the call as "Class.method(arguments)"
 * in calls(), where a run or test reads it, and prints it. A native that returns a value gives a
 * plain value computed from its input. Shadows of classes that aren't built yet name their class by
 * name, so they work once it is.
 */
package stubs.engine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Every shadow method passes its class's short name, method name and arguments to record, which
 * adds one line to a static list shared by all shadows and echoes it to standard output. String
 * arguments are quoted and arguments are joined by ", ": record("BQWebView",
 * "nativeCallbackFuncForWebViewDidFinishLoad", 3) gives
 * BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(3). The list lasts across tests until take()
 * clears it. calls() returns a copy. record, calls and take all hold the class lock, so a call
 * recorded while take runs is either in the list take returns or still kept after the clear.
 */
public final class Engine {

    private static final List<String> CALLS = new ArrayList<String>();

    private Engine() {
    }

    /** Every call the engine received since the last take(), oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(CALLS);
    }

    /** The calls since the last take(), which are then forgotten. */
    public static synchronized List<String> take() {
        final List<String> calls = calls();
        CALLS.clear();
        return calls;
    }

    static synchronized void record(final String cls, final String method, final Object... args) {
        final StringBuilder call = new StringBuilder(cls).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
        }
        CALLS.add(call.append(')').toString());
        System.out.println("[engine] " + call);
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQJNIHelper")
    public static class ShadowBQJNIHelper {
        @Implementation
        protected static void initNativeContext(Object context) {
            record("BQJNIHelper", "initNativeContext", context.getClass().getName());
        }

        @Implementation
        protected static void abort() {
            record("BQJNIHelper", "abort");
        }

        @Implementation
        protected static void enterAudioSilentMode() {
            record("BQJNIHelper", "enterAudioSilentMode");
        }

        @Implementation
        protected static void leaveAudioSilentMode() {
            record("BQJNIHelper", "leaveAudioSilentMode");
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQHandler")
    public static class ShadowBQHandler {
        @Implementation
        protected static void nativeCallbackFuncForHandlerPost(long func, long data) {
            record("BQHandler", "nativeCallbackFuncForHandlerPost", func, data);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQUpdate")
    public static class ShadowBQUpdate {
        @Implementation
        protected static void nativeCallbackFuncForCheckUpdate(int checkResult) {
            record("BQUpdate", "nativeCallbackFuncForCheckUpdate", checkResult);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQArtilleryJava")
    public static class ShadowBQArtilleryJava {
        @Implementation
        protected boolean callbackMethod(long klass) {
            record("BQArtilleryJava", "callbackMethod", klass);
            return klass != 0;
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify")
    public static class ShadowBQNotificationDispatcherNotify {
        @Implementation
        protected static void nativeCallbackFuncForRegistNotification(String token) {
            record("BQNotificationDispatcherNotify", "nativeCallbackFuncForRegistNotification", token);
        }

        @Implementation
        protected static void nativeCallbackFuncForReceiveNotification(String info) {
            record("BQNotificationDispatcherNotify", "nativeCallbackFuncForReceiveNotification", info);
        }

        @Implementation
        protected static void nativeCallbackFuncForReceiveNotificationError(String error) {
            record("BQNotificationDispatcherNotify", "nativeCallbackFuncForReceiveNotificationError", error);
        }

        @Implementation
        protected static void nativeCallbackFuncForReceiveLocalNotification(String event, String message) {
            record("BQNotificationDispatcherNotify", "nativeCallbackFuncForReceiveLocalNotification", event, message);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQWebView")
    public static class ShadowBQWebView extends ShadowWebView {
        /** The engine takes over a link that is no web page (e.g. an app's own scheme). */
        @Implementation
        protected static boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag) {
            record("BQWebView", "nativeCallbackFuncForWebViewShouldStartLoadWithRequest", url, tag);
            return url != null && !url.matches("(?i)(https?|file|about|data):.*");
        }

        @Implementation
        protected static void nativeCallbackFuncForWebViewDidFinishLoad(int tag) {
            record("BQWebView", "nativeCallbackFuncForWebViewDidFinishLoad", tag);
        }

        @Implementation
        protected static void nativeCallbackFuncForWebViewDidFailLoadWithError(String json) {
            record("BQWebView", "nativeCallbackFuncForWebViewDidFailLoadWithError", json);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.DRMoviePlayer")
    public static class ShadowDRMoviePlayer {
        @Implementation
        protected static void nativeCallbackMovieFinished() {
            record("DRMoviePlayer", "nativeCallbackMovieFinished");
        }

        @Implementation
        protected static void nativeCallbackMovieStarted() {
            record("DRMoviePlayer", "nativeCallbackMovieStarted");
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.DRFileSystemNotifyHelper")
    public static class ShadowDRFileSystemNotifyHelper {
        @Implementation
        protected static void nativeCallbackFuncForReceiveNotify(String data, String path) {
            record("DRFileSystemNotifyHelper", "nativeCallbackFuncForReceiveNotify", data, path);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper")
    public static class ShadowDRBackgroundTaskHelper {
        @Implementation
        protected static void nativeCallbackFuncForTask(String uuid) {
            record("DRBackgroundTaskHelper", "nativeCallbackFuncForTask", uuid);
        }

        @Implementation
        protected static void nativeCallbackFuncForFinish(String uuid) {
            record("DRBackgroundTaskHelper", "nativeCallbackFuncForFinish", uuid);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQGeoLocationHeloper")
    public static class ShadowBQGeoLocationHeloper {
        @Implementation
        protected static void lockationChangedKallBacqk(double la, double lo, float ac) {
            record("BQGeoLocationHeloper", "lockationChangedKallBacqk", la, lo, ac);
        }

        @Implementation
        protected static void statusChangedKallBacqk() {
            record("BQGeoLocationHeloper", "statusChangedKallBacqk");
        }

        @Implementation
        protected static void providerDisabledKallBacqk() {
            record("BQGeoLocationHeloper", "providerDisabledKallBacqk");
        }

        @Implementation
        protected static void providerEnabledKallBacqk() {
            record("BQGeoLocationHeloper", "providerEnabledKallBacqk");
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQTwitterHelper")
    public static class ShadowBQTwitterHelper {
        @Implementation
        protected static void nativegotOAuthRequestToken(String token, String secret, String authorizeTokenUrl) {
            record("BQTwitterHelper", "nativegotOAuthRequestToken", token, secret, authorizeTokenUrl);
        }

        @Implementation
        protected static void nativecloseAuthorizeURL() {
            record("BQTwitterHelper", "nativecloseAuthorizeURL");
        }

        @Implementation
        protected static void nativegotOAuthAccessToken(String screenName, String accessTokenSecret) {
            record("BQTwitterHelper", "nativegotOAuthAccessToken", screenName, accessTokenSecret);
        }

        @Implementation
        protected static void nativeonException(String apiName, int statusCode, int requestType, String json, boolean fatal) {
            record("BQTwitterHelper", "nativeonException", apiName, statusCode, requestType, json, fatal);
        }

        @Implementation
        protected static void nativeupdatedStatus() {
            record("BQTwitterHelper", "nativeupdatedStatus");
        }

        @Implementation
        protected static void nativeupdatedStatusWithMedia() {
            record("BQTwitterHelper", "nativeupdatedStatusWithMedia");
        }

        @Implementation
        protected static void nativegotOAuthVerifier(String verifier) {
            record("BQTwitterHelper", "nativegotOAuthVerifier", verifier);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQLineHelper")
    public static class ShadowBQLineHelper {
        @Implementation
        protected static void nativeonGameStart(int command, int status, boolean authType, String accessToken,
                String verifyToken, String displayName, String mid, String pictureUrl, String statusMessage,
                String appVersion, String marketAppLink, String marketBrowserLink, String guestAuthServerAddress,
                String gameServerAddress, String billingServerAddress, String lgProxyServerAddress,
                String sccServerAddress, String lgTermsUrl, String httpsServerAddress, String cdnServerAddress) {
            record("BQLineHelper", "nativeonGameStart", command, status, authType, accessToken, verifyToken,
                    displayName, mid, pictureUrl, statusMessage, appVersion, marketAppLink, marketBrowserLink,
                    guestAuthServerAddress, gameServerAddress, billingServerAddress, lgProxyServerAddress,
                    sccServerAddress, lgTermsUrl, httpsServerAddress, cdnServerAddress);
        }

        @Implementation
        protected static void nativeonGameExit(int command, int status, String errJson) {
            record("BQLineHelper", "nativeonGameExit", command, status, errJson);
        }

        @Implementation
        protected static void nativeonGamePause(int command, int status, String errJson, String rstData) {
            record("BQLineHelper", "nativeonGamePause", command, status, errJson, rstData);
        }

        @Implementation
        protected static void nativeonGameRestart(int command, int status, String errJson, String rstData) {
            record("BQLineHelper", "nativeonGameRestart", command, status, errJson, rstData);
        }

        @Implementation
        protected static void nativeonGameResume(int command, int status, String errJson, String rstData) {
            record("BQLineHelper", "nativeonGameResume", command, status, errJson, rstData);
        }

        @Implementation
        protected static void nativeonNoticeResult(int command, int status, String errJson, String rstData) {
            record("BQLineHelper", "nativeonNoticeResult", command, status, errJson, rstData);
        }

        @Implementation
        protected static void nativeonInAppBillingResult(int command, int status, String errJson, String rstData) {
            record("BQLineHelper", "nativeonInAppBillingResult", command, status, errJson, rstData);
        }

        @Implementation
        protected static void nativegotGameFriendList(String gameFriendString) {
            record("BQLineHelper", "nativegotGameFriendList", gameFriendString);
        }

        @Implementation
        protected static void nativegotMyFriends(String friendsString) {
            record("BQLineHelper", "nativegotMyFriends", friendsString);
        }

        @Implementation
        protected static void nativegotProfiles(String profilesString) {
            record("BQLineHelper", "nativegotProfiles", profilesString);
        }

        @Implementation
        protected static void nativesentMessage(int status, String statusMessage) {
            record("BQLineHelper", "nativesentMessage", status, statusMessage);
        }

        @Implementation
        protected static void nativedoneVerify(String gameToken) {
            record("BQLineHelper", "nativedoneVerify", gameToken);
        }

        @Implementation
        protected static void nativegotAggregateInfoVerify(String aggregateInfoVerify) {
            record("BQLineHelper", "nativegotAggregateInfoVerify", aggregateInfoVerify);
        }

        @Implementation
        protected static void nativegotUserDefaultInfo(String txid, String userDefaultInfoString) {
            record("BQLineHelper", "nativegotUserDefaultInfo", txid, userDefaultInfoString);
        }
    }

    @Implements(className = "jp.co.zenledex.bisque.lib.BQPlayGameService")
    public static class ShadowBQPlayGameService {
        @Implementation
        protected void native_ReqStartSignIn() {
            record("BQPlayGameService", "native_ReqStartSignIn");
        }

        @Implementation
        protected void native_ReqStartUnlock(String achievementId) {
            record("BQPlayGameService", "native_ReqStartUnlock", achievementId);
        }

        @Implementation
        protected static void native_ReportSignInState(boolean isSignedIn, boolean isSigningIn) {
            record("BQPlayGameService", "native_ReportSignInState", isSignedIn, isSigningIn);
        }

        @Implementation
        protected static void native_ReportSignInResult(boolean result, boolean isCanceled) {
            record("BQPlayGameService", "native_ReportSignInResult", result, isCanceled);
        }

        @Implementation
        protected void native_Kara() {
            record("BQPlayGameService", "native_Kara");
        }
    }

    @Implements(className = "com.linecorp.LGOPSEA.AirArmor")
    public static class ShadowAirArmor {
        @Implementation
        protected static void nativeonAirCallback(int airCallbackType, int resultCode, String resultData) {
            record("AirArmor", "nativeonAirCallback", airCallbackType, resultCode, resultData);
        }
    }

    @Implements(className = "com.linecorp.ads.sdk.Cocos2dxBridge")
    public static class ShadowCocos2dxBridge {
        @Implementation
        protected static void onConnect(int identifier) {
            record("Cocos2dxBridge", "onConnect", identifier);
        }

        @Implementation
        protected static void onCrossPromotionDismiss(int identifier) {
            record("Cocos2dxBridge", "onCrossPromotionDismiss", identifier);
        }

        @Implementation
        protected static void onCrossPromotionLoadFail(int identifier, String errorMessage) {
            record("Cocos2dxBridge", "onCrossPromotionLoadFail", identifier, errorMessage);
        }

        @Implementation
        protected static void onCrossPromotionLoadFinish(int identifier) {
            record("Cocos2dxBridge", "onCrossPromotionLoadFinish", identifier);
        }
    }

    @Implements(className = "jp.co.zenledex.util.config.AppConfigure")
    public static class ShadowAppConfigure {
        @Implementation
        protected static String getUserId() {
            record("AppConfigure", "getUserId");
            return "stand-in-user";
        }

        /** No error template: an empty name turns the web view's error page off. */
        @Implementation
        protected static String getWebViewErrorTemplate() {
            record("AppConfigure", "getWebViewErrorTemplate");
            return "";
        }

        @Implementation
        protected static void callbackSnsAuthnication(String backtrace, String token, String userName, String imgUrl) {
            record("AppConfigure", "callbackSnsAuthnication", backtrace, token, userName, imgUrl);
        }
    }
}
