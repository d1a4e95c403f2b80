package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Singleton that registers a local broadcast receiver for background task notices and forwards
 * task results to native code.
 */
public class DRBackgroundTaskHelper {
    /**
     * Dispatches task message to native.
     * @param uuid is unique ID
     */
    public static void task(final String uuid) {
            nativeCallbackFuncForTask(uuid);
    }

    /**
     * Dispatches finish message to native.
     * @param uuid is unique ID
     */
    public static void finish(final String uuid) {
            nativeCallbackFuncForFinish(uuid);
    }

    /**
     * HandlerJava から Activity を取得
     * @return 有効な Activity
     */
    private static Activity getActivity() {
            return HandlerJava.getInstance().getActivity();
    }

    /**
     * DRBackgroundTaskHelper のインスタンス参照を保持します
     */
    private static DRBackgroundTaskHelper mInstance = null;

    /**
     * 初期化済みか保持します
     */
    private boolean mInitialized = false;

    /**
     * DRBackgroundTaskReceiver のインスタンスを保持します
     */
    private DRBackgroundTaskReceiver mBackgroundTaskReceiver = null;

    /**
     * BroadcastReceiver が処理可能なIntentのフィルタを保持します
     */
    private IntentFilter mBackgroundTaskIntentFilter = null;

    private DRBackgroundTaskHelper() {
    }

    /**
     * DRBackgroundTaskHelper のインスタンスを取得します。
     * @return 有効な DRBackgroundTaskHelper のインスタンス
     */
    public static DRBackgroundTaskHelper getInstance() {
            if (mInstance == null) {
                    mInstance = new DRBackgroundTaskHelper();
            }
            return mInstance;
    }

    /**
     * DRBackgroundTaskHelper を破棄します
     */
    public static void finalization() {
        // The receiver registered in initInternal is unregistered before the instance is dropped.
        if (mInstance != null) {
            if (mInstance.mBackgroundTaskReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInstance.mBackgroundTaskReceiver);
            }
            mInstance = null;
        }
    }

    /**
     * DRBackgroundTaskHelper の初期化を行います。
     * @return true : 成功  false : 失敗
     */
    private boolean initInternal() {
            // Repeated calls do not register a second receiver.
            if (!mInitialized) {
                    mBackgroundTaskIntentFilter = new IntentFilter("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK");
                    mBackgroundTaskReceiver = new DRBackgroundTaskReceiver();
                    // Uses the activity from HandlerJava, so that activity must exist before
                    // initialize is called.
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
                    manager.registerReceiver(mBackgroundTaskReceiver, mBackgroundTaskIntentFilter);

                    mInitialized = true;
            }

            // Always true; failure is reported only by initialize when JNI is not ready.
            return true;
    }

    /**
     * BackgroundTask を初期化します。
     * @return true : 成功  false : 失敗
     */
    public static boolean initialize() {
            // 初期化チェック
            if(!BQJNIHelper.isInitialized()) {
                    // 初期化されていない場合エラー
                    return false;
            }

            return getInstance().initInternal();
    }

    /**
     * Launch background task
     * @param action アクションキー
     */
    public static boolean start(String action)
    {
            // Does not check initialize, so the task may start with no receiver registered to
            // report its finish.
            return DRBackgroundTaskIntentService.startAction(getActivity(), action);
    }

    // native call back
    // task
    static private native void nativeCallbackFuncForTask(final String uuid);
    // finish
    static private native void nativeCallbackFuncForFinish(final String uuid);
}
