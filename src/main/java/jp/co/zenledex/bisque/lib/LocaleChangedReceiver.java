/*
 * Ends the process through the Cocos2d-x helper when this broadcast arrives, but only once
 * BQJNIHelper reports it is initialized.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocaleChangedReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    if (BQJNIHelper.isInitialized()) {
      org.cocos2dx.lib.Cocos2dxHelper.terminateProcess();
    }
  }
}
