package com.linecorp.air.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;

/**
 * AIR SDK Api
 * <pre>
 * AIR SDK 에서 제공하는 API entry points를 정의 해 놓은 클래스입니다.
 * 여기서 정의되어 있는 내용들은 android native library 에서 제공하는 JNI interface 내용과 일치합니다.
 * </pre>
 */
public class Api {

  /**
   * AIR SDK Phase
   * <pre>
   * AIR SDK 를 사용할 때 functional test purpose 로 phase 를 정할 수 있습니다.
   * </pre>
   */
  public static enum AirPhase {
    /**
     * AIR SDK 를 정상적으로 사용하고 있는 Production Phase 입니다.
     */
    AIR_PHASE_RELEASE(0),
    /**
     * AIR SDK 를 정상적으로 사용하고 있는 Development Phase 입니다.
     */
    AIR_PHASE_DEBUG(1);

    public final int code;

    AirPhase(int code) {
      this.code = code;
    }
  }

  /**
   * OnAirCallbackListener 에 OnAirCallback callback method 형태로 전달되는 Air Callback type
   */
  public static enum AirCallbackType {
    /**
     * 없음
     */
    AIR_CALLBACK_NONE(0),
    /**
     * AIR SDK 를 사용하는 중 원하지않는 error 를 발생한 상황입니다.
     */
    AIR_CALLBACK_FAILED_CALLING(1),
    /**
     * AIR SDK 를 사용하는 대상 APK file 이 임의의 actions 에 의해 변경된 상황입니다.
     */
    AIR_CALLBACK_MODIFIED_FILE(2),
    /**
     * AIR SDK 를 사용하는 process의 내부 environment 값의 변화가 detecting 된 상황입니다.
     */
    AIR_CALLBACK_MODIFIED_VARIABLE(3),
    /**
     * device 가 루팅된 상황을 monitoring 한 결과 의심되는 상황이 detecting 된 경우입니다.
     */
    AIR_CALLBACK_DETECTED_ROOTING(4),
    /**
     * 임의의 해킹 도구가 사용되는 상황을 monitoring 한 결과 의심되는 상황이 detecting 된 경우입니다.
     */
    AIR_CALLBACK_DETECTED_SUSPICIOUS_TOOL(5),
    /**
     * 앱을 모방하여 별도로 서명한 앱을 monitoring 한 결과 의심되는 상황이 detecting 된 경우입니다.
     */
    AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP(6),
    /**
     * device 가 emulator 실행 상황을 monitoring 한 결과 의심되는 상황이 detecting 된 경우입니다.
     */
    AIR_CALLBACK_DETECTED_EMULATOR(7),
    /**
     * debugger 접근 monitoring 한 결과 의심되는 상황이 detecting 된 경우입니다.
     */
    AIR_CALLBACK_DETECTED_DEBUGGER(8),

    /**
     * Reserved
     */
    AIR_CALLBACK_RESERVED_01(501),

    /**
     * 모든 처리가 완료 되었음
     */
    AIR_CALLBACK_DONE(-1);

    /**
     * Maps native callback codes to constants. AIR_CALLBACK_DONE (-1) is appended after larger
     * codes; SparseArray.append still stores it in key order.
     */
    private static final SparseArray<AirCallbackType> sLookup;
    static {
      sLookup = new SparseArray<AirCallbackType>();
      for (AirCallbackType type : AirCallbackType.values()) {
        sLookup.append(type.code, type);
      }
    }

    public final int code;

    AirCallbackType(int code) {
      this.code = code;
    }

    /**
     * Any code not declared here yields AIR_CALLBACK_NONE, so listeners never receive a null type.
     */
    public static AirCallbackType typeOf(int code) {
      AirCallbackType type = sLookup.get(code);
      return null == type ? AIR_CALLBACK_NONE : type;
    }
  }

  /**
   * AIR SDK 사용 중 감지된 상황이나 오류를 전달하는 callback method
   */
  public static interface OnAirCallbackListener {
    public void onAirCallback(AirCallbackType type, int subtype, String info);
  }
  /**
   * volatile so that an assignment from AirInitialize or AirSetCallback is visible to whichever
   * thread later reports a callback.
   */
  private static volatile OnAirCallbackListener sOnAirCallbackListener = null;

  public static String AirSdkVersion() {
    String version = null;
    try {
      version = Native.AirSdkVersionJni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return version;
  }

  /**
   * Returns 0 only when the native init value equals the one from getInitValueOnJava, and -1
   * otherwise. A null context is passed on to the native call unchanged.
   */
  public static int AirInitialize(Context context, OnAirCallbackListener onAirCallback, int key) {
    int rc = -1;
    try {
      if (null != context) {
        prepareServiceContext(context.getApplicationContext());
      }

      // The listener is set before the native init, so callbacks raised during init and the
      // mismatch report below both reach it.
      sOnAirCallbackListener = onAirCallback;

      long nativeInitValue = Native.AirInitializeJni(context, key);
      long javaInitValue = getInitValueOnJava(context);
      if (nativeInitValue == javaInitValue) {
        rc = 0;
      } else {
        // The mismatch is thrown and caught at once only to route it through handleApiThrowable.
        // With needMessage false the listener gets an empty info string, while service still
        // receives the text, e.g. "12345 != 67890".
        try {
          String msg = String.valueOf(nativeInitValue) + " != " + String.valueOf(javaInitValue);
          throw new RuntimeException(msg);
        } catch (Throwable t) {
          handleApiThrowable(t, false);
        }
      }
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  /**
   * Like the other wrappers, this returns -1 when the native call throws, e.g. when the library
   * did not load. A null phase throws too and is reported the same way.
   */
  public static int AirSetPhase(AirPhase phase) {
    int rc = -1;
    try {
      rc = Native.AirSetPhaseJni(phase.code);
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  /**
   * The id is sent as its decimal string, e.g. 42 becomes "42".
   */
  public static int AirSetUserId(long userId) {
    return AirSetUserId(String.valueOf(userId));
  }

  public static int AirSetUserId(String userId) {
    int rc = -1;
    try {
      rc = Native.AirSetUserIdJni(userId);
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  public static int AirCheck(int scheme, int level) {
    int rc = -1;
    try {
      rc = Native.AirCheckJni(scheme, level);
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  public static int AirForeground() {
    int rc = -1;
    try {
      rc = Native.AirForegroundJni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  public static int AirBackground() {
    int rc = -1;
    try {
      rc = Native.AirBackgroundJni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  public static int AirActive() {
    int rc = -1;
    try {
      rc = Native.AirActiveJni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  public static int AirInactive() {
    int rc = -1;
    try {
      rc = Native.AirInactiveJni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  /**
   * This replaces the listener without any native call. Passing null stops callback delivery.
   */
  public static int AirSetCallback(OnAirCallbackListener onAirCallback) {
    sOnAirCallbackListener = onAirCallback;
    return 0;
  }

  public static String Reserved1() {
    String rv = null;
    try {
      rv = Native.Reserved1Jni();
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rv;
  }

  public static int Reserved2(Context context, int key) {
    int rc = -1;
    try {
      rc = Native.Reserved2Jni(context, key);
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  /**
   * The static initializer loads the library on the first use of Native. A load failure is only
   * reported through service, so every later native call throws and each wrapper returns its
   * default.
   */
  static class Native {
    private static final String LIBNAME = "m0vie";
    static {
      try {
        System.loadLibrary(LIBNAME);
      } catch (Throwable t) {
        service(t);
      }
    }

    private static native String AirSdkVersionJni();
    private static native long AirInitializeJni(Context context, int key);
    private static native int AirSetPhaseJni(int phase);
    private static native int AirSetUserIdJni(String userId);
    private static native int AirCheckJni(int scheme, int level);
    private static native int AirForegroundJni();
    private static native int AirBackgroundJni();
    private static native int AirActiveJni();
    private static native int AirInactiveJni();
    private static native int AirCallbackJni(int type, int subtype, String info);
    // Using by native library
    public static void AirCallbackNji(int type, int subtype, String info) {
      // The native library calls this method by name and signature, so its name and parameters
      // must stay as they are. Any Throwable from the listener is swallowed so none propagates
      // back into native code.
      try {
        if (null != sOnAirCallbackListener) {
          AirCallbackType airCallbackType = AirCallbackType.typeOf(type);
          sOnAirCallbackListener.onAirCallback(airCallbackType, subtype, info);
        }
      } catch (Throwable t) { /* empty */ }
    }
    private static native String Reserved1Jni();
    private static native int Reserved2Jni(Context context, int key);
  }

  public static int AirCallback(int type, int subtype, String info) {
    int rc = -1;
    try {
      rc = Native.AirCallbackJni(type, subtype, info);
    } catch (Throwable t) {
      handleApiThrowable(t);
    }
    return rc;
  }

  private static String getAppVersion(Context context) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo info = null;
    try {
      info = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // empty
    }
    return info.versionName;
  }

  private static void handleApiThrowable(Throwable t) {
    handleApiThrowable(t, true);
  }

  /**
   * service runs first, even when no listener is set. t.getMessage() may be null, and that null is
   * passed to the listener as info.
   */
  private static void handleApiThrowable(Throwable t, boolean needMessage) {
    // Trigger to service side immediately
    service(t);
    if (null != sOnAirCallbackListener) {
      String info = "";
      if (true == needMessage) {
        info = t.getMessage();
      }
      sOnAirCallbackListener.onAirCallback(AirCallbackType.AIR_CALLBACK_FAILED_CALLING, 0, info);
    }
  }

  /**
   * Reflection 사용중이므로 proguard 에서 제외 시켜야 합니다.
   */
  private static Object prepareServiceContext(Context context) {
    String packageName = "";
    try {
      byte[] bytes = Base64.decode("YW5kcm9pZC5saW5lLnMuU2VydmljZQ==", Base64.NO_WRAP);
      packageName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    String methodName = "";
    try {
      byte[] bytes = Base64.decode("c2V0Q29udGV4dA==", Base64.NO_WRAP);
      methodName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    Object obj = null;
    try {
      Class<?> clazz = Api.class.getClassLoader().loadClass(packageName);
      if (null != clazz) {
        Method method = clazz.getMethod(methodName, Context.class);
        obj = method.invoke(null, context);
      }
    } catch (Exception e) {
      // empty
    }
    return obj;
  }
  /**
   * Reflection 사용중이므로 proguard 에서 제외 시켜야 합니다.
   */
  private static Object service(Throwable t) {
    String packageName = "";
    try {
      byte[] bytes = Base64.decode("YW5kcm9pZC5saW5lLnMuU2VydmljZQ==", Base64.NO_WRAP);
      packageName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    String methodName = "";
    try {
      byte[] bytes = Base64.decode("cw==", Base64.NO_WRAP);
      methodName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    Object obj = null;
    try {
      Class<?> clazz = Api.class.getClassLoader().loadClass(packageName);
      if (null != clazz) {
        Method method = clazz.getMethod(methodName, int.class, String.class);
        int index = 1;
        obj = method.invoke(null, index, t.getMessage());
      }
    } catch (Exception e) {
      // empty
    }
    return obj;
  }

  /**
   * AIR SDK 내에 구현한 로직과 동일한 내용으로 구성합니다.
   */
  private static long getInitValueOnJava(Context context) {

    String version = getSdkVersion() + Build.VERSION.RELEASE;
    byte[] data = null;
    try {
      data = version.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      // empty
    }

    long value = 1;
    if (null != data) {
      Adler32 a32 = new Adler32();
      a32.update(data);
      value = a32.getValue();
    }
    return value;
  }

  /**
   * Returns "" if the lookup throws. If the invoked method returns null, null is passed through,
   * and the caller's concatenation then hashes the text "null".
   */
  private static String getSdkVersion() {
    String packageName = "";
    try {
      byte[] bytes = Base64.decode("YW5kcm9pZC5saW5lLnMuU2VydmljZQ==", Base64.NO_WRAP);
      packageName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    String methodName = "";
    try {
      byte[] bytes = Base64.decode("Zw==", Base64.NO_WRAP);
      methodName = new String(bytes, "UTF-8");
    } catch (Exception e) {
      // empty
    }

    String version = "";
    try {
      Class<?> clazz = Api.class.getClassLoader().loadClass(packageName);
      if (null != clazz) {
        Method method = clazz.getMethod(methodName);
        version = (String) method.invoke(null);
      }
    } catch (Exception e) {
      // empty
    }
    return version;
  }

}
