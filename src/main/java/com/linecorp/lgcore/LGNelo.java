/*
 * Sends client error logs to Nelo2 through NeloLog. initialize builds the project name from the
 * server type and stores whether NeloLog.init succeeded in the static isNeloInit.
 * sendNeloLogWithLogLevel drops every message until then, sets or clears the StabilityCode custom
 * field, and calls the NeloLog method that matches the level. It passes method as a third argument
 * only when method is non-empty.
 */
package com.linecorp.lgcore;

import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGNeloDebugLevel;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.nhncorp.nelo2.android.NeloLog;

/**
 * Nelo2 용 class.
 *
 */
public class LGNelo {
	private static final String TAG = "LGNelo";

	/**
	 * False until NeloLog.init returns true; an exception during initialize leaves its earlier
	 * value.
	 */
	private static boolean isNeloInit;

	private LGNelo() {
	}

	/**
	 * Nelo2 logger를 초기화 한다.
	 * @param projectName		Nelo project name
	 * @param svrType			LGCore에서 구별하는 서버 타입들 (dev/alpha/real/sandbox)
	 */
	public static void initialize(String projectName, String svrType) {
		try {
			String ver = LGResourceUtil.getAppVersion();

			String resultProjectName = projectName;

			// Example: projectName "Game" with svrType "alpha" becomes "Game-Client-test"; dev and
			// sandbox both get "-Client-dev", and any other type keeps projectName unchanged. A
			// null svrType throws inside the try and is only logged.
			if (svrType.equalsIgnoreCase("dev")) {
				resultProjectName = projectName + "-Client-dev";
			} else if (svrType.equalsIgnoreCase("alpha")) {
				resultProjectName = projectName + "-Client-test";
			} else if (svrType.equalsIgnoreCase("real")) {
				resultProjectName = projectName + "-Client-real";
			} else if (svrType.equalsIgnoreCase("sandbox")) {
				resultProjectName = projectName + "-Client-dev";
			}

			Log.d(TAG, "Nelo init. project name:" + resultProjectName + ", appVer:"
					+ ver);

			// The collector host and port 10006 are fixed here; only the project name and app
			// version vary.
			isNeloInit = NeloLog.init(LGResourceUtil.getContext(), "log-collector.example", 10006, resultProjectName, ver);

			Log.d(TAG, "[initNeloLog()] init end.");
		} catch (Exception ex) {
			Log.e(TAG, "initNeloLog() Nelo init fail:" + ex.toString());
		}
	}

	/**
	 * Nelo2 연동 메서드 (loglevel지원).
	 * @param logLevel				Nelo2 logLevel
	 * @param errorCode				에러 코드
	 * @param errorMessage			에러 메세지
	 * @param method				Nelo2 field
	 * @param stabilityValue		Nelo2 field
	 */
	public static void sendNeloLogWithLogLevel(int logLevel, String errorCode, String errorMessage,
											   String method, String stabilityValue) {
		if(!isNeloInit){
			Log.e(TAG, "Nelo2 had not initialized.");
			return;
		}

		// add StablityCode custom field
		if (!TextUtils.isEmpty(stabilityValue)) {
			// With an empty value the field is removed instead, so a StabilityCode set by an
			// earlier call is not attached to this message.
			NeloLog.putCustomMessage("StabilityCode", stabilityValue);
		} else {
			NeloLog.removeCustomMessage("StabilityCode");
			Log.d(TAG, "There isn't any stabilityValue.");
		}

		// The int code is mapped to an enum; any level other than the five handled below is only
		// logged locally and never sent.
		LGNeloDebugLevel neloDebugLevel = LGNeloDebugLevel.from(logLevel);

		if (neloDebugLevel == LGNeloDebugLevel.DEBUG) {
			// add common field
			if (!TextUtils.isEmpty(method)) {
				NeloLog.debug(errorCode, errorMessage, method);
			} else {
				NeloLog.debug(errorCode, errorMessage);
			}
		} else if (neloDebugLevel == LGNeloDebugLevel.INFO) {
			// add common field
			if (!TextUtils.isEmpty(method)) {
				NeloLog.info(errorCode, errorMessage, method);
			} else {
				NeloLog.info(errorCode, errorMessage);
			}
		} else if (neloDebugLevel == LGNeloDebugLevel.WARN) {
			// add common field
			if (!TextUtils.isEmpty(method)) {
				NeloLog.warn(errorCode, errorMessage, method);
			} else {
				NeloLog.warn(errorCode, errorMessage);
			}
		} else if (neloDebugLevel == LGNeloDebugLevel.ERROR) {
			// add common field
			if (!TextUtils.isEmpty(method)) {
				NeloLog.error(errorCode, errorMessage, method);
			} else {
				NeloLog.error(errorCode, errorMessage);
			}
		} else if (neloDebugLevel == LGNeloDebugLevel.FATAL) {
			// add common field
			if (!TextUtils.isEmpty(method)) {
				NeloLog.fatal(errorCode, errorMessage, method);
			} else {
				NeloLog.fatal(errorCode, errorMessage);
			}
		} else {
			Log.d(TAG, "Your input loglevel does not support on Nelo2. input:" + logLevel);
		}
	}
}
