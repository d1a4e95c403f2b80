/*
 * Collects device, locale, OS, package, battery and memory figures behind static getters. Getters
 * that need the platform read the Activity and ActivityManager that setContext keeps in static
 * fields, so setContext must be called first; most of them return a sentinel such as -1, false or
 * null before that, while getAndroidID reads the context without a check. Memory figures from
 * ActivityManager, Runtime and Debug are returned in bytes, and failed lookups fall back to
 * negative or null values rather than throwing.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.util.Currency;
import java.util.Locale;

public class BQAppPlatformManager {
    
  public static String getAndroidID()
  {
      // A null ANDROID_ID is turned into an empty string, so the result is never null.
      String androidID =
          Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidID == null)
      {
          androidID = "";
      }
    
      return androidID;
  }
  
  public static long getAvailMem()
  {
      // availMem is in bytes; -1 is returned before setContext.
      long memory = -1;
      
      if (m_activityManager == null)
      {
          return -1;
      }
      
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      m_activityManager.getMemoryInfo(memoryInfo);
      
      memory = memoryInfo.availMem;
    
      return memory;
  }
    
  public static float getBatteryLevel()
  {
      if( m_context == null )
      {
          return -1;
      }
    
      // -1 means no context and -2 means the battery intent could not be read; otherwise
      // level/scale gives a fraction, e.g. level 45 with scale 100 gives 0.45.
      float batteryLevel = -2;
      try
      {
          IntentFilter batteryInfoFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
          Context     context = m_context.getApplicationContext();
          // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns its last
          // broadcast without subscribing; if that is null, getIntExtra throws and the catch turns
          // it into -2.
          Intent      batteryInfo = context.registerReceiver(null, batteryInfoFilter);
          int     level   = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
          // A missing level reads as 0 and a missing scale as 100.
          int     scale   = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
          batteryLevel = (float)level / (float)scale;
      }
      catch(Exception e)
      {
          batteryLevel = -2;
      }

      return batteryLevel;
  }
  
  public static String getCountryCode()
  {
    Locale  locale = Locale.getDefault();
    // Taken from the default locale, so it can be an empty string for a language-only locale.
    return  locale.getCountry();
  }
  
  public static String getCurrencyCode()
  {
    String  currencyCode;

    Locale  locale = Locale.getDefault();
    Currency    currency = null;
    try
    {
      currency = Currency.getInstance(locale); 
    }
    catch(IllegalArgumentException e )
    {
      // locale has no supported country; no currency
    }
    // A locale without a country, such as plain English, makes getInstance throw, so null is
    // returned.
    if( currency != null )
    {
      currencyCode = currency.getCurrencyCode();
    }
    else
    {
      currencyCode = null;
    }
    return  currencyCode;
  }
  
  public static long getDalvikHeapAllocatedSize()
  {
      // Used heap is the heap the VM has reserved minus its free part; e.g. 64 MB total with 20 MB
      // free gives 44 MB.
      return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }
  
  public static long getDalvikHeapFreeSize()
  {
      return Runtime.getRuntime().freeMemory();
  }
  
  public static long getDalvikHeapMaxSize()
  {
      return Runtime.getRuntime().maxMemory();
  }
  
  public static long getDalvikHeapTotalSize()
  {
      return Runtime.getRuntime().totalMemory();
  }
  
  public static long getDalvikPss()
  {
      // PSS is queried for this process alone; Debug.MemoryInfo reports kilobytes, so multiplying
      // by 1024 gives bytes, e.g. 3000 becomes 3072000. -1 is returned before setContext or when
      // no info comes back.
      long    pss = -1;
      if (m_activityManager != null)
      {
          int processIds[] = new int[1];
          processIds[0] = android.os.Process.myPid();
      
          Debug.MemoryInfo memoryInfo[] = m_activityManager.getProcessMemoryInfo( processIds );
      
          if ( memoryInfo.length != 0 )
          {
              pss = memoryInfo[0].dalvikPss;
              pss *= 1024L;
          }
      }
      
      return pss;
  }
  
  public static long getDiskFreeSpaceExternal()
  {
      return 0;
  }
  
  public static long getDiskFreeSpaceInternal()
  {
      StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
      // Both factors are cast to long before multiplying to avoid int overflow; e.g. 1,000,000
      // blocks of 4096 bytes is about 4.1e9, beyond int range.
      return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
  }
  
  // gpsモックアプリ使用判別
  public static long getMockLocation()
  {
    // This -1 equals MOCKLOCATIONSETTING_UNKNOWN, so callers cannot tell a missing context from a
    // missing setting.
    if( m_context == null )
    {
      return -1;
    }
    
    long ret = MOCKLOCATIONSETTING_UNKNOWN;
    try
    {
      ContentResolver resolver = m_context.getContentResolver();
      // A stored value of 1 is reported as on and any other value as off; a missing setting throws
      // and leaves -1.
      if( Settings.Secure.getInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION) == MOCKLOCATIONSETTING_ON )
      {
        ret = MOCKLOCATIONSETTING_ON;
      }
      else
      {
        ret = MOCKLOCATIONSETTING_OFF;
      }
    }
    catch (Settings.SettingNotFoundException e)
    {
    }
    
    return ret;
  }
  
  public static String  getModelName()
  {
      return  Build.MODEL;
  }
  
  
  public static long getNativeHeapAllocatedSize()
  {
      return Debug.getNativeHeapAllocatedSize();
  }
  
  public static long getNativeHeapFreeSize()
  {
      return Debug.getNativeHeapFreeSize();
  }

  public static long getNativeHeapSize()
  {
      return Debug.getNativeHeapSize();
  }

  public static long getNativePss()
  {
      long    pss = -1;
      // Same lookup and KB-to-bytes scaling as getDalvikPss, reading native PSS.
      if (m_activityManager != null)
      {
          int processIds[] = new int[1];
          processIds[0] = android.os.Process.myPid();
      
          Debug.MemoryInfo memoryInfo[] = m_activityManager.getProcessMemoryInfo( processIds );
      
          if ( memoryInfo.length != 0 )
          {
              pss = memoryInfo[0].nativePss;
              pss *= 1024L;
          }
      }
      
      return pss;
  }
  
  public static String  getOsVersion()
  {
      return  Build.VERSION.RELEASE;
  }
  
  public static int getOsVersionCode()
  {
      return  Build.VERSION.SDK_INT;
  }

  public static long getOtherPss()
  {
      long    pss = -1;
      // Same lookup and KB-to-bytes scaling as getDalvikPss, reading the other-memory PSS.
      if (m_activityManager != null)
      {
          int processIds[] = new int[1];
          processIds[0] = android.os.Process.myPid();
      
          Debug.MemoryInfo memoryInfo[] = m_activityManager.getProcessMemoryInfo( processIds );
      
          if ( memoryInfo.length != 0 )
          {
              pss = memoryInfo[0].otherPss;
              pss *= 1024L;
          }
      }
      
      return pss;
  }
  
  public static long getThreshold()
  {
      long memory = -1;
      
      if (m_activityManager == null)
      {
          return -1;
      }
      
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      m_activityManager.getMemoryInfo(memoryInfo);
      
      // The available-memory level, in bytes, at which the system considers memory low; -1 before
      // setContext.
      memory = memoryInfo.threshold;
    
      return memory;
  }
    
  public static long getTotalPss()
  {
      long    pss = -1;
      // Same lookup and KB-to-bytes scaling as getDalvikPss, reading the total PSS of the process.
      if (m_activityManager != null)
      {
          int processIds[] = new int[1];
          processIds[0] = android.os.Process.myPid();
      
          Debug.MemoryInfo memoryInfo[] = m_activityManager.getProcessMemoryInfo( processIds );
      
          if ( memoryInfo.length != 0 )
          {
              pss = memoryInfo[0].getTotalPss();
              pss *= 1024L;
          }
      }
      
      return pss;
  }
  
  public static String  getTrustStorePath()
  {
      return  "";
  }
  
    public static String getVersionCode() {
        // null when setContext was not called or this package cannot be found; otherwise the
        // integer versionCode as text, e.g. 42 becomes "42".
        String versionCode = null;
        if (m_context != null) {
            PackageInfo packageInfo =  null;
            try {
                packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 128);
            } catch (PackageManager.NameNotFoundException e) {
            }
            
            if( packageInfo != null )
            {
                versionCode = Integer.toString(packageInfo.versionCode);
            }
        }
        
        return versionCode;
    }
    
    public static String getVersionName() {
        // Same lookup as getVersionCode; null on the same failures or when the package declares no
        // version name.
        String versionName = null;
        if (m_context != null) {
            PackageInfo packageInfo =  null;
            try {
                packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 128);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if( packageInfo != null )
            {
                versionName = packageInfo.versionName;
            }
        }
        
        return versionName;
    }
  
    public static boolean isEmulator() {
        String model = Build.MODEL;
        // Only the exact model names sdk and sdk_phone_armv7 count; any other model string returns
        // false.
        return model.equals("sdk") || model.equals("sdk_phone_armv7");
    }
    
    public static boolean isExternalPowerSupplyConnected()
    {
        if( m_context == null )
        {
            return false;
        }
      
        boolean isPower = false;
        try
        {
            IntentFilter batteryInfoFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Context     context = m_context.getApplicationContext();
            Intent      batteryInfo = context.registerReceiver(null, batteryInfoFilter);
            // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, so any plug type
            // counts as connected; a missing extra reads as unplugged.
            int         pluged = batteryInfo.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            
            isPower = (0 != pluged );
        }
        catch(Exception e)
        {
            isPower = false;
        }

        return isPower;
    }
    
    public static boolean isLowMemory()
    {
        boolean lowMemory = false;
      
        if (m_activityManager == null)
        {
            return false;
        }
      
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        m_activityManager.getMemoryInfo(memoryInfo);
      
        // Reflects the system's own low-memory flag; false before setContext.
        lowMemory = memoryInfo.lowMemory;

        return lowMemory;
    }

    
  /**
   * Must run before the context-based getters; a null argument throws at the getSystemService
   * call.
   */
  public static void  setContext(Activity context )
  {
    m_context = context;
    m_activityManager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
  }
    
  /**
   * Both fields are static and shared by every getter, and stay null until setContext.
   */
  private static Activity m_context = null;
  
  private static ActivityManager m_activityManager = null;
        
  /**
   * Values returned by getMockLocation; ON also matches the raw setting value it is compared
   * against.
   */
  private static final long  MOCKLOCATIONSETTING_ON = 1;
  private static final long  MOCKLOCATIONSETTING_OFF = 0;
  private static final long  MOCKLOCATIONSETTING_UNKNOWN = -1;
}
