/*
 * Handles push messages from Google Cloud Messaging on the IntentService worker thread:
 * onHandleIntent reads the message type, sends send-errors to handleError and ordinary messages to
 * handleMessage, and drops deleted-message notices. handleMessage posts a status-bar notification
 * that opens a startup activity. When a dispatcher is registered in
 * BQNotificationDispatcherNotify, both handlers also forward the text to it through that class's
 * handler. The wakeful intent is completed after dispatch.
 */
package com.linecorp.LGOPSEA;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;

@SuppressLint("NewApi")
/**
 * Service for receiving Google Cloud Messaging.
 */
public class GCMIntentService extends IntentService {
    private final static String EXTRA_ERROR = "error";
    private final static String EXTRA_MESSAGE = "message";

    /**
     * Constructor.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Does nothing when no dispatcher is registered; otherwise the error goes through
     * BQNotificationDispatcherNotify.handler, so the callback runs on that handler's thread, not
     * on this worker thread.
     */
    private void handleError(final String _err) {
        // The static field is copied into a final local so the posted runnable uses the dispatcher
        // seen now, even if the field changes before it runs.
        final BQNotificationDispatcher dispatcher = BQNotificationDispatcherNotify.dispatcher;
        if (dispatcher == null)
            return;
        BQNotificationDispatcherNotify.handler.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.callbackForReceiveNotificationError(_err);
            }
        });
    }

    private void handleMessage(Context _context, final String _message) {
        NotificationManager notification = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context)
            .setTicker(_message)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.icon);

        // With a registered dispatcher, the notification opens the class of the dispatcher object
        // itself; otherwise the class name comes from the notification_startup_activity string,
        // and a missing or unloadable name throws.
        final BQNotificationDispatcher dispatcher = BQNotificationDispatcherNotify.dispatcher;
        Class<?> startupActivity = null;
        if (dispatcher != null) {
            startupActivity = dispatcher.getClass();
        } else {
            final String startupActivityName = getResources().getString(R.string.notification_startup_activity);
            if (startupActivityName == null || startupActivityName.equals(""))
                throw new IllegalStateException("Must define notification_startup_activity in [string.xml].");
            // The resource value is appended directly to the package name, so it must start with
            // the dot: package a.b and value .Main give a.b.Main.
            final String className = getPackageName() + startupActivityName;
            try {
                startupActivity = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(String.format("Failed get startup activity class. class name=%s", className));
            }
        }
        if (startupActivity != null) {
            Intent startIntent = new Intent(_context, startupActivity);
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent intent = PendingIntent.getActivity(_context.getApplicationContext(), 0, startIntent, 0);
            notificationBuilder.setContentTitle(_context.getString(R.string.app_name))
                .setContentText(_message)
                .setContentIntent(intent);
            // Using R.string.app_name as the notification id means each new message replaces the
            // previous notification instead of stacking another.
            notification.notify(R.string.app_name, notificationBuilder.getNotification());
        }
        // The dispatcher is told about the message in addition to, not instead of, the
        // notification shown above.
        if (dispatcher != null) {
            BQNotificationDispatcherNotify.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatcher.callbackForReceiveNotification(_message);
                }
            });
        }
    }

    @Override
    protected void onHandleIntent(Intent _intent) {
        Context context = getApplicationContext();
        Bundle extras = _intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(_intent);
        // An intent with no extras skips every handler but still reaches completeWakefulIntent
        // below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                String extrasError = _intent.getStringExtra(EXTRA_ERROR);
                // A missing extra becomes an empty string, so the handlers never receive null.
                if (extrasError == null)
                    extrasError = "";
                handleError(extrasError);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String extrasMessage = _intent.getStringExtra(EXTRA_MESSAGE);
                if (extrasMessage == null)
                    extrasMessage = "";
                handleMessage(context, extrasMessage);
            }
        }
        // Completes the wakeful start of this intent, releasing the wake lock held for it; this is
        // reached for every message type, but not when handleMessage throws.
        GCMBroadcastReceiver.completeWakefulIntent(_intent);
    }
}
