package jp.quatenex.common.android.notice.commons;

import android.util.Log;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * The notice library's log under one tag: debug and verbose lines only in debug mode, warnings
 * always.
 */
public class LogObject {

    private final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        if (LineNoticeConfig.isDebug()) {
            Log.d(tag, message);
        }
    }

    public void verbose(Object message) {
        if (LineNoticeConfig.isDebug()) {
            Log.v(tag, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
        }
    }

    public void warn(Throwable e) {
        Log.w(tag, e);
    }
}
