/*
 * Compares the installed app's version code with a latest version given by the caller, reports the
 * result to native code as 0 (update), 1 (none) or 2 (error) and, when asked, shows a dialog whose
 * only button opens the update URI. execReview and execUpdate both open a URI with an ACTION_VIEW
 * intent from the host Activity.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BQUpdate implements BQUpdateDispatcher
{
	//アプリケーション情報
	private String packageName = "";
	/**
	 * Set on each checkUpdate call; a value of -1 is turned into 10 before the comparison.
	 */
	private int latestVersionCode = 0;
	private int versionCode = 0;
	private String versionName = "";

	private Activity parent = null;
	private static final int BQUPDATE_CHECKUPDATE_YES = 0;
	private static final int BQUPDATE_CHECKUPDATE_NO = 1;
	private static final int BQUPDATE_CHECKUPDATE_ERROR = 2;

	/**
	 * The Context must be an Activity, since it is cast directly and any other kind throws
	 * ClassCastException.
	 */
	public BQUpdate(	Context _con){
		// Activityの取得
		parent = (Activity)_con;
	}

	// 最新バージョンチェック
	public void checkUpdate(boolean _bqnotify,int _android_latestversion, final String _android_update_uri)
	{
		//最新バージョン
		latestVersionCode = _android_latestversion;

		//アプリケーション情報を取得
		PackageManager packageManager = parent.getPackageManager();

		// If the lookup fails, only the error code is sent; no comparison or dialog follows.
		try
		{
			//アプリケーション情報
			PackageInfo packageInfo = packageManager.getPackageInfo(parent.getPackageName(), PackageManager.GET_ACTIVITIES);
			packageName = packageInfo.packageName;
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			this.nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_ERROR);
			return;
		}

		// -1が指定された場合は10を最新とする
		if(latestVersionCode == -1){
			latestVersionCode = 10;
		}

		//アップデートあり？
		if (versionCode < latestVersionCode)
		{
			// Native code is told before the dialog appears, whether or not it is shown.
			this.nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_YES);

			if(_bqnotify){
				//アップデートダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle(R.string.jp_co_zenledex_bqupdate_dialog_title);
				builder.setMessage(R.string.jp_co_zenledex_bqupdate_dialog_message);
				builder.setPositiveButton(R.string.jp_co_zenledex_common_label_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BQUpdate.this.execUpdate(_android_update_uri);
					}
				});
				// The back key and outside touches do not dismiss it, so OK is the only way out,
				// and OK always opens the update URI.
				builder.setCancelable(false);

				//ダイアログの作成
				final AlertDialog dialog = builder.create();

				//ダイアログの表示
				dialog.show();
			}
		}
		else
		{
			this.nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_NO);
		}
	}
	public void execReview(String uri)
	{
		Uri _uri = Uri.parse(uri);
		Intent i = new Intent(Intent.ACTION_VIEW,_uri);

		parent.startActivity( i );
	}

	public void execUpdate(String uri)
	{
		Uri _uri = Uri.parse(uri);
		Intent i = new Intent(Intent.ACTION_VIEW,_uri);

		parent.startActivity( i );
	}
	public static native void nativeCallbackFuncForCheckUpdate( final int _check_result);
};
