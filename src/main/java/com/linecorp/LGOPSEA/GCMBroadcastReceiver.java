package com.linecorp.LGOPSEA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM's messages and hands each to GCMIntentService, keeping the device awake until the
 * service calls completeWakefulIntent with the intent it was given.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.linecorp.LGOPSEA.wakeLockId";
	/** A lock is released after this time even when the service never completes the intent. */
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextWakeLockId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		Intent service = new Intent(intent).setClass(context, GCMIntentService.class);
		synchronized (wakeLocks) {
			int id = nextWakeLockId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			PowerManager.WakeLock wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LGOPSEA:GCM");
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(WAKE_LOCK_TIMEOUT);
			wakeLocks.put(id, wakeLock);
		}
		context.startService(service);
	}

	/** Releases the lock taken for the intent; false when it holds none. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock == null) {
				return false;
			}
			wakeLock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
