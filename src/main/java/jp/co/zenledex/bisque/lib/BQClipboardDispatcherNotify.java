/*
 * Forwards clipboard calls from any thread to a dispatcher on the thread of a stored Handler, so
 * setDispatcher must be called first. Writes are posted without waiting, while reads block through
 * AwaitInvoker and return null when invokeAndWait reports failure within MAX_INVOKE_WAIT_TIME.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQClipboardDispatcherNotify
{	
	public static void	setDispatcher(BQClipboardDispatcher dispatcher, Handler handler)
	{
	  BQClipboardDispatcherNotify.dispatcher = dispatcher;
	  BQClipboardDispatcherNotify.handler = handler;
	}
	
	public static void setStringToClipboard(final String _string)
	{
	  handler.post(new Runnable() {
      @Override
      public void run() { dispatcher.setStringToClipboard(_string); }
	  });
	}
	
	public static String 	getStringFromClipboard()
	{
	  // The read result travels through a static field, so it is reset first to avoid returning
	  // text from an earlier read.
	  clipBoardText = null;
	  AwaitInvoker invoker = new AwaitInvoker();
	  Runnable readTask = new Runnable() {
            @Override
            public void run() {
              clipBoardText = dispatcher.getStringFromClipboard();
            }
          };
          if(!invoker.invokeAndWait(handler, readTask, MAX_INVOKE_WAIT_TIME)) {
            clipBoardText = null;
          }        
	  return clipBoardText;
	}
	
	public static Handler handler = null;
	public static BQClipboardDispatcher dispatcher = null;
	private static String clipBoardText = null;
	
	private static final int MAX_INVOKE_WAIT_TIME = 1; 
}
