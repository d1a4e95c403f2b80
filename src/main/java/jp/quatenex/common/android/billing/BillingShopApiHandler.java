package jp.quatenex.common.android.billing;

/**
 * The shop's reservation API: called off the main thread before the store purchase starts.
 */
public interface BillingShopApiHandler {
	public ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
