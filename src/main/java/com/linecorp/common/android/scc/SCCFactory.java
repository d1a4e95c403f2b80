/*
 * Static entry points that pass creation and lookup of an SCCManager straight to SCCImpl, so
 * callers depend only on the SCCManager type.
 */
package com.linecorp.common.android.scc;

import android.content.Context;

import com.linecorp.common.android.scc.impl.SCCImpl;

public class SCCFactory {

	/**
	 * Creates SCC instance.
	 * @return SCC Instance
	 */

	public static SCCManager createInstance(Context context,
            String app_id, String app_key, String API_Key, int mode, String zone) throws ClassNotFoundException {
		return SCCImpl.createInstance(context, app_id, app_key, API_Key, mode, zone);
	}
	public static SCCManager getInstance(){
		return SCCImpl.getInstance();
	}
}
