/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which no
 * served package carries: registration goes to the GCM service stand-in behind
 * com.google.android.gcm.GCMRegistrar (a project number is digits, else GCM refuses the sender),
 * and a received intent's message type is read as GCM sends it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** Blocks until GCM answers: the registration id, or IOException with GCM's error. */
    public String register(String... senderIds) throws IOException {
        for (String senderId : senderIds) {
            if (senderId == null || !senderId.matches("[0-9]+")) {
                throw new IOException("INVALID_SENDER");
            }
        }
        GCMRegistrar.register(context, senderIds);
        return GCMRegistrar.getRegistrationId(context);
    }

    /** The type of a GCM message intent (a plain message unless GCM says otherwise), else null. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
