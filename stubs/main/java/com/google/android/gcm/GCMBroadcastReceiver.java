/*
 * Stand-in for the GCM client library's broadcast receiver (com.google.android.gcm), which can't
 * be had here: it hands each intent it receives to the app's GCMBaseIntentService, whose class
 * name getGCMIntentServiceClassName gives.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    /** The app's service: its package's GCMIntentService unless a subclass names another. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
