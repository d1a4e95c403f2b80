/*
 * Wraps android.util.Log behind one global level. A message is written only when its level is at
 * least mLoggingLevel, which starts at NONE (8), above every message level, so nothing is logged
 * until setLoggingLevel lowers it. Each message is prefixed with "[method:line]".
 */
package com.linecorp.common.android.scc.util;

public class Log {

	private Log() {
	}
	
	private static int mLoggingLevel = Log.NONE;
	
	public final static int DEBUG = 3;
	public final static int ERROR = 6;
	public final static int INFO = 4;
	public final static int NONE = 8;
	
	public static int d(String tag, String message) {
		if(isLoggable(tag, Log.DEBUG)) {
			// Frame 1 of a fresh Throwable's trace is the caller of d, so the prefix names the
			// call site.
			StackTraceElement element = (new Throwable()).getStackTrace()[1];
			
			return android.util.Log.d(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message);
		}
		
		// -1 marks a suppressed message; otherwise the result is whatever android.util.Log
		// returns.
		return -1;
	}
	
	public static int d(String tag, String message, Throwable t) {
		if(isLoggable(tag, Log.DEBUG)) {
			// With a Throwable, the prefix instead names the top frame of t's own trace.
			StackTraceElement element = t.getStackTrace()[0];
			
			return android.util.Log.d(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message, t);
		}
		
		return -1;
	}
	
	public static int e(String tag, String message) {
		if(isLoggable(tag, Log.ERROR)) {
			StackTraceElement element = (new Throwable()).getStackTrace()[1];
			
			return android.util.Log.e(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message);
		}
		
		return -1;
	}

	public static int e(String tag, String message, Throwable t) {
		if(isLoggable(tag, Log.ERROR)) {
			StackTraceElement element = t.getStackTrace()[0];
			
			return android.util.Log.e(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message, t);
		}
		
		return -1;
	}
	
	public static int i(String tag, String message) {
		if(isLoggable(tag, Log.INFO)) {
			StackTraceElement element = (new Throwable()).getStackTrace()[1];
			
			return android.util.Log.i(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message);
		}
		
		return -1;
	}
	
	public static int i(String tag, String message, Throwable t) {
		if(isLoggable(tag, Log.INFO)) {
			StackTraceElement element = t.getStackTrace()[0];
			
			return android.util.Log.i(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + message, t);
		}
		
		return -1;
	}
	
	public static boolean isLoggable(String tag, int level) {
		// The tag is not used. At level DEBUG (3), d, i and e all log; at ERROR (6), only e does.
		return level >= mLoggingLevel;
	}
	
	public static void setLoggingLevel(int level) {
		mLoggingLevel = level;
	}
}
