/*
 * Mutable holder for one restored product; the ints start at 0 and the strings at null until they
 * are filled in.
 */
package jp.quatenex.common.android.billing.restore.model;

/**
 * One product that the restore confirm gave back.
 */
public class RestoreProduct {
	public String productId;
	public int status;
	public String message;
	public String originalStoreOrderNo;
	public int purchaseState;

	@Override
	public String toString() {
		return "RestoreProduct [productId=" + productId + ", status=" + status + ", message=" + message
				+ ", originalStoreOrderNo=" + originalStoreOrderNo + ", purchaseState=" + purchaseState + "]";
	}
}
