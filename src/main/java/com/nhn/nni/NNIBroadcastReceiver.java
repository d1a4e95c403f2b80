/*
 * Receiver whose GCM messages go to the intent service named by the app's package name plus
 * ".NPushIntentService", e.g. "a.b.NPushIntentService".
 */
package com.nhn.nni;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class NNIBroadcastReceiver extends GCMBroadcastReceiver {
    
	static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".NPushIntentService";

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + DEFAULT_INTENT_SERVICE_CLASS_NAME;
    }

}
