package jp.quatenex.common.android.notice.notification.model;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * The answer of a notices request: the notices, the notice board's new count and the app info,
 * each with its own result. The errors are left out of the JSON that the app is given.
 */
public class UnifiedNotices {

    public boolean notificationResult;
    public NotificationList notifications;
    public transient NoticeException notificationError;

    public boolean newCountResult;
    public BoardNewCount newCount;
    public transient NoticeException newCountError;

    public boolean appInfoResult;
    public AppInfoData appInfo;
    public transient NoticeException appInfoError;
}
