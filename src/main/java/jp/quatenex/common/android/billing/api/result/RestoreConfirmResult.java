package jp.quatenex.common.android.billing.api.result;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * The restore confirm answer: a confirm answer for no single order, with the restored products
 * (filled only when status is 0).
 */
public class RestoreConfirmResult extends ConfirmResult {
	public List<RestoreProduct> products = new ArrayList<RestoreProduct>();

	public RestoreConfirmResult() {
		super("");
	}

	@Override
	public String toString() {
		return "RestoreConfirmResult [" + super.toString() + ", products=" + products + "]";
	}
}
