/*
 * Stand-in for the LINE login SDK's LineSdkContextManager (a sign-in service that can't be had
 * here). Only the members that the project calls.
 */
package jp.elvivan.android.sdk;

import android.content.Context;

public final class LineSdkContextManager {

    private static Context applicationContext;

    private LineSdkContextManager() {
    }

    public static synchronized void initialize(final Context context) {
        applicationContext = context.getApplicationContext();
    }
}
