/*
 * Keeps process-wide static references to the application Context, its package name and the
 * current Activity, and answers package queries (permissions, version, meta-data) from them.
 * initialize must run first, because the query methods dereference sAppContext without a null
 * check. The lock object guards initialize, setActivity and the reads in getContext and
 * getActivity, so a value set on one thread is seen by readers that take the same lock.
 */
package com.linecorp.lgcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreApplication;

import java.util.List;

/*
 * <pre> Processing for resource. </pre>
 */
public class LGResourceUtil
{
    private static final String TAG = "LGResourceUtil";

    /**
     * Holds the application context taken from the argument passed to initialize, not that
     * argument itself; once it is non-null it is never replaced.
     */
    private static Context sAppContext = null;
    private static Activity sActivity = null;
    private static String sPackageName = "";

    /**
     * Monitor for the synchronized blocks below; its contents are never read, and only its
     * identity as a lock matters.
     */
    private final static Object lock = new Object[0];

    private LGResourceUtil()
    {
    }

    /**
     * <pre> Check required permissions. </pre>
     * @param permissions
     *      Permissions to check.
     * @return
     *      Is checked successfully.
     */
    public static boolean checkPermissions(List<String> permissions)
    {
        Log.d(TAG, "Check permissions: " + permissions);

        final PackageManager pm = LGResourceUtil.sAppContext.getPackageManager();
        // Stops at the first failure and returns false, either for a permission not defined on the
        // device (NameNotFoundException) or for one not granted to this package. An empty list
        // returns true.
        for(final String permission : permissions)
        {
            try
            {
                Log.d(TAG, "Check permission: " + permission);

                // Besides feeding the log, this lookup is what detects a permission name that is
                // not defined on the device.
                final PermissionInfo info = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                Log.d(TAG, "Check permission : " + permission + " protection level : " + info.protectionLevel);

                if( PackageManager.PERMISSION_GRANTED !=
                    pm.checkPermission(permission, LGResourceUtil.sAppContext.getPackageName()))
                {
                    Log.e(TAG, "Not granted permission : " + permission);
                    return false;
                }
            }
            catch (NameNotFoundException e)
            {
                Log.e(TAG, "Not found permission : " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * <pre>get Activity.</pre>
     * @return
     *      Activity.
     */
    public static Activity getActivity()
    {
        synchronized (lock)
        {
            return sActivity;
        }
    }

    /**
     * <pre> Get application version. </pre>
     * @return
     *      Application version.
     */
    public static String getAppVersion()
    {
        // Stays empty when the package lookup fails; on success it takes versionName as stored.
        String appVersion = "";

        try
        {
            final PackageInfo packageInfo =  LGResourceUtil.sAppContext.getPackageManager().getPackageInfo(LGResourceUtil.sPackageName, 0);
            appVersion = packageInfo.versionName;
            Log.d(TAG, "AppVersion:" + appVersion + ", AppVersionCode:" + packageInfo.versionCode);
        }
        catch (final NameNotFoundException e)
        {
            Log.e(TAG, e.toString());
        }

        return appVersion;
    }

    /**
     * <pre> Get application version code. </pre>
     * @return
     *      Application version code.
     */
    public static int getAppVersionCode()
    {
        // Falls back to 0 when the package lookup fails.
        int appVersionCode = 0;

        try
        {
            final PackageInfo packageInfo =  LGResourceUtil.sAppContext.getPackageManager().getPackageInfo(LGResourceUtil.sPackageName, 0);
            appVersionCode = packageInfo.versionCode;
        }
        catch (final NameNotFoundException e)
        {
            Log.e(TAG, e.toString());
        }

        return appVersionCode;
    }

    /**
     * <pre> Get application. </pre>
     * @return
     *      application.
     */
    public static LGCoreApplication getApplication()
    {
        // The check only logs, and the cast below runs either way. A context of another type
        // throws ClassCastException, and a null context returns null.
        if (LGResourceUtil.sAppContext instanceof LGCoreApplication)
        {
            Log.d(TAG, "sAppContext is LGCoreApplication.");
        }

        return (LGCoreApplication)LGResourceUtil.sAppContext;
    }

    /**
     * <pre>get context.</pre>
     * @return
     *      context.
     */
    public static Context getContext()
    {
        synchronized (lock)
        {
            return sAppContext;
        }
    }

    /**
     * <pre> Get application meta-data for a key. </pre>
     * @return
     *      Meta-data.
     */
    public static String getMetaDataWithKey(String key)
    {
        String metaData = "";

        final PackageManager pm = LGResourceUtil.sAppContext.getPackageManager();
        try
        {
            final ApplicationInfo info = pm.getApplicationInfo(LGResourceUtil.sAppContext.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf receives an Object here, so missing meta-data or a missing key yields
            // the text "null". For example, an absent key K gives "null", while a failed
            // application lookup leaves "".
            metaData = String.valueOf(null == info.metaData ? null : info.metaData.get(key));
            Log.d(TAG, "Check meta-data: " + metaData);
        }
        catch (NameNotFoundException e)
        {
            Log.e(TAG, "Not found application info.");
        }

        return metaData;
    }

    /**
     *<pre> initialize.</pre>
     *@param context
     *              Context.
     */
    public static void initialize(final Context context)
    {
        synchronized (lock)
        {
            // First call wins: later calls, even with another context, change nothing.
            if (null == LGResourceUtil.sAppContext)
            {
                LGResourceUtil.sAppContext = context.getApplicationContext();
                LGResourceUtil.sPackageName = LGResourceUtil.sAppContext.getPackageName();
                Log.d(TAG, "sAppContext:" + LGResourceUtil.sAppContext + ",packageName:" + LGResourceUtil.sPackageName);
            }
        }
    }

    /**
     * <pre> Remove activity. </pre>
     */
    public static void removeActivity()
    {
        // Clears the activity so getActivity returns null until the next setActivity.
        LGResourceUtil.sActivity = null;
    }

    /**
     * <pre>set Activity.</pre>
     * @param activity
     *        Activity.
     */
    public static void setActivity(final Activity activity)
    {
        synchronized (lock)
        {
            // Compares references, so setting the same Activity again only logs and leaves the
            // field as it was.
            if (LGResourceUtil.sActivity != activity)
            {
                Log.d(TAG, "before sActivity:" + LGResourceUtil.sActivity);

                LGResourceUtil.sActivity = activity;

                Log.d(TAG, "after sActivity:" + LGResourceUtil.sActivity);
            }
            else
            {
                Log.d(TAG, "same sActivity:" + LGResourceUtil.sActivity);
            }
        }
    }
}
