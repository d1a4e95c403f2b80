/*
 * Single entry point through which the app passes a command to the native side.
 */
package com.linecorp.lgapi;

import android.content.Context;

public interface LGAPIManager {

	public  void sendMessageToNative(Context context,
			String command,
			String callbackKey, 
			String responseJson);
	
}
