package jp.quatenex.common.android.billing.handler;

import jp.quatenex.common.android.billing.control.BillingManager;

/**
 * One billing job that BillingManager runs at a time; it ends by calling finish.
 */
public abstract class BillingHandler {

	public abstract void execute();

	/** Frees the manager for the next job. */
	protected void finish() {
		BillingManager.getInstance().disposeHandler(this);
	}
}
