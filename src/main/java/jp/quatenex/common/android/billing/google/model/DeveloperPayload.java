package jp.quatenex.common.android.billing.google.model;

/**
 * What a purchase's developer payload carries (see PayloadUtil); fields are empty when the payload
 * was not made by this app.
 */
public class DeveloperPayload {
	public String userId = "";
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public String iabVersion = "";
	public boolean consumable = false;

	@Override
	public String toString() {
		return "DeveloperPayload [userId=" + userId + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl
				+ ", iabVersion=" + iabVersion + ", consumable=" + consumable + "]";
	}
}
