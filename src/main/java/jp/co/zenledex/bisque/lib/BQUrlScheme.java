/*
 * Opens a URL scheme, or this app's details settings screen, from the host Activity and ignores
 * any failure to launch.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * <pre>
 * URLスキーム・アプリ詳細設定を開くヘルパクラス
 * </pre>
 */
public class BQUrlScheme implements BQUrlSchemeDispatcher {
	private Activity parent = null;

	public BQUrlScheme(Context _con){
		// Activityの取得
		parent = (Activity)_con;
	}

	public void execUrlScheme(String _scheme_url)
	{
		Uri _uri = Uri.parse(_scheme_url);
		
		// Any exception, such as no app handling the scheme, is swallowed, so the caller gets no
		// signal of failure.
		try{
			Intent i = new Intent(Intent.ACTION_VIEW,_uri);
			parent.startActivity(i);
		}
		catch (Exception e)
		{
			// 何もしない
		}
	}
	public void execOpenApplicationDetailsSettings(){
		Intent intent;
		// Builds a package: URI from this app's own package name, which the details settings
		// screen uses to pick the app.
		Uri uri = Uri.fromParts("package", parent.getPackageName(), null);
		try {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(uri);
			parent.startActivity(intent);
		} catch (Exception e) {
			// 何もしない
		}
	}
}
