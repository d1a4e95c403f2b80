/*
 * Handles every packet the network controller routes here: onRoutePacket switches on the command
 * id and calls a private handler for each id it knows. The handlers cover a reconnect with reset
 * backoff, push events that are broadcast to the subscribing app and acknowledged, replies that
 * release a wake lock and record timing, the session key exchange, and subscribe and unsubscribe
 * results. Failed subscribe and unsubscribe results are retried through a Handler after a random
 * delay. State is shared through the NNINetworkController, NNIConnectedData, NNISocketChannel and
 * AesPacket singletons plus the per-service last event ids kept here; onRoutePacket and
 * onNotiPushEvent are synchronized on this object, so calls into its routing do not overlap.
 */
package com.nhn.nni.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.nni.NNIPreferences;
import com.nhn.nni.library.AesPacket;
import com.nhn.nni.library.PermissionManager;
import com.nhn.nni.library.RsaCrypto;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NNIBaseRoutePacket implements NNINetworkController.Routing {

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object; that thread must have one, and retries run on it.
	 */
	Handler retryHandler = new Handler();
	/**
	 * Kept as fields so removeCallbacks can cancel a pending retry before a new one is posted,
	 * leaving at most one pending retry of each kind.
	 */
	Runnable retrySubscribe = new Runnable() { public void run() { subscribeAll(); } };
	Runnable retryUnsubscribe = new Runnable() {public void run() { unsubscribeAll(); } };
	
    // NNI 모듈의 서비스 클라이언트에게 전송된 마지막 eventId 저장. (중복된 eventId 수신시 컨트롤 하기 위함).
	volatile HashMap<String, String> lastEventIds = new HashMap<String, String>();


	/**
	 * 백오프 초기화 후 NPush 서버에 다시 접속.
	 */
	private void connectNPushServer() {
		
		NNIPreferences.resetBackoff(NNINetworkController.getInstance().getServiceContext());
		NNINetworkController.getInstance().resetConnectNPushServer();
	}
	
	/**
	 * 서브스크라입 리트라이를 위해 필요한 초기화 작업.
	 * 서브스크라입 리스트가 없을시 NNI서비스 재시작
	 */
	private void initSubscribe() {
		
		//	서브스크라입 서비스 리스트가 없으면 재시작 함.
		if (NNIConnectedData.getInstance().getSubscribeMap().isEmpty()) {
			Logger.i("Subscribe ServiceId is not exist, Stop NNI Service");
			// The restart is requested but the method still continues; with an empty map the loop
			// below does nothing.
			NNINetworkController.getInstance().restartService();
		}
		
		// Clearing every flag marks all subscriptions pending, so only those later confirmed under
		// their transaction id in onSubscribeResult become successful again.
		for (NNIConnectedData.SubscribeInfo info : NNIConnectedData.getInstance().getSubscribeMap().values()) {
			info.setSuccess(false);
		}
	}
	
	/**
	 * Subscribe & NNI Start Procee.
	 */
	private void subscribeProcee() {
		// Flags are cleared before subscribeAll sends the request, so the result handler never
		// sees success flags left from an earlier round.
		initSubscribe();
		subscribeAll();
		onNNIConnected();
	}
	
	/**
	 * Marks the new AES session key as in use and sets network status 9.
	 */
	private void onUseNetSessionKey(int transactionId, JSONObject jsonObject) {
		AesPacket.getInstance().setAesSecretKey(true);
		NNISocketChannel.getInstance().setCurrentNetworkStatus(9);
	}
	
	private void onNNIConnected() {

		final Service context = NNINetworkController.getInstance().getServiceContext();
		
		if (null == context) return;
	}
	
	/**
	 * Send SessionKey Exchange Packet.<br>
	 */
	private void sessionKeyExchange() {
		
		try {
			NNIRequestApi.sessionKeyExchange();
		} catch (JSONException e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Receive SessionKey Exchanged Result.<br>
	 * @return If success encrypted session key. return 'true'.
	 */
	private boolean onSessionKeyExchangeResult(int transactionId, JSONObject jsonObject) {
		
		final Service context = NNINetworkController.getInstance().getServiceContext();
		boolean res = false;
		try {
			// Needs a cipher text in "key" and its radix in "radix". A missing field or a failed
			// decryption sets status 9 and returns false, and onRoutePacket then subscribes
			// without switching keys.
			String cipher = jsonObject.getString("key");
			int radix = jsonObject.getInt("radix");
			AesPacket.getInstance().setNewSecretKey(RsaCrypto.getInstance().decrypt(cipher, radix));
			res = true;
		} catch (Exception e) {
			NNISocketChannel.getInstance().setCurrentNetworkStatus(9);
		}
		return res;
	}

	/**
	 * Result of service subscribe.
	 */
	private void onSubscribeResult(int transactionId, JSONObject jsonObject) {
		Logger.i("NniBaseRoutePacket.onSubscribeResult(): " + NNINetworkController.getInstance().getCurrentBatteryLevel() + "onSubscribeResult " + jsonObject.toString());
		try {
			JSONArray parameterArray = jsonObject.getJSONArray("parameter");
			int i = 0;
			int returnCode = parameterArray.getInt(i++);
			List<NNIConnectedData.SubscribeInfo> siList = NNIConnectedData.getInstance().getSubscribeInfoListByTransId(transactionId);
			
			// On 0, every SubscribeInfo sent under this transaction id is marked successful and
			// status 7 is set; when exactly one service is subscribed, requestSubscribeBroadcast
			// is also called. Code 61 changes nothing and schedules no retry.
			if (0 == returnCode) {
				for (NNIConnectedData.SubscribeInfo si : siList)	{
					Logger.i(si.getServiceId() + " / " + si.getPackageName() + " / " + si.getTransId());
					si.setSuccess(true);
				}
				NNISocketChannel.getInstance().setCurrentNetworkStatus(7);
				if(NNIConnectedData.getInstance().getSubscribeMap().size() == 1) {
					Logger.d("SubscribeList == 1, requsetSubscribeBroadcast()");
					NNINetworkController.getInstance().requestSubscribeBroadcast(); 
				}
			} else if (61 != returnCode) {
				// return code 61 is neither success nor retried.
				int backoff = NNINetworkController.getInstance().getRandomAccessTimeInSec();
				retryHandler.removeCallbacks(retrySubscribe);
				// postDelayed takes milliseconds, so a random time of 30 gives 30000 ms; the
				// removeCallbacks just above keeps only the newest retry pending.
				retryHandler.postDelayed(retrySubscribe, backoff * 1000);
				Logger.d("retry subscribe scheduled after "+ backoff +" sec");
			}
		} catch (Exception e) {
			// A malformed result is only logged, so no retry is scheduled for it.
			Logger.e(e);
		}
	}
	
	/**
	 * Result of service unsubscribe.
	 */
	private void onUnsubscribeResult(int transactionId, JSONObject jsonObject) {
		Logger.i("NniBaseRoutePacket.onUnsubscribeResult(): " + NNINetworkController.getInstance().getCurrentBatteryLevel() + "onUnSubscribeResult "+ jsonObject.toString());	
		try {
			JSONArray parameterArray = jsonObject.getJSONArray("parameter");
			int i = 0;
			int returnCode = parameterArray.getInt(i++);
			List<NNIConnectedData.SubscribeInfo> siList = NNIConnectedData.getInstance().getSubscribeInfoListByTransId(transactionId);
			
			// On 0, each service of this transaction is dropped from the subscribe map, and the
			// service restarts once the map is empty. Unlike subscribe, every non-zero code, 61
			// included, schedules an unsubscribeAll retry.
			if (0 == returnCode) {
				for (NNIConnectedData.SubscribeInfo si : siList)	{
					si.setSuccess(true);
					NNIConnectedData.getInstance().removeSubscribeInfo(si.getServiceId());
				}
				if (NNIConnectedData.getInstance().getSubscribeMap().size() == 0) {
					NNINetworkController.getInstance().restartService();
				}
			} else {
				int backoff = NNINetworkController.getInstance().getRandomAccessTimeInSec();
				retryHandler.removeCallbacks(retryUnsubscribe);
				retryHandler.postDelayed(retryUnsubscribe, backoff * 1000);
				Logger.d("retry unsubscribe scheduled after "+ backoff +" sec");
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/** 
	 * subscribe all of service which added from other plugin app for NPush.
	 */
	private void subscribeAll() {
		
		try {
			NNIRequestApi.subscribeAllService();
		}
		catch (JSONException e){
			Logger.e(e);
		}
	}	
	
	/** 
	 * unsubscribe all of service which added from other plugin app for NPush.
	 */
	private void unsubscribeAll() {
		
		try {
			NNIRequestApi.unsubscribeAllService();
		}
		catch (JSONException e){
			Logger.e(e);
		}
	}	
	
	private void useNewSessionKey() {
		
		try {
			NNIRequestApi.useNewSessionKey();
		}
		catch (JSONException e){
			Logger.e(e);
		}
	}		
	
	/** 
	 * Receive push events, broadcast each new one to its service client and send the response.
	 */
	private synchronized void onNotiPushEvent(int transId, JSONObject jsonObject) {

		Service context = NNINetworkController.getInstance().getServiceContext();
		if (null == context) {
			return;
		}
		
		try {
			JSONArray parameterArray = jsonObject.getJSONArray("parameter");
			// Each element of "parameter" is an array of an unused int, eventId, serviceId,
			// categoryId, sender and message, in that order. The inner try means a malformed event
			// skips only itself.
			int j, count = parameterArray.length();
			
			for (j = 0; j < count; ++j) {
				try {
				JSONArray paramArray = parameterArray.getJSONArray(j);
				
				int i = 0;
				paramArray.getInt(i++);	// first field is not used.
				String eventId = paramArray.getString(i++);						
				String serviceId = paramArray.getString(i++);		
				int categoryId = paramArray.getInt(i++);
				String sender = paramArray.getString(i++);
				String message = paramArray.getString(i++);

				// This String target id, not the packet's transaction id, is what the
				// acknowledgement carries.
				String transactionId = NNIConnectedData.getInstance().getServiceTargetId(serviceId);

				// Only the last event id per service is compared. For events A, B, A on one
				// service, the second A is treated as new, since the stored id is then B.
				if (eventId.equals(this.lastEventIds.get(serviceId))) {

					Logger.w("[Recv] " + NNINetworkController.getInstance().getCurrentBatteryLevel() + "NPushBaseRoutePacket.onNotiPushEvent() : already Received. " + " eventId: " + eventId);

					// if eventId already received, send response immediately.
					NNIRequestApi.responseNotiPushEvent(eventId, serviceId, categoryId, transactionId);
					continue;
				}
				
				// A serviceId that is not in the subscribe map throws here, which skips only this
				// event; it is neither recorded nor acknowledged.
				NNIConnectedData.SubscribeInfo info = NNIConnectedData.getInstance().getSubscribeInfo(serviceId);

				// The explicit package limits delivery to the subscribing app. PermissionManager
				// may change the intent, and when it reports failure the broadcast is skipped but
				// the event is still recorded and acknowledged.
				Intent intent = new Intent().setAction(NNIIntent.ACTION_FROM_NNI_MESSAGE)
						.addCategory(info.getPackageName());
				intent.putExtra("eventId", eventId);
				intent.putExtra("serviceId", serviceId);
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("from", sender);
				intent.putExtra("message", message);
				intent.setPackage(info.getPackageName());
				
				
				boolean success = PermissionManager.checkAndUpdateIntent(context, intent);
				String logString = "[Recv] " + NNINetworkController.getInstance().getCurrentBatteryLevel() + getClass().getSimpleName() + "Nni.onNotiPushEvent() " +
						" eventId: " + eventId + ", serviceId: " + serviceId + ", categoryId: " + categoryId + ", sender: " + sender;

				if (success) {
					context.sendBroadcast(intent);
					Logger.i(logString);
				} else { 
					Logger.e(logString);
				}

				// The id is recorded once the event has been handled, so a resend of it is only
				// acknowledged.
				lastEventIds.put(serviceId, eventId);	// Renewal last eventIds.
				NNIRequestApi.responseNotiPushEvent(eventId, serviceId, categoryId, transactionId);
				} catch (Exception e) {
					Logger.e(e);
				}
			}

		} catch (Exception e) {
			Logger.e(e);
		}
		
	}	
	
	
	/** 
	 * Routing
	 * 수신한 패킷을 commandId 별로 처리하는 부분.
	 * @param commandId 수신한 CommandID
	 * @param transactionId Transaction ID
	 * @param jsonObject 패킷 json 데이터
	 */
	@Override
	public synchronized void onRoutePacket(int commandId, int transactionId, JSONObject jsonObject) {
		
		//	Skip if connection had been shut down.
		if (NNINetworkController.getInstance().isShutdown()) return;
		
		// Ids with no case are ignored except for the log line after the switch, and every branch
		// runs only after the shutdown check above.
		switch (commandId) {
			case 3401:
				connectNPushServer();
				break;
			case 3589:
				onNotiPushEvent(transactionId, jsonObject);
				break;
			case 34897: {
				NNINetworkController controller = NNINetworkController.getInstance();
				// crsTime is the gap between the controller's stored sendTime and this reception;
				// for example, sendTime 1000 and recvTime 1250 give 250 ms.
				controller.recvTime = System.currentTimeMillis();
				PermissionManager.WakeLockWrapper wakeLock = PermissionManager.WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
				// The reference count is decremented first and restored when release returns
				// false, so it only drops when the wake lock was actually released. The other
				// three wake-lock cases follow the same pattern.
				NNIConstant.wakeLockRefCount.decrementAndGet();
				if (!wakeLock.release()) {
					NNIConstant.wakeLockRefCount.incrementAndGet();
				}
				controller.crsTime = controller.recvTime - controller.sendTime;
				break;
			}
			case 36357: {
				NNINetworkController.getInstance().resetScheduleCheckClientPingTimer();
				PermissionManager.WakeLockWrapper wakeLock = PermissionManager.WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
				NNIConstant.wakeLockRefCount.decrementAndGet();
				if (!wakeLock.release()) {
					NNIConstant.wakeLockRefCount.incrementAndGet();
				}
				break;
			}
			case 36353:
				sessionKeyExchange();
				break;
			case 35357:
				// When the new key was stored, a request to use it is sent; otherwise subscription
				// starts straight away.
				if(onSessionKeyExchangeResult(transactionId, jsonObject)) {
					useNewSessionKey();
				} else {
					subscribeProcee();
				}
				break;
			case 36355: {
				onSubscribeResult(transactionId, jsonObject);
				PermissionManager.WakeLockWrapper wakeLock = PermissionManager.WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
				NNIConstant.wakeLockRefCount.decrementAndGet();
				if (!wakeLock.release()) {
					NNIConstant.wakeLockRefCount.incrementAndGet();
				}
				break;
			}
			case 36356: {
				onUnsubscribeResult(transactionId, jsonObject);
				PermissionManager.WakeLockWrapper wakeLock = PermissionManager.WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
				NNIConstant.wakeLockRefCount.decrementAndGet();
				if (!wakeLock.release()) {
					NNIConstant.wakeLockRefCount.incrementAndGet();
				}
				break;
			}
			case 36359:
				// The AES key is switched before subscribeProcee runs, so its requests are sent
				// after the switch.
				onUseNetSessionKey(transactionId, jsonObject);
				subscribeProcee();
				break;
			default:
				break;
		}
		// Push events are left out because onNotiPushEvent logs each event itself, without the
		// message text.
		if (commandId != 3589)
			Logger.i("[Recv] NniBaseRoutePacket.onRoutePacket commandId: " + commandId + ", json: " + jsonObject.toString());
	}
}
