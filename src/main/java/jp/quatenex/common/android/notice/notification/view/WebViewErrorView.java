/*
 * Vertical, centered layout on a dark grey background with a white message and a reload button,
 * both worded through NoticeLanguage; the owner wires the button through setReloadOnClickListener.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.res.NoticeLanguage;

/** Covers a page that failed to load: a message and a reload button. */
public class WebViewErrorView extends LinearLayout {

    private final Button reload;

    public WebViewErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        // Being clickable, the view takes touches itself, so taps on it don't fall through to the
        // view below.
        setClickable(true);

        TextView message = new TextView(context);
        message.setText(NoticeLanguage.getString("network_error"));
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        addView(message);

        reload = new Button(context);
        reload.setText(NoticeLanguage.getString("retry"));
        addView(reload);
    }

    /**
     * Replaces any earlier listener; until one is set, the button does nothing.
     */
    public void setReloadOnClickListener(View.OnClickListener listener) {
        reload.setOnClickListener(listener);
    }
}
