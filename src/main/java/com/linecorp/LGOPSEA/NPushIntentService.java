/*
 * Receives NPush callbacks. Errors, registration and unregistration are only logged. Each incoming
 * message becomes a status-bar notification that opens the mana activity, unless the
 * key_push_notification preference holds something other than "true".
 */
package com.linecorp.LGOPSEA;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nhn.npush.NPushBaseIntentService;

public class NPushIntentService extends NPushBaseIntentService {

	@Override
	protected void onError(Context context, String errorId, int sid) {
		Log.i("NPushIntentService", "onError() errorId: " + errorId + ", message: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent, String message, int sid) {
		Log.i("NPushIntentService", "onMessage() payload: " + message);
		Log.i("NPushIntentService", "onMessage() getExtras: " + intent.getExtras().toString());
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is read as a string and defaults to "true", so notifications show until a
		// different string is stored under that key.
		String sound = sharedPref.getString("key_push_notification", "true");
		
		if("true".equals(sound))
		{	
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification notification;
			
			String id = null;
			if(intent.getExtras().toString().length() > 0) {
				id =intent.getExtras().getString("trackId");
			}
			
			Intent notificationIntent = new Intent(context, mana.class);
			// These flags go on notificationIntent, and the second call adds to the first.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0
					, notificationIntent
					, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification.Builder builder = new Notification.Builder(getApplicationContext());
			
			// Auto-cancel is off, so tapping the notification opens the activity but leaves the
			// notification in the status bar.
			notification = builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.icon)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(message)
					.setTicker(message).setAutoCancel(false).build();

			// The fixed id 0 means each message replaces the previous notification rather than
			// adding another.
			notificationManager.notify(0, notification);
		}
	}
	
    @Override
    public void onRegistered(Context context, String gcmRegistrationId, int sid) {
    	Log.i("NPushIntentService", "onRegistered(): registrationId : " + gcmRegistrationId);
	}
    
    
    // Called when the device is unregistered from NPush
    @Override
    protected void onUnregistered(Context context, String gcmRegistrationId, int sid) {
    	Log.i("NPushIntentService", "onUnregistered(): registrationId : " + gcmRegistrationId);
    }	
}
