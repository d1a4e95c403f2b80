/*
 * Posts update-check, review and update requests to the registered dispatcher on its Handler's
 * thread, so the dialog and activity launches run there. setDispatcher must be called before any
 * of them, as both fields start null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUpdateDispatcherNotify {
	private static BQUpdateDispatcher dispatcher;
	private static Handler handler;
	public static void setDispatcher(BQUpdateDispatcher dispatcher,
			Handler handler) {
		BQUpdateDispatcherNotify.dispatcher = dispatcher;
		BQUpdateDispatcherNotify.handler = handler;
	}
	
	/**
	 * The arguments are final so the posted Runnable can read them when it runs.
	 */
	public static void checkUpdate(final boolean _bqnotify,final int _android_latestversion, final String _android_update_uri) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.checkUpdate(_bqnotify,_android_latestversion,_android_update_uri);
			}
		});
	}
	
	public static void execReview(final String _android_review_uri) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execReview(_android_review_uri);
			}
		});
	}
	
	public static void execUpdate(final String _android_update_uri) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execUpdate(_android_update_uri);
			}
		});
	}
}
