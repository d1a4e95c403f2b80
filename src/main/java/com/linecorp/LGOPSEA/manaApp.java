package com.linecorp.LGOPSEA;

import com.linecorp.lgcore.LGCoreApplication;

/**
 * The application: LGCoreApplication holds the SDK's object graph and shared data.
 */
public class manaApp extends LGCoreApplication{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
