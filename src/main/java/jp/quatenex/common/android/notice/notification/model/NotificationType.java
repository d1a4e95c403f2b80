package jp.quatenex.common.android.notice.notification.model;

/** Kinds of notice; undefined stands for a kind this client doesn't know. */
public enum NotificationType {
    forceupdate, maintenance, update, system, page, banner, undefined
}
