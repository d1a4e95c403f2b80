/*
 * Checks whether a package is installed by asking PackageManager for its application info, using
 * the activity from the HandlerJava singleton. The result is 1 when found, 0 when not found and -1
 * when no activity is available yet.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class BQDiag
{
  private static final int  BQDIAG_RESULT_EXISTSAPP_FALSE = 0;
  private static final int  BQDIAG_RESULT_EXISTSAPP_TRUE = 1;
  private static final int  BQDIAG_RESULT_EXISTSAPP_UNKNOWN = -1;
  
  public static int existsPackage(String packageName) {
    Context activity = HandlerJava.getInstance().getActivity();
    
    if( activity == null )
    {
      return  BQDIAG_RESULT_EXISTSAPP_UNKNOWN;
    }
    
    PackageManager manager = activity.getPackageManager();
    boolean exist = false;
    try {
      //パッケージの情報を取得出来たら存在する
      manager.getApplicationInfo(packageName, 0);
      exist = true;
    } catch (PackageManager.NameNotFoundException notFoundEx) {
      //パッケージの情報が取得できなかったので存在しない
      exist = false;
    }
    
    return ( exist == true )? BQDIAG_RESULT_EXISTSAPP_TRUE: BQDIAG_RESULT_EXISTSAPP_FALSE;
  }
}
