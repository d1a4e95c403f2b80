/*
 * Receives the background-task broadcast. When its status extra marks the task finished, it passes
 * the task's UUID extra to DRBackgroundTaskHelper.finish, which forwards it to native code.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver の実装。 バックグラウンドタスクからの通知を受信します。
 */
public class DRBackgroundTaskReceiver extends BroadcastReceiver {

	public DRBackgroundTaskReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")) {
			
			String uuid = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID");
			String status = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS");
			// Any other status, or none, is ignored, so only completion reaches native code.
			if(status != null && status.equals("jp.co.zenledex.bisque.lib.drbackgroundtask.status.FINISH")) {
				DRBackgroundTaskHelper.finish(uuid);
			}
		}
	}
}
