/*
 * Emptiness tests for strings; only length counts, so isEmpty(" ") is false.
 */
package jp.quatenex.common.android.billing.commons;

/**
 * String checks; null counts as empty.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
