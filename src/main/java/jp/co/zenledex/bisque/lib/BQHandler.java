package jp.co.zenledex.bisque.lib;

public class BQHandler {
	public static native void nativeCallbackFuncForHandlerPost(long func, long data);

	public BQHandler() {}

	/**
	 * Handler wrapper; forwards the call to the native callback.
	 */
	public void handlerPost(final long func, final long data) {
		// Runs on the calling thread; no Handler is involved despite the name.
		nativeCallbackFuncForHandlerPost(func, data);	
	}
}
