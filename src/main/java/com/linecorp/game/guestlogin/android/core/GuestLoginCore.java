/*
 * Keeps a guest login for an Android app: one shared instance holds the user's UUID, MID, access
 * and refresh tokens and expiry, stored encrypted with AES128 in private SharedPreferences.
 * createInstance builds the instance, which loads any stored data at once. The caller then sets a
 * listener and calls executeGuestLoginAuth, which either reports stored credentials straight away
 * or starts a GuestLoginAuthService thread. The service posts its result to the static mHandler,
 * which saves the new data and calls the listener's onAuthAsyncComplete. State is shared through
 * static fields, so calls must follow the order createInstance, setGuestLoginAuthListenerInstance,
 * executeGuestLoginAuth.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.guestlogin.android.service.GuestLoginAuthService;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestLoginCore {

	private static final String LOG_TAG = GuestLoginCore.class.getSimpleName();
	/**
	 * Static so the handler can reach them; they are written by the constructor, which
	 * createInstance runs at most once.
	 */
	private static Context mMainAppContext;
	private static String mMainAppPackageName;
	private static Resources mMainAppResources;
	/**
	 * Opened on the "currentGuestUser" file; keys UUID, MID, accessToken and refreshToken hold
	 * encrypted strings, and expiresDate holds epoch milliseconds.
	 */
	private static SharedPreferences mPrefs;	
	private static final String PREF_CURRENT_USER = "currentGuestUser";

	/**
	 * Assigned only inside createInstance under sInstanceLock, and never cleared here.
	 */
	private static GuestLoginCore sInstance;
	private final static Object sInstanceLock = new Object[0];
	private final String strAppId;
	private final int iConnectionTimeout;	
	/**
	 * Replaced by the two-argument executeGuestLoginAuth and passed to each new service.
	 */
	private String strServerUrl;
	/**
	 * Set only by the two-argument executeGuestLoginAuth, so it stays null if callers use only the
	 * no-argument form.
	 */
	private String strCommonDeviceUUID;

	/**
	 * The single auth-info object: the service is built with this same reference, and the handler
	 * writes server results into it.
	 */
	private static GuestLoginAuthInfo mGuestLoginAuthInfoInstance;
	/**
	 * Non-null while a request is in flight; the handler nulls it after a response, and
	 * executeGuestLoginAuth starts no new service while it is set.
	 */
	private static GuestLoginAuthService mGuestLoginAuthServiceInstance;
	private static GuestLoginAuthListener mGuestLoginAuthListenerInstance;

	private static final int ENCRYPTION_SEED = 75007620;

	private static final int REFRESH_TIME_THRESHOLD = 72; // 72 시간, 1 시간 =
															// 1000*60*60
	private static final int SDK_MAJOR_VERSION=1;
	private static final int SDK_MINOR_VERSION=1;
	private static final int SDK_PATCH_VERSION=6;
	private static final int SDK_BUILD_VERSION=49;

	/**
	 * Built during class initialisation with the no-argument Handler constructor, so handleMessage
	 * runs on the looper of the thread that first loaded this class.
	 */
	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(LOG_TAG, "Received MSG." + msg.what + ", " + msg.arg1 + ", "
					+ msg.arg2);

			if (mGuestLoginAuthInfoInstance != null) {
				switch (msg.what) {
				// ADD_USER 응답
				case 4097:
					// As read here, arg1 carries the HTTP status and obj the response body, or the
					// error text when the status is not 200.
					if (msg.arg1 == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject jObject = new JSONObject((String) msg.obj);
							// A statusCode of 0 is the only success; any other value is passed to
							// the listener with a null auth result.
							if (jObject.getInt("statusCode") == 0) {
								mGuestLoginAuthInfoInstance.setStrMID(jObject.getString("MID"));
								mGuestLoginAuthInfoInstance.setStrAccessToken(jObject.getString("accessToken"));
								mGuestLoginAuthInfoInstance.setStrRefreshToken(jObject.getString("refreshToken"));
								// expireTime is in seconds; multiplying by 1000L keeps it in long
								// arithmetic, e.g. 2,592,000 s gives 2,592,000,000 ms, which would
								// overflow an int.
								Date expiresDate = new Date(System.currentTimeMillis() + 
										(jObject.getInt("expireTime")*1000L));
								mGuestLoginAuthInfoInstance.setExpiresDate(expiresDate);
								mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);
								// 올바른 데이터를 받은 경우만 sharedpreferences에 저장
								SharedPreferences.Editor editor = mPrefs.edit();
								// The UUID is saved only here, so a generated UUID becomes
								// persistent only once this request succeeds.
								try {
									String encUUID = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrUUID());
									String encMID = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrMID());
									String encAccessToken = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
									String encRefreshToken = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());
									Log.d(LOG_TAG, encUUID+", "+encMID);
									editor.putString("UUID", encUUID);
									editor.putString("MID", encMID);
									editor.putString("accessToken", encAccessToken);
									editor.putString("refreshToken", encRefreshToken);
									editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
								} catch (Exception e) {
									Log.e(LOG_TAG, "Could not save user info. e:"
											+ e.toString());
								}
								// Commit runs even if an encryption step threw, so keys put before
								// the failure are still written while the in-memory info is
								// already updated.
								editor.commit();
								
								if (mGuestLoginAuthListenerInstance != null) {
									Log.i(LOG_TAG, "ADD_USER is sucessed.");
									// The listener receives a fresh GuestAuth snapshot built from
									// the updated in-memory info.
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jObject.getInt("statusCode"), 
											jObject.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
								}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
							} else {
								if (mGuestLoginAuthListenerInstance != null) {
									Log.i(LOG_TAG, "ADD_USER is failed.");
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jObject.getInt("statusCode"),
											jObject.getString("statusMessage"), null);
								}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that cannot be parsed is reported with code msg.arg1, i.e.
							// 200, and a null auth result.
							if (mGuestLoginAuthListenerInstance != null) {
								Log.e(LOG_TAG,
										"server returns valid data, but it fails on JSON parsing.");
								// JSON parsing 오류 유형
								mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1,
										"server returns valid data, but it fails on JSON parsing. e : "
												+ e.toString(), null);
							}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
						}
					} else {
						// HTTP error
						if (mGuestLoginAuthListenerInstance != null) {
							// On an HTTP error, the listener code is the HTTP status and the
							// message is the text in msg.obj.
							String strMessage = (String) msg.obj;
							Log.e(LOG_TAG,
									"server returns HTTP error. message: "
											+ strMessage);
							// HTTP 오류 유형
							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1,
									strMessage, null);
						}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
					}
					Log.d(LOG_TAG, "ADD_USER message receive end. isForceStop:"
							+ mGuestLoginAuthServiceInstance.isRunning());
					Log.d(LOG_TAG, "ADD_USER CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
					// 현재 서비스에 보낸 요청의 응답을 받았으므로 서비스 인스턴스를 null로 하여 다음에 새로 생성할 수 있도록 한다.
					mGuestLoginAuthServiceInstance = null;
					break;

				// REFRESH_TOKEN 응답
				case 4098:
					if (msg.arg1 == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject jObject = new JSONObject((String) msg.obj);
							if (jObject.getInt("statusCode") == 0) {
								// Unlike the new-user branch, only the tokens and expiry are
								// replaced and saved; UUID and MID stay as loaded.
								mGuestLoginAuthInfoInstance.setStrAccessToken(jObject.getString("accessToken"));
								mGuestLoginAuthInfoInstance.setStrRefreshToken(jObject.getString("refreshToken"));
								Date expiresDate = new Date(System.currentTimeMillis() + 
										(jObject.getInt("expireTime")*1000L));
								mGuestLoginAuthInfoInstance.setExpiresDate(expiresDate);
								mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);
								// 올바른 데이터를 받은 경우만 sharedpreferences에 저장
								SharedPreferences.Editor editor = mPrefs.edit();
								try {
									String encAccessToken = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
									String encRefreshToken = AES128.encrypt(mMainAppContext, 
											GuestLoginCore.ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());
									Log.d(LOG_TAG, "tokens are encrypted.");
									editor.putString("accessToken", encAccessToken);
									editor.putString("refreshToken", encRefreshToken);
									editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
								} catch (Exception e) {
									Log.e(LOG_TAG, "Could not save user info. e:"
											+ e.toString());
								}
								editor.commit();
								
								if (mGuestLoginAuthListenerInstance != null) {
									Log.i(LOG_TAG, "REFRESH_TOKEN is sucessed.");
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jObject.getInt("statusCode"), 
											jObject.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
								}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
							} else {
								if (mGuestLoginAuthListenerInstance != null) {
									Log.i(LOG_TAG, "REFRESH_TOKEN is failed.");
									mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jObject.getInt("statusCode"),
											jObject.getString("statusMessage"), null);
								}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mGuestLoginAuthListenerInstance != null) {
								Log.e(LOG_TAG,
										"server returns valid data, but it fails on JSON parsing.");
								// JSON parsing 오류 유형
								mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1,
										"server returns valid data, but it fails on JSON parsing. e : "
												+ e.toString(), null);
							}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
						}
					} else {
						// HTTP error
						if (mGuestLoginAuthListenerInstance != null) {
							String strMessage = (String) msg.obj;
							Log.e(LOG_TAG,
									"server returns HTTP error. message: "
											+ strMessage);
							// HTTP 오류 유형
							mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1,
									strMessage, null);
						}else Log.e(LOG_TAG,"GuestLoginAuthListenerInstance is null!");
					}
					Log.d(LOG_TAG, "REFRESH_TOKEN message receive end. isForceStop:"
							+ mGuestLoginAuthServiceInstance.isRunning());
					Log.d(LOG_TAG, "REFRESH_TOKEN CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
					// 현재 서비스에 보낸 요청의 응답을 받았으므로 서비스 인스턴스를 null로 하여 다음에 새로 생성할 수 있도록 한다.
					mGuestLoginAuthServiceInstance = null;
					break;

				// OTHER
				default:
					// Other message codes are ignored, and the service reference is left as it is.
					break;
				}
			}else{
				Log.e(LOG_TAG,"GuestLoginAuthInfo is null!!!");
			}
			Log.d(LOG_TAG, "Received MSG end.");
		}
	};

	/**
	 * The statics must be set before checkSavedGuestLoginAuthInfo, which reads mPrefs and
	 * mMainAppContext and writes into the auth info created just before it.
	 */
	private GuestLoginCore(Context context, String strAppId, String strServerUrl,
			int iConnectionTimeout) {
		Log.d(LOG_TAG, "constructor is called. context:" + context + ", appId:"+strAppId+", authServerUrl:"+strServerUrl+", connectionTimeout:"+iConnectionTimeout);
		Log.i(LOG_TAG, "version:"+getVersion());
		
		this.strAppId = strAppId;
		this.strServerUrl = strServerUrl;
		this.iConnectionTimeout = iConnectionTimeout;
		GuestLoginCore.mMainAppContext = context;
		GuestLoginCore.mMainAppPackageName = context.getPackageName();
		GuestLoginCore.mMainAppResources = context.getResources();
		GuestLoginCore.mPrefs = context.getSharedPreferences(
				GuestLoginCore.PREF_CURRENT_USER, Context.MODE_PRIVATE);

		Log.i(LOG_TAG, "Context:"+GuestLoginCore.mMainAppContext);
		Log.i(LOG_TAG, "PackageName:"+GuestLoginCore.mMainAppPackageName);
		Log.d(LOG_TAG, "Resources:"+GuestLoginCore.mMainAppResources);
		
		// 초기화
		setGuestLoginAuthInfoInstance(new GuestLoginAuthInfo());
		GuestLoginCore.mGuestLoginAuthServiceInstance = null;
		GuestLoginCore.mGuestLoginAuthListenerInstance = null;
		checkSavedGuestLoginAuthInfo();
		Log.d(LOG_TAG, "constructor is finished.");
	}
	
	private String getVersion(){
		StringBuilder sb = new StringBuilder();
		sb.append(SDK_MAJOR_VERSION).append(".");
		sb.append(SDK_MINOR_VERSION).append(".");
		sb.append(SDK_PATCH_VERSION).append(".");
		sb.append(SDK_BUILD_VERSION);
		return sb.toString();
	}

	/**
	 * An unrecognised value leaves the logging level unchanged; NONE turns logging off.
	 */
	private static void setDebugLevel(String DebugLevel){
		Log.i(LOG_TAG, "Set Debug Level: "+DebugLevel);
		if("HIGH".equalsIgnoreCase(DebugLevel)){
			com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.DEBUG);
		}else if("MIDDLE".equalsIgnoreCase(DebugLevel)){
			com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.INFO);
		}else if("LOW".equalsIgnoreCase(DebugLevel)){
			com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.ERROR);
		}else if("NONE".equalsIgnoreCase(DebugLevel)){
			com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(com.linecorp.game.guestlogin.android.util.Log.NONE);
			Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "+DebugLevel);
		}
	}
	
	/**
	 * Returns true only on the call that builds the instance; later calls return false while the
	 * first instance is kept, and a null appId or serverUrl creates nothing. The debug level is
	 * applied on every call.
	 */
	public static boolean createInstance(Context context, String appId,
			String serverUrl, int connectionTimeout, String debugLevel) {
		setDebugLevel(debugLevel);
		boolean isCreated = false;
		Log.d(LOG_TAG,
				"is called. context:" + context + ", appId:" + appId
						+ ", serverUrl:" + serverUrl + ", connectionTimeout:"
						+ connectionTimeout);
		synchronized (sInstanceLock) {
			if (sInstance == null) {
				if (appId == null) {
					Log.e(LOG_TAG, "appId is null.");					
				} else if (serverUrl == null) {
					Log.e(LOG_TAG, "serverUrl is null.");
				} else {
					sInstance = new GuestLoginCore(context, appId, serverUrl,
							connectionTimeout);
					Log.d(LOG_TAG, "GuestLoginAuthInfo : "
							+ sInstance.getGuestLoginAuthInfoInstance().getGuestLoginAuthInfo());
					Log.d(LOG_TAG, "is finished. sInstance : "+sInstance);					
					if(sInstance != null){
						isCreated = true;
					}									
				}
			} else {
				Log.d(LOG_TAG,
						"sInstance is not null. Reuses the previous instance.");				
			}
		}
		return isCreated;
	}

	/**
	 * Returns null until createInstance has succeeded.
	 */
	public static GuestLoginCore getInstance() {
		Log.d(LOG_TAG, "is called.");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}
	
	public static boolean isInitialized(){
		Log.d(LOG_TAG, "is called.");
		if(sInstance == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Copies only MID, both tokens and the expiry in milliseconds into a new GuestAuth; the UUID
	 * and app id are not exposed.
	 */
	private GuestAuth getAuthInfo(){
		Log.d(LOG_TAG, "is called.");
		GuestAuth auth = null;
		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");			
		}else{
			auth = new GuestAuth();
			// 사용자 입장에서 필요한 정보만 따로 제공한다.
			auth.setMid(mGuestLoginAuthInfoInstance.getStrMID());
			auth.setAccessToken(mGuestLoginAuthInfoInstance.getStrAccessToken());
			auth.setRefreshToken(mGuestLoginAuthInfoInstance.getStrRefreshToken());
			auth.setExpiresDate(mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
			Log.d(LOG_TAG, "is finished. authInfo:"+auth.toString());
		}		
		return auth;
	}
	
	private GuestLoginAuthInfo getGuestLoginAuthInfoInstance() {
		Log.d(LOG_TAG, "is called.");
		return mGuestLoginAuthInfoInstance;
	}

	private void setGuestLoginAuthInfoInstance(
			GuestLoginAuthInfo guestLoginAuthInfoInstance) {
		Log.d(LOG_TAG, "is called.");
		GuestLoginCore.mGuestLoginAuthInfoInstance = guestLoginAuthInfoInstance;
		Log.d(LOG_TAG, "is finished.");
	}

	/**
	 * Reloads stored data first, so a refresh is chosen if the expiry has come within the
	 * threshold since the last load. Requires the context and a listener; without the listener
	 * nothing runs and false is returned.
	 */
	public boolean executeGuestLoginAuth() {
		Log.d(LOG_TAG, "is called.");
		boolean isStarted = false;	
		if ((mMainAppContext != null) && (mGuestLoginAuthListenerInstance != null)) {
			// 인증 시도 전에 한번 더 체크를 하면서 갱신된 정보를 가져온다.
			checkSavedGuestLoginAuthInfo();
			
			// 4098: REFRESH_TOKEN 요청
			if (mGuestLoginAuthInfoInstance.isAlreadyAuthorized() 
					&& (mGuestLoginAuthInfoInstance.getRequestType() != 4098)) {
				// 이미 accessToken이 있으므로 별도로 서비스를 부르거나 리스너를 호출하지 않고
				// 외부 콜백인 AuthComplete()만 호출하면서 리턴한다.
				// 또한, accessToken 갱신을 위해 refreshToken이 필요한 경우는 accessToken재발급을 위해서 수행해야 하므로
				// 아래의 서비스 수행 부분으로 진입하게 하기 위해 위의 조건문에 추가한다				
				Log.d(LOG_TAG, "checkAuthInfo."+mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());				
				// Called synchronously on the caller's thread with code 0, with no network request
				// made.
				mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
						0, "You already authorized by GuestAuth server", getAuthInfo());
			} else {	
				// A service that is still set means a response is pending, so a second call during
				// a request only logs.
				if (mGuestLoginAuthServiceInstance == null) {
					Log.d(LOG_TAG,
							"GuestLoginAuthServiceInstance is null. Create a new instance with handler. handler:"
									+ mHandler);
					mGuestLoginAuthServiceInstance = new GuestLoginAuthService(mGuestLoginAuthInfoInstance, mHandler, strServerUrl, strCommonDeviceUUID, iConnectionTimeout);
					mGuestLoginAuthServiceInstance.prepareToSendAuthRequest(mGuestLoginAuthInfoInstance);
					Log.d(LOG_TAG,
							"isRunning:" + mGuestLoginAuthServiceInstance.isRunning());
					Log.d(LOG_TAG, "checkAuthInfo:" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
					// 서비스 thread를 시작한다.
					mGuestLoginAuthServiceInstance.start();
				} else {
					// 서비스 thread가 구동 중이면 간단히 메시지를 출력한다.
					if (mGuestLoginAuthServiceInstance != null) {
						if (mGuestLoginAuthServiceInstance.isRunning()) {
							Log.d(LOG_TAG, "isRunning:"
									+ mGuestLoginAuthServiceInstance.isRunning()
									+ ". Do Nothing!");
						}
					}				
				}
			}
			Log.d(LOG_TAG, "is finished");
			// True whenever context and listener exist, whether the callback already fired, a
			// request started, or one was already pending.
			isStarted = true;
		} else {
			Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null.");
		}
		return isStarted;
	}

	/**
	 * The URL change persists for later no-argument calls as well.
	 */
	public boolean executeGuestLoginAuth(String strServerUrl, String strCommonDeviceUUID) {
		this.strServerUrl = strServerUrl;
		this.strCommonDeviceUUID = strCommonDeviceUUID;
		return executeGuestLoginAuth();
	}
	
	/**
	 * Rebuilds the auth info from preferences and chooses the next request type: 4097 when UUID or
	 * MID is missing, 4098 when the expiry is within 72 hours, otherwise 0. Returns false only
	 * when the auth info object is null.
	 */
	private boolean checkSavedGuestLoginAuthInfo() {
		boolean isSecceeded = false;
		// 로그인 시도 직전에 확인할 것은 refreshToken을 이용해 토큰을 생성해야 하는 지 이다.
		Log.d(LOG_TAG, "is called.");
		if (mGuestLoginAuthInfoInstance == null) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");			
		} else {
			mGuestLoginAuthInfoInstance.setStrAppID(strAppId);
				
			// UUID, MID, accessToken, refreshToken, expiresDate를 sharedPreferences에서 가져온다.
			// 초기 값은 문자열은 빈값, date는 0으로 한다
			try {
				String encUUID = mPrefs.getString("UUID", "");
				String encMID = mPrefs.getString("MID", "");
				String encAccessToken = mPrefs.getString("accessToken", "");
				String encRefreshToken = mPrefs.getString("refreshToken", "");
				Log.d(LOG_TAG, "STORED encUUID:"+encUUID);
				Log.d(LOG_TAG, "STORED encMID:"+encMID);
				Log.d(LOG_TAG, "STORED encAccessToken: (hidden)");
				Log.d(LOG_TAG, "STORED encRefreshToken: (hidden)");

				// Empty values skip decryption and stay empty, which also covers data blanked by
				// resetStoredData.
				mGuestLoginAuthInfoInstance.setStrUUID((encUUID.length()>0) ? AES128.decrypt(mMainAppContext,GuestLoginCore.ENCRYPTION_SEED,encUUID):"");
				mGuestLoginAuthInfoInstance.setStrMID((encMID.length()>0) ? AES128.decrypt(mMainAppContext,GuestLoginCore.ENCRYPTION_SEED,encMID):"");
				mGuestLoginAuthInfoInstance.setStrAccessToken((encAccessToken.length()>0) ? AES128.decrypt(mMainAppContext,GuestLoginCore.ENCRYPTION_SEED,encAccessToken):"");
				mGuestLoginAuthInfoInstance.setStrRefreshToken((encRefreshToken.length()>0) ? AES128.decrypt(mMainAppContext,GuestLoginCore.ENCRYPTION_SEED,encRefreshToken):"");
			} catch (Exception e) {
				// Any read or decryption failure blanks all four values, so the code below takes
				// the new-user path.
				Log.e(LOG_TAG, "Could not get any stored data. e:"+ e.toString());
				mGuestLoginAuthInfoInstance.setStrUUID("");
				mGuestLoginAuthInfoInstance.setStrMID("");
				mGuestLoginAuthInfoInstance.setStrAccessToken("");
				mGuestLoginAuthInfoInstance.setStrRefreshToken("");
			}			
			// A missing key gives 0, the epoch, which the expiry check treats as already expired.
			Long longExpiresDate = mPrefs.getLong("expiresDate", 0);
			Log.d(LOG_TAG, "STORED expiresDate:"+longExpiresDate);
			Date expiresDate = new Date(longExpiresDate);
			mGuestLoginAuthInfoInstance.setExpiresDate(expiresDate);
			
			// UUID and MID alone mark the user as authorized; the tokens are not checked.
			if ((mGuestLoginAuthInfoInstance.getStrUUID().length() > 0)
					&& (mGuestLoginAuthInfoInstance.getStrMID().length() > 0)
					) {
				// MID와 UUID가 있으면 이미 accessToken과 refreshToken이 있다고 본다.
				// 따라서 만료시간이 72시간 이하 인 경우만 갱신한다. 
				mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);
				// 액세스토큰이 만료되었나?
				if (checkExpiresDateToSendRefreshToken()) {
					// 요청유형을 갱신(REFRESH_TOKEN)으로 한다.
					mGuestLoginAuthInfoInstance.setRequestType(4098);					
				} else {
					// 요청유형을 없음으로 한다. 
					mGuestLoginAuthInfoInstance.setRequestType(0);
					Log.d(LOG_TAG, "Don't need to refresh token. Use the previous stored information.");
				}
			} else {
				// 최초 시작 초기화 시 UUID 생성
				String strUUID = UUID.randomUUID().toString();
				// The 36-character UUID text loses its four hyphens, leaving 32 hex characters.
				// Until a new-user request succeeds, each reload generates a new one.
				strUUID = strUUID.replaceAll("-", "");
				mGuestLoginAuthInfoInstance.setStrUUID(strUUID);

				// 새로 생성한 UUID이므로 아직 인증되지 않은 상태로 둔다.
				mGuestLoginAuthInfoInstance.setAlreadyAuthorized(false);
				// 사용자 신규 생성(ADD_USER)이 필요한 경우이므로 그에 따른 세팅을 해 준다.
				mGuestLoginAuthInfoInstance.setRequestType(4097);				
			}
			Log.d(LOG_TAG, " isAlreadyAuthorized:"
							+ mGuestLoginAuthInfoInstance.isAlreadyAuthorized()
							+ ", requestType:"
							+ mGuestLoginAuthInfoInstance.getRequestType());			
			Log.d(LOG_TAG, " is finished.");
			isSecceeded = true;
		}
		return isSecceeded;
	}

	/**
	 * Blank strings and 0 match the read defaults, so the next load generates a new UUID and
	 * requests a new user. A service already running is not affected.
	 */
	public boolean resetStoredData() {
		Log.d(LOG_TAG, "is called.");
		boolean isSecceeded = false;
		if ((mPrefs == null) || (mGuestLoginAuthInfoInstance == null)) {
			Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
		} else {
			mGuestLoginAuthInfoInstance.resetStoredAuthInfo();
			// Preferences에 저장된 값을 모두 초기화 한다
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putString("UUID", "");
			edit.putString("MID", "");
			edit.putString("accessToken", "");
			edit.putString("refreshToken", "");
			edit.putLong("expiresDate", 0);
			edit.commit();
			Log.d(LOG_TAG, "is finished.");
			isSecceeded = true;
		}
		return isSecceeded;
	}

	/**
	 * The instanceof test is false only for null, so passing null clears the listener.
	 */
	public void setGuestLoginAuthListenerInstance(
			GuestLoginAuthListener guestLoginAuthListenerInstance) {
		Log.d(LOG_TAG, "is called.");
		
		if (guestLoginAuthListenerInstance instanceof GuestLoginAuthListener) {
			GuestLoginCore.mGuestLoginAuthListenerInstance = guestLoginAuthListenerInstance;
		} else {
			GuestLoginCore.mGuestLoginAuthListenerInstance = null;
		}
		Log.d(LOG_TAG, "is finished.");
	}
	
	/**
	 * Threshold is 72*60*60*1000 = 259,200,000 ms, computed in int. An expiry 100 hours away gives
	 * 360,000,000 ms and no refresh; 48 hours away, or already past (negative difference), returns
	 * true.
	 */
	private boolean checkExpiresDateToSendRefreshToken() {
		Log.d(LOG_TAG, "is called.");
		Boolean shouldSendRefreshToken = false;		
		Date now = new Date(System.currentTimeMillis());
		Date expiresDate = mGuestLoginAuthInfoInstance.getExpiresDate();
		Log.d(LOG_TAG, "Current date:"+now.toString()+", expires date:"+expiresDate.toString());
		Long lDiff = expiresDate.getTime() - now.getTime();
		if (lDiff <= (GuestLoginCore.REFRESH_TIME_THRESHOLD * 60 * 60 * 1000)) {
			Log.d(LOG_TAG, "Need to refresh!!! now:"+now.getTime()+", expires:"+expiresDate.getTime()+", ldiff:"+lDiff);
			shouldSendRefreshToken = true;
		}
		Log.d(LOG_TAG, "is returned: "+shouldSendRefreshToken);
		Log.d(LOG_TAG, "is finished.");
		return shouldSendRefreshToken;
	}
}
