package com.nhn.nni;

import android.util.Log;

/**
 * NNI's log, under its own tag.
 */
public class Logger {
	private static final String TAG = "NNI";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
