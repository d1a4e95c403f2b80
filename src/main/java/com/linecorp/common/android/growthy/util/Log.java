/*
 * Wraps android.util.Log so each message is prefixed with a method name and line number and is
 * written only when its level reaches one process-wide threshold set through setLoggingLevel. The
 * threshold starts at NONE (8), above every message level, so nothing is written until it is
 * lowered; a skipped call returns -1.
 */
package com.linecorp.common.android.growthy.util;

public class Log {
	public static final int INFO = 4;
	public static final int DEBUG = 3;
	public static final int ERROR = 6;
	public static final int NONE = 8;
	
	private static int mLoggingLevel = NONE;
	
	private Log() {
		// empty
	}
	
	public static int d(String tag, String msg) {
		int ret = -1;
		
		if (isLoggable(tag, DEBUG)) {
			// Frame 0 is this method itself, so index 1 is the caller whose method name and line
			// number go into the prefix.
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			ret = android.util.Log.d(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg);
		}
		
		return ret;
	}
	
	public static int d(String tag, String msg, Throwable t) {
		int ret = -1;
		
		if (isLoggable(tag, DEBUG)) {
			// With a throwable, the prefix comes from the top frame of t, where it was created,
			// not from the caller.
			StackTraceElement ste = t.getStackTrace()[0];
			ret = android.util.Log.d(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg, t);
		}
		
		return ret;
	}
	
	public static int e(String tag, String msg) {
		int ret = -1;
		
		if (isLoggable(tag, ERROR)) {
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			ret = android.util.Log.e(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg);
		}
		
		return ret;
	}
	
	public static int e(String tag, String msg, Throwable t) {
		int ret = -1;
		
		if (isLoggable(tag, ERROR)) {
			StackTraceElement ste = t.getStackTrace()[0];
			ret = android.util.Log.e(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg, t);
		}
		
		return ret;
	}
	
	public static int i(String tag, String msg) {
		int ret = -1;
		
		if (isLoggable(tag, INFO)) {
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			ret = android.util.Log.i(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg);
		}
		
		return ret;
	}
	
	public static int i(String tag, String msg, Throwable t) {
		int ret = -1;
		
		if (isLoggable(tag, INFO)) {
			StackTraceElement ste = t.getStackTrace()[0];
			ret = android.util.Log.i(tag, "["+ste.getMethodName()+":"+ste.getLineNumber()+"] "+msg, t);
		}
		
		return ret;
	}
	
	public static boolean isLoggable(String tag, int level) {
		// The tag plays no part; for example, with the threshold at 6 only e() writes, since DEBUG
		// 3 and INFO 4 fall below it.
		return (level >= mLoggingLevel);
	}
	
	public static void setLoggingLevel(int level) {
		mLoggingLevel = level;
	}
}
