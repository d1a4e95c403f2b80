/*
 * Stand-in for the LINE login SDK's LineSdkContextManager (a sign-in service that can't be had
 * here). Only the members that the project calls. The API server is a setting: the meta-data
 * jp.elvivan.sdk.ApiServer of the app's manifest.
 */
package jp.elvivan.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class LineSdkContextManager {

    private static LineSdkContext sdkContext;

    private LineSdkContextManager() {
    }

    public static synchronized void initialize(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        String apiServer = null;
        try {
            final ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            apiServer = info.metaData == null ? null : info.metaData.getString("jp.elvivan.sdk.ApiServer");
        } catch (final PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        sdkContext = new LineSdkContext(applicationContext, apiServer);
    }

    public static synchronized LineSdkContext getSdkContext() {
        if (sdkContext == null) {
            throw new IllegalStateException("LineSdkContextManager.initialize has not been called.");
        }
        return sdkContext;
    }
}
