/*
 * Process-wide LGAPIManager that takes requests from the app as a command-id string, a callback
 * key and a JSON body, and hands supported commands to LGCore. createInstance builds the single
 * instance under a lock, and getInstance returns it, or null before the first create. Each request
 * is checked in order: a missing LGCore gets an init error, a command still pending in
 * LGAPICommandContainer gets a duplicate error, and otherwise the key is registered and the switch
 * dispatches. Replies go back through the listener as a Gson-serialized LGAPIResModel.
 */
package com.linecorp.lgapi;

import android.content.Context;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.lgapi.listener.LGAPIManagerListener;
import com.linecorp.lgapi.model.LGAPIResModel;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class LGAPIFactoryImpl implements LGAPIManager {
	private static final String TAG = "LGAPIFactoryImpl";

	private static final Object sInstanceLock = new Object[0];
	private static LGAPIFactoryImpl sInstance = null;
	/**
	 * When true, the next createInstance builds a fresh instance and clears the flag; while false,
	 * createInstance keeps the existing one.
	 */
	private static boolean isRestart = false;

	@Nullable
	private LGAPIManagerListener lgAPIManagerListener = null;
	@Nullable
	private Map<String, String> preConditionInfo = null;
	@Nullable
	private LGCore lgCore = null;

	private Gson gson = new Gson();

	private LGAPIFactoryImpl(Context context, String appId, LGAPIManagerListener lgAPIManagerListener) {
		this.lgAPIManagerListener = lgAPIManagerListener;
		preConditionInfo = LGCoreUtil.getInstance().loadPreCondition();
		LGAPICommandContainer.getInstance();

		Log.d(TAG, "context :" + context + ", appId:" + appId + ", lgAPIManagerListener:" + lgAPIManagerListener);
		if(null != lgCore) {
			lgCore.dispose();
		}
		lgCore = LGCore.getInstance();
	}

	public static final LGAPIFactoryImpl createInstance(
			Context context, 
			String appId, 
			LGAPIManagerListener lgAPIManagerListener) {
		synchronized (sInstanceLock) {
			// A second call with different arguments still returns the first instance, with its
			// original listener and appId.
			if (sInstance == null || isRestart) {
				sInstance = new LGAPIFactoryImpl(context, appId, lgAPIManagerListener);		
				isRestart = false;
			} else {
				Log.d(TAG, "already created.");
			}
			return sInstance;
		}
	}

	public static final LGAPIFactoryImpl getInstance() {
		Log.d(TAG, "getInstance is called");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	@Override
	public void sendMessageToNative(Context context, 
			String command,
			String callbackKey, 
			String reqJson) {
		LGAPIResModel resModel = new LGAPIResModel();
		LGErrorResponse lgErrorResponse;
		JSONObject errorJsonObj = null;

		// The reply carries LGNone rather than the request's command, because the command string
		// has not been parsed yet.
		if(null == lgCore) {
			Log.d(TAG, "lgCore is null");
			resModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());
			resModel.setData(new JSONObject());

			try {
				lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(),
						LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
				// The error is serialized with Gson and reparsed so it can be stored as a
				// JSONObject; on JSONException, errorJsonObj stays null and the reply goes out
				// with a null error.
				errorJsonObj = new JSONObject(gson.toJson(lgErrorResponse).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resModel.setError(errorJsonObj);

			lgAPIManagerListener.sendMessageToApp(
					String.valueOf(LGAPICommand.LGNone), 
					callbackKey, 
					gson.toJson(resModel));

			return;
		}

		Log.d(TAG, 
				"command:" + command + 
				", callbackKey:" + callbackKey + 
				", reqJson:" + reqJson);

		// Integer.parseInt throws NumberFormatException for a non-numeric command, before anything
		// is registered.
		int cmdId = Integer.parseInt(command);
		// A command that is still pending is rejected instead of queued again
		if(LGAPICommandContainer.getInstance().isProcessing(cmdId)) {
			Log.d(TAG, "Duplicated command.");

			resModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());
			resModel.setData(new JSONObject());

			try {
				lgErrorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_DUPLICATED_CMD_ID.getCode(),
						LGCoreErrorMsg.LGCORE_ERROR_MSG_DUPLICATED_CMD_ID.getCode());

				errorJsonObj = new JSONObject(gson.toJson(lgErrorResponse).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resModel.setError(errorJsonObj);

			lgAPIManagerListener.sendMessageToApp(
					command, 
					callbackKey, 
					gson.toJson(resModel));

			return;
		}

		// From here the id stays pending until removeCommand is called. For example, a second
		// request with command "10" while a login is running gets the duplicate error above.
		LGAPICommandContainer.getInstance().setCallbackKey(cmdId, callbackKey);

		// Ids without a case, as well as 100 and 301, are registered as pending but trigger no
		// work here.
		switch(cmdId) {
			case LGAPICommand.LGCheckRootAndGameCheat:
				Log.d(TAG, "LGCheckRootAndGameCheat");
				break;

			case LGAPICommand.LGLogin:
				Log.d(TAG, "LGLogin will proceed. : " + reqJson);
				// If reqJson cannot be parsed or lacks isLine, the exception is printed and login
				// proceeds with isLine false; needRegister is always true.
				boolean needRegister = true;
				boolean isLine = false;
				try {
					JSONObject req = new JSONObject(reqJson);
					isLine = req.getBoolean("isLine");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.d(TAG, "isLine : " + isLine);
				lgCore.login(needRegister, isLine);
				break;

			case LGAPICommand.LGPrepareLogin:
				Log.d(TAG, "LGPrepareLogin will proceed.");
				lgCore.login(context);
				break;

			case LGAPICommand.LGShowNotice:
				Log.d(TAG, "LGCheckRootAndGameCheat");
				break;

			default:
				break;
		}
	}
}
