/*
 * Compares two results of PackageManager.resolveService for NNIIntent.ACTION_REGISTER: the service
 * the system would pick across all packages, and the one this app declares. isLatestService
 * returns false only when another package's service has a strictly higher priority.
 * getNPushServicePriority returns the app's own priority, or 0 when it declares none.
 */
package com.nhn.nni;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class NNIVersionChecker {
    private static ResolveInfo getNPushServiceInfo(PackageManager packageManager) {
        return getNPushServiceInfo(packageManager, null);
    }

    /**
     * A null packageName leaves the intent open to every package, so resolveService returns the
     * best match system-wide. A package name restricts the match to that app. Returns null when
     * nothing matches.
     */
    private static ResolveInfo getNPushServiceInfo(PackageManager packageManager, String packageName) {
        Intent intent = new Intent(NNIIntent.ACTION_REGISTER);
        intent.setPackage(packageName);

        ResolveInfo serviceInfo = packageManager.resolveService(intent, 0);
        return serviceInfo;
    }

    public static int getNPushServicePriority(Context context) {
        PackageManager packageManager = context.getPackageManager();

        ResolveInfo serviceInfo = getNPushServiceInfo(packageManager, context.getPackageName());
        if (serviceInfo == null) {
            return 0;
        }

        return serviceInfo.priority;
    }

    public static boolean isLatestService(Context context) {
        PackageManager packageManager = context.getPackageManager();

        ResolveInfo preferredServiceInfo = getNPushServiceInfo(packageManager);
        ResolveInfo serviceInfo = getNPushServiceInfo(packageManager, context.getPackageName());

        // If either lookup finds no service, the app is reported as latest.
        if (preferredServiceInfo == null || serviceInfo == null) {
            return true;
        }

        // Equal priorities also count as latest.
        if (preferredServiceInfo.priority > serviceInfo.priority) {
            Logger.d("NPushVersionChecker isLatest : preferred=" + preferredServiceInfo.serviceInfo.name + ", priority=" + preferredServiceInfo.priority);
            Logger.d("NPushVersionChecker isLatest : self=" + serviceInfo.serviceInfo.name + ", priority=" + serviceInfo.priority);
            return false;
        }

        return true;
    }
}
