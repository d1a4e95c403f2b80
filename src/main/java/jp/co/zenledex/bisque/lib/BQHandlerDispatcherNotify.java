/*
 * Queues func, data and type onto the stored Handler's thread for the stored dispatcher;
 * setDispatcher() must run first, since handlerPost() dereferences handler immediately.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQHandlerDispatcherNotify {
	static public Handler handler;
	static public BQHandlerDispatcher dispatcher;

	static public void handlerPost(final long _func, final long _data, final int _type) {
		BQHandlerDispatcherNotify.handler.post(
			new Runnable() {
				public void run() {
					// dispatcher is read when the Runnable runs, not when it is posted.
					dispatcher.handlerPost(_func, _data, _type);
				}
			}
		);
	}

	static public void setDispatcher(BQHandlerDispatcher _dispatcher, Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}
}
