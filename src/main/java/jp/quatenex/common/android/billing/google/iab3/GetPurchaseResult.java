package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the store says the user owns; the list is set only when the query succeeded.
 */
public class GetPurchaseResult {
	private int responseCode = -1;
	private final ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

	public GetPurchaseResult() {
	}

	public GetPurchaseResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isSuccessed() {
		return responseCode == 0;
	}

	public List<Purchase> getPurchaseList() {
		return purchaseList;
	}

	@Override
	public String toString() {
		return "GetPurchaseResult [responseCode=" + responseCode + ", purchaseList=" + purchaseList + "]";
	}
}
