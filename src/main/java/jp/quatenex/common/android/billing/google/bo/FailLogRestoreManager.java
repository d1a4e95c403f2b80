/*
 * Runs FailLogRestoreAsyncTask on a repeating timer while started. The Timer thread only posts to
 * mHandler, so each task is created and executed on the thread the Handler was bound to, which is
 * the thread that first called getInstance. Starting always stops any previous schedule and
 * running task first, so repeated starts leave a single timer.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;

/**
 * 실패한 Confirm을 재시도 
 * 계속 끝을 확인하지 말고 Singleton으로
 *
 */
public class FailLogRestoreManager {
	private static FailLogRestoreManager instance = null;

	private TimerTask mTask = null;
	private Timer mTimer = null;
	/**
	 * Created together with the singleton, so that first getInstance call needs a thread with a
	 * Looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * 5 × 60 × 1000 = 300000 ms, used both as the first delay and as the repeat interval, so the
	 * first pass runs five minutes after start.
	 */
	public static long failRestorePeriod = 5 * 60 * 1000; // 소비 누락된 아이템 소비 간격 : 5분
	private FailLogRestoreAsyncTask restoreTask;
	
	private boolean isRunning = false;

	public static FailLogRestoreManager getInstance() {
		if (instance == null) {
			instance = new FailLogRestoreManager();
		}
		return instance;
	}

	public static void start() {
		getInstance().startRestore();
	}
	
	private void startRestore() {
		stopRestore();
		isRunning = true;
		
		mTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// confirm 실행 
						BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
						restoreTask = new FailLogRestoreAsyncTask(plugin);
						restoreTask.execute();
					}
				});
			}
		};
		
		mTimer = new Timer();
		mTimer.schedule(mTask, failRestorePeriod, failRestorePeriod);
	}
	
	public static void stop() {
		getInstance().stopRestore();
	}

	private void stopRestore() {
		if (restoreTask != null) {
			// Interrupts a pass in flight; FailLogRestoreAsyncTask checks isCancelled between rows
			// and before each confirm or consume.
			restoreTask.cancel(true);
			restoreTask = null;
		}
		isRunning = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public boolean isRunning() {
		return isRunning;
	}
}
