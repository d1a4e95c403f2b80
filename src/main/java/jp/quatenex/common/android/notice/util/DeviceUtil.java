/*
 * Reads device and app facts from the platform: the OS release string, the device model, and the
 * app's version name through the package manager.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.os.Build;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeConsts;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getPlatformVer() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name, or null when it can't be read. */
    public static String getAppVer() {
        Context context = LineNoticeConfig.getContext();
        // Any exception here, a null context or an unknown package included, is logged as a
        // warning and gives null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LineNoticeConsts.LOG.warn(e);
            return null;
        }
    }

    public static String getDevice() {
        return Build.MODEL;
    }
}
