package jp.quatenex.common.android.notice.notification.control;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;

/**
 * The notices kept: the last ones that the server gave, and of them those left to show (the
 * screen removes each one the user closes).
 */
public final class NotificationDataManager {

    private static volatile NotificationList fetched;
    private static List<NotificationData> lastNoticeList = new ArrayList<NotificationData>();

    private NotificationDataManager() {
    }

    public static NotificationList getFetched() {
        return fetched;
    }

    public static void setFetched(NotificationList notifications) {
        fetched = notifications;
    }

    public static List<NotificationData> getLastNoticeList() {
        return lastNoticeList;
    }

    public static void setLastNoticeList(List<NotificationData> notices) {
        lastNoticeList = notices;
    }
}
