/*
 * Stand-in for the platform's own permission declarations (package "android"), which Robolectric's
 * package manager doesn't hold: each android.permission.* that the app asks for in its manifest is
 * declared, so PackageManager.getPermissionInfo knows it as a device would.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

public final class PlatformPermissions {

    private PlatformPermissions() {
    }

    public static void declare(final Context context) throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        for (final String name : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (name.startsWith("android.permission.")) {
                final PermissionInfo info = new PermissionInfo();
                info.name = name;
                info.packageName = "android";
                shadowOf(pm).addPermissionInfo(info);
            }
        }
    }
}
