package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

/**
 * Define the LGCore listener. Each Class has an LGCoreListener object. The LGCore can get the listener
 * through these object.
 *
 */
public interface LGCoreListener {
	/**
	 * The callback for game start
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param loginData for notifying the login data when the loginType is app login.
	 */
	void onGameStart( int resultCode, int funcStatus, LGLoginData loginData );

	/**
	 * The callback for game restart.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onGameRestart( int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);

	/**
	 * The callback for game pause.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onGamePause(int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);

	/**
	 * The callback for game resume.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onGameResume(int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);

	/**
	 * The callback for game exit.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onGameExit(int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);

	/**
	 * The callback for In-app billing result.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onInAppBillingResult(int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);

	/**
	 * The callback for notice result.
	 * @param resultCode for notifying whether the function is succeed or not.
	 * @param funcStatus for notifying the result of the function.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onNoticeResult(int resultCode, int funcStatus, JSONObject resultData, JSONObject errorData);
}
