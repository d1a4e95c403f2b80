/*
 * Connects native game code to the LGCore API through one lazily created instance. That instance
 * holds the API handle, made once by initialize, and the login data from a successful start.
 * Static methods forward login, verify, friend, profile, message, notice, board and purchase
 * requests to the handle, and two listener objects take the asynchronous results. The listeners
 * flatten those results into primitives or JSON strings and post them with
 * HandlerJava.runOnGLThread to a matching native method. Activity lifecycle hooks pass resume,
 * pause, destroy and activity results on to the handle once it exists.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.Intent;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.common.android.scc.impl.SCCLaunchUriManager;
import com.linecorp.game.authadapter.android.domain.AutoValue_InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.shaded.google.gson.JsonArray;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.User;
import jp.elvivan.android.sdk.model.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no public constructor; every entry point reaches state through getInstance, so all calls
 * share one handle and one login record.
 */
public class BQLineHelper {

	public static final String TAG = BQLineHelper.class.getSimpleName();
	/**
	 * Passed unchanged to LGCoreAPIFactory.createInstance as its timeout argument.
	 */
	public static final int connectionTimeout = 10000;
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static BQLineHelper self = null;
	/**
	 * Set only after the API handle is created, so initInternal builds the handle at most once and
	 * isInitialize reports whether it exists.
	 */
	private boolean mInitialized = false;
	/** LGCore API */
	private LGCoreAPI lgCoreAPI = null;
	/**
	 * Filled only by a successful onGameStart; getUserDefaultInfo reads its verifyToken, so that
	 * call must follow a successful login.
	 */
	private LGLoginData lgLoginData = null;

	private boolean bShouldSccPaused = false;
	
	private BQLineHelper(){
		
	}
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static BQLineHelper getInstance(){
		if(self == null){
			self = new BQLineHelper();
		}
		return self;
	}
	
	/**
	 * Does nothing when BQJNIHelper is not yet initialized, because initInternal needs its
	 * activity; the request is dropped, not queued, so the caller must repeat it later.
	 */
	public static void initialize(String user, String cPToken, String pUrl){
		if(BQJNIHelper.isInitialized()){
			BQLineHelper.getInstance().initInternal(user, cPToken, pUrl);
		}
	}
	
	/**
	 * Later calls with other arguments are ignored and still return true, so the user, token and
	 * URL of the first call stay in effect.
	 */
	private boolean initInternal(String user, String cPToken, String pUrl){
		if (!mInitialized) {
			// Save the launch URI for SCC
			SCCLaunchUriManager.save(BQJNIHelper.getActivity().getApplicationContext(),BQJNIHelper.getActivity().getIntent().getData());
			// The listener given here receives every login, pause, resume, restart, exit, notice
			// and billing result; it is an instance field, so it is already built by the time this
			// runs.
			lgCoreAPI = LGCoreAPIFactory.createInstance(BQJNIHelper.getActivity(), user, connectionTimeout, cPToken, pUrl, lgCoreListener);
			mInitialized = true;
		}
		return true;
	}

	private LGCoreListener lgCoreListener = new LGCoreListener() {

		// On success it logs the login with BQGrowthyHelper under the profile mid, keeps the login
		// data and registers the push device id; the native callback is posted whatever the
		// status, so native code decides success from status.
		@Override
		public void onGameStart(int command, int status, LGLoginData loginData) {
			// report the LINE login to Growthy
			if(status == LGCoreStatus.STAT_SUCCESS.getCode()) {
				if(loginData != null) {
					BQGrowthyHelper.login(loginData.profile().mid, GrowthyManager.LoginType.LINE_LOGIN.getValue());
				}
				lgLoginData = loginData;
				// Push registration uses the handle through getInstance, so it only happens after
				// a login has succeeded.
				BQLineHelper.getInstance().lgCoreAPI.setClientInfoToPush(LGPushRegisterModel.create(LGNpush.getNPushDeviceId()));
			}
			// The native signature takes each login field as a separate argument, in the order
			// listed in the comment below, instead of one JSON string.
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for login process results. (successful/failed)
					// authType, accessToken, verifyToken,
					// displayName, mid, pictureUrl, statusMessage,
					// appVersion, marketAppLink, marketBrowserLink,
					// GUESTAUTHSERVER_ADDRESS, GAMESERVER_ADDRESS, BILLINGWSERVER_ADDRESS, LGPROXYSERVER_ADDRESS, SCCSERVER_ADDRESS, LGTermsUrl, HTTPS_SERVER_ADDRESS, CDNSERVER_ADDRESS
					nativeonGameStart(command, status, loginData.authType(), loginData.accessToken(), loginData.verifyToken(), loginData.profile().displayName, loginData.profile().mid, loginData.profile().pictureUrl, loginData.profile().statusMessage,
							loginData.appInfo().getAppVersion(), loginData.appInfo().getMarketAppLink(), loginData.appInfo().getMarketBrowserLink(),
							loginData.serverAddress().GUESTAUTHSERVER_ADDRESS, loginData.serverAddress().GAMESERVER_ADDRESS, loginData.serverAddress().BILLINGWSERVER_ADDRESS, loginData.serverAddress().LGPROXYSERVER_ADDRESS, loginData.serverAddress().SCCSERVER_ADDRESS, loginData.serverAddress().LGTermsUrl, loginData.serverAddress().HTTPS_SERVER_ADDRESS, loginData.serverAddress().CDNSERVER_ADDRESS);
				}
			});
		}

		// Only errJson is forwarded; rstData is not passed to native code for exits.
		@Override
		public void onGameExit(int command, int status, final JSONObject errJson, final JSONObject rstData) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for game exit results. (successful/failed)
					nativeonGameExit(command, status, errJson.toString());
				}
			});
		}

		@Override
		public void onGamePause(int command, int status, final JSONObject errJson, final JSONObject rstData) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGamePause(command, status, errJson.toString(), rstData.toString());
				}
			});
		}

		@Override
		public void onGameRestart(int command, int status, final JSONObject errJson, final JSONObject rstData) {

			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGameRestart(command, status, errJson.toString(), rstData.toString());
				}
			});
		}

		@Override
		public void onGameResume(int command, int status, final JSONObject errJson, final JSONObject rstData) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeonGameResume(command, status, errJson.toString(), rstData.toString());
				}
			});
		}

		@Override
		public void onNoticeResult(int command, int status, final JSONObject errJson, final JSONObject rstData) {

			//  if LINE termination java action required.
			if(LGCoreStatus.STAT_MOVE_TASK_TO_BACK.getCode() == status) {
				BQJNIHelper.getActivity().finish();
				BQJNIHelper.getActivity().moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for board results. (successful/failed)
					nativeonNoticeResult(command, status, errJson.toString(), rstData.toString());
				}
			});
		}

		@Override
		public void onInAppBillingResult(int command, int status, final JSONObject errJson, final JSONObject rstData) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for In - app pay back result. (successful/failed)
					nativeonInAppBillingResult(command, status, errJson.toString(), rstData.toString());
				}
			});
		}
	};

	/**
	 * Shared by getMyFriends, getMyGameFriends, getProfiles and sendMessage. The three list
	 * results pass through getMyFriendsString and drop status and statusMessage, so native code
	 * sees only the JSON.
	 */
	private LGChannelAPIListener lgChannelAPIListener = new LGChannelAPIListener() {

		@Override
		public void onGetMyFriendsAsyncComplete(final int status, final String statusMessage, final Users friendsList) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for friends list result. (successful/failed)
					String friendString = getMyFriendsString(friendsList);
					nativegotMyFriends(friendString);
				}
			});
		}

		@Override
		public void onGetMyGameFriendsAsyncComplete(final int status, final String statusMessage, final Users gameFriendsList) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for game friends list result. (successful/failed)
					String gameFriendString = getMyFriendsString(gameFriendsList);
					nativegotGameFriendList(gameFriendString);
				}
			});
		}

		@Override
		public void onGetProfilesAsyncComplete(final int status, final String statusMessage, final Users profilesList) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for profiles list result. (successful/failed)
					String profilesString = getMyFriendsString(profilesList);
					nativegotProfiles(profilesString);
				}
			});
		}

		@Override
		public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile) {
			// not used
		}

		@Override
		public void onSendMessageAsyncComplete(final int status, final String statusMessage) {
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// callback para for send message result. (successful/failed)
					// status, statusMessage
					nativesentMessage(status, statusMessage);
				}
			});	
		}
	};

	/**
	 * Builds
	 * {"count":..,"display":..,"start":..,"total":..,"friends":[{"mid","displayName","pictureUrl"},..]}
	 * from the paging fields and user list. Any exception is swallowed and the properties added so
	 * far are returned, so a null list gives "{}".
	 */
	private static String getMyFriendsString( final Users friendsList) {
		JsonObject friendsJson = new JsonObject();
		try {
			friendsJson.addProperty("count", Integer.valueOf(friendsList.count));
			friendsJson.addProperty("display", Integer.valueOf(friendsList.display));
			friendsJson.addProperty("start", Integer.valueOf(friendsList.start));
			friendsJson.addProperty("total", Integer.valueOf(friendsList.total));
			
			JsonArray friendUsers = new JsonArray();
			
			Iterator<User> iterator = friendsList.userList.iterator();
			while(iterator.hasNext()){
				User user = iterator.next();
				JsonObject friendUserJson = new JsonObject();
				friendUserJson.addProperty("mid", user.mid);
				friendUserJson.addProperty("displayName", user.displayName);
				friendUserJson.addProperty("pictureUrl", user.pictureUrl);
				friendUsers.add(friendUserJson);
			}
			// The array is attached only after the loop ends, so a failure inside the loop leaves
			// "friends" out but keeps the four counters.
			friendsJson.add("friends", friendUsers);
			
		} catch (Exception e) {
		}
		return friendsJson.toString();
	}


	/**
	 * Receives each login field in the same order as the onGameStart call above; a change on
	 * either side must be matched on the other.
	 */
	public static native void nativeonGameStart(int command, int status, boolean authType, String accessToken, String verifyToken, String displayName, String mid, String pictureUrl, String statusMessage,
			String appVersion, String marketAppLink, String marketBrowserLink, String GUESTAUTHSERVER_ADDRESS, String GAMESERVER_ADDRESS, String BILLINGWSERVER_ADDRESS, String LGPROXYSERVER_ADDRESS, String SCCSERVER_ADDRESS, String LGTermsUrl, String HTTPS_SERVER_ADDRESS, String CDNSERVER_ADDRESS);

	public static native void nativeonGameExit(int command, int status, String errJson);

	public static native void nativeonGamePause(int command, int status, String errJson, String rstData);

	public static native void nativeonGameRestart(int command, int status, String errJson, String rstData);

	public static native void nativeonGameResume(int command, int status, String errJson, String rstData);

	public static native void nativeonNoticeResult(int command, int status, String errJson, String rstData);

	public static native void nativeonInAppBillingResult(int command, int status, String errJson, String rstData);
	
	public static native void nativegotGameFriendList(String gameFriendString);

	public static native void nativegotMyFriends(String friendsString);

	public static native void nativegotProfiles(String profilesString);

	public static native void nativesentMessage(int status, String statusMessage);

	public static native void nativedoneVerify(String gameToken);
	
	public static native void nativegotAggregateInfoVerify(String aggregateInfoVerify);
	
	public static native void nativegotUserDefaultInfo(String txid, String userDefaultInfoString);
	
	/**
	 * Releases the API handle; it reads lgCoreAPI without a null test, so it expects initialize to
	 * have run.
	 */
	public static void onDestroy(){
		BQLineHelper.getInstance().lgCoreAPI.dispose();
	}

	/**
	 * Skipped until initialize has created the handle.
	 */
	public static void onResume(Context context) {

		if (BQLineHelper.getInstance().lgCoreAPI != null) {
			BQLineHelper.getInstance().lgCoreAPI.resume(context);
		}
	}

	/**
	 * Passes false as the second pause argument; skipped until the handle exists.
	 */
	public static void onPause(Context context) {

		if (BQLineHelper.getInstance().lgCoreAPI != null) {
			BQLineHelper.getInstance().lgCoreAPI.pause(context, false);
		}
	}

	/**
	 * Hands the activity result to sendBillingResult so the API can finish a billing flow; skipped
	 * until the handle exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (BQLineHelper.getInstance().lgCoreAPI != null) {
			BQLineHelper.getInstance().lgCoreAPI.sendBillingResult(requestCode, resultCode, data);
			
		}
	}
	
	public static boolean isInitialize() {
		return getInstance().mInitialized;
	}
	
	private static void doLogin(){
		BQLineHelper.getInstance().lgCoreAPI.login( BQJNIHelper.getActivity());
	}
	
	/**
	 * The game token from the callback is posted to nativedoneVerify on the GL thread.
	 */
	private static void doVerify(){
		BQLineHelper.getInstance().lgCoreAPI.doVerify(new Callback<String>() {

			@Override
			public void call(final String gameToken) {
				HandlerJava.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativedoneVerify(gameToken);	
					}
				});
			}
			
		});
	}

	/**
	 * Results reach nativegotAggregateInfoVerify two ways: the callback posts its MergeData on the
	 * GL thread, and a non-null value returned at once is passed directly on the calling thread.
	 */
	private static void getAggregateInfoVerify(){
		LGAggregateRequest aggregateRequest = new LGAggregateRequest().withVerify();
		MergeData mergeData = BQLineHelper.getInstance().lgCoreAPI.getAggregatedInfo(aggregateRequest, new Callback<MergeData>(){

			@Override
			public void call(final MergeData mergeData) {
				HandlerJava.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativegotAggregateInfoVerify(mergeData.toString());	
					}
				});
			}
			
		});
		
		if(mergeData != null)
			nativegotAggregateInfoVerify(mergeData.toString());	
	}
	
	/**
	 * Builds the request with a fresh transaction id and the verifyToken from the stored login
	 * data, then posts the value returned by getUserDefaultInfo, not the one given to the
	 * callback.
	 */
	private static void getUserDefaultInfo(){
		// Kept final so the posted Runnable sends native code the same txid that went into the
		// request, which lets native code match the answer to the request.
		final String txid = LGTxid.get();
		LGUserDefaultInfoModel userDefaultInfoModel = LGUserDefaultInfoModel.create(txid , 1, 20, 1, "@all", BQLineHelper.getInstance().lgLoginData.verifyToken());
		final MergeData mergeData = BQLineHelper.getInstance().lgCoreAPI.getUserDefaultInfo(userDefaultInfoModel, new Callback<MergeData>(){
			@Override
			public void call(MergeData mergeData) {
				List<AutoValue_InnerProfile> mmbrList = new ArrayList<AutoValue_InnerProfile>();
				if (mergeData.gameFriends() != null && !mergeData.gameFriends().contacts().isEmpty()) {
					for (AutoValue_InnerProfile member : mergeData.gameFriends().contacts()) {
						mmbrList.add(member);
					}
				}
				List<InnerPresentMeta<Map<String, String>>> presentList = new ArrayList<InnerPresentMeta<Map<String, String>>>();
				if (mergeData.presentMeta() != null && !mergeData.presentMeta().isEmpty()) {
					for (InnerPresentMeta<Map<String, String>> present : mergeData.presentMeta()) {
						presentList.add(present);
					}
				}
			}
		});
		
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativegotUserDefaultInfo(txid,mergeData.toString());
			}
		});
		
	}
	
	private static void doLoginWithoutView(boolean isImplicitLogin){
		BQLineHelper.getInstance().lgCoreAPI.loginWithoutView(BQJNIHelper.getActivity(), isImplicitLogin);
	}
	
	/**
	 * Clears the stored auth info.
	 * @param isForce
	 */
	private static void doLogout(boolean isForce){
		BQLineHelper.getInstance().lgCoreAPI.deleteAuthInfo(isForce);
	}
	
	private static void showNotice(boolean isBackground) {
		BQLineHelper.getInstance().lgCoreAPI.showNotice(isBackground);
	}
	
	/**
	 * The three strings go straight into LGLanBoardModel.create in the same order.
	 */
	private static void showBoard(String contentType, String landingUrl, String contentId) {
		BQLineHelper.getInstance().lgCoreAPI.showBoardWithTermId( LGLanBoardModel.create(contentType, landingUrl, contentId));
	}
	
	private static void leadLineLogin() {
		BQLineHelper.getInstance().lgCoreAPI.leadLineLogin(BQJNIHelper.getActivity());
	}
	
	/**
	 * The answer arrives through lgChannelAPIListener and ends in nativegotMyFriends as JSON from
	 * getMyFriendsString.
	 */
	private static void getMyFriends(int start, int display) {
		LGGetFriendsRequestModel getMyFriendsModel = LGGetFriendsRequestModel.create(start, display);
		BQLineHelper.getInstance().lgCoreAPI.getMyFriends(getMyFriendsModel, BQLineHelper.getInstance().lgChannelAPIListener);
	}
	
	private static void getMyGameFriends(int start, int display) {
		LGGetFriendsRequestModel getMyGameFriendsModel = LGGetFriendsRequestModel.create(start, display);
		BQLineHelper.getInstance().lgCoreAPI.getMyGameFriends(getMyGameFriendsModel, BQLineHelper.getInstance().lgChannelAPIListener);
	}
	
	/**
	 * Expects JSON like {"mids":["u1","u2"]}, which becomes the list [u1, u2]. A parse failure is
	 * swallowed and the request still goes out with the ids read so far, which is an empty list
	 * when the input is not valid JSON.
	 */
	private static void getProfiles(String mIds) {
		List<String> mIdList = new ArrayList<String>();
		try {
			JSONObject  mids = new JSONObject(mIds);
		
			JSONArray array = mids.getJSONArray("mids");
			for (int i = 0, length = array.length(); i < length; i++){
				mIdList.add(array.getString(i));
			}
			
		} catch (JSONException e) {
		}
		
		LGGetProfilesRequestModel getProfilesModel = LGGetProfilesRequestModel.create(mIdList);
		BQLineHelper.getInstance().lgCoreAPI.getProfiles(getProfilesModel, BQLineHelper.getInstance().lgChannelAPIListener);
	}
	
	/**
	 * All six keys (toUserIds, templateId, textMessage, subTextMessage, altTextMessage,
	 * linkTextMessage) are required; if any is missing a JSONException leaves the model null and
	 * nothing is sent, so nativesentMessage is never called.
	 */
	private static void sendMessage(String sendMessage) {
		LGSendMessageModel sendMessageModel = null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(sendMessage);
			JSONArray arr = jsonObj.getJSONArray("toUserIds");
			List<String> toUserIds = new ArrayList<String>();
			for (int i = 0, length = arr.length(); i < length; i++) {
				toUserIds.add(arr.getString(i));
			}
			String templateId = jsonObj.getString("templateId");
			
			Map<String, String> textMessage = new HashMap<String, String>();
			JSONObject textMsg = jsonObj.getJSONObject("textMessage");
			// Each of the four message objects is copied key by key into a string map; the same
			// loop is repeated for the other three.
			for (Iterator<String> it = textMsg.keys(); it.hasNext();) {
				String key = it.next();
				textMessage.put(key, textMsg.getString(key));
			}
			
			Map<String, String> subTextMessage = new HashMap<String, String>();
			JSONObject subTextMsg = jsonObj.getJSONObject("subTextMessage");
			for (Iterator<String> it = subTextMsg.keys(); it.hasNext();) {
				String key = it.next();
				subTextMessage.put(key, subTextMsg.getString(key));
			}
			
			Map<String, String> altTextMessage = new HashMap<String, String>();
			JSONObject altTextMsg = jsonObj.getJSONObject("altTextMessage");
			for (Iterator<String> it = altTextMsg.keys(); it.hasNext();) {
				String key = it.next();
				altTextMessage.put(key, altTextMsg.getString(key));
			}
			
			Map<String, String> linkTextMessage = new HashMap<String, String>();
			JSONObject linkTextMsg = jsonObj.getJSONObject("linkTextMessage");
			for (Iterator<String> it = linkTextMsg.keys(); it.hasNext();) {
				String key = it.next();
				linkTextMessage.put(key, linkTextMsg.getString(key));
			}
			
			sendMessageModel = LGSendMessageModel.create(toUserIds, templateId, textMessage, subTextMessage, altTextMessage, linkTextMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(sendMessageModel!=null)
			BQLineHelper.getInstance().lgCoreAPI.sendMessage(sendMessageModel, BQLineHelper.getInstance().lgChannelAPIListener);
	}
	
	private static void detectRootingAndGameCheating() {
		BQLineHelper.getInstance().lgCoreAPI.detectRootingAndGameCheating();
	}
	
	private static void setLanLanguageCode(String languageCode) {
		BQLineHelper.getInstance().lgCoreAPI.setLANLanguageCode(languageCode);
	}
	
	/**
	 * Returns a JSON object with appId, countryCode, languageCode, phase and channelId, or a
	 * string starting with "error!" if building it throws.
	 */
	private static String getLGCoreInfo() {
		LGCoreInfoModel coreInfo = BQLineHelper.getInstance().lgCoreAPI.getLGCoreInfo();
		JsonObject coreInfoJson = new JsonObject();
		try {
			coreInfoJson.addProperty("appId", coreInfo.appId());
			coreInfoJson.addProperty("countryCode", coreInfo.countryCode());
			coreInfoJson.addProperty("languageCode", coreInfo.languageCode());
			coreInfoJson.addProperty("phase", coreInfo.phase());
			coreInfoJson.addProperty("channelId", coreInfo.channelId());
			
			return coreInfoJson.toString();
			
		} catch (Exception e) {
			return "error!" + e.getMessage() +", " + e.getStackTrace().toString();
		}
	}
	
	/**
	 * Returns the list from the API synchronously, on the calling thread.
	 */
	public static List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
		List<LGProductInfoModel> productInfos = BQLineHelper.getInstance().lgCoreAPI.getProductsInfo(productIds);
		for (int i = 0 ; i < productInfos.size() ; i++ ) {
			LGProductInfoModel productInfo =  productInfos.get(i);
		}
		return productInfos;
	}
	
	/**
	 * Needs productId, cpId, currency, price, location, reservationOrderId, reservationStatus and
	 * isVirtualPurchase in the JSON; any missing key throws, the exception is printed and no
	 * purchase starts. Each purchase gets a fresh LGTxid transaction id.
	 */
	private static void doInAppPurchaseWithModel(String productJson) {
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(productJson);
			String productId = jsonObj.getString("productId");
			String cpId = jsonObj.getString("cpId");
			String currency = jsonObj.getString("currency");
			String price = jsonObj.getString("price");
			String location = jsonObj.getString("location");
			String reservationOrderId = jsonObj.getString("reservationOrderId");
			String reservationStatus = jsonObj.getString("reservationStatus");
			boolean isVirtualPurchase = jsonObj.getBoolean("isVirtualPurchase");

			
			LGInAppBillingModel billingModel = LGInAppBillingModel.create(LGTxid.get(), cpId, productId, currency, price, reservationOrderId, reservationStatus, isVirtualPurchase);
			BQLineHelper.getInstance().lgCoreAPI.doInAppPurchase(billingModel);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
