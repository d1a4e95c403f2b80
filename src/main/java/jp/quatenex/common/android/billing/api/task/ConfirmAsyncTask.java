/*
 * Runs a purchase confirmation off the main thread. doInBackground calls
 * ConfirmAPIImpl.confirmPurchase and repeats it while the result asks for a retry. onPostExecute
 * then passes the outcome to the BillingManager singleton on the UI thread. The ConfirmInfo given
 * to the constructor is read by both steps.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {
	/**
	 * Milliseconds to wait before each retry. With three entries the API is called at most four
	 * times, with up to 4.5 seconds of waiting in total (1000 + 1500 + 2000).
	 */
	private static final long[] RETRY_INTERVAL = {1000, 1500, 2000};

	ConfirmInfo confirmInfo;

	public ConfirmAsyncTask(ConfirmInfo confirmInfo) {
		this.confirmInfo = confirmInfo;
	}

	@Override
	protected ConfirmResult doInBackground(Void... arg0) {
		ConfirmResult result;
		// A missing signature or missing signed data skips the network call and returns status 99
		// at once.
		if (StringUtils.isEmpty(confirmInfo.signature) || StringUtils.isEmpty(confirmInfo.signedData)) {
			result = new ConfirmResult(confirmInfo.nhnOrderId);
			result.status = 99;
			result.message = "signature_signedData_Error";
		} else {
			result = new ConfirmAPIImpl().confirmPurchase(confirmInfo);
			// retry
			for (long interval : RETRY_INTERVAL) {
				if (!result.retry) {
					break;
				}
				try {
					// An interrupt only cuts the wait short; the retry call still runs.
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
				result = new ConfirmAPIImpl().confirmPurchase(confirmInfo);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(ConfirmResult result) {
		// Replaces a null from confirmPurchase so that onCompleteConfirm always receives a result
		// object.
		if (result == null) {
			result = new ConfirmResult(confirmInfo.nhnOrderId);
		}

		BillingManager.getInstance().onCompleteConfirm(confirmInfo, result);
		super.onPostExecute(result);
	}
}
