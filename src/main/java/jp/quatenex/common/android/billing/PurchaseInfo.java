/*
 * Caller-filled parameters for one purchase, handed to InAppBilling.purchaseItem. Fields are
 * public with non-null defaults except locale; returnParam is echoed back in the BillingResult,
 * and locale selects the error message language when no shop handler is found.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseInfo {
	/**
	 * Defaults to PG.DEFAULT when the caller sets nothing.
	 */
	public PG pg = PG.DEFAULT;
	public String userHash = "";
	public String productId = "";
	/**
	 * Left null unless set; it is then passed as-is to LocaleFlag.getInstance when building error
	 * messages.
	 */
	public Locale locale;
	/**
	 * Copied unchanged into the BillingResult given to the listener, including the early error
	 * results.
	 */
	public String returnParam = "";
	public boolean consumable = true; // default is consumable
	public String redirectUrl = "";
	public String shopHandlerParam = "";
	public final Map<String, String> apiParam = new HashMap<String, String>();

	@Deprecated
	public String receiverUser = "";
	@Deprecated
	public String appstoreLocation = "";

	/**
	 * A duplicate key overwrites the earlier value.
	 */
	public void addApiParam(String key, String value) {
		this.apiParam.put(key, value);
	}

	@Override
	public String toString() {
		return "PurchaseInfo [pg=" + pg + ", userHash=" + userHash
				+ ", productId=" + productId + ", locale=" + locale
				+ ", returnParam=" + returnParam + ", apiParam=" + apiParam
				+ ", consumable=" + consumable + ", redirectUrl=" + redirectUrl
				+ ", receiverUser=" + receiverUser + ", shopHandlerParam="
				+ shopHandlerParam + ", appstoreLocation=" + appstoreLocation
				+ "]";
	}
}
