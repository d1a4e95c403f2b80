package jp.quatenex.common.android.billing.commons;

import android.util.Log;

import jp.quatenex.common.android.billing.BillingConfig;

/**
 * Logger with a fixed tag; debug and verbose lines are written only in debug mode.
 */
public class BillingLog {

	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, message);
		}
	}

	public void debug(String message, Throwable t) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, message, t);
		}
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void error(String message, Throwable t) {
		Log.e(tag, message, t);
	}

	public void verbose(Object message) {
		if (BillingConfig.isDebug()) {
			Log.v(tag, String.valueOf(message));
		}
	}
}
