/*
 * Wraps Android logging with one process-wide minimum level. Each d, i and e method first checks
 * isLoggable against that shared level, and only then prefixes the message with a method name and
 * line number before passing it to android.util.Log. The level starts at NONE, so nothing is
 * written until setLoggingLevel lowers it.
 */
package com.linecorp.game.guestlogin.android.util;

/**
 * Android logging class that adds log-level support on top of the Android-provided class.
 */
public class Log {
  /**
   * Shared by all callers, and any level below it is suppressed; with the default of NONE (8),
   * every level, including ERROR (6), is filtered out.
   */
  private static int mLoggingLevel = Log.NONE;

  /**
   * Set above every Android priority so that, used as the logging level, it disables all output.
   */
  public static final int NONE = 8;
  public static final int ERROR = android.util.Log.ERROR;
  public static final int INFO = android.util.Log.INFO;
  public static final int DEBUG = android.util.Log.DEBUG;


  private Log() { }


  public static int d(String tag, String msg) {
    // Stays -1 when the level is filtered out; otherwise it takes the value android.util.Log
    // returns.
    int retVal = -1;
    if (isLoggable(tag, DEBUG)) {
      // Index 1 is the caller of d, since index 0 is this method itself, so the prefix names where
      // the log call was made.
      StackTraceElement element = new Throwable().getStackTrace()[1];
      retVal = android.util.Log.d(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg);
    }
    return retVal;
  }


  public static int d(String tag, String msg, Throwable tr) {
    int retVal = -1;
    if (isLoggable(tag, DEBUG)) {
      // Takes the prefix from the throwable's top frame rather than from the caller of this
      // method.
      StackTraceElement element = tr.getStackTrace()[0];
      retVal = android.util.Log.d(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg, tr);
    }
    return retVal;
  }


  public static int e(String tag, String msg) {
    int retVal = -1;
    if (isLoggable(tag, ERROR)) {
      StackTraceElement element = new Throwable().getStackTrace()[1];
      retVal = android.util.Log.e(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg);
    }
    return retVal;
  }


  public static int e(String tag, String msg, Throwable tr) {
    int retVal = -1;
    if (isLoggable(tag, ERROR)) {
      StackTraceElement element = tr.getStackTrace()[0];
      retVal = android.util.Log.e(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg, tr);
    }
    return retVal;
  }


  public static int i(String tag, String msg) {
    int retVal = -1;
    if (isLoggable(tag, INFO)) {
      StackTraceElement element = new Throwable().getStackTrace()[1];
      retVal = android.util.Log.i(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg);
    }
    return retVal;
  }

  public static int i(String tag, String msg, Throwable tr) {
    int retVal = -1;
    if (isLoggable(tag, INFO)) {
      StackTraceElement element = tr.getStackTrace()[0];
      retVal = android.util.Log.i(tag, "[" + element.getMethodName() + ":" + element.getLineNumber() + "] " + msg, tr);
    }
    return retVal;
  }


  public static boolean isLoggable(String tag, int level) {
    // The tag is not consulted; a level passes when it is at or above the stored level, e.g. after
    // setLoggingLevel(INFO), INFO (4) and ERROR (6) pass while DEBUG (3) does not.
    return (level >= mLoggingLevel);
  }

  public static void setLoggingLevel(int loggingLevel) {
    mLoggingLevel = loggingLevel;
  }
}
