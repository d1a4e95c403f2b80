package jp.quatenex.common.android.billing;

/**
 * Outcome of one purchase: result is true on success; error carries the status (0 on success).
 */
public class BillingResult {
	public boolean result;
	public String returnParam;
	public BillingError error;

	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
