package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.widget.RelativeLayout;

/** A full-screen page notice; it tells its listener when the user closes it. */
public abstract class EventPageBaseView extends RelativeLayout {

    public interface EventPageListener {
        void onClickClose();
    }

    protected EventPageListener eventListener;

    public EventPageBaseView(Context context) {
        super(context);
    }

    public void setEventListener(EventPageListener listener) {
        eventListener = listener;
    }

    /** Shows the page at url. */
    public abstract void showView(String url);
}
