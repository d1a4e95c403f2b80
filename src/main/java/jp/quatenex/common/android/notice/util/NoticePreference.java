package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * What the notice library keeps between runs (the notices read, the whitelist), in the app's
 * preferences.
 */
public final class NoticePreference {

    private NoticePreference() {
    }

    public static SharedPreferences get() {
        return LineNoticeConfig.getContext().getSharedPreferences("line_notice", Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        get().edit().remove(key).apply();
    }
}
