/*
 * Describes a billing failure as a combined integer status plus free-form reasons. setStatusCode
 * writes the step as the leading digit(s) followed by the status as two zero-padded digits, so
 * STEP_PURCHASE 3 with STATUS_PURCHASE_CANCEL 2 gives 302, which equals
 * STATUS_CODE_PURCHASE_CANCEL. getStep recovers the step by integer division by 100. statusMessage
 * and reasonMap are public and filled in by callers.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingError {
	/**
	 * Holds the composed step*100+status value, not the raw status passed in.
	 */
	public int status = 0;
	public String statusMessage = "";
	/**
	 * Keyed reasons; adding a key that already exists replaces its value.
	 */
	public final Map<String, String> reasonMap = new HashMap<String, String>();

	// 2桁目は 99 をマックスとする。

	// 1桁目
	public static final int STEP_PREPARE = 1;
	public static final int STEP_RESERVE = 2;
	public static final int STEP_PURCHASE = 3;
	/**
	 * Shares the value 3 with STEP_PURCHASE, so getStep() returns the same number for both.
	 */
	public static final int STEP_RESTORE = 3;
	public static final int STEP_CONFIRM = 4;
	public static final int STEP_UNKNOWN = 5;

	// 2桁目
	// 01は初期化エラー
	public static final int STATUS_PREPARE_INVALID = 1;
	public static final int STATUS_PREPARE_PROGRESS = 2;

	public static final int STATUS_RESERVE_FAIL = 1;
	public static final int STATUS_RESERVE_REJECT = 2;

	// 99は予期せぬエラー
	public static final int STATUS_PURCHASE_FAIL = 1;
	public static final int STATUS_PURCHASE_CANCEL = 2;
	
	// 99は予期せぬエラー
	public static final int STATUS_RESTORE_FAIL = 1;

	/**
	 * With any step this composes to step*100, e.g. 300.
	 */
	public static final int SUCCESS = 0;

	public static final int STATUS_CONFIRM_FAIL = 1;
    public static final int STATUS_CONFIRM_LATER = 2;

	/**
	 * Combined with STEP_UNKNOWN (5) these give 523, 522 and 521; STATUS_CODE_CONSUME_FAIL is 523.
	 */
	public static final int STATUS_CONSUME_FAIL = 23;
	public static final int STATUS_CONFIRM_FAIL_DATA = 22;
	public static final int STATUS_MARKET_UNUSABLE = 21;

	public static final int STATUS_CODE_PURCHASE_CANCEL = 302;

	/**
	 * STEP_RESERVE 2 with STATUS_RESERVE_REJECT 2.
	 */
	public static final int STATUS_CODE_RESERVATION_REJECT = 202;

	/**
	 * STEP_CONFIRM 4 with STATUS_CONFIRM_FAIL 1 and STATUS_CONFIRM_LATER 2.
	 */
	public static final int STATUS_CODE_CONFIRM_FAIL = 401;
	public static final int STATUS_CODE_CONFIRM_HOLD = 402;

	public static final int STATUS_CODE_CONSUME_FAIL = 523;

	public static final int STATUS_NETWORK = 91;
	public static final int STATUS_SERVER = 92;
	public static final int STATUS_AUTH = 93;
	public static final int STATUS_UNEXPECTED = 99;

	public BillingError(int step, int statusCode) {
		setStatusCode(step, statusCode);
	}

	public BillingError(int step, int statusCode, String key, String value) {
		setStatusCode(step, statusCode);
		addReason(key, value);
	}

	public BillingError(int step, int statusCode, String value) {
		setStatusCode(step, statusCode);
		// The reason key is the composed status, e.g. "101" for STEP_PREPARE and
		// STATUS_PREPARE_INVALID.
		addReason("" + status, value);
	}

	public void addReason(String key, String value) {
		reasonMap.put(key, value);
	}

	public int getStep() {
		// 302 / 100 = 3; a status code above 99, such as 123 with step 1, composes to 1123 and
		// yields step 11.
		return status / 100;
	}

	public void setStatusCode(int step, int statusCode) {
		try {
			// Formatting then parsing concatenates the digits; a negative statusCode such as -1
			// produces "1-1", which fails to parse.
			status = Integer.valueOf(String.format("%d%02d", step, statusCode));
		} catch (Exception e) {
			// Any parse failure, including overflow from a large step, falls back to 599
			// (STEP_UNKNOWN, STATUS_UNEXPECTED).
			status = Integer.valueOf(String.format("%d%02d", STEP_UNKNOWN, STATUS_UNEXPECTED));
		}
	}

	@Override
	public String toString() {
		return "BillingError [status=" + status + ", statusMessage="
				+ statusMessage + ", reasonMap=" + reasonMap + "]";
	}

}
