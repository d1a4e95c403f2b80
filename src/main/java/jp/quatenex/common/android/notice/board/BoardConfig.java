package jp.quatenex.common.android.notice.board;

import android.content.pm.ActivityInfo;

/** The board screen's Activity (declared in the manifest) and orientation. */
public final class BoardConfig {

    private BoardConfig() {
    }

    public static Class<?> getBoardActivity() {
        return NoticeBoardActivity.class;
    }

    /** The board follows the host Activity's orientation. */
    public static int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
