package jp.quatenex.common.android.notice;

/**
 * The listener type that LineNotice keeps; the app implements each event.
 */
public abstract class AbstractLineNoticeListener implements LineNoticeListener {
}
