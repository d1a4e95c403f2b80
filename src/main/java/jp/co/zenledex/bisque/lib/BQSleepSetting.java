/*
 * Turns the keep-screen-on flag of the host Activity's window on or off.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BQSleepSetting implements BQSleepSettingDispatcher {
	private Activity parent = null;
	public BQSleepSetting(Context con){
		// Activityの取得
		parent = (Activity)con;
	}
	
	public void setDeviceSleep(boolean _set){
		// true clears FLAG_KEEP_SCREEN_ON so the device may sleep again; false sets it so the
		// screen stays on.
		if(_set == true){
			parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
	}
}
