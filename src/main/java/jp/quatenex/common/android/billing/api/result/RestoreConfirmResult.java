package jp.quatenex.common.android.billing.api.result;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * The restore confirm answer; products is filled only when status is 0.
 */
public class RestoreConfirmResult {
	public int status = 99;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = false;
	public List<RestoreProduct> products = new ArrayList<RestoreProduct>();

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "RestoreConfirmResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", products=" + products + "]";
	}
}
