package jp.quatenex.common.android.billing.google.iab3;

/**
 * A product id and the purchase token that the store consumes it by.
 */
public class SimplePurchase {
	public final String mSku;
	public final String mToken;

	public SimplePurchase(String sku, String token) {
		mSku = sku;
		mToken = token;
	}
}
