/*
 * Holds one static SCCManager that create builds from the signed-in account and the stored SCC
 * server address. pause, resume and start forward to that manager and do nothing until create has
 * succeeded at least once.
 */
package com.linecorp.lgcore;

import com.linecorp.common.android.scc.SCCFactory;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.util.LGResourceUtil;

/**
 * scc, anti hacking tool class.
 * 
 */
public class LGScc {
	private static final String TAG = "LGScc";

	private static SCCManager sccManager = null;
	
	public static void create(AuthAdapterCore lgAccount) {
		try {
			int authState = lgAccount.getAuthorizationState();
			Log.d(TAG, "is called. mid:" + lgAccount.getMID() + ", authorizationState:"
					+ authState);
			
			LGLoginData loginData = LGCore.loadLoginData();
			
			int initMode = 0;
			
			// Maps the auth state to initMode: 1 gives 0, 2 gives 1, and any other state, treated
			// as a non-auth user, gives 2.
			if (authState >= 1
					&& authState <= 2) {
				initMode = lgAccount.getAuthorizationState() - 1;
			} else {
				// for non-auth user
				initMode = 2;
			}

			Log.i(TAG, "scc address:" + loginData.serverAddress().SCCSERVER_ADDRESS);

			// Each successful call replaces the stored manager with a new instance.
			sccManager = SCCFactory.createInstance(
					LGResourceUtil.getContext(),
					loginData.serverAddress().SCCSERVER_ADDRESS, 
					LGCore.getInstance().getAppId(), 
					lgAccount.getMID(),
					initMode, 
					LGCore.getInstance().getLogLevel());
		} catch (ClassNotFoundException e) {
			// When class loading fails, sccManager keeps its earlier value, which is null on a
			// first call, so later pause, resume and start calls do nothing.
			e.printStackTrace();
		}
	}
	
	public static void pause() {
		Log.d(TAG, "is called. sccManager:" + sccManager);

		if (null != sccManager) {
			sccManager.suspend(LGResourceUtil.getContext());
		}
		
		Log.d(TAG, "is finished.");
	}
	
	public static void resume() {
		Log.d(TAG, "is called. sccManager:" + sccManager);

		if (null != sccManager) {
			sccManager.resume(LGResourceUtil.getContext());
		}
		
		Log.d(TAG, "is finished.");
	}
	
	public static void start() {
		Log.d(TAG, "is called. sccManager:" + sccManager);

		if (null != sccManager) {
			sccManager.start();
		}
		
		Log.d(TAG, "is finished.");
	}
}
