/*
 * Forwards URL-scheme requests to the registered dispatcher; setDispatcher must be called first,
 * as both fields start null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUrlSchemeDispatcherNotify {
	private static BQUrlSchemeDispatcher dispatcher;
	private static Handler handler;
	public static void setDispatcher(BQUrlSchemeDispatcher dispatcher,
			Handler handler) {
		BQUrlSchemeDispatcherNotify.dispatcher = dispatcher;
		BQUrlSchemeDispatcherNotify.handler = handler;
	}
	public static void execUrlScheme(final String _string) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatcher.execUrlScheme(_string);
			}
		});
	}
	public static void execOpenApplicationDetailsSettings() {
		// Called directly rather than posted, so it runs on the caller's thread and returns only
		// after the launch attempt.
		dispatcher.execOpenApplicationDetailsSettings();
	}
}
