package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/**
 * What the notice screens tell the app.
 */
public interface LineNoticeListener {

    /** A banner notice, which the app draws itself. */
    void onShowBanner(NotificationData notification);

    /** No notice is left to show. */
    void onFinishShowNotifications();

    /** The user left the app from a maintenance or force-update notice. */
    void onMoveTaskToBack();

    /** A link that the notice library doesn't open itself. */
    void onReceiveAppLink(String appLinkUrl);
}
