package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.request.RestoreConfirmAPIImpl;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * Confirms restore receipts at the request's restoreConfirmUrl off the main thread and reports to
 * the action on the UI thread; a failure is a confirm-step error with the server's status.
 */
public class RestoreAsynTask extends AsyncTask<Void, Void, RestoreConfirmResult> {

	private final RestoreAction action;
	private final RestoreReceipt receipt;

	public RestoreAsynTask(RestoreAction action, RestoreReceipt receipt) {
		this.action = action;
		this.receipt = receipt;
	}

	@Override
	protected RestoreConfirmResult doInBackground(Void... params) {
		return new RestoreConfirmAPIImpl().confirmRestore(action.restoreRequest.restoreConfirmUrl, receipt);
	}

	@Override
	protected void onPostExecute(RestoreConfirmResult result) {
		if (result.isSucceed()) {
			action.onSuccess(result.products, action.restoreRequest.returnParam);
		} else {
			action.onFail(BillingError.STEP_CONFIRM, result.status, result.errorCode, result.message);
		}
	}
}
