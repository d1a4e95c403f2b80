/*
 * Runs when an alarm set by BQNotification fires and shows a status-bar notification. It reads the
 * key, message, title, id and activity class name from the intent extras, then drops the request
 * if any of them is missing. Tapping the notification opens the named activity with an intent that
 * carries the key in its MIME type, plus the key, message and id.
 * BQNotification.handleLocalNotification later checks that intent.
 */
package jp.co.zenledex.bisque.lib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class BQLocalNotificationService extends IntentService {
	
	public BQLocalNotificationService() {
		super(TAG);
	}
	
	public BQLocalNotificationService(String name) {
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String notificationKey = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY");
		String notificationMessage = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE");
		String notificationTitle = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_TITLE");
		// Uses -1 to mean the extra is absent, so -1 cannot serve as a real notification id.
		int notificationId = intent.getIntExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", -1);
		String activityName = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ACTIVITY_NAME");
		if ((notificationKey == null) ||
				(notificationMessage == null) ||
				(notificationTitle == null) ||
				(notificationId == -1) ||
				(activityName == null) ) {
			return;
		}
		
		// Create intent with the type indicating that this is a local notification.
		Intent notifiedIntent;
		Class notifiedClass;
		try {
			// The target activity is found by name at run time; an unknown class name means no
			// notification is shown.
			notifiedClass = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		notifiedIntent = new Intent(this, notifiedClass)
							.setType("application/vnd.jp.co.zenledex.bisque.lib.local-notification-key-" + notificationKey)
							.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY", notificationKey)
							.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE", notificationMessage)
							.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", notificationId);
		
		// The request code is always -1, so intents for different keys stay apart only through
		// their MIME type; a second alarm for the same key reuses the pending intent and
		// FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, notifiedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification changeNotification = new NotificationCompat.Builder(this)
												.setDefaults(Notification.DEFAULT_ALL)
												.setContentIntent(pendingIntent)
												.setContentTitle(notificationTitle)
												.setContentText(notificationMessage)
												.setTicker(notificationMessage)
												.setSmallIcon(android.R.drawable.ic_dialog_info)
												.getNotification();
		NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The key and id together identify the notification; cancelLocalNotification and
		// handleLocalNotification remove it with the same pair.
		notifyManager.notify(notificationKey, notificationId, changeNotification);
	}
	
	private static final String TAG = "BQNotificationService";
	
}
