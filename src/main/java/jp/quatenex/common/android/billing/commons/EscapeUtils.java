package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL escaping for query values.
 */
public final class EscapeUtils {

	private EscapeUtils() {
	}

	/** UTF-8 form encoding; null becomes "". */
	public static String encodeUrl(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
