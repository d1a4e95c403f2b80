package jp.quatenex.common.android.billing.model;

import android.app.Activity;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;

/**
 * One purchase in progress: what was asked, who reserves it, who hears the result, and the order
 * id and confirm URL that the reservation gave. The activity is not kept.
 */
public class Reservation {
	public final BillingShopApiHandler handler;
	public final BillingListener listener;
	public final PurchaseInfo purchaseInfo;
	private String orderId = "";
	private String confirmUrl = "";

	public Reservation(Activity activity, BillingShopApiHandler handler, BillingListener listener,
			PurchaseInfo purchaseInfo) {
		this.handler = handler;
		this.listener = listener;
		this.purchaseInfo = purchaseInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public void setConfirmUrl(String confirmUrl) {
		this.confirmUrl = confirmUrl;
	}
}
