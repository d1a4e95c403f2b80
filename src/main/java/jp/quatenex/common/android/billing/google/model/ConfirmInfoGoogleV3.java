package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

/**
 * Confirm data of one Google Play purchase: the store's product id and purchase token, whether it
 * is consumed after the confirm, and whether it is a test confirm that never went to the store.
 */
public class ConfirmInfoGoogleV3 extends ConfirmInfo {
	public String productId;
	public String purchaseToken;
	public boolean consumable;
	public boolean virtualConfirm = false;

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature,
			PG pg, String iabVersion, String productId, String purchaseToken, boolean consumable) {
		super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
	}

	@Override
	public String toString() {
		return "ConfirmInfoGoogleV3 [productId=" + productId + ", consumable=" + consumable + ", virtualConfirm="
				+ virtualConfirm + ", " + super.toString() + "]";
	}
}
