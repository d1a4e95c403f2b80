/*
 * Base response carrying a status code, a message and a transaction id. statusCode defaults to 0.0
 * while the other two default to null. Subclasses inherit these fields and add their own payload.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

public class InnerResBase {
	@Nullable private String statusMessage;
	private Double statusCode = 0.0;
	@Nullable private String txid;

	/**
	 * Builds a failure response that keeps the caller's transaction id. It always uses status
	 * 99999.0 and the message "internal error".
	 */
	public static InnerResBase error(String _txid) {
		InnerResBase result = new InnerResBase();
		result.setTxid(_txid);
		result.setStatusCode(Double.valueOf(99999.0));
		result.setStatusMessage("internal error");
		return result;
	}

	public Double getStatusCode() {
		return statusCode;
	}

	@Nullable
	public String getStatusMessage() {
		return statusMessage;
	}

	@Nullable
	public String getTxid() {
		return txid;
	}

	public void setStatusCode(Double code) {
		statusCode = code;
	}

	public void setStatusMessage(String msg) {
		statusMessage = msg;
	}

	public void setTxid(String _txid) {
		txid = _txid;
	}
	@Override
	public String toString() {
		return Objects.toStringHelper(this).toString();
	}
}
