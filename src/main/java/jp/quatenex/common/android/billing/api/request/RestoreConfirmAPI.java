package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * Confirms the receipts of owned purchases with the billing server.
 */
public interface RestoreConfirmAPI {
	public RestoreConfirmResult confirmRestore(String url, RestoreReceipt receipt);
}
