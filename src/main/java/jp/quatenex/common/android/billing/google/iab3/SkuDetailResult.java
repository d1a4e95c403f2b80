package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;

/**
 * The store's description of the products asked for; products it doesn't sell are left out.
 */
public class SkuDetailResult extends IabResult {
	private final ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();

	public SkuDetailResult(int response, String message) {
		super(response, message);
	}

	public ArrayList<SkuDetails> getSkuDetailList() {
		return skuDetailList;
	}

	@Override
	public String toString() {
		return "SkuDetailResult [" + super.toString() + ", skuDetailList=" + skuDetailList + "]";
	}
}
