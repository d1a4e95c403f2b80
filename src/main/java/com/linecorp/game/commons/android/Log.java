package com.linecorp.game.commons.android;

/**
 * Simple extension to a subset of {@link android.util.Log} methods including <code>e</code>,
 * <code>i</code> and <code>d</code>.
 * <p>
 * When using this inside another class:
 * 
 * <pre>
 * private static final String TAG = MyClass.class.getSimpleName();
 * 
 * Log.setLoggingLevel(Log.ERROR);
 * Log.e(TAG, "exception handler");
 * try {
 *     this.doSomething();
 * } catch (final Exception ex) {
 *     Log.e(TAG, "something wrong");
 *     Log.e(TAG, "exception", ex);
 * }
 * </pre>
 */
public class Log {
	public static final int NONE = 8;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int INFO = android.util.Log.INFO;
	public static final int DEBUG = android.util.Log.DEBUG;
	
	private static int mLoggingLevel = NONE;
	
	private Log() {
		
	}
	
	/** Simple proxy for {@link android.util.Log#d(String, String)}. */
	public static int d(final String tag, final String message) {
	    if (!isLoggable(tag, android.util.Log.DEBUG)) {
	    	return -1;
	    }
	    
	    final Throwable throwable = new Throwable();
	    final StackTraceElement element = throwable.getStackTrace()[1];
	    final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;	    
	    
		return android.util.Log.d(tag, created_message);
	}

	/** Simple proxy for {@link android.util.Log#d(String, String, Throwable)}. */
	public static int d(final String tag, final String message,
	        final Throwable throwable) {
	    if (!isLoggable(tag, android.util.Log.DEBUG)) {
	    	return -1;
	    }
	    
        final StackTraceElement element = throwable.getStackTrace()[0];
        final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;
		return android.util.Log.d(tag, created_message, throwable);
	}

	/** Simple proxy for {@link android.util.Log#e(String, String)}. */
	public static int e(final String tag, final String message) {
	    if (!isLoggable(tag, android.util.Log.ERROR)) {
	    	return -1;
	    }
	    
	    final Throwable throwable = new Throwable();
	    final StackTraceElement element = throwable.getStackTrace()[1];
	    final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;
	    
		return android.util.Log.e(tag, created_message);
	}

	/** Simple proxy for {@link android.util.Log#e(String, String, Throwable)}. */
	public static int e(final String tag, final String message,
	        final Throwable throwable) {
	    if (!isLoggable(tag, android.util.Log.ERROR)) {
	    	return -1;
	    }
	    
	    final StackTraceElement element = throwable.getStackTrace()[0];
	    final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;
		return android.util.Log.e(tag, created_message, throwable);
	}


	/** Maximum length of one chunk logged by flood */
	static final int MAXIMUM_MESSAGE_LENGTH = 900;
	
	static public void flood(final String tag, final String in_msg)
	{
		if (null == tag || null == in_msg) return;
		
		/** log message in chunks */
		final int msg_len = in_msg.length();
		final int repeat_count = msg_len / MAXIMUM_MESSAGE_LENGTH;
		for (int i=0; i<=repeat_count; i++)
		{
			final int msg_start = i * MAXIMUM_MESSAGE_LENGTH;
			
			int msg_end = (i+1) * MAXIMUM_MESSAGE_LENGTH;
			if (msg_end > msg_len)
				msg_end = msg_len;
			
			final String sub_msg = in_msg.substring(msg_start, msg_end); 
			d(tag, sub_msg);
		}
	}
	
	/** Simple proxy for {@link android.util.Log#i(String, String)}. */
	public static int i(final String tag, final String message) {
	    if (!isLoggable(tag, android.util.Log.INFO)) {
	    	return -1;
	    }
	    
	    final Throwable throwable = new Throwable();
	    final StackTraceElement element = throwable.getStackTrace()[1];
	    final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;
	    
		return android.util.Log.i(tag, created_message);
	}

	/** Simple proxy for {@link android.util.Log#i(String, String, Throwable)}. */
	public static int i(final String tag, final String message,
	        final Throwable throwable) {
	    if (!isLoggable(tag, android.util.Log.INFO)) {
	    	return -1;
	    }
	    
        final StackTraceElement element = throwable.getStackTrace()[0];
        final String created_message = "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message;
		return android.util.Log.i(tag, created_message, throwable);
	}

	/** Checks the level against the current logging level.
     * @param tag The tag to check (not used).
     * @param level The level to check.
     * @return Whether or not that this is allowed to be logged.
     */
	static public boolean isLoggable(final String tag, final int level) {
		int allowed_level = mLoggingLevel;
        return (level >= allowed_level);
    }

	public static void setDebugLevel(final String TAG, final String debugLevel) {
		android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);
	       
		if ("HIGH".equalsIgnoreCase(debugLevel))
        {
        	Log.setLoggingLevel(DEBUG);
        }
        else if ("MIDDLE".equalsIgnoreCase(debugLevel))
        {
        	Log.setLoggingLevel(INFO);
        }
        else if ("LOW".equalsIgnoreCase(debugLevel))
        {
        	Log.setLoggingLevel(ERROR);
        }
        else if ("NONE".equalsIgnoreCase(debugLevel) || "".equalsIgnoreCase(debugLevel))
        {
        	Log.setLoggingLevel(NONE);
        	android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }
	}
	
	public static void setLoggingLevel(int level) {
		mLoggingLevel = level;
	}
}
