package com.linecorp.LGOPSEA;

import android.app.Application;

/**
 * Adds nothing beyond Application; it only calls super.onCreate().
 */
public class manaApp extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
