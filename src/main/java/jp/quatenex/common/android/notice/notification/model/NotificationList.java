package jp.quatenex.common.android.notice.notification.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of one answer, and whether the user is on the server's maintenance whitelist.
 */
public class NotificationList {

    private boolean whitelist;
    private List<NotificationData> datas = new ArrayList<NotificationData>();

    NotificationList() {
    }

    public NotificationList(List<NotificationData> datas, boolean whitelist) {
        this.datas = datas;
        this.whitelist = whitelist;
    }

    public List<NotificationData> getNotifications() {
        return datas;
    }

    public boolean isWhitelist() {
        return whitelist;
    }
}
