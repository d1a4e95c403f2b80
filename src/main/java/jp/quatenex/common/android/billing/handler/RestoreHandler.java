/*
 * Runs one restore job: execute picks a restore action, shows progress if asked, and starts the
 * restore; the action calls back onFinishRestore, which stops progress, frees BillingManager for
 * the next job, and only then tells the listener.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

/**
 * Restores owned purchases through the restore action of the request's PG (the DEFAULT plugin's
 * when the PG has none) and hands the result to the listener.
 */
public class RestoreHandler extends BillingHandler implements RestoreAction.RestoreActionListener {

	private final Context context;
	private final RestoreListener listener;
	private final RestoreRequest request;

	public RestoreHandler(Context context, RestoreListener listener, RestoreRequest request) {
		this.context = context;
		this.listener = listener;
		this.request = request;
	}

	@Override
	public void execute() {
		BillingManagerPlugin plugin = request.pg.getPlugin();
		// A PG without its own plugin falls back to DEFAULT's; if that also has none, the action
		// below stays null.
		if (plugin == null) {
			plugin = PG.DEFAULT.getPlugin();
		}
		RestoreAction action = plugin == null ? null : plugin.getRestoreAction();
		// With no action the failure still goes through onFinishRestore, so finish runs and the
		// manager is not left holding this job.
		if (action == null) {
			onFinishRestore(new RestoreResult(new BillingError(BillingError.STEP_PREPARE,
					BillingError.STATUS_PREPARE_INVALID, "no restore action")));
			return;
		}
		if (request.progress) {
			BillingManager.getInstance().startProgress(context,
					MessagesFactory.getMessages(LocaleFlag.getInstance(request.locale)).getPurchasing());
		}
		action.restorePurchase(context, this, request);
	}

	@Override
	public void onFinishRestore(RestoreResult result) {
		if (request.progress) {
			BillingManager.getInstance().stopProgress();
		}
		// finish comes before the listener call, so a listener that starts another billing job
		// finds the manager already free.
		finish();
		listener.onRestoreResult(result);
	}
}
