package jp.co.zenledex.bisque.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a handler's thread and waits until it has run, for at most the given seconds.
 */
public class AwaitInvoker {
	/**
	 * Returns true when the task ran in time. On the handler's own thread the task runs at once,
	 * since waiting there would keep it from ever running.
	 */
	public boolean invokeAndWait(Handler handler, final Runnable task, int timeoutSeconds) {
		if (Looper.myLooper() == handler.getLooper()) {
			task.run();
			return true;
		}
		final CountDownLatch done = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.run();
				done.countDown();
			}
		});
		try {
			return done.await(timeoutSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
