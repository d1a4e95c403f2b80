package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Define the Lan listener.
 *
 */
public interface LGLanListener {
	/**
	 * Callback when getting result from Lan.
	 * @param commandType the main command of executeCommand.
	 * @param coreStatus for notifying the result of the function.
	 * @param lanCommand the sub command of executeCommand.
	 * @param resultData for notifying return data except the basic status.
	 * @param errorData if the result is not ok, the error data is the error information..
	 */
	void onResultFromLan(LGCoreCommand commandType, LGCoreStatus coreStatus,
	                     LGLanCommand lanCommand, @Nullable JSONObject resultData, @Nullable JSONObject errorData);
}
