/*
 * Receives the func, data and type values that BQHandlerDispatcherNotify posts.
 */
package jp.co.zenledex.bisque.lib;

public interface BQHandlerDispatcher {
	public void handlerPost(long func, long data, int type);
}
