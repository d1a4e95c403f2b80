/*
 * Static bridge that forwards notification requests to one registered dispatcher by posting them
 * to its Handler, so the dispatcher runs on that Handler's thread while the caller returns at
 * once. setDispatcher must run before any request, since both fields start null. The native
 * methods carry tokens, payloads, errors and local events back the other way.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQNotificationDispatcherNotify {
	/**
	 * Public, unlike the other bridges' fields, so other code can read or replace the dispatcher
	 * and handler directly.
	 */
	public static BQNotificationDispatcher dispatcher;
	public static Handler handler;
	public static void setDispatcher(BQNotificationDispatcher dispatcher,
			Handler handler) {
		BQNotificationDispatcherNotify.dispatcher = dispatcher;
		BQNotificationDispatcherNotify.handler = handler;
	}
	public static void registNotification() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.registNotification();
			}
		});
	}
	public static void cancelLocalNotification(final String _key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.cancelLocalNotification(_key);
			}
		});
	}
	/**
	 * The arguments are final so the posted Runnable can still read them when it runs later.
	 */
	public static void registLocalNotification(final long _fireDate, final String _key, final String _message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.registLocalNotification(_fireDate,_key,_message);
			}
		});
	}
	public static native void nativeCallbackFuncForRegistNotification(final String _token);
	public static native void nativeCallbackFuncForReceiveNotification(final String _info);
	public static native void nativeCallbackFuncForReceiveNotificationError( final String _error );
	public static native void nativeCallbackFuncForReceiveLocalNotification( final String _event, final String _message);
}
