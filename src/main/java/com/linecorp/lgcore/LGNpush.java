/*
 * Static wrappers over NPushMessaging that get the device id, register and unregister, each
 * passing the LGResourceUtil context and the same service code, 17.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.nhn.npush.NPushMessaging;

/**
 * nPush나 GCM에 대한 기능들.
 *
 */
public class LGNpush {
	private static final String TAG = "LGNpush";

	public static String getNPushDeviceId() {
		Log.d(TAG, "[getNPushDeviceId] start");

		String strRegistrationId = NPushMessaging.getDeviceId(LGResourceUtil.getContext(), 17);

		Log.d(TAG, "[getNPushDeviceId] result:" + strRegistrationId);

		return strRegistrationId;
	}

	/**
	 * NHN Push Notification(GCM) 초기화
	 * 
	 * @param senderId
	 *            - GCM Sender ID
	 * @return 성공시 true, 실패시 false
	 */
	public static boolean registerNPushClient(String senderId) {
		boolean ret = false;
		int nPushCriticalError = NPushMessaging.checkManifest(LGResourceUtil.getContext(), 17);
		Log.d(TAG, "[registerNPushClient] errorCode:" + nPushCriticalError);

		// A non-zero manifest check result means register is never attempted and false is
		// returned.
		if (nPushCriticalError != 0) {
			ret = false;
		} else {
			// true only when the manifest check returned 0 and register itself returned true.
			if (NPushMessaging.register(LGResourceUtil.getContext(), senderId, 17)) {
				ret = true;
			} else {
				ret = false;
			}
		}

		Log.d(TAG, "[registerNPushClient] result:" + ret);
		return ret;
	} // end - registerNPushClient()

	/**
	 * NHN Push Notification(GCM) 해제
	 */
	public static void unregisterNPushClient() {
		Log.d(TAG, "[unregisterNPushClient] start");

		NPushMessaging.unregister(LGResourceUtil.getContext(), 17);

		Log.d(TAG, "[unregisterNPushClient] end");
	}

}
