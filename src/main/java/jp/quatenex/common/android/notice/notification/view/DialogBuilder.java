/*
 * Abstracts dialog construction: callers set title, message, cancel handling and up to three
 * buttons, then call create to get the Dialog.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.DialogInterface;

/** Builds a notice's dialog. */
public interface DialogBuilder {

    void setTitle(String title);

    void setMessage(String message);

    void setCancelable(boolean cancelable);

    void setPositiveButton(String text, DialogInterface.OnClickListener listener);

    void setNegativeButton(String text, DialogInterface.OnClickListener listener);

    void setNeutralButton(String text, DialogInterface.OnClickListener listener);

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    Dialog create();
}
