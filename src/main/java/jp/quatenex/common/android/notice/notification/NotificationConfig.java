/*
 * Process-wide static setting; it stays UNSPECIFIED, leaving the choice to the platform, until
 * setOrientation changes it.
 */
package jp.quatenex.common.android.notice.notification;

import android.content.pm.ActivityInfo;

/** The notice screen's orientation (an ActivityInfo.SCREEN_ORIENTATION_ value). */
public final class NotificationConfig {

    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private NotificationConfig() {
    }

    public static void setOrientation(int orientation) {
        NotificationConfig.orientation = orientation;
    }

    public static int getOrientation() {
        return orientation;
    }
}
