/*
 * Holds the notice library's single logger, tagged "LineNotice", in a class that cannot be
 * instantiated.
 */
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.commons.LogObject;

public final class LineNoticeConsts {

    public static final LogObject LOG = new LogObject("LineNotice");

    private LineNoticeConsts() {
    }
}
