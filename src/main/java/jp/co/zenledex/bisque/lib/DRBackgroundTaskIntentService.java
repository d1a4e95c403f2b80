package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runs a background task that the engine starts with DRBackgroundTaskHelper.start: the engine does
 * the task's work in the task callback, on this service's worker thread, and the task's finish is
 * broadcast to DRBackgroundTaskReceiver. The task is named by its action key, which the callbacks
 * hand back as its unique id.
 */
public class DRBackgroundTaskIntentService extends IntentService {

	public DRBackgroundTaskIntentService() {
		super("DRBackgroundTaskIntentService");
	}

	/**
	 * Starts the task; false when the service can't be started.
	 */
	public static boolean startAction(Activity activity, String action) {
		Intent intent = new Intent(activity, DRBackgroundTaskIntentService.class).setAction(action);
		return activity.startService(intent) != null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String uuid = intent.getAction();
		DRBackgroundTaskHelper.task(uuid);
		Intent finished = new Intent("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")
				.putExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID", uuid)
				.putExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS",
						"jp.co.zenledex.bisque.lib.drbackgroundtask.status.FINISH");
		LocalBroadcastManager.getInstance(this).sendBroadcast(finished);
	}
}
