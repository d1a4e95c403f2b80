/*
 * Keeps at most one indeterminate, non-cancelable progress dialog in a static field. startProgress
 * does nothing when BillingConfig.purchaseProgress is false. Otherwise it stops any current dialog
 * before showing a new one with the given context. stopProgress dismisses the dialog only when it
 * is showing and its context is not restricted, and it always clears the reference.
 */
package jp.quatenex.common.android.billing.util;

import android.app.ProgressDialog;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.commons.BillingLog;

public class DialogHelper {

    /**
     * Shared by every caller; calling startProgress a second time replaces the dialog from the
     * first call.
     */
    private static ProgressDialog dialog = null;

    public static BillingLog log = new BillingLog("billing");

    public static void startProgress(Context context, String message) {
        if (BillingConfig.purchaseProgress == false)
            return;

        stopProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stopProgress() {
        if (dialog == null)
            return;

        Context dialogContext = dialog.getContext();

        // Skips dismissing when the dialog is not showing or its context is restricted; exceptions
        // from dismiss are logged, not thrown.
        if (dialogContext != null && !dialogContext.isRestricted() && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                log.error("dialog dismiss", ex);
            }
        }

        // Cleared even when dismiss was skipped or failed, so the next startProgress starts fresh.
        dialog = null;
    }
}
