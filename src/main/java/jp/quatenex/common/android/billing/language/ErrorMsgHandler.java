package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.BillingError;

/**
 * The message shown for a combined status code (step and detail, see BillingError).
 */
public final class ErrorMsgHandler {

	private ErrorMsgHandler() {
	}

	public static String getMessage(Messages messages, int status) {
		int detail = status % 100;
		if (detail == BillingError.STATUS_NETWORK) {
			return messages.getErrorNetwork();
		}
		switch (status) {
		case 121:
			return messages.getError121();
		case 122:
			return messages.getError122();
		case BillingError.STATUS_CODE_PURCHASE_CANCEL:
			return messages.getPurchaseCancel();
		default:
			return messages.getPurchaseFail();
		}
	}
}
