package jp.quatenex.common.android.notice.model;

import java.util.EnumSet;
import java.util.Set;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

/** Which notice types a request gives and shows; with none added, all of them. */
public class NoticeOption {

    private final Set<NotificationType> showingTypes = EnumSet.noneOf(NotificationType.class);

    public void addShowingType(NotificationType type) {
        showingTypes.add(type);
    }

    public boolean isShowingType(NotificationType type) {
        return showingTypes.isEmpty() || showingTypes.contains(type);
    }
}
