package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * Confirms a store purchase with the billing server.
 */
public interface ConfirmAPI {
	public ConfirmResult confirmPurchase(ConfirmInfo confirmInfo);
}
