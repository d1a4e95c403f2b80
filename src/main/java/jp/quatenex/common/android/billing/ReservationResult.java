/*
 * Result of the reservation API call. status starts at 99, so isSucceed() reports false until a
 * parser sets it to 0.
 */
package jp.quatenex.common.android.billing;

import java.util.Map;

public class ReservationResult {
	public int status = 99;
	public String errorCode = "";
	public String message = "";
	public String nhnOrderId = "";
	public String confirmUrl = "";
	/**
	 * Stays null when the response supplies no extra values, so callers must check for null before
	 * reading it.
	 */
	public Map<String, String> extras = null;

	/*
	 * 購入API実行結果を取得します.
	 * 
	 * @return 購入APIの実行データが正常に得られた場合は true、それ以外の場合は false
	 */
	public boolean isSucceed() {
		return (status == 0);
	}

	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", message=" + message
				+ ", errorCode=" + errorCode + ", nhnOrderId=" + nhnOrderId
				+ ", extras=" + extras + "]";
	}

}
