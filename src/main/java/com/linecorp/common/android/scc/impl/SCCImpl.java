/*
 * Keeps one shared instance that reports play sessions to a server. On start, and on a resume that
 * follows a suspend, it registers the account if it changed, reports the minutes since the last
 * finish and sends any stored launch or install referrer. On suspend it stops RTA retries, reports
 * the seconds played and stores the finish time for the next session. expireHeartBeat sends an RTA
 * request, and each failure reschedules it on a shared Timer until suspend sets isForceStop.
 * Finish time, last registered account and referrers persist in the "SCC_Play", "SCC_New_Account"
 * and "SCC_PrefName" preferences, and createInstance must run before getInstance.
 */
package com.linecorp.common.android.scc.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.common.android.scc.SCCConstants;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCDeviceInfos;
import com.linecorp.common.android.scc.util.SCCReachability;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.UUIDManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SCCImpl implements SCCManager, ITimeCycleManager {
	private static final String TAG = SCCImpl.class.getName();

	/**
	 * Used only as the monitor guarding sInstance in createInstance and getInstance.
	 */
	private static final Object[] sInstanceLock = new Object[]{};

	/**
	 * SCC Manager Instance
	 */
	private static SCCImpl sInstance = null;

	/**
	 * Application context
	 */
	private Context mContext;

	/**
	 * GLVA Server URL
	 */
	private String mServerIP;

	/**
	 * APP ID
	 */
	private String mAppId;

	/**
	 * USER ID
	 */
	private String mUserId;

	/**
	 * Login Type
	 */
	private int mLoginType;

	/**
	 * Game Start Time
	 */
	private Calendar mPlayStartTime = null;

	/**
	 * TimeCycle Manager
	 */
	private SCCTimeCycleManager mTimeCycleManager;

	/**
	 * Sends the account, play-time, RTA and referrer requests; its server IP is set in the
	 * constructor and again in changeSCCManagerInfo.
	 */
	private SCCServerCommunicater mServerCommunicater;
	
	/**
	 * Created on the first RTA failure, then cancelled and set to null by suspend; both paths hold
	 * the instance lock.
	 */
	private Timer retryTimer = null;
	// RTA retry delay in seconds: each failure waits 3, 9, 27, then at most 60; a success starts
	// again at 3.
	private int retryDelay = 3;
	private UUIDManager mUUIDManager;
	
	
	/**
	 * Headers passed with every request; null until initialize runs, which is why
	 * changeSCCManagerInfo checks it.
	 */
	private HashMap<String, String> mProperties;
	
	//if this is true, the RTA retry does not run.
	private boolean isForceStop = false;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context 사용
	 * @param appId
	 *            게임 식별 ID
	 * @param serverIP
	 *            게임별 GLCC 서버 IP
	 * @param userId
	 *            게임 사용자 식별 ID
	 */
	private SCCImpl(Context context, String serverIP, String appId, String userId, int loginType) {
		// Builds the object without headers, so initialize must follow; createInstance does this
		// inside the lock.
		Log.d(TAG, "is called. contenxt:" + context + ", serverIP:" + serverIP
				+ ", appId:" + appId + ", userId" + userId+", loginType:"+loginType);
		Log.i(TAG, "version:" + SCCConstants.getVersion()); 

		mContext = context;
		mServerIP = serverIP;
		mAppId = appId;
		// Holds the hex AES ciphertext of "LG," plus the id, keyed from appId, not the raw id; it
		// is "" if key generation throws and null if encryption fails.
		mUserId = getEncryptSccInfo(mAppId,userId);
		mLoginType = loginType;
		mTimeCycleManager = new SCCTimeCycleManager();

		mServerCommunicater = new SCCServerCommunicater();
		mServerCommunicater.setServerIP(mServerIP);
		
		Log.d(TAG, "country code : " + SCCDeviceInfos.getCountryCode(mContext));
		Log.d(TAG, "country code by shim : " + SCCDeviceInfos.getCountryCodeBySim(mContext));
		Log.d(TAG, "country code by locale : " + SCCDeviceInfos.getCountryCodeByLocale());
		Log.d(TAG, "country code by config : " + SCCDeviceInfos.getCountryCodeByConfig(mContext));
		
		Log.d(TAG, "is finished.");
	}

	/**
	 * Writes two lowercase hex digits per byte: -1 masks to 255, "0ff" keeps "ff"; 10 gives "0a".
	 * Null or empty input returns null.
	 */
	private String byteArrayToHex(byte[] ba)
	{
		if (ba == null || ba.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber; 
		for (int x = 0; x < ba.length; x++)
		{
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the settings of an existing instance; of the headers only X-LGSCC-ChannelId is
	 * rebuilt, and the time cycle is not restarted.
	 */
	private void changeSCCManagerInfo(Context context, String serverIP,
			String appId, String userId, int loginType) {
		Log.d(TAG, "is called. contenxt:" + context + ", serverIP:" + serverIP
				+ ", appId:" + appId + ", userId:" + userId+", loginType:"+loginType);
		Log.i(TAG, "version:" + SCCConstants.getVersion() ); 
		mContext = context;
		mServerIP = serverIP;
		mAppId = appId;
		mUserId = getEncryptSccInfo(appId,userId);
		mLoginType = loginType;

		if (mServerCommunicater != null)
			mServerCommunicater.setServerIP(mServerIP);

		if (mProperties != null)
			mProperties.put("X-LGSCC-ChannelId", mAppId);

		Log.d(TAG, "is finished.");
		return;
	}

	/**
	 * The debug level is applied on every call, outside the lock; only the first call constructs
	 * and initializes.
	 */
	public final static SCCImpl createInstance(Context context, String serverIP,
			String appId, String userId, int loginType, String debugLevel) {
		setDebugLevel(debugLevel);
		synchronized (sInstanceLock) {
			if (sInstance == null) {
				sInstance = new SCCImpl(context, serverIP, appId, userId, loginType);
				sInstance.initialize();
				return sInstance;
			} else {
				// A second call reuses the instance and only replaces its fields, including the
				// appId in the "X-LGSCC-ChannelId" header.
				sInstance.changeSCCManagerInfo(context, serverIP, appId, userId, loginType);
				return sInstance;
			}
		}
	}

	/**
	 * Repeats or cuts param to 16 chars: "abcde" repeats 16 / 5 = 3 times (15 chars) plus its
	 * first 16 % 5 = 1 char, giving "abcdeabcdeabcdea". An empty param throws ArithmeticException
	 * from 16 / 0.
	 */
	private String generate16byteKey(String param) {
		String key = null;
		if (param.length() >= 16) {
			key = param.substring(0, 16);
		} else {
			StringBuilder paramBuilder = new StringBuilder();
			for (int i = 0; i < 16 / param.length(); i++) {
				paramBuilder.append(param);
			}
			paramBuilder.append(param.subSequence(0, 16 % param.length()));
			key = paramBuilder.toString();
		}
		return key;
	}

	/**
	 * SCCManager의 instance를 리턴한다.
	 */
	public final static SCCImpl getInstance() {
		// Returns null until createInstance has run.
		Log.d(TAG, "is called.");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	/**
	 * 초기화 작업
	 */
	private void initialize() {
		// Builds the header map once; TerminalId comes from UUIDManager and Device from the build
		// model.
		Log.d(TAG, "is called.");
		
		//init reachability module
		SCCReachability.initialize(mContext);
		
		mProperties = new HashMap<String, String>();
		mProperties.put("X-LGSCC-TerminalId", UUIDManager.get(mContext));
		mProperties.put("X-LGSCC-ChannelId", mAppId);
		mProperties.put("X-LGSCC-Device", SCCDeviceInfos.replace2String(Build.MODEL));
		mProperties.put("User-Agent", SCCDeviceInfos.getUserAgent(mContext));

		Log.i(TAG, "HTTP Request Header : " + mProperties.toString());

		Log.d(TAG, "is finished.");
	}
	
	/**
	 * Splits on "&" and then "=" with no URL decoding: "trtype=ad&trid=abc&x" gives {trtype=ad,
	 * trid=abc}, "a=1=2" maps a to 1, and a repeated key keeps its last value.
	 */
	private Map<String,String> queryToMap(String query){
		Map<String, String> result = new HashMap<String, String>();
		if(query==null) return result;
		for(String param : query.split("&")) {
			String pair[] = param.split("=");
			if(pair.length>1) {
				result.put(pair[0], pair[1]);
			}
		}
		return result;
	}

	/**
	 * Putting null removes the key, so the next send2RegistPlayTime(false) reads null and reports
	 * a first play.
	 */
	private void reset2LocalCachedFinishTime() {
		Log.d(TAG, "is called.");

		SharedPreferences pref = mContext.getSharedPreferences("SCC_Play",
				Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("SCC_FinishTime", null);
		editor.commit();

		Log.d(TAG, "is finished.");
	}

	private void saveFinishTimeToLocalCache() {
		Log.d(TAG, "is called.");
		SharedPreferences pref = mContext.getSharedPreferences("SCC_Play",
				Activity.MODE_PRIVATE);
		Editor editor = pref.edit();

		Calendar today = Calendar.getInstance();
		today.setTime(new Date());

		// Used only to format the log line.
		DateFormat df = DateFormat.getInstance();

		// Epoch millis plus the zone offset gives local wall-clock time; send2RegistPlayTime
		// computes "now" the same way, so the offset cancels when the two are subtracted, as long
		// as the zone is unchanged.
		long timeInmillis = today.getTimeInMillis()
				+ today.getTimeZone().getOffset(today.getTimeInMillis());

		int finTime = (int) (timeInmillis / 1000);
		editor.putString("SCC_FinishTime", String.valueOf(finTime));

		Log.d(TAG, "save finish time : " + finTime + ", formatted:"
				+ df.format(today.getTime()));

		editor.commit();

		Log.d(TAG, "is finished.");
	}

	/**
	 * Registers the account only when the encrypted id differs from the one stored; the stored
	 * value is updated only on a 200 reply, so a failed registration is sent again on the next
	 * start or resume.
	 */
	private void send2RegistNewAccount() {
		Log.d(TAG, "is called.");
		/**
		 * 저장된 계정과 다르면 새로운 계정으로 등록한다.
		 */
		SharedPreferences pref = mContext.getSharedPreferences("SCC_New_Account",
				Activity.MODE_PRIVATE);
		String oldAccount = pref.getString("SCC_Account", "");
		// On a first run the default "" is compared, so any non-empty id counts as new.
		final boolean isNotNewAccount = mUserId.equals(oldAccount);
		StringBuilder builder = new StringBuilder();
		if(!isNotNewAccount){
			Log.d(TAG, "Account is changed. old:" + oldAccount
					+ ", now:" + mUserId);
			Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
			// Runs before send2RegistPlayTime(false) in start and resume, so the first report for
			// a new account carries 0 return minutes.
			reset2LocalCachedFinishTime();
			
			String countryCode = SCCDeviceInfos.getCountryCode(mContext);
			String language = SCCDeviceInfos.getLanguage();
			String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);
			String applicationVersion = SCCDeviceInfos.getApplicationVersion(mContext);
			builder.append(mUserId).append(",").append(countryCode).append(",").append(language).append(",").append(applicationVersion).append(",")
			.append("2").append(",").append(osVersion);
			mServerCommunicater.send2A(builder.toString(), mProperties, new SCCServerCommunicater.Listener() {

				@Override
				public void onResultServer(InputStream is, int responseCode, Exception e) {
					if (responseCode == 200) {
						Log.i(TAG, "send2RegistNewAccount OK");
						Log.e(TAG, "send2RegistNewAccount mUserId:" + mUserId);
						
						SharedPreferences pref = mContext.getSharedPreferences("SCC_New_Account", Activity.MODE_PRIVATE);
						Editor editor = pref.edit();
						
						editor.putString("SCC_Account", mUserId);
						editor.commit();
					} else {
						Log.e(TAG, "send2RegistNewAccount NG");
					} 

				}

			});
			Log.d(TAG, "is finished.");
		}else{
			Log.d(TAG, "Account is same as the previous account. old:" + oldAccount
					+ ", now:" + mUserId);
			Log.d(TAG, "Don't Send NewAccountMsg. isNotNewAccount : " + isNotNewAccount);
		}
		return;
	}

	/**
	 * With isGameFinishing true it reports seconds since mPlayStartTime and 0 return minutes; with
	 * false it reports 0 seconds and the minutes since the stored finish time.
	 */
	private void send2RegistPlayTime(final boolean isGameFinishing) {
		Log.d(TAG, "is called.");
		
		long tempCurrPlayTime = 0;
		long returnTimeInMin = 0;
		
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());

		if(isGameFinishing) {
			// A suspend before any start has no start time, so nothing is sent and no finish time
			// is saved.
			if(mPlayStartTime==null) {
				Log.d(TAG, "There isn't any saved playTime instance.");
				return;
			}
			
			// Example: start at 10:00:00 and suspend at 10:05:30 give 330 seconds.
			tempCurrPlayTime = (today.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000;
			Log.d(TAG, "PlayTime is " + tempCurrPlayTime + "!!!!");

			// A clock set backwards would give a negative span; it is clamped to 0.
			if(tempCurrPlayTime <= 0){
				Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + tempCurrPlayTime);
				tempCurrPlayTime = 0;
			}

			returnTimeInMin = 0;
			Log.d(TAG, ">>> currPlayTime:" + tempCurrPlayTime + ", returnTimeInMin:" + returnTimeInMin);
			
			
		} else {
			SharedPreferences pref = mContext.getSharedPreferences("SCC_Play", Activity.MODE_PRIVATE);
			String prevFinishTime = pref.getString("SCC_FinishTime", null);
			Log.d(TAG, "stored prevFinishTime : " + prevFinishTime);

			if (null == prevFinishTime) {
				Log.d(TAG, "prevFinishTime is null. First Time Play!");
				
			} else {
				try {
					tempCurrPlayTime = 0;
					
					long timeInmillis = today.getTimeInMillis() + 
							today.getTimeZone().getOffset(today.getTimeInMillis());
					int finTime = (int) (timeInmillis / 1000);
					// Example: stored 1000000 and now 1000125 give 125 / 60 = 2 minutes; a gap
					// under a minute gives 0, raised to 1 so that only a first play reports 0.
					returnTimeInMin = (finTime - Integer.parseInt(prevFinishTime)) / 60;

					Log.d(TAG, "returnTimeInMin:" + returnTimeInMin);
					if (returnTimeInMin <= 0)
						returnTimeInMin = 1;
				} catch (Exception e) {
					// An unparsable stored value is removed and returnTimeInMin stays 0.
					Editor editor = pref.edit();
					editor.remove("SCC_FinishTime");
					editor.commit();
				}
			} 
			
			tempCurrPlayTime = 0;
			Log.d(TAG, ">>> currPlayTime:" + tempCurrPlayTime + ", returnTimeInMin:" + returnTimeInMin);
		}
		
		StringBuilder bodyBuilder = new StringBuilder();
		String countryCode = SCCDeviceInfos.getCountryCode(mContext);
		String applicationVersion = SCCDeviceInfos.getApplicationVersion(mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);

		// Body order: id, play seconds, return minutes, country, app version, "2", OS version.
		bodyBuilder.append(mUserId).append(",").append(tempCurrPlayTime).append(",").append(returnTimeInMin).append(",")
				.append(countryCode).append(",").append(
								applicationVersion).append(",").append("2")
				.append(",").append(osVersion);
		
		// The local updates below run whatever the listener later reports.
		mServerCommunicater.send2P(bodyBuilder.toString(), mProperties, new SCCServerCommunicater.Listener() {

			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if (responseCode == 200) {
					Log.i(TAG, "send2RegistPlayTime OK");
				} else {
					Log.e(TAG, "send2RegistPlayTime NG");
				}

			}

		});
		
		// A starting session restarts the clock and clears the old finish time; a finishing one
		// saves the finish time for the next start's return interval.
		if(isGameFinishing==false){
			setPlayStartTime();
			reset2LocalCachedFinishTime();
		}else{
			saveFinishTimeToLocalCache();
		}
		Log.d(TAG, "is finished.");
	}

	/**
	 * Body: id, country, language, network type, app version, login type, "2", OS version; mAppId
	 * is passed separately.
	 */
	private void send2RegistRTA() {
		Log.d(TAG, "is called.");
		StringBuilder bodyBuilder = new StringBuilder();
		String countryCode = SCCDeviceInfos.getCountryCode(mContext);
		String language = SCCDeviceInfos.getLanguage();
		int networkType = SCCReachability.getCurrentNetworkType();

		String applicationVersion = SCCDeviceInfos.getApplicationVersion(mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);

		bodyBuilder
				.append(mUserId)
				.append(",")
				.append(countryCode)
				.append(",")
				.append(language)
				.append(",")
				.append(networkType)
				.append(",")
				.append(applicationVersion)
				.append(",")
				.append(mLoginType)
				.append(",")
				.append("2")
				.append(",")
				.append(osVersion).toString();
		
		mServerCommunicater.send2R(bodyBuilder.toString(), mAppId, mProperties, new SCCServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode,
					Exception e) {
				if (responseCode == 200) {
					Log.i(TAG, "send2RegistRTA OK");
					retryDelay = 3;
				} else {
					Log.e(TAG, "send2RegistRTA NG");

					// Shares the instance lock with suspend, so once suspend has set isForceStop
					// and cancelled the timer, no retry can be scheduled.
					synchronized (SCCImpl.this) {
					if(!isForceStop){
						TimerTask task = new TimerTask() {
				            public void run() {
				            	Log.i(TAG, "retry send2RTA start");
				                retrySend2RegistRTA();
				            }
					    };
					    // All retries share one Timer, which suspend cancels.
					    if (retryTimer == null) {
					        retryTimer = new Timer();
					    }
					    // retryDelay is in seconds and schedule takes milliseconds.
					    retryTimer.schedule(task, retryDelay * 1000);
					    retryDelay =  Math.min(retryDelay*3, 60);
					    
					} else {
						Log.i(TAG, "isForceStop:" + isForceStop);
					}
					}
				}

			}

		});
		Log.d(TAG, "is finished.");
	}

	/**
	 * Matches case-insensitively; a null or unknown value leaves the current logging level as it
	 * is.
	 */
	private static void setDebugLevel(String debugLevel) {
		android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);
		if("HIGH".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.DEBUG);
		}else if("MIDDLE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.INFO);
		}else if("LOW".equalsIgnoreCase(debugLevel)){
			Log.setLoggingLevel(android.util.Log.ERROR);
		}else if("NONE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(Log.NONE);
			android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
		}
		return;
	}

	/**
	 * 플레이 시작 시간을 설정한다.
	 */
	private void setPlayStartTime() {
		// Reuses one Calendar, only resetting its time to now.
		if (mPlayStartTime == null) {
			mPlayStartTime = Calendar.getInstance();
		}

		Date startTime = new Date();
		mPlayStartTime.setTime(startTime);

		Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis()
				+ ", date:" + new Date(mPlayStartTime.getTimeInMillis()));
	}

	@Override
	public void expireHeartBeat() {
		Log.d(TAG, "is called.");

		send2RegistRTA();

		Log.d(TAG, "is finished.");
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The key comes from AES128.generate16ByteKey(appId); with the transformation "AES" the
	 * provider chooses mode and padding. The account check in send2RegistNewAccount relies on the
	 * same appId and userId giving the same hex string.
	 */
	public String getEncryptSccInfo(String appId, String userId) {
		Log.d(TAG, "is called. appId:" + appId);
		String text = "LG," + userId;
		String key;
		byte[] encryptData = null;
		
		try {
			key = AES128.generate16ByteKey(appId);
		} catch (Exception e) {
			// Returns "" when key derivation throws.
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
			return "";
		}
		
		try {
			SecretKeySpec sps = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher c = Cipher.getInstance("AES");
			if(c!=null) {
				c.init(Cipher.ENCRYPT_MODE, sps);
				encryptData = c.doFinal(text.getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "BadPaddingException. e:" + e.toString());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.e(TAG, "InvalidKeyException. e:" + e.toString());
		}
		// encryptData is still null if any cipher step failed, which makes the result null.
		String encSccInfo = byteArrayToHex(encryptData);
		Log.d(TAG, "is finished");
		
		return encSccInfo;
	}

	@Override
	public void resume(Context context) {
		Log.d(TAG, "is called.");

		mContext = context;

		if(isForceStop!=true) {
			Log.d(TAG, "isForceStop is " + isForceStop + ". So, just passed it");
		}else{
			isForceStop = false;
			if(mTimeCycleManager!=null) {
				mTimeCycleManager.resume(context);
			}
			
			send2RegistNewAccount();
			send2RegistPlayTime(false);
			sendLaunchReferrer();
			sendInstallReferrer();
		}
		Log.d(TAG, "is finished.");
		return;
	}

	/**
	 * Runs on the Timer thread; a further failure schedules again on the same Timer.
	 */
	protected void retrySend2RegistRTA() {
		Log.d(TAG, "is called.");
		send2RegistRTA();
		Log.d(TAG, "is finished.");
	}

	/**
	 * Sending Installed Referrer to server.
	 */
	public void sendInstallReferrer() {
		Log.d(TAG, "is called.");
		   
		final SharedPreferences pref = mContext.getSharedPreferences("SCC_PrefName", Activity.MODE_PRIVATE);		
		
		String referrer = pref.getString("InstallReferrer", null);
		// Null and "" are both treated as absent.
		if(TextUtils.isEmpty(referrer)) {
			Log.d(TAG, "Install Referrer does not exist.");
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject();
				
				json.put("emid", mUserId);
				json.put("referrer", referrer);
				
				json.put("loc", SCCDeviceInfos.getCountryCode(mContext));
				json.put("lng", SCCDeviceInfos.getLanguage());
				json.put("apv", SCCDeviceInfos.getApplicationVersion(mContext));
				json.put("ost", "2");
				json.put("osv", SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
				
				mServerCommunicater.sendInstallReferrer(json, mProperties, new SCCServerCommunicater.Listener() {
					
					@Override
					public void onResultServer(InputStream is, int responseCode, Exception e) {
						if (responseCode == 200) {
							Log.d(TAG, "sendInstallReferrer OK");
							Editor editor = pref.edit();
							editor.putString("InstallReferrer", null);
							editor.commit();
						} else {
							Log.e(TAG, "sendInstallReferrer NG");
						}
						
					}
				});
				
			} catch (JSONException e) {
				Log.e(TAG, "JSON exception.", e);
			}
			Log.d(TAG, "is finished.");
		}
	}
	
	/**
	 * Sending Launch Uri to server.
	 */
	public void sendLaunchReferrer() {
		Log.d(TAG, "is called.");
		//1. get launch uri from shared preferences. 
		SharedPreferences pref = mContext.getSharedPreferences("SCC_PrefName", Activity.MODE_PRIVATE);
		String uriString = pref.getString("LaunchURI", null);
		if(TextUtils.isEmpty(uriString)) {
			Log.d(TAG, "Launch Uri does not exist.");
		} else {
			Uri uri = Uri.parse(uriString);
			if(uri==null) {
				Log.d(TAG, "Launch Uri is null.");
				SCCLaunchUriManager.reset(mContext);
			} else {
				String query = uri.getQuery();
				
				// SCCLaunchUriManager.save only checks that the query contains both names, so
				// "trtypex=1&trid=" is saved but gives empty values here and is reset.
				Map<String, String> queryMap = queryToMap(query);
				final String trType = queryMap.get("trtype");
				final String trId = queryMap.get("trid");
				if(TextUtils.isEmpty(trType) || TextUtils.isEmpty(trId)) {
					Log.d(TAG, "Launch Uri get-query is not for SCC.");
					SCCLaunchUriManager.reset(mContext);
				} else {
					Log.d(TAG, "track type : " + trType);
					Log.d(TAG, "track id : " + trId);
					//2. call send launch uri method
					JSONObject json = null;
					try {
						json = new JSONObject();
						json.put("type", trType);
						json.put("track_id", trId);
						json.put("emid", mUserId);
						
						json.put("loc", SCCDeviceInfos.getCountryCode(mContext));
						json.put("lng", SCCDeviceInfos.getLanguage());
						json.put("apv", SCCDeviceInfos.getApplicationVersion(mContext));
						json.put("ost", "2");
						json.put("osv", SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
						
						mServerCommunicater.sendLaunchReferrer(json, mProperties, new SCCServerCommunicater.Listener() {
							@Override
							public void onResultServer(InputStream is, int responseCode, Exception e) {
								if (responseCode == 200) {
									Log.i(TAG, "sendLaunchReferrer OK");
									//3. reset 
									Log.d(TAG, "Reset Launch Uri.");
									SCCLaunchUriManager.reset(mContext);
								} else {
									Log.e(TAG, "sendLaunchReferrer NG");
								}
							}
						});
					} catch (JSONException e) {
						Log.e(TAG, "JSON exception.", e);
					}
					Log.d(TAG, "is finished.");
				}
			}
		}
	}
	
	@Override
	public void start() {
		Log.i(TAG, "is called.");
		
		isForceStop = false;
		
		if (mTimeCycleManager != null) {
			mTimeCycleManager.start(mContext);
		}

		send2RegistNewAccount();
		send2RegistPlayTime(false);
		sendLaunchReferrer();
		sendInstallReferrer();
		
		Log.i(TAG, "is finished.");
	}

	@Override
	@Deprecated
	public void stop() {
		Log.d(TAG, "is called. -- DO NOTHING!!!!");
		Log.d(TAG, "is finished.");
	}

	@Override
	public void suspend(Context context) {
		Log.d(TAG, "is called.");
		
		synchronized (this) {
			isForceStop = true;
			
			if (retryTimer != null) {
				retryTimer.cancel();
				retryTimer = null;
			}
		}

		send2RegistPlayTime(true);

		if (mTimeCycleManager != null) {
			mTimeCycleManager.suspend(context);
		}
		Log.d(TAG, "is finished.");
	}

}
