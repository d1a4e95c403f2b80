package jp.quatenex.common.android.billing;

/**
 * Receives the outcome of one purchase.
 */
public interface BillingListener {
	public void onPurchaseResult(BillingResult billingResult);
}
