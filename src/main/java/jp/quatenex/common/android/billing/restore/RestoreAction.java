/*
 * Base class for restoring purchases. restorePurchase stores the context, listener and request,
 * then hands control to the subclass through onStartRestore. The subclass can pass a receipt to
 * confirmRestore, which runs it on a RestoreAsynTask. onSuccess and onFail wrap the outcome in a
 * RestoreResult and route it through onFinish. onFinish runs onPostRestore, fills in a localized
 * message for failures and delivers the result to the listener. restorePurchase must run before
 * any result arrives, because getErrorMessage reads the stored request's locale.
 */
package jp.quatenex.common.android.billing.restore;

import android.content.Context;

import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.RestoreAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public abstract class RestoreAction {

    /**
     * Set only by restorePurchase; if it is still null when a result arrives, onFinish logs an
     * error and the result is dropped.
     */
    private RestoreActionListener listener = null;
    protected Context context;
    public RestoreRequest restoreRequest;

    protected abstract void onStartRestore();

    protected abstract void onPostRestore();

    private static BillingLog log = new BillingLog("billing");
    
    public interface RestoreActionListener {
        void onFinishRestore(RestoreResult result);
    }

    protected void confirmRestore(RestoreReceipt restoreReceipt) {
        log.debug("confirmRestore ");
        // The task is given this action, so it has the action and the receipt it needs to confirm
        // the restore.
        new RestoreAsynTask(this, restoreReceipt).execute();
    }

    /**
     * Chooses the text by status: 491 uses getErrorNetwork, 121 uses getError121 and any other
     * status uses getRestoreFail. The language comes from restoreRequest.locale, so restoreRequest
     * must be non-null here.
     */
    protected String getErrorMessage(BillingError error) {

        Messages messages = MessagesFactory
                .getMessages(LocaleFlag
                        .getInstance(restoreRequest.locale));

        String errorMessage = "";

        switch (error.status) {
        case 491:
            errorMessage = messages.getErrorNetwork();
            break;
        case 121:
            errorMessage = messages.getError121();
            break;
        default:
            errorMessage = messages.getRestoreFail();
            break;

        }
        return errorMessage;
    }

    public void onFail(int status, int pgCode, String message) {
        BillingError error = new BillingError(status, pgCode, message);
        onFinish(new RestoreResult(error));
    }

    /**
     * The statusMessage given here is overwritten in onFinish with the localized text from
     * getErrorMessage.
     */
    public void onFail(int status, int pgCode, String message, String statusMessage) {
        BillingError error = new BillingError(status, pgCode, message, statusMessage);
        onFinish(new RestoreResult(error));
    }

    public void onSuccess(List<RestoreProduct> products, String returnParam) {
        onFinish(new RestoreResult(products, returnParam));
    }

    /**
     * onPostRestore always runs before the listener sees the result. Only failed results (result
     * false) get statusMessage replaced, and they need a non-null error.
     */
    protected void onFinish(RestoreResult result) {

        onPostRestore();
        if (result.result == false) {
            result.error.statusMessage = getErrorMessage(result.error);
        }
        if (listener == null) {
            log.error("RestoreAction onFinish listener null");
        } else {
            listener.onFinishRestore(result);
        }
    }

    /**
     * The fields are assigned before onStartRestore so the subclass can use context and
     * restoreRequest straight away.
     */
    public void restorePurchase(Context context, RestoreActionListener listener, RestoreRequest restoreRequest) {
        this.context = context;
        this.listener = listener;
        this.restoreRequest = restoreRequest;
        onStartRestore();
    }
}
