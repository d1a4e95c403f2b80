/*
 * Receives security-check callbacks from the Air SDK, turns each callback type into a small
 * integer code and forwards it, with the result code and data, to native code; also passes a user
 * id through to the SDK.
 */
package com.linecorp.LGOPSEA;

import com.linecorp.air.sdk.Api;

public class AirArmor implements Api.OnAirCallbackListener {

	public AirArmor() {
	}

	@Override
	public void onAirCallback(
			Api.AirCallbackType airCallbackType, int resultCode,
			String resultData) {
		int ret = 0;
		// Maps callback types to codes: rooting 1, suspicious tool 2, repackaged app 3, failed
		// call 0, any other type 4.
		switch(airCallbackType) {
			case AIR_CALLBACK_DETECTED_ROOTING:
				ret = 1;
				break;
			case AIR_CALLBACK_DETECTED_SUSPICIOUS_TOOL:
				ret = 2;
				break;
			case AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP:
				ret = 3;
				break;
			case AIR_CALLBACK_FAILED_CALLING:
				ret = 0;
				break;
			default:
				ret = 4;
				break;
		}
		
		nativeonAirCallback(ret, resultCode, resultData);
	}

	public static void airSetUserId(String uid) {
		Api.AirSetUserId(uid);
	}

	public static native void nativeonAirCallback(int airCallbackType,
			int resultCode, String resultData);

}
