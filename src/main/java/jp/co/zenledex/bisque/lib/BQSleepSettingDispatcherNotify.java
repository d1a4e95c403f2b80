/*
 * Posts sleep-setting requests to the registered dispatcher through its Handler; setDispatcher
 * must be called first, as both static fields start null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQSleepSettingDispatcherNotify {
	private static BQSleepSettingDispatcher dispatcher;
	private static Handler handler;
	public static void setDispatcher(BQSleepSettingDispatcher dispatcher,
			Handler handler) {
		BQSleepSettingDispatcherNotify.dispatcher = dispatcher;
		BQSleepSettingDispatcherNotify.handler = handler;
	}
	
	public static void setDeviceSleep(final boolean _set){
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setDeviceSleep(_set);
			}
		});
	}
}
