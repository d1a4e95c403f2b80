package jp.quatenex.common.android.notice.notification;

import android.app.Activity;

import jp.quatenex.common.android.notice.LineNotice;

/** The notice screen that is open, if any, and whether it is in front. */
public final class NotificationManager {

    private static boolean running;
    private static Activity notificationInstance;

    private NotificationManager() {
    }

    public static synchronized void setRunning(boolean running) {
        NotificationManager.running = running;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    public static void setNotificationInstance(Activity activity) {
        notificationInstance = activity;
    }

    public static Activity getNotificationInstance() {
        return notificationInstance;
    }

    /** Fetches the notices and the whitelist again, for the notices shown after this one. */
    public static void syncNoticeWithServer() {
        LineNotice.syncNotices();
    }
}
