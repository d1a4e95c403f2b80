package jp.quatenex.common.android.billing.google.model;

/**
 * One stored purchase: its confirm data, the step it reached (GoogleConsts.STEP_*) and when.
 */
public class PurchaseDbData {
	public final ConfirmInfoGoogleV3 ci;
	public final int purchaseStep;
	public final long time;

	public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long time) {
		this.ci = ci;
		this.purchaseStep = purchaseStep;
		this.time = time;
	}

	@Override
	public String toString() {
		return "PurchaseDbData [orderId=" + ci.nhnOrderId + ", productId=" + ci.productId + ", purchaseStep="
				+ purchaseStep + ", time=" + time + "]";
	}
}
