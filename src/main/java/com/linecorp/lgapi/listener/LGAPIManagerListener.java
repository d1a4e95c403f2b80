/*
 * Callback the native side uses to push command replies and interrupt notices back to the app.
 */
package com.linecorp.lgapi.listener;

public interface LGAPIManagerListener {
	public abstract void sendMessageToApp(String command,
			String callbackKey,
			String responseJson);

	public abstract void sendInterruptMessageToApp(String interruptType, String interruptMsg);
}
