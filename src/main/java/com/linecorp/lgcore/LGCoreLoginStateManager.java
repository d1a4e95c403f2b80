/*
 * Runs a login only after two asynchronous checks, a LAN result and a Litmus result, have both
 * reported. Callers report each outcome through setState, which stores it in static fields under a
 * shared lock. A polling thread, launched by start, copies those fields and then does one of three
 * things: it calls the login object, asks the listener to restart the game, or returns without a
 * callback. createInstance supplies the single instance and interrupts any thread it already owns.
 * start must then be called to reset the shared state and launch polling. After a blocking result,
 * setState ignores further login reports until the next start.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.LGErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for latest state of LAN result and Litmus result.
 * Single instance only.
 */
public class LGCoreLoginStateManager {
    private static final String TAG = "LGCoreLoginStateManager";

    /**
     * Zero-length array used only as a monitor. It guards sInstance and, in setState, start and
     * the update methods, the four static state fields.
     */
    private static final Object[] sInstanceLock = new Object[0];
    private static LGCoreLoginStateManager sInstance = null;

    /**
     * Latest LAN status from setState. For network and generic LAN failures it is replaced by the
     * matching LGCoreErrorCode value, so the thread can tell those failures apart. start resets it
     * to UNKNOWN.
     */
    private static int lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
    private static int litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();

    /**
     * Set once a blocking LAN or Litmus status arrives. While it is true, setState records nothing
     * for login commands.
     */
    private static boolean isSendAnyMessageToCore = false;

    /**
     * Set by setState for CMD_LEAD_LINE_LOGIN. The thread reads it to choose leadLineLogin over
     * login(boolean), and to pick the command code passed to onGameRestart.
     */
    private static boolean isLeadLineLogin = false;

    /**
     * Thread from the latest start call; null until start has run.
     */
    private BackgroundThread thread;

    private LGCoreLoginStateManager() {
    }

    /**
     * The first call creates the singleton. Later calls return the same object after interrupting
     * its current thread, so the caller can call start again on a quiet instance.
     */
    public static LGCoreLoginStateManager createInstance() {
        synchronized (sInstanceLock) {
            if(sInstance == null) {
                Log.d(TAG, "create new instance.");
                sInstance = new LGCoreLoginStateManager();
            } else {
                Log.i(TAG, "re-use the previous instance.(dispose previous instance)");
                disposeT();
            }
            return sInstance;
        }
    }

    /**
     * Returns early when there is no instance or start has not yet created a thread. It takes no
     * lock of its own. When called from setState or createInstance the lock is already held, and
     * getInstance can re-enter it because Java monitors are reentrant. The interrupt makes run
     * return at its next interrupted check or sleep, without logging in.
     */
    public static void disposeT() {
        if(sInstance == null) {
            Log.i(TAG, "dispose is called. (Instance is null.)");
            return;
        }
        if(getInstance().thread != null) {
            Log.i(TAG, "dispose is called(thread).");
            getInstance().thread.interrupt();
        }
    }

    public static LGCoreLoginStateManager getInstance() {
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Only CMD_LOGIN and CMD_LEAD_LINE_LOGIN are acted on; other commands are only logged. errJson
     * is dereferenced by the first log line, so it must be non-null. type must be one of the
     * BackgroundThread constants: 0 for Litmus, 1 for LAN.
     */
    public static void setState(int type, int cmd, int status, JSONObject errJson) {
        Log.i(TAG, "type:" + type + ", command:" + cmd + ", status:" + status + ", errJson:" + errJson.toString());
        synchronized (sInstanceLock) {
            if ((cmd == LGCoreCommand.CMD_LOGIN.getCode()) || (cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode())) {

                Log.i(TAG, "====== isSendAnyMessageToCore:" + isSendAnyMessageToCore);

                // The lead-line flag is set before the isSendAnyMessageToCore check, so it is
                // recorded even after a blocking result.
                if(cmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()) {
                    Log.i(TAG, "======[CALLED BY LEAD_LINE_LOGIN] isLeadLineLogin:" + isLeadLineLogin);
                    isLeadLineLogin = true;
                }

                if(!isSendAnyMessageToCore) {

                    /**--------------------------------------[ Litmus ]-----------------------------**/
                    // result from litmus.
                    if (type == LGCoreLoginStateManager.BackgroundThread.LITMUS_CHECK_RESULT) {
                        // The status is stored before it is classified. For any of the six
                        // blocking statuses, setState sets the flag and interrupts the thread, so
                        // login is abandoned without any listener call.
                        litmusResultStatus = status;
                        Log.i(TAG, "====== litmusResultStatus:" + litmusResultStatus);
                        if (status == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
                                status == LGCoreStatus.STAT_DETECT_ROOTING.getCode() ||
                                status == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
                                status == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode() ||
                                status == LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() ||
                                status == LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode()) {
                            Log.e(TAG, "litmusResultStatus:" + status);
                            Log.e(TAG, "Don't proceed login(litmus)! and ignore lan error.");
                            isSendAnyMessageToCore = true;
                            disposeT();
                        }

                        /**--------------------------------------[ Lan ]-----------------------------**/
                        // result from lan.
                    } else if (type == LGCoreLoginStateManager.BackgroundThread.LAN_CHECK_RESULT) {
                        // For LAN, only FORCE_UPDATE and MAINTENANCE block. They stop the thread
                        // just as blocking Litmus statuses do.
                        lanResultStatus = status;
                        Log.i(TAG, "====== lanResultStatus:" + lanResultStatus);
                        if (status == LGCoreStatus.STAT_FORCE_UPDATE.getCode() ||
                                status == LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                            Log.e(TAG, "lanResultStatus:" + status);
                            Log.e(TAG, "Don't proceed login(lan)! and ignore litmus error.");
                            isSendAnyMessageToCore = true;
                            Log.e(TAG, "Don't proceed login! STAT_MAINTENANCE/STAT_FORCE_UPDATE:" + status);
                            disposeT();
                        }
                        // Any other non-success state is recorded so the login thread can react to it.
                        if (status != LGCoreStatus.STAT_SUCCESS.getCode()) {
                            // For any other non-success LAN status, REFRESH_APP_INFO and
                            // UNSUPPORTED_LAN_APP_ID keep their raw value so the thread can send
                            // onGameRestart. Otherwise errJson's "code" decides. For example, a
                            // code equal to LGCORE_ERROR_LAN_NETWORK_ERROR turns lanResultStatus
                            // into that error code. A missing "code" throws JSONException, which
                            // is caught and leaves the raw status in place.
                            try {
                                if (status == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
                                    Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_REFRESH_APP_INFO:" + status);
                                } else if (status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {
                                    Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_UNSUPPORTED_LAN_APP_ID:" + status);
                                } else if (LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode() == errJson.getInt("code")) {
                                    Log.e(TAG, "tracking lan network error. errJson:" + errJson.toString());
                                    lanResultStatus = LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode();
                                } else if (LGCoreErrorCode.LGCORE_ERROR_LAN.getCode() == errJson.getInt("code")) {
                                    Log.e(TAG, "tracking lan error. errJson:" + errJson.toString());
                                    lanResultStatus = LGCoreErrorCode.LGCORE_ERROR_LAN.getCode();
                                } else {
                                    Log.i(TAG, "lan error. check:" + errJson.getInt("code"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "skip json parse error.");
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "already send a error message to LGCore. Don't send any message at all.");
                }
            }
        }
    }

    /**
     * Despite its name, this only reads the stored LAN status under the lock. The thread calls it
     * to copy the value into its local field.
     */
    protected static int updateLanResult() {
        synchronized (sInstanceLock) {
            return lanResultStatus;
        }
    }

    /**
     * Reads the stored Litmus status under the lock, for the thread's local copy.
     */
    protected static int updateLitmusResult() {
        synchronized (sInstanceLock) {
            return litmusResultStatus;
        }
    }


    /**
     * Clears all shared results before the new thread exists, so results from an earlier login
     * cannot leak into this one. start does not interrupt an earlier thread; createInstance does
     * that.
     */
    public void start(LGLogin lgLogin, LGLoginType lgLoginType, LGCoreListener lgCoreListener) {

        synchronized (sInstanceLock) {
            lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
            litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();
            isSendAnyMessageToCore = false;
            isLeadLineLogin = false;
        }

        this.thread = new BackgroundThread(lgLoginType, lgLogin, lgCoreListener);
        this.thread.start();
    }


    /**
     * Polls the shared results from its own thread and decides whether to log in, restart or stop.
     */
    class BackgroundThread extends Thread implements Runnable {
        /**
         * Values of setState's type argument, selecting the LAN or the Litmus result.
         */
        static final int LAN_CHECK_RESULT = 1;
        static final int LITMUS_CHECK_RESULT = 0;

        // lan
        private int lanCheckResult = LGCoreStatus.UNKNOWN.getCode();
        // litmus
        private int litmusCheckResult = LGCoreStatus.UNKNOWN.getCode();

        private final LGLogin lgLogin;
        private final LGCoreListener lgCoreListener;
        private final int lgLoginType;

        /**
         * The login type is kept as its integer code and compared with LGLoginType codes in run.
         */
        public BackgroundThread(LGLoginType lgLoginType, LGLogin lgLogin, LGCoreListener lgCoreListener) {
            this.lgLoginType = lgLoginType.getCode();
            this.lgLogin = lgLogin;
            this.lgCoreListener = lgCoreListener;
            Log.i(TAG, "lgLoginType:" + lgLoginType + ", lgLogin:" + lgLogin + ", lgCoreListener:" + lgCoreListener);
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            int loopCount = 0;
            try {

                // The loop ends on its own only when LAN is STAT_SUCCESS and Litmus is
                // STAT_NOT_DETECT_CHEATING. A break also leads to login, but every return inside
                // the loop skips it.
                while (lanCheckResult != LGCoreStatus.STAT_SUCCESS.getCode() ||
                        litmusCheckResult != LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                    if (Thread.currentThread().isInterrupted()) {
                        Log.i(TAG, "========[isInterrupted.]========");
                        return;
                    }

                    // Counts passes so that the shared results are refreshed only on every 30th
                    // one. Because the local copies start as UNKNOWN, the first 29 passes only
                    // sleep.
                    loopCount++;

                    // Force updated(LAN) or Maintenance(LAN)
                    if (lanCheckResult == LGCoreStatus.STAT_FORCE_UPDATE.getCode() ||
                            lanCheckResult == LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                        // No listener message is sent here; setState already raised the flag and
                        // interrupted this thread for these statuses.
                        Log.e(TAG, "lanCheckResult:" + lanCheckResult);
                        Log.e(TAG, "Don't proceed login(lan)! and ignore litmus error.");
                        // don't send any error message!
                        return;
                    }

                    // if this state is LAN Network error and Litmus result is CLEAR, just proceed to login.
                    if (lanCheckResult == LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode() ||
                            lanCheckResult == LGCoreErrorCode.LGCORE_ERROR_LAN.getCode()) {
                        // A network or generic LAN error is tolerated once Litmus is clear, and
                        // the thread proceeds to login. While Litmus is still unknown, polling
                        // continues.
                        if (litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                            Log.e(TAG, "lan error:" + lanCheckResult + " Ignore lan error, if litmus result is ok. litmusCheckResult:" + litmusCheckResult);
                            Log.i(TAG, "litmus return CLEAR without any problem.");
                            Log.i(TAG, "proceed to login!!");
                            // proceed to login!!
                            break;
                        }
                    }

                    // case for lan error. if litmus is clear, and lan error is refresh or unsupported appid, restart the game
                    else if (lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode() ||
                            lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {
                        // With Litmus clear, a refresh or unsupported-app status becomes an
                        // LGErrorResponse with the LGCORE_ERROR_LAN code and a matching message.
                        // That response is converted through Gson into a JSONObject and handed to
                        // onGameRestart along with the raw status. If the conversion fails,
                        // jsonObj stays null and is passed as is.
                        if (litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                            Log.e(TAG, "lan error:" + lanCheckResult + " Ignore lan error, if litmus result is ok. litmusCheckResult:" + litmusCheckResult);
                            Log.i(TAG, "litmus return CLEAR. send onGameRestart message to LGCore.");
                            String errMsg = "";
                            int errCode = -1;
                            JSONObject jsonObj = null;

                            if (lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
                                errCode = LGCoreStatus.STAT_REFRESH_APP_INFO.getCode();
                                errMsg = LGCoreErrorMsg.LGCORE_ERROR_MSG_REFRESH_APP_INFO.getCode();
                            } else if (lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {
                                errCode = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode();
                                errMsg = LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_UNSUPPORTED_APPID.getCode();
                            }
                            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), errMsg);
                            try {
                                // send to LGCore.
                                jsonObj = new JSONObject(new Gson().toJson(err));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            lgCoreListener.onGameRestart((isLeadLineLogin) ? LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode() : LGCoreCommand.CMD_LOGIN.getCode(),
                                    errCode, jsonObj, new JSONObject());
                            return;
                        }
                    }

                    // litmus error. Cheating, user disagreed to log collection, litmus init fail.
                    if (litmusCheckResult == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
                            litmusCheckResult == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
                            litmusCheckResult == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode() ) {
                        // Only these three Litmus statuses are checked here. The rooting,
                        // app-modification and BlueStacks statuses are handled by setState's
                        // interrupt instead.
                        Log.e(TAG, "litmusCheckResult:" + litmusCheckResult);
                        Log.e(TAG, "Don't proceed login(litmus)! and ignore lan error.");
                        // don't send any error message!
                        return;
                    }

                    // Every 30th pass refreshes both local copies and checks the elapsed time. On
                    // timeout the break forces a login whatever the results are, even when both
                    // are still UNKNOWN. The timeout is only tested on these passes.
                    if (loopCount % 30 == 0) {
                        Log.e(TAG, "check lan/litmus:" + (System.currentTimeMillis() - start));

                        lanCheckResult = updateLanResult();

                        litmusCheckResult = updateLitmusResult();

                        // bigger than CONNECTION TIMEOUT, do force login
                        if (System.currentTimeMillis() - start >= LGCoreConstants.LGCORE_CONNECTION_TIMEOUT) {
                            Log.e(TAG, "Bigger than timeout:" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT + "! Do force login.");
                            break;
                        }
                    }
                    try {
                        // Sleeping at least 1 ms keeps the loop from spinning. An interrupt while
                        // sleeping ends the thread without login.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "interrupted thread.");
                        Log.e(TAG, "skip login. lanCheckResult:" + lanCheckResult + ", litmusCheckResult:" + litmusCheckResult);
                        return;
                    }
                }

                Log.i(TAG, "==============[do login(" + lgLoginType + ")]==============:" + (System.currentTimeMillis() - start));

                // An UNKNOWN type calls the no-argument login. Otherwise a lead-line login calls
                // leadLineLogin, and any other call passes true only for the LINE type.
                if (lgLoginType == LGLoginType.UNKNOWN.getCode()) {
                    Log.d(TAG, ">>>login!");
                    lgLogin.login();
                } else {
                    if (!isLeadLineLogin) {
                        Log.d(TAG, ">>>loginWithoutView!");
                        lgLogin.login((lgLoginType == LGLoginType.LINE.getCode()) ? true : false);
                    } else {
                        Log.d(TAG, ">>>isLeadLineLogin:" + isLeadLineLogin + ", loginType:" + lgLoginType);
                        lgLogin.leadLineLogin();
                    }
                }
            } catch (Exception e) {
                // Any exception from the checks, the login calls or the listener is logged, and
                // the thread then ends.
                Log.e(TAG, "error!!", e);
            }
        }

    }
}
