package jp.quatenex.common.android.notice.model;

/** How the user left a notice that the app showed. */
public enum NotificationReadResult {
    OK, LATER, DONT_SHOW_AGAIN
}
