/*
 * Adapts GCM's intent-service callbacks into one set of abstract callbacks that also carry a push
 * type, so one subclass handles both GCM deliveries and NNI broadcasts. The four GCM overrides are
 * final and forward with push type 17, while onHandleOtherIntent routes NNI registration, message
 * and event intents to the same callbacks with push type 16. Message text on both paths comes from
 * getPayloadMessage, and the NNI target ID and subscription list are kept through NPushMessaging's
 * setData/getData store, which also supplies the GCM sender ID.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.nhn.nni.Logger;
import com.nhn.nni.NNIIntent;

public abstract class NPushBaseIntentService extends GCMBaseIntentService {

	@Override
	final protected void onError(Context context, String errorId) {
		// Final so subclasses can only implement the push-type variant; each GCM callback here
		// passes 17.
		onError(context, errorId, 17);
	}

	@Override
	final protected void onMessage(Context context, Intent intent) {
		// The message text is resolved before dispatch and may be null when none of the looked-up
		// extras is present.
		onMessage(context, intent, getPayloadMessage(intent), 17);
	}

	@Override
	final protected void onRegistered(Context context, String registrationId) {
		onRegistered(context, registrationId, 17);
	}

	@Override
	final protected void onUnregistered(Context context, String registrationId) {
		onUnregistered(context, registrationId, 17);
	}
	
	/***
	 * NNI Message는 message 필드에 전송하도록 약속되어 있음.
	 * <p>일반 GCM의 경우 intent 필드에 payload 키 값으로 전송하도록 약속되어 있음.
	 */
	static String getPayloadMessage(Intent intent) {
		String msg = null;
		// Keys are tried in the order message, payload, msg, content and the first non-null value
		// wins; e.g. an intent holding both payload and msg returns the payload text. A null
		// intent or no matching key yields null.
		if(intent != null) {
			msg = intent.getStringExtra("message");
			if(msg == null) {
				msg = intent.getStringExtra("payload");
			}
			if(msg == null) {
				msg = intent.getStringExtra("msg");
			}
			if(msg == null) {
				msg = intent.getStringExtra("content");
			}
		}
		
		return msg;
	}

	@Override
	protected String[] getSenderIds(Context context) {
		String senderId = NPushMessaging.getGCMData(context, "com.nhn.android.gcm");		
		// The array holds exactly one element, whatever getGCMData returns for the
		// com.nhn.android.gcm key.
		return new String[] { senderId };
	}
	
	protected abstract void onError(Context context, String errorId, int pushType);

	/**
	 * Does nothing by default; NNI event intents without an event extra arrive here with push type
	 * 16, so subclasses override it to act on them.
	 */
	protected void onEvent(Context context, Intent intent, int pushType) {
		
	}
	
	@Override
	protected void onHandleOtherIntent(Intent intent) {
		try {
			Context context = this.getApplicationContext();
			Logger.d(NPushBaseIntentService.class.getSimpleName() + ".onHandleOtherIntent() action is..." + intent.getAction());
			if (intent.getAction().equals(NNIIntent.ACTION_FROM_NNI_REGISTRATION)) {
				// A missing isUnregistered extra counts as a registration.
				boolean unregistered = intent.getBooleanExtra("isUnregistered", false);
				if(unregistered) {
					Logger.d(NPushBaseIntentService.class.getSimpleName() + ".UNREGISTERED()"
							+ intent.getExtras());
					// The stored target ID is cleared before the subclass is told of the
					// unregistration.
					NPushMessaging.setData(context, "NNI Target ID", null);
					// ACTION_FROM_NNI_REGISTRATION으로부터 받은 targetId
					final String targetId = intent.getStringExtra("targetId");	
					onUnregistered(context, targetId, 16);
				} else {

					Logger.d(NPushBaseIntentService.class.getSimpleName() + ".REGISTERED()"
							+ intent.getExtras());
					Logger.d(NPushBaseIntentService.class.getSimpleName() + ".onHandleOtherIntent() action is..." + intent.getAction());
					final String targetId = intent.getStringExtra("targetId");
					// On registration the subclass is notified first and the target ID stored
					// afterwards, the reverse of the unregistration order.
					onRegistered(context, targetId, 16);
					NPushMessaging.setData(context, "NNI Target ID", targetId);
				}
			} else if (intent.getAction().equals(NNIIntent.ACTION_FROM_NNI_MESSAGE)) {
				onMessage(context, intent, getPayloadMessage(intent), 16);
			} else if (intent.getAction().equals(NNIIntent.ACTION_FROM_NNI_EVENT)) {
				// Events carrying an event extra are handled here: a Request Subscribe from
				// another package triggers a keep-alive check with the stored service name and
				// target ID, one from this package is ignored, and SubscribeList stores the List
				// extra. Any exception inside, such as from a missing packageName, is swallowed.
				if(intent.getStringExtra("event") != null) {
					try {
						if (intent.getStringExtra("event").equals("Request Subscribe")
								&& !(intent.getStringExtra("packageName").equals(context.getPackageName()))) {
								Logger.d("getStringExtra(event) RequestSubscribe");
								NPushMessaging.NNIMessaging.requestCheckKeepAlive(context,
										NPushMessaging.getData(context, "NNI Service Name"),
										NPushMessaging.getData(context, "NNI Target ID"));
						} else if (intent.getStringExtra("event").equals("SubscribeList")) {
							NPushMessaging.setData(context, "List", intent.getStringExtra("List"));
						}
					} catch (Exception e) {
						

					}
				} else {
					// 일반 이벤트
					onEvent(context, intent, 16);
				}
			} else {
				// Any other action also triggers a keep-alive check with the stored service name
				// and target ID.
				NPushMessaging.NNIMessaging.requestCheckKeepAlive(context,
						NPushMessaging.getData(context, "NNI Service Name"),
						NPushMessaging.getData(context, "NNI Target ID"));
			}
		} finally {
		}
	}

	protected abstract void onMessage(Context context, Intent intent, String message, int pushType);

	protected abstract void onRegistered(Context context, String registrationId, int pushType);

	
	protected abstract void onUnregistered(Context context, String registrationId, int pushType);


}
