/*
 * Implements DialogBuilder by passing every call straight to one AlertDialog.Builder for the given
 * context, so create returns an AlertDialog carrying whatever was set before it.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** A notice's dialog as the platform's alert dialog. */
public class SystemDialogBuilder implements DialogBuilder {

    /**
     * One builder per instance; each create call builds a new dialog from the builder's current
     * settings.
     */
    private final AlertDialog.Builder builder;

    public SystemDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    @Override
    public void setTitle(String title) {
        builder.setTitle(title);
    }

    @Override
    public void setMessage(String message) {
        builder.setMessage(message);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // With false, the back key does not dismiss the dialog, so the cancel listener is not
        // called that way.
        builder.setCancelable(cancelable);
    }

    @Override
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    @Override
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    @Override
    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // The platform calls this on back or outside touch, not when a button is pressed.
        builder.setOnCancelListener(listener);
    }

    @Override
    public Dialog create() {
        return builder.create();
    }
}
