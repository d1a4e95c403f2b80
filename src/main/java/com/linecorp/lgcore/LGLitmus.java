/*
 * Checks the device for rooting or cheating tools through a LitmusLine instance and reports the
 * outcome to an LGLitmusListener. checkLitmus first calls initialize, which tries LitmusInit and,
 * if that does not return 2, falls back to a blocking pattern update; if both fail, the listener
 * gets LITMUS_INITIALIZATION_FAIL. Otherwise it waits until the shared static isPatternUpdating
 * flag clears, then on the UI thread passes Lmc two Handlers. One reports CLEAR and, after the
 * first clear result, starts a background pattern update. The other logs to Nelo and shows a
 * dialog whose button reports DETECTED_CHEATING.
 */
package com.linecorp.lgcore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGNeloDebugLevel;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.linecorp.mobilesec.litmus.LitmusLine;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

/**
 * 루팅 탐지 관련 기능들.
 *
 */
public class LGLitmus {
	private static final String TAG = "LGLitmus";

	/**
	 * Static and volatile, so it is shared by every instance and read across threads. It is set
	 * before a non-blocking update starts and cleared in onPostExecute, and checkLitmus busy-waits
	 * while it is true.
	 */
	private volatile static boolean isPatternUpdating = false;
	private LGLitmusListener lgLitmusListener = null;
	private boolean isInitialized = false;
	/**
	 * Stays false until the first CLEAR message arrives; that first clear check skips the pattern
	 * auto-update, and every later clear check triggers one.
	 */
	private boolean isFirstInitAndCheckDone = false;
	private LitmusLine litmus = new LitmusLine();
	/**
	 * Kept in a field so the button listener can dismiss the dialog; null until alertAndExit first
	 * builds one.
	 */
	private @Nullable AlertDialog alertDialog;

	public LGLitmus(LGLitmusListener lgLitmusListener) {
		isInitialized = false;
		this.lgLitmusListener = lgLitmusListener;
	}

	/**
	 * Returns -1 when there is no network. With isSync true it blocks on the task and returns the
	 * LitmusUpdate result, or -1 if get() throws. With isSync false it returns 0 at once and
	 * leaves the update running.
	 */
	private int asyncUpdateLitmus(boolean isSync) {
		Log.d(TAG, "asyncUpdateLitmus is called.");

		int ret = -1;
		if (LGNetworkUtil.isNetworkConnected()) {
			if (isSync) {
				try {
					// get() blocks the calling thread until doInBackground finishes; initialize
					// relies on this to use the update result as its init outcome.
					AsyncTask<Void, Void, Integer> task = new LitmusUpdateClass().execute();

					try {
						ret = task.get();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					Log.d(TAG, "pattern InterruptedException:" + e.toString());
					e.printStackTrace();
				}

				Log.d(TAG, "isn't initialized. Check pattern update ret:" + ret);
			} else {
				// Set before execute so that a checkLitmus call arriving before the task starts
				// still waits for it.
				isPatternUpdating = true;
				ret = 0;
				new LitmusUpdateClass().execute();
				Log.d(TAG, "Just do pattern update. isPatternUpdating:" + isPatternUpdating);
			}
		} else {
			Log.d(TAG, "asyncUpdateLitmus - NETWORK is not avaliable.");
		}

		Log.d(TAG, "asyncUpdateLitmus is ended. ret:" + ret);
		return ret;
	}

	private class LitmusUpdateClass extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// If LitmusUpdate throws, 0 is returned, which initialize treats as failure because
			// only 1 or 2 count as success.
			int ret = 0;
			try {
				ret = litmus.LitmusUpdate(LGResourceUtil.getContext());
				Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate[0] return: " + ret + ", isPatternUpdating:"
						+ isPatternUpdating);
			} catch (Exception ex) {
				Log.e(TAG, "[asyncUpdateLitmus]" + ex.getMessage());
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer updateResult) {
			super.onPostExecute(updateResult);

			// Runs on the UI thread after the update and releases the wait loop in checkLitmus;
			// blocking runs also pass through here, even though they never set the flag.
			isPatternUpdating = false;

			Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate[1] return: " + updateResult + ", isPatternUpdating:"
					+ isPatternUpdating);
		}
	}

	/**
	 * Runs the Litmus check and reports CLEAR, DETECTED_CHEATING or LITMUS_INITIALIZATION_FAIL to the listener.
	 *
	 * @param inputCommand	command passed back with the result
	 */
	public void checkLitmus(final LGCoreCommand inputCommand) {
		Log.d(TAG, "is called. isInitialized:" + isInitialized);

		// initialize returns true at once after one success, so LitmusInit is retried only while
		// earlier attempts have failed.
		if (!initialize()) {
			Log.d(TAG, "re-init fail again. - Do exit[0] -");
			lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL);
			return;
		}

		Log.i(TAG, "Litmus ver:" + litmus.getVersion() + ", pver:" + litmus.getPver() + ", command:"
				+ inputCommand.getCode());
		Log.d(TAG, "isPatternUpdating :" + isPatternUpdating);

		// force wait
		while (isPatternUpdating) {
			try {
				// Polls every 1 ms until onPostExecute clears the flag; an interrupt is swallowed
				// and the loop continues.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The Handlers are created inside this Runnable, so they bind to the UI thread's Looper
		// and handleMessage runs on the UI thread.
		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				final Handler hMalware = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle bundle = msg.getData();
						// The key bytes are decoded with the platform default charset and used
						// only in the log line below.
						String strLitmusKey = new String(bundle.getByteArray(LitmusLine.LITMUS_KEY));

						if (isFirstInitAndCheckDone == false) {
							Log.i(TAG, "Your device is clean to login[First][after rooting check]");
							isFirstInitAndCheckDone = true;

							Log.d(TAG, "isFirstInitAndCheckDone :" + isFirstInitAndCheckDone);
						} else {
							Log.i(TAG, "Your device is clear![after rooting check]");

							// Non-blocking update: it sets isPatternUpdating, so the next
							// checkLitmus waits for this update to finish before checking.
							Log.d(TAG, "Do pattern auto-update start!!!");

							LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									asyncUpdateLitmus(false);
								}
							});

							Log.d(TAG, "Do pattern auto-update end!!!");
						}

						Log.d(TAG, "send message! command: " + inputCommand.getCode() + ", isInitialized:"
								+ isInitialized + ", isFirstInitAndCheckDone:" + isFirstInitAndCheckDone + ", key:"
								+ strLitmusKey);

						// CLEAR is reported in both branches, right after the auto-update is only
						// queued, not finished.
						lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.CLEAR);

						super.handleMessage(msg);
					}
				};

				// On detection, the listener is not called here; it hears DETECTED_CHEATING only
				// when the user taps the dialog button.
				final Handler hMaliciousCode = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Nelo alert
						LGNelo.sendNeloLogWithLogLevel(LGNeloDebugLevel.ERROR.getCode(), String.valueOf(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode()),
								"cheat detected", "checkCheat", "Litmus");

						alertAndExit(inputCommand, get("litmus.detected.cheating"));

						super.handleMessage(msg);
					}
				};

				// Lmc gets the activity, both handlers and the numbers 16 and 1000; the result
				// comes later through one of the two handlers.
				litmus.Lmc(LGResourceUtil.getActivity(), hMalware, hMaliciousCode, 16, 1000);
			}
		});

		// Logged as soon as the Runnable is posted, so this usually runs before any Litmus result
		// is delivered.
		Log.d(TAG, "is ended.");
	}

	/**
	 * messageId is a string resource id, as returned by get. The dialog cannot be cancelled, so
	 * only the positive button ends it and reports DETECTED_CHEATING; this method does not exit
	 * the process itself.
	 */
	private void alertAndExit(final LGCoreCommand inputCommand, final int messageId) {
		Log.d(TAG, "alertAndExit start");

		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog = new AlertDialog.Builder(LGResourceUtil.getActivity()).setTitle("Notification")
						.setMessage(LGResourceUtil.getActivity().getString(messageId)).setCancelable(false)
						.setPositiveButton(get("litmus.confirm"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								alertDialog.dismiss();
								Log.d(TAG, "AlertAndExit executed. ");
								Log.d(TAG, "Cheating app is detected. inputCommand:" + inputCommand.getCode());

								lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.DETECTED_CHEATING);
							}
						}).create();

				// Keeps touches outside the dialog from reaching the windows behind it.
				alertDialog.getWindow().setFlags(0,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				// show() runs inside runOnUiThread, as dialog calls must.
				alertDialog.show();

				Log.d(TAG, "alertAndExit end");
			}
		});
	}

	/**
	 * Releases the LitmusLine through LitmusFree; isInitialized is not reset here.
	 */
	public void dispose() {

		Log.d(TAG, "call dispose.");

		if (null != litmus) {
			litmus.LitmusFree();
		}

	}

	/**
	 * 리소스 (id)를 얻는 함수.
	 * @param desc		xml 등에 등록할 리소스 명칭
	 * @return			명칭으로부터 찾아낸 ID값 (int).
	 */
	public int get(String desc) {
		// res의 name을 획득.
		Log.i(TAG, "=====================[" + LGResourceUtil.getContext().getPackageName() + "]=====================");
		// getIdentifier returns 0 when no string resource has that name, and getString(0) then
		// throws Resources.NotFoundException. For example, get("litmus.confirm") resolves the
		// string named litmus.confirm in the app's own package.
		int id = LGResourceUtil.getContext().getResources().getIdentifier(desc, "string", LGResourceUtil.getContext().getPackageName());
		String string = LGResourceUtil.getContext().getString(id);
		Log.i(TAG, "=====================[" + id + "]=====================");
		Log.i(TAG, "=====================[" + string + "]=====================");

		// name이 지정하는 리소스 ID를 반환.
		return id;
	}

	/**
	 * Success when LitmusInit returns 2, or when it does not and a blocking pattern update returns
	 * 1 or 2. If LitmusInit throws, its result stays 0, so the update path runs. With no network
	 * the update returns -1 and the call fails, and the next call retries.
	 */
	public boolean initialize() {
		Log.d(TAG, "is called. isInitialized:" + isInitialized);

		if (false == isInitialized) {
			int initLitmusResult = 0;

			try {
				Log.d(TAG, "LGResourceUtil.getContext():" + LGResourceUtil.getContext() + ", LGResourceUtil.getActivity():"
						+ LGResourceUtil.getActivity());

				initLitmusResult = litmus.LitmusInit(LGResourceUtil.getContext());
			} catch (Exception ex) {
				Log.e(TAG, "Litmus init fail." + ex.toString());
			}

			Log.i(TAG, "Litmus ver:" + litmus.getVersion() + ", pver:" + litmus.getPver() + " initLitmusResult:"
					+ initLitmusResult);

			if (initLitmusResult == 2) {
				// The game version is passed to Litmus only on the two success paths.
				litmus.setGameVersion(LGResourceUtil.getAppVersion());
				Log.i(TAG, "Litmus init success.");
				isInitialized = true;
			} else {
				Log.d(TAG, "Litmus initLitmusResult:" + initLitmusResult);
				Log.d(TAG, "Litmus force pattern update. - Start!!!");

				int updatePatternResult = asyncUpdateLitmus(true);

				Log.d(TAG, "Litmus force pattern update. - End!!! updatePatternResult:" + updatePatternResult);

				// 패턴 업데이트 결과가 2 또는 1이면 초기화 성공으로 간주.
				if (updatePatternResult == 2
						|| updatePatternResult == 1) {
					litmus.setGameVersion(LGResourceUtil.getAppVersion());
					Log.i(TAG, "Litmus pattern update(instead of init.) success.");
					isInitialized = true;
				} else {
					Log.d(TAG, "pattern update fail in initialization phase. updatePatternResult:"
							+ updatePatternResult);
					// Left false so that the next checkLitmus call runs initialization again.
					isInitialized = false;
				}
			}
		} else {
			Log.d(TAG, "Already initialized.");
		}

		return isInitialized;
	}

	public void setUserId(String userid) {
		// Null or empty ids are ignored and nothing is passed to Litmus.
		if (TextUtils.isEmpty(userid)) {
			Log.d(TAG, "input value is empty.");
		} else {
			Log.d(TAG, "setUserId:" + userid);

			if (null != litmus) {
				litmus.setGameUserID(LGResourceUtil.getContext(), userid);
			}
		}
	}
}
