package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.nhn.nni.NNIIntent;

/**
 * NPush's entry point for the app: registers the device for push messages through GCM (push type
 * 17) or NNI (push type 16) and keeps NPush's data (the GCM sender id under GCM data, NNI's service
 * name and target id under NPush data) in the app's preferences.
 */
public class NPushMessaging {
	public static final int PUSH_TYPE_NNI = 16;
	public static final int PUSH_TYPE_GCM = 17;

	private static final String DATA = "com.nhn.npush";
	private static final String GCM_DATA = "com.nhn.npush.gcm";
	private static final String GCM_SENDER_ID = "com.nhn.android.gcm";

	/** The device's registration id for the push type, or "" when it isn't registered. */
	public static String getDeviceId(Context context, int pushType) {
		if (pushType == PUSH_TYPE_GCM) {
			return GCMRegistrar.getRegistrationId(context);
		}
		String targetId = getData(context, "NNI Target ID");
		return targetId == null ? "" : targetId;
	}

	/** 0 when the manifest holds what the push type needs, else -1. */
	public static int checkManifest(Context context, int pushType) {
		if (pushType != PUSH_TYPE_GCM) {
			return -1;
		}
		try {
			GCMRegistrar.checkManifest(context);
			return 0;
		} catch (IllegalStateException e) {
			return -1;
		}
	}

	/** GCM only: the sender id is kept for getSenderIds, then the device is registered. */
	public static boolean register(Context context, String senderId, int pushType) {
		if (pushType != PUSH_TYPE_GCM || senderId == null || senderId.length() == 0) {
			return false;
		}
		preferences(context, GCM_DATA).edit().putString(GCM_SENDER_ID, senderId).commit();
		GCMRegistrar.register(context, senderId);
		return true;
	}

	public static void unregister(Context context, int pushType) {
		if (pushType == PUSH_TYPE_GCM) {
			GCMRegistrar.unregister(context);
		}
	}

	public static String getGCMData(Context context, String key) {
		return preferences(context, GCM_DATA).getString(key, null);
	}

	public static void setData(Context context, String key, String value) {
		preferences(context, DATA).edit().putString(key, value).commit();
	}

	public static String getData(Context context, String key) {
		return preferences(context, DATA).getString(key, null);
	}

	private static SharedPreferences preferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Requests to the NNI service, which keeps the push connection. */
	public static class NNIMessaging {
		public static final String ACTION_CHECK_KEEPALIVE = NNIIntent.ACTION_CHECK_KEEPALIVE;

		/** Asks the NNI service to check that the connection of the service and target is alive. */
		public static void requestCheckKeepAlive(Context context, String serviceName, String targetId) {
			context.startService(new Intent(ACTION_CHECK_KEEPALIVE).setPackage(context.getPackageName())
					.putExtra("serviceName", serviceName).putExtra("targetId", targetId));
		}
	}
}
