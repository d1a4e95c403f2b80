package jp.quatenex.common.android.billing.model;

/**
 * The confirm server's answer for one order; status 0 is success, and it starts at 99 so that a
 * result never filled in counts as failed.
 */
public class ConfirmResult {
	public String orderId;
	public int status = 99;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = false;

	public ConfirmResult(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "ConfirmResult [orderId=" + orderId + ", status=" + status + ", message=" + message
				+ ", errorCode=" + errorCode + ", level=" + level + ", retry=" + retry + "]";
	}
}
