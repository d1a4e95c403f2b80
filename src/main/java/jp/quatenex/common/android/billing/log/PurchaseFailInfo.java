/*
 * Plain holder for one fail log entry; string fields start empty rather than null, and extras
 * carries any further key-value pairs.
 */
package jp.quatenex.common.android.billing.log;

import java.util.HashMap;
import java.util.Map;

/**
 * One failed purchase as the fail log reports it.
 */
public class PurchaseFailInfo {
	/**
	 * Stays 0 unless the caller sets it.
	 */
	public long issueTime;
	public String userHash = "";
	public String orderId = "";
	public String receipt = "";
	public String productId = "";
	public String statusCode = "";
	public String statusMsg = "";
	public String confirmUrl = "";
	public String pgCode = "";
	public String iabVersion = "";
	public final Map<String, String> extras = new HashMap<String, String>();

	/**
	 * A repeated key replaces the earlier value, as HashMap.put does.
	 */
	public void addExtraData(String key, String value) {
		extras.put(key, value);
	}

	@Override
	public String toString() {
		return "PurchaseFailInfo [orderId=" + orderId + ", productId=" + productId + ", statusCode=" + statusCode
				+ ", statusMsg=" + statusMsg + ", extras=" + extras + "]";
	}
}
