package jp.quatenex.common.android.notice.notification.model;

/**
 * One notice as the notice server gives it. open and close are epoch milliseconds, 0 for no
 * bound; format picks a dialog's buttons.
 */
public class NotificationData {

    private long id;
    private NotificationType type;
    private int format;
    private String title;
    private String body;
    private String contentUrl;
    private String linkUrl;
    private String marketAppLink;
    private long open;
    private long close;
    private boolean repeat;
    private boolean startupOnly;

    public long getId() {
        return id;
    }

    public NotificationType getType() {
        return type == null ? NotificationType.undefined : type;
    }

    public int getFormat() {
        return format;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMarketAppLink() {
        return marketAppLink;
    }

    public long getOpen() {
        return open;
    }

    public long getClose() {
        return close;
    }

    /** A repeating notice comes again after it was closed, until "don't show again". */
    public boolean isRepeat() {
        return repeat;
    }

    public boolean isStartupOnly() {
        return startupOnly;
    }

    @Override
    public String toString() {
        return "NotificationData(" + id + ", " + getType() + ", " + title + ")";
    }
}
