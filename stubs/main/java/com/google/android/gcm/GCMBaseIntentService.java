/*
 * Stand-in for the GCM client library's service base (com.google.android.gcm), which can't be had
 * here: it turns GCM's intents into calls (a registration's answer into onRegistered,
 * onUnregistered or onError, a message into onMessage) and hands any other intent to
 * onHandleOtherIntent.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else {
                onError(context, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if (!"deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onMessage(context, intent);
            }
        } else {
            onHandleOtherIntent(intent);
        }
    }

    /** The app's GCM sender ids. */
    protected abstract String[] getSenderIds(Context context);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** An intent that isn't GCM's. */
    protected void onHandleOtherIntent(Intent intent) {
    }
}
