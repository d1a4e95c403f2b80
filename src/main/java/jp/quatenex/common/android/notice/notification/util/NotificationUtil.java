package jp.quatenex.common.android.notice.notification.util;

import java.util.HashSet;
import java.util.Set;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.util.NoticePreference;

public final class NotificationUtil {

    private static final String READ_NOTIFICATIONS = "read_notifications";

    private NotificationUtil() {
    }

    /** Keeps the notice as read, so that it isn't shown again; a repeating one stays unread. */
    public static void notifytReadNotification(long id, boolean repeat) {
        if (!repeat) {
            Set<String> read = new HashSet<String>(getReadNotifications());
            read.add(String.valueOf(id));
            NoticePreference.get().edit().putStringSet(READ_NOTIFICATIONS, read).apply();
        }
    }

    public static Set<String> getReadNotifications() {
        return NoticePreference.get().getStringSet(READ_NOTIFICATIONS, new HashSet<String>());
    }

    /** A maintenance notice that this user, on the server's whitelist, may pass. */
    public static boolean isWhiteListMaintenance(NotificationData notice) {
        return notice.getType() == NotificationType.maintenance && LineNotice.isWhitelistUser();
    }

    /**
     * Whether now is within [open, close] widened by marginMinutes on each side, for clocks that
     * differ a little from the server's; a 0 bound is open.
     */
    public static boolean isValidDate(long open, long close, int marginMinutes) {
        long now = System.currentTimeMillis();
        long margin = marginMinutes * 60000L;
        return (open == 0 || now >= open - margin) && (close == 0 || now <= close + margin);
    }
}
