/*
 * Schedules, cancels and consumes local notifications. registLocalNotification sets a one-shot
 * alarm that later starts BQLocalNotificationService with the notification data.
 * cancelLocalNotification drops that alarm and any notification already shown.
 * handleLocalNotification recognises an activity intent built by that service, removes the
 * notification and passes the key and message to native code.
 */
package jp.co.zenledex.bisque.lib;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BQNotification {

	public BQNotification(Context context) {
		this.context = context;
	}
	
	/**
	 * aTimeSeconds is wall-clock time in seconds since the epoch; it is multiplied by 1000 for
	 * AlarmManager.RTC, so 1,000 becomes 1,000,000 ms. RTC does not wake a sleeping device.
	 */
	public void registLocalNotification(long aTimeSeconds,
										final String aKey,
										final String aMessage,
										final String aTitle,
										final int aId,
										final String aActivityName) {
		// System starts BQLocalNotificationService when the alarm time comes.
		Intent alarmIntent = new Intent( context, BQLocalNotificationService.class )
																.setType(NOTIFICATION_KEY_PREFIX + aKey)
																.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY", aKey)
																.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE", aMessage)
																.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_TITLE", aTitle)
																.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", aId)
																.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ACTIVITY_NAME", aActivityName);
		// Pending intents match by class and MIME type, not extras, so registering the same key
		// again replaces the earlier alarm and its data.
		PendingIntent sender = PendingIntent.getService(context, -1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alermManager =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alermManager.set(AlarmManager.RTC, aTimeSeconds * 1000, sender);
	}
	
	public void cancelLocalNotification(String aKey, int aId) {
		// Cancelling the pending alarm, if it has not fired yet.
		Intent alarmIntent = new Intent( context, BQLocalNotificationService.class )
																.setType(NOTIFICATION_KEY_PREFIX + aKey);
		// Rebuilding the intent with the same class and type finds the pending intent from
		// registLocalNotification; FLAG_NO_CREATE returns null when none exists, so an unknown key
		// skips the alarm cancel.
		PendingIntent sender = PendingIntent.getService(context, -1, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null) {
			AlarmManager alermManager =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alermManager.cancel(sender);
			sender.cancel();
		}
		// Cancelling my notification from status bar.
		NotificationManager notiicationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs even when no alarm was pending, so a notification that is already shown is also
		// removed.
		notiicationManager.cancel(aKey, aId);
	}
	
	/**
	 * Returns false for any intent that is not a local-notification tap, so the caller can handle
	 * it another way; returns true once it has consumed one.
	 */
	public boolean handleLocalNotification(Intent aIntent) {
		String type = aIntent.getType();
		String key = aIntent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY");
		String message = aIntent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE");
		int id = aIntent.getIntExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", -1);
		
		if ((type == null) ||
			(key == null) ||
			(message == null) ||
			(id == -1) ||
			(!type.startsWith(NOTIFICATION_KEY_PREFIX)) ) {
			// don't handle this intent.
			return false;
		}

		// Cancel local notification
		NotificationManager notiicationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notiicationManager.cancel(key, id);
		
		callbackForReceiveLocalNotification(key, message);
		return true;
	}
	
	
	private Context context;
	/**
	 * Must match the type prefix that BQLocalNotificationService hard-codes, or
	 * handleLocalNotification rejects every tapped notification.
	 */
	private static final String NOTIFICATION_KEY_PREFIX = "application/vnd.jp.co.zenledex.bisque.lib.local-notification-key-";
	
	// callback
	private void callbackForReceiveLocalNotification(String key, String message) {
		// Hands the key and message to native code on the thread that called
		// handleLocalNotification.
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveLocalNotification(key, message);
	}

}
