/*
 * Posts touch-enable requests, with their view tag, to the registered dispatcher on its Handler's
 * thread; setDispatcher must be called before setUserInteractionEnabled.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQTouchDispatcherNotify {
	private static BQTouchDispatcher dispatcher;
	private static Handler handler;
	
	public static void setDispatcher(BQTouchDispatcher dispatcher,
			Handler handler) {
		BQTouchDispatcherNotify.dispatcher = dispatcher;
		BQTouchDispatcherNotify.handler = handler;
	}
	public static void setUserInteractionEnabled(final boolean _b,final int _tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.setUserInteractionEnabled(_b, _tag);
			}
		});
	}
}
