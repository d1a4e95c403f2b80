/*
 * Wraps an auth adapter core and two login back ends, a guest one and a Line SDK one, and sends
 * every login or logout outcome to one LoginConfigureListener. Each constructor builds the adapter
 * core first. initializeLogin must then be called once to create the guest and Line configurers.
 * The core's authorization state decides which back end login() and logout() use: 1 for Line, 2
 * for guest. Each asynchronous result ends in onLoginAsyncComplete. After a logout, the stored
 * auth info is reset.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Date;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;

public class LoginConfigure {
    /**
     * Assigned in both constructors by initAuthAdapterCore; every public method except the setter
     * reads its authorization state or encrypted info.
     */
    @Nullable
    private AuthAdapterCore authAdapterCore;
    /**
     * Stays null until the UI-thread runnable posted by initializeLogin has run initGuestLogin, so
     * guestLogin, guestLogout and the guest branches of login and logout depend on that.
     */
    @Nullable
    private GuestConfigure guestConfigure;
    /**
     * Null when the six-argument constructor is used, until setLoginConfigureListener is called;
     * every result path dereferences it.
     */
    @Nullable
    private LoginConfigureListener loginConfigureListener;
    /**
     * Created synchronously by initializeLogin through initLineSDK, so it exists as soon as that
     * call returns.
     */
    @Nullable
    private LineConfigure lineConfigure;
    private final Context context;
    private final LineSdkContext lineSdkContext;
    private final String appId;
    private final String phase;
    private final String logLevel;
    /**
     * Handed only to GuestConfigure; the auth module built in initAuthAdapterCore uses
     * LGCoreConstants.LGCORE_CONNECTION_TIMEOUT instead.
     */
    private final int connectionTimeout;
    /**
     * Makes initializeLogin run its setup once; it is never reset to false.
     */
    private boolean isInitializedLogin = false;

    private static final String TAG = "LoginConfigure";

    /**
     * Builds an AuthModule from the proxy address in the stored login data plus constant timeouts,
     * context, appId and locale codes, then extends the application's object graph with it and
     * pulls an LGAuth. It saves that LGAuth on the application under LGAuth.class and keeps its
     * core as this instance's adapter.
     */
    private void initAuthAdapterCore() {
        LGEnsure.logParams(TAG, "initAuthAdapterCore");
        LGCoreApplication application = LGResourceUtil.getApplication();

        String lgProxyServerAddress = LGCore.loadLoginData().serverAddress().LGPROXYSERVER_ADDRESS;

        AuthModule authModule = new AuthModule(lgProxyServerAddress, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, this.context, appId, LGCoreConstants.countryCode, LGCoreConstants.languageCode);
        // The LGAuth comes from the extended graph, so its core is wired to the AuthModule just
        // built.
        LGAuth lgAuth = application.extendObjectGraph(new LGAuth.Module(), authModule).daggerGet(LGAuth.class);
        // Registers the instance on the application, so other code that looks up LGAuth.class gets
        // this same object.
        LGResourceUtil.getApplication().save(LGAuth.class, lgAuth);

        this.authAdapterCore = lgAuth.getCore();
    }

    /**
     * Stores the configuration and listener, then creates the adapter core.
     */
    public LoginConfigure(Context context, LineSdkContext lineSdkContext, String appId, String phase, String logLevel,
                          int connectionTimeout,
                          LoginConfigureListener loginConfigureListener) {
        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;
        this.loginConfigureListener = loginConfigureListener;
        // Must run after the field assignments, because initAuthAdapterCore reads this.context and
        // appId.
        this.initAuthAdapterCore();
    }

    /**
     * Same as the other constructor but without a listener; setLoginConfigureListener must be
     * called before any login or logout result is delivered.
     */
    public LoginConfigure(Context context, LineSdkContext lineSdkContext, String appId, String phase, String logLevel,
                          int connectionTimeout) {
        LGEnsure.logParams(TAG, "new LoginConfigure", "context", context, "lineSdkContext", lineSdkContext, "appId", appId, "phase", phase, "logLevel",
                logLevel, "connectionTimeout", connectionTimeout);
        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;
        this.initAuthAdapterCore();
    }

    public AuthAdapterCore getAuthAdapterCore() {
        return this.authAdapterCore;
    }

    /**
     * Verify info for this appId from the adapter core; it is the same string passed as
     * encryptedLoginInfo on successful logins.
     */
    public String getEncryptedInfo() {
        return this.authAdapterCore.getEncryptVerifyInfo(this.appId);
    }

    public int getLoginState() {
        Log.i(TAG, "[getLoginState()] is called");
        int state = this.authAdapterCore.getAuthorizationState();
        Log.i(TAG, "[getLoginState()] state:" + state);
        return state;
    }

    /**
     * Switches to guest mode. If the state is Line, it logs out of Line first, which fires a Line
     * logout callback and clears stored auth, and then starts the guest login.
     */
    public void guestLogin() {
        // 1: logged in with LINE
        if (this.authAdapterCore.getAuthorizationState() == 1) {
            this.lineLogout();
        }

        Log.i(TAG, "[guestLogin()] Guest Login is called");
        // Requires initializeLogin's posted runnable to have already run; the result arrives later
        // through the GuestLoginAuthListener in initGuestLogin.
        this.guestConfigure.login();
    }

    /**
     * Reports success or failure of guestConfigure.logout() as STAT_SUCCESS or STAT_FAILURE with
     * isLineLogin false, isFirstLogin false and isPrevGuestLogin -1.
     */
    public void guestLogout() {
        Log.i(TAG, "[guestLogin()] Guest Logout");
        if (this.guestConfigure.logout()) {
            this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.",
                    false, false, -1, "", authAdapterCore);
        }
        else {
            this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.",
                    false, false, -1, "", authAdapterCore);
        }
        // Stored auth is cleared whether or not the guest logout succeeded.
        this.authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Creates both login back ends once; later calls do nothing. The guest setup is handed to the
     * UI thread, while the Line setup runs on the calling thread.
     */
    public void initializeLogin() {
        if (!this.isInitializedLogin) {
            Log.i(TAG, "[initializeLogin] isInitialized:" + this.isInitializedLogin);
            // Android's runOnUiThread runs the task at once when already on the UI thread and
            // otherwise queues it, so guestConfigure may still be null when this method returns.
            LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    LoginConfigure.this.initGuestLogin(LoginConfigure.this.authAdapterCore);
                }
            });
            this.initLineSDK(this.authAdapterCore);
            // Set right after posting, not when the guest setup finishes, so a second call is
            // skipped even if the runnable is still pending.
            this.isInitializedLogin = true;
            Log.i(TAG, "[initializeLogin] end");
        }
    }

    /**
     * Starts the Line login on the calling thread; login() instead posts the same call to the UI
     * thread.
     */
    public void lineLogin() {
        Log.i(TAG, "[lineLogin()] LINE Login is called");
        this.lineConfigure.login(LGResourceUtil.getActivity());
    }

    /**
     * Always reports STAT_SUCCESS after lineConfigure.logout(), with isLineLogin true and
     * isFirstLogin false, then clears stored auth.
     */
    public void lineLogout() {
        Log.i(TAG, "[lineLogout()] Line Logout");
        this.lineConfigure.logout();
        this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.",
                true, false, -1, "", authAdapterCore);
        this.authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Creates the guest configurer. Its listener treats state 0 as success and any other value as
     * failure; both results are forwarded with isLineLogin false and isFirstLogin true.
     */
    private void initGuestLogin(final AuthAdapterCore authAdapterCore) {
        this.guestConfigure = new GuestConfigure(this.context, this.appId, this.phase, this.logLevel,
                this.connectionTimeout, new GuestLoginAuthListener() {
            public void onAuthAsyncComplete(int state, String statusMessage, GuestAuth authInfo) {
                Log.d(TAG, "[GuestLoginAuthListener] onAuthAsyncComplete - state:" + state + ", statusMessage:" + statusMessage + ", authInfo:" + authInfo);
                // Failure message puts the state in brackets before the status text; state 3 with
                // "timeout" gives "Guest Login Fail. [3]timeout".
                if (state != 0) {
                    LoginConfigure.this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Login Fail. [" + state + "]" + statusMessage, false, true, -1, "", authAdapterCore);
                } else {
                    Log.d(TAG, "[GuestLoginAuthListener] Login Success -state:" + state);
                    // Auth info is set before getEncryptVerifyInfo is called, so the encrypted
                    // string passed on describes the new guest session.
                    authAdapterCore.setAuthInfo(GuestConfigure.parseLineAuthInfo(authInfo));
                    LoginConfigure.this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Login Success.",
                            false, true, -1,
                            authAdapterCore.getEncryptVerifyInfo(LoginConfigure.this.appId), authAdapterCore);
                }

            }
        });
    }

    private void initLineSDK(final AuthAdapterCore authAdapterCore) {
        // Creates the Line configurer from the SDK's auth manager. Its listener maps the future's
        // progress to SUCCESS, CANCELED or anything else as failure. Each outcome reports
        // isLineLogin and isFirstLogin as true, and sets isPrevGuestLogin to 1 when the state was
        // 2 (guest), else 0.
        this.lineConfigure = new com.linecorp.lgcore.login.LineConfigure(this.lineSdkContext.getAuthManager(), new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {
                switch (future.getProgress()) {
                    case SUCCESS:
                        Log.d(TAG, "[LoginListener] onSuccess - future:" + future.toString());
                        boolean isPrevGuestLogin = false;
                        // 2: logged in as guest
                        if (authAdapterCore.getAuthorizationState() == 2) {
                            Log.d(TAG, "previous login state is guest. Do guestlogout intenally.");
                            // Called before the Line token is stored, so the listener first gets a
                            // guest logout result and the stored auth is reset. Only then is the
                            // Line auth info written.
                            LoginConfigure.this.guestLogout();
                            isPrevGuestLogin = true;
                        }
                        // The token's expire value goes to the Date(long) constructor, which reads
                        // it as milliseconds since the epoch.
                        authAdapterCore.setAuthInfo(future.getAccessToken().mid, future.getAccessToken().accessToken,
                                future.getAccessToken().refreshToken, new Date(future.getAccessToken().expire));
                        // Encrypted info is read after setAuthInfo, so it reflects the Line
                        // session just stored.
                        LoginConfigure.this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Login Success.",
                                true, true, isPrevGuestLogin ? 1:0,
                                authAdapterCore.getEncryptVerifyInfo(LoginConfigure.this.appId), authAdapterCore);
                        break;
                    case CANCELED:
                        Log.d(TAG, "[LoginListener] onCancel");
                        // Unlike success, a cancel leaves an existing guest session logged in and
                        // only reports it through isPrevGuestLogin.
                        isPrevGuestLogin = false;
                        if (authAdapterCore.getAuthorizationState() == 2) {
                            Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                            isPrevGuestLogin = true;
                        }
                        LoginConfigure.this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_LOGIN_CANCEL,
                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode(),
                                true, true, isPrevGuestLogin ? 1:0, "", authAdapterCore);
                        break;
                    default:
                        Log.d(TAG, "[LoginListener] onFail - e : " + future.getCause().toString());
                        isPrevGuestLogin = false;
                        if (authAdapterCore.getAuthorizationState() == 2) {
                            Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                            isPrevGuestLogin = true;
                        }
                        // Defaults to the cause's own message; the known LineSdkLoginError values
                        // below replace it with an LGCoreErrorMsg code.
                        String errorMessage = future.getCause().getMessage();
                        Log.e(TAG, "[LoginListener] errorMessage:" + errorMessage);
                        Throwable cause = future.getCause();
                        // Only LineSdkLoginException carries an error enum; other causes are just
                        // logged and keep their raw message.
                        if (cause instanceof LineSdkLoginException) {
                            LineSdkLoginError error = ((LineSdkLoginException) cause).error;
                            switch (error) {
                                case FAILED_START_LOGIN_ACTIVITY:
                                    Log.d(TAG, "[LoginListener] FAILED_START_LOGIN_ACTIVITY - e : " + error.toString());
                                    errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_START_LOGIN_ACTIVITY.getCode();
                                    break;
                                case FAILED_A2A_LOGIN:
                                    Log.d(TAG, "[LoginListener] FAILED_A2A_LOGIN - e : " + error.toString());
                                    errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_A2A_LOGIN.getCode();
                                    break;
                                case FAILED_WEB_LOGIN:
                                    Log.d(TAG, "[LoginListener] FAILED_WEB_LOGIN - e : " + error.toString());
                                    errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_WEB_LOGIN.getCode();
                                    break;
                                case UNKNOWN:
                                    Log.d(TAG, "[LoginListener] UNKNOWN - e : " + error.toString());
                                    errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN.getCode();
                                    break;
                                // Any other error value keeps the raw message taken from the
                                // cause.
                                default:
                                    break;
                            }
                        }
                        else {
                            Log.d(TAG, "cause:" + (cause != null ?  cause.toString() : " is null."));
                        }
                        // Failure is reported with the message chosen above and an empty encrypted
                        // info string.
                        LoginConfigure.this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE,
                                errorMessage,
                                true, true, isPrevGuestLogin ? 1:0, "", authAdapterCore);
                        break;
                }
            }
        });
    }

    /**
     * Re-enters the session the adapter core already holds: a Line state starts a Line login on
     * the UI thread, and a guest state starts guestConfigure.login(). Any other state only logs,
     * leaving it to the caller to show the welcome view; no callback fires in that case.
     */
    public void login() {
        Log.i(TAG, "[login()] is called");
        int authState = this.authAdapterCore.getAuthorizationState();
        switch (authState) {
            case 1:
                Log.i(TAG, "[login()] LINE Login is called");
                // Posted to the UI thread, and the activity is fetched again inside the runnable,
                // when it runs.
                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LoginConfigure.this.lineConfigure.login(LGResourceUtil.getActivity());
                    }
                });

                break;
            case 2:
                Log.i(TAG, "[login()] Already Guest Login");
                // Result arrives through the guest listener, the same way as in guestLogin.
                this.guestConfigure.login();
                break;
            default:
                //show Welcome View!
                Log.i(TAG, "[login()] You should show WelcomeView!");
                break;
        }
        Log.i(TAG, "[login()] is ended");
    }

    /**
     * Logs out whichever back end the current state names, reporting results the same way
     * lineLogout and guestLogout do. For any other state, no listener call is made.
     */
    public void logout() {
        int authState = this.authAdapterCore.getAuthorizationState();
        switch (authState) {
            case 1:
                Log.i(TAG, "[logout()] LINE logout.");
                this.lineConfigure.logout();
                this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.",
                        true, false, -1, "", authAdapterCore);
                break;
            case 2:
                Log.i(TAG, "[logout()] Guest logout");
                if (this.guestConfigure.logout()) {

                    this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.",
                            false, false, -1, "", authAdapterCore);
                }
                else {
                    this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.",
                            false, false, -1, "", authAdapterCore);
                }
                break;
            default:
                break;
        }
        // Runs for every state, including the default case where nothing else happened.
        this.authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Replaces the listener used by all later callbacks, including those from the already-created
     * guest and Line listeners, since they read it through LoginConfigure.this.
     */
    public void setLoginConfigureListener(LoginConfigureListener loginConfigureListener) {
        this.loginConfigureListener = loginConfigureListener;
    }
}
