/*
 * Singleton registry of pending commands. A command id being present means a request with that id
 * is in progress, and its value is the caller's callback key. LGAPIFactoryImpl checks isProcessing
 * and then calls setCallbackKey before dispatching; removeCommand ends the pending state.
 */
package com.linecorp.lgapi;

import android.annotation.SuppressLint;

import com.linecorp.game.commons.android.Log;

import java.util.LinkedHashMap;

@SuppressLint("UseValueOf")
public class LGAPICommandContainer {

	private static final String TAG = "LGAPICommandContainer";

	private static final LGAPICommandContainer sInstance =
			new LGAPICommandContainer();

	public static LGAPICommandContainer getInstance() {
		return sInstance;
	}

	/**
	 * Static, so it is shared however the instance is obtained; putting an id that is already
	 * present replaces its key.
	 */
	private static LinkedHashMap<Integer, String> commandContainer =
			new LinkedHashMap<Integer, String>();

	private LGAPICommandContainer() {

	}

	public String getCallbackKey(int command) {
		Log.d(TAG, "getCallbackKey. command:" + command);

		// Returns null for an id that is not pending.
		return commandContainer.get(new Integer(command));
	}

	public boolean isProcessing(int command) {
		Log.d(TAG, "isProcessing. command:" + command);
		return commandContainer.containsKey(new Integer(command));
	}

	public void removeCommand(int command) {
		Log.d(TAG, "removeCommand. command:" + command);
		commandContainer.remove(new Integer(command));
	}

	public void setCallbackKey(int command, String callbackKey) {
		Log.d(TAG, "setCallbackKey. command:" + command + 
				", callbackKey:" + callbackKey);
		commandContainer.put(new Integer(command), callbackKey);
	}
}
