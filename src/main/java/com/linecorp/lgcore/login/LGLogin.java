/*
 * Wraps a LoginConfigure to drive LINE and guest login and logout for the game core. login() and
 * leadLineLogin() check the stored login state and either open a welcome or lead-LINE-login screen
 * or hand off to LoginConfigure; login(boolean) is then called with the user's choice.
 * LoginConfigure reports back through loginConfigureListener, which on success starts the
 * server-backed subsystems, writes auth and profile into the shared login data, and calls
 * onGameStart or onGameRestart on the LGCoreListener. Three flags record which login screen led to
 * the current attempt.
 */
package com.linecorp.lgcore.login;

import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.LGScc;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class LGLogin {

	private static final String TAG = "LGLogin";
	/**
	 * Set when the welcome screen is launched; login(boolean) reads it and clears it together with
	 * the lead-LINE-login flag.
	 */
	private boolean              isWelcomeViewIsActivated = false;
	private boolean              isLeadLineLoginViewIsActivated = false;
	/**
	 * Read and written only through the synchronized getter and setter; true means a LINE login
	 * was begun from one of the two login screens.
	 */
	private volatile boolean              isLineAdapterViewIsActivated = false;
	/**
	 * Null only until initialize() runs from the constructor; every public method dereferences it
	 * without a check.
	 */
	@Nullable
	private LoginConfigure       loginConfigure;
	private LGCoreListener       lgCoreListener;

	/**
	 * Passed unchanged to both login screens as the "phase" intent extra.
	 */
	private final String         phase;

	private final LineSdkContext lineSdkContext;

	public LGLogin(LineSdkContext lineSdkContext, String appId,
				   String phase, String loglevel, int lgcoreConnectionTimeout,
				   LGCoreListener lgCoreListener) {
		LGEnsure.logParams(TAG, "new LGLogin",
				"lineSdkContext", lineSdkContext,
				"appId", appId,
				"phase", phase,
				"loglevel", loglevel,
				"connectionTimeout", lgcoreConnectionTimeout,
				"lgCoreListener", lgCoreListener);
		this.lineSdkContext = lineSdkContext;
		this.phase            = phase;
		this.lgCoreListener   = lgCoreListener;
		// Runs last so that lineSdkContext is already assigned when initialize() builds the
		// LoginConfigure.
		initialize(appId, phase, loglevel, lgcoreConnectionTimeout);
	}

	/**
	 * Returns the raw state kept by LoginConfigure; callers treat 0 as not yet logged in and 2 as
	 * logged in as guest.
	 */
	private int checkPreviousLoginType() {
		Log.d(TAG, "is called.");
		int retState = loginConfigure.getLoginState();
		Log.d(TAG, " returns retState:"+retState);
		return retState;
	}

	/**
	 * Called only after a successful login: it points the auth adapter at the proxy server, passes
	 * the user's MID to LGCore, creates and starts LGScc, then builds each optional module that
	 * the properties enable.
	 */
	private void initSubsystems(final AuthAdapterCore authAdapterCore, ServerAddress serverAddress ) {

		LGEnsure.logParams(TAG, "initSubsystems",
				"authAdapterCore", authAdapterCore);
		LGCoreApplication application = LGResourceUtil.getApplication();
		LGCore lgCore = LGCore.getInstance();
		// Must precede the module builds below, which take the MID and access token from this same
		// adapter.
		authAdapterCore.setServerUrl( serverAddress.LGPROXYSERVER_ADDRESS );
		lgCore.setUserIdToLitmus(authAdapterCore.getMID());
		lgCore.setUserIdToLan(authAdapterCore.getMID());
		LGScc.create(authAdapterCore);
		LGScc.start();

		/* push initialize is optional. */
		boolean USE_PUSH   = "true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"));
		// Only the exact string "true" enables push; a missing property falls back to "false".
		// Ranking and present below follow the same rule.
		if( USE_PUSH ) {
			LGPush lgpush  = application.extendObjectGraph(new LGPush.Module(),
					new PushModule(serverAddress.PUSH_SERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, application))
					.daggerGet(LGPush.class);
			Log.d(TAG,"initSubsystems. lgpush created");
			// The built module is stored on the application under its class, so the rest of the
			// game can look it up there.
			application.save(LGPush.class, lgpush);
		}
		else {
			Log.d(TAG, "initSubsystes. lgpush is not created.");
		}

		boolean USE_RANKING   = "true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"));
		if( USE_RANKING ) {
			// Unlike present, ranking gets the MID and access token at build time, so it depends
			// on the adapter already being logged in.
			LGRanking lgranking = application.extendObjectGraph(new LGRanking.Module(),
					new RankingModule(serverAddress.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, authAdapterCore.getMID(),
							authAdapterCore.getAccessToken(), lgCore.getAppId(), LGCoreConstants.countryCode, LGCoreConstants.languageCode))
					.daggerGet(LGRanking.class);
			Log.d(TAG, "initSubsystems. lgranking created");
			application.save(LGRanking.class, lgranking);
		} else {
			Log.d(TAG,"initSubsystems. lgranking is not created");
		}

		boolean USE_PRESENT   = "true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"));
		if( USE_PRESENT ) {
			LGPresent lgpresent = application.extendObjectGraph(new LGPresent.Module(),
					new PresentModule(serverAddress.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT, lgCore.getAppId(), LGCoreConstants.countryCode, LGCoreConstants.languageCode))
					.daggerGet(LGPresent.class);
			Log.d(TAG, "initSubsystems. lgpresent created");
			application.save(LGPresent.class, lgpresent);
		}
		else {
			Log.d(TAG,"initSubsystems. lgpresent is not created");
		}
	}
	
	/**
	 * Resets all three screen flags, then builds the LoginConfigure, attaches the listener and
	 * only after that calls initializeLogin(), so any callback it raises reaches
	 * loginConfigureListener.
	 */
	private void initialize(String appId, String phase, String loglevel, int lgcoreConnectionTimeout) {
		LGEnsure.logParams(TAG, "initialize",
				"appId", appId,
				"phase", phase,
				"loglevel", loglevel,
				"connectionTimeout", lgcoreConnectionTimeout);

		isWelcomeViewIsActivated = false;
		isLeadLineLoginViewIsActivated = false;
		setLineAdapterViewActivated( false );
		loginConfigure = new LoginConfigure(
				LGResourceUtil.getContext(),
				lineSdkContext, appId, phase, loglevel, lgcoreConnectionTimeout);
		loginConfigure.setLoginConfigureListener(loginConfigureListener);
		loginConfigure.initializeLogin();
	}

	/**
	 * The welcome view class comes from the "welcome.view.class" property. If it is empty or
	 * unknown, Class.forName throws, and login() reports a login failure to the listener.
	 */
	private void launchWelcomeActivity() throws Exception {
		String welcomeViewClassName = LGCoreUtil.getInstance()
				.getProperty("welcome.view.class", "");
		final Intent intent = new Intent(
				LGResourceUtil.getActivity(),
				Class.forName(welcomeViewClassName));
		intent.putExtra("phase", phase);

		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreActivityResult.WELCOME_VIEW_RET.getCode());
			}
		});
	}

	/**
	 * Builds the intent on the calling thread but starts the activity on the UI thread; its result
	 * comes back with the LEAD_LINE_LOGIN_VIEW_RET request code.
	 */
	private void launchLeadLineLoginActivity() throws Exception {
		final Intent intent = new Intent(
				LGResourceUtil.getActivity(),
				LeadLineLoginViewActivity.class);
		intent.putExtra("phase", phase);
		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreActivityResult.LEAD_LINE_LOGIN_VIEW_RET.getCode());
			}
		});
	}

	/**
	 * Delegates to LoginConfigure and returns whatever adapter it currently holds.
	 */
	public AuthAdapterCore getAuthAdapterCore() {
		return loginConfigure.getAuthAdapterCore();
	}

	public synchronized boolean getLineAdapterViewActivated() {
		Log.i(TAG, "isLineAdapterViewIsActivated:" + isLineAdapterViewIsActivated);
		return isLineAdapterViewIsActivated;
	}

	/**
	 * Does nothing beyond logging unless the stored state is 2; a launch failure is only printed
	 * and leaves the lead flag set to true.
	 */
	public void leadLineLogin() {
		Log.d(TAG,"leadLineLogin is called.");
		int loginstate = checkPreviousLoginType();
		// 2: logged in as guest
		if(loginstate == 2) {
			Log.d(TAG, "leadLineLogin with valid login state(GUEST LOGGED).");
			try {
				Log.i(TAG, "leadLineLoginView will be proceeded.");
				isLeadLineLoginViewIsActivated = true;
				launchLeadLineLoginActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "leadLineLogin with invalid login state.");
		}
	}
	
	/**
	 * With state 0 the welcome screen is shown and the real login waits for login(boolean). Any
	 * other state goes straight to LoginConfigure.login().
	 */
	public void login() {
		int loginstate = checkPreviousLoginType();
		// 0: not logged in yet, so the welcome view is shown first
		if(loginstate == 0) {
			try {
				Log.i(TAG, "welcomeView will be proceeded.");
				isWelcomeViewIsActivated = true;
				launchWelcomeActivity();
			} catch (Exception e) {
				e.printStackTrace();
				// The flag is cleared so a later login(boolean) does not think the failed screen
				// is open; the failure then goes out as a CMD_LOGIN / STAT_FAILURE restart.
				isWelcomeViewIsActivated = false;
				JSONObject error_json = new JSONObject();
				try {
					// If this conversion throws JSONException, the empty JSONObject created above
					// is sent instead.
					error_json = new JSONObject(new Gson().toJson(LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(), String.valueOf(e.getMessage()))));
				} catch (JSONException je) {
					Log.e(TAG, "failed to create error json message", je);
				}
				// Restart is flagged before the listener is notified.
				LGCore.setRestart(true);
				lgCoreListener.onGameRestart(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), error_json, new JSONObject());
			}
		} else {
			Log.i(TAG, "login will be proceeded.");
			Log.i(TAG, "login(): isWelcomeViewIsActivated:" + isWelcomeViewIsActivated + ", isLeadLineLoginViewIsActivated:" + isLeadLineLoginViewIsActivated);
			loginConfigure.login();
		}
	}
	
	public void logout() {
		loginConfigure.logout();
	}

	/**
	 * Installs a profile-producing function through LazyProfileLoadHelper.withProfile, then copies
	 * that profile into the shared login data with the MID taken from the auth adapter.
	 */
	private void loadProfile( final AuthAdapterCore authAdapterCore, final Semaphore withprofile_started ) {
		LGLoginData.LazyProfileLoadHelper.withProfile( new Function<Profile, Profile>() {
			@Nullable
			@Override
			public Profile apply(Profile p) {
				// The first statement of the function releases the permit that
				// startProfileAsyncLoad is blocked on, so the caller resumes as soon as this
				// function starts.
				withprofile_started.release();

				Callable<Profile> pc = new Callable<Profile>() {
					@Override
					public Profile call() throws Exception {
						Log.d(TAG, "ProfileData(fetch)");
						// Polls the request every millisecond until it finishes or the CacheHelper
						// timeout elapses, then reads its status whether or not it finished.
						ApiRequestFuture<Profile> future = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);
						long startTime = System.currentTimeMillis();
						while (!future.isDone()
								&& System.currentTimeMillis() - startTime < LGCore.getCacheHelper().getTimeout()) {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						switch (future.getStatus()) {
							case SUCCESS:
								Log.d(TAG, "login after get profile." + future.toString());
								return future.getResponseObject();
							case CANCELED:
							case FAILED:
								Throwable err = future.getCause();
								if (err instanceof LineSdkApiException) {
									LineSdkApiException sdkE = (LineSdkApiException) err;
									// An expired token becomes a marker profile: displayName
									// "Expired User", pictureUrl set to the numeric error code as
									// a string, statusMessage set to the error message. The login
									// listener detects this marker and parses pictureUrl back into
									// an int.
									if (sdkE.isAccessTokenExpired()) {
										Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token. [" + sdkE.httpStatusCode + "]");
										Log.e(TAG, "msg:" + sdkE.getMessage());
										return new Profile(authAdapterCore.getMID(), "Expired User", String.valueOf(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode()), LGCoreErrorMsg.LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN.getCode());
									}
									final LineSdkApiError errorType = sdkE.apiError;
									Log.d(TAG, "profile httpStatusCode:" + sdkE.httpStatusCode);
									// These cases only log; control then falls through to default
									// and ends in the null return below.
									switch (errorType) {
										case SERVER_ERROR:
											LineSdkApiServerError serverError = sdkE.serverError;
											if (serverError != null) {
												Log.e(TAG, "The error was returned from a server. statusCode:"
														+ serverError.statusCode + ", statusMessage:" + serverError.statusMessage);
											} else {
												Log.e(TAG, "serverError is empty");
											}
											break;
										case NOT_FOUND_ACCESS_TOKEN:
											Log.e(TAG, "Access token not found.");
											break;
										case ILLEGAL_RESPONSE:
											Log.e(TAG, "A format of the response was unusual.");
											break;
										case UNKNOWN:
											Log.e(TAG, "Unexpected error occurred.");
											break;
									}
								}
							default:
								break;
						}
						Log.d(TAG, "login after get profile fail.");
						return null;
					}
				};
				// Called by CacheHelper with a freshly fetched profile; it replaces the stored
				// profile unless the new one is null, in which case the old one is kept.
				CacheHelper.CacheHelperCallback<Profile> clbk = new CacheHelper.CacheHelperCallback<Profile>() {
					@Override
					public void call(final Profile new_p) {
						Log.d(TAG, "clbk is called. new_p:" + new_p);
						LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile, Profile>() {
							@Nullable
							@Override
							public Profile apply(Profile old_p) {
								Log.d(TAG, "withProfile - apply. old_p:" + old_p);
								return new_p != null ? new_p : old_p;
							}
						});
					}
				};

				// Fetches under the cache key "MyProfile" using the fetcher and callback above; a
				// null result is replaced by an "Unknown User" profile, so this function never
				// returns null.
				Profile new_p = LGCore.getCacheHelper().callFunction( "MyProfile", Profile.class, pc, clbk );

				if( new_p == null ) {
					new_p = new Profile( authAdapterCore.getMID(), "Unknown User", "", "" );
				}

				return new_p;
			}
		});

		LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
			@Nullable
			@Override
			public LGLoginData apply(LGLoginData src_ld) {
				Profile pData = LGLoginData.LazyProfileLoadHelper.loadProfile();

				// Keeps only the display name, picture URL and status message from the loaded
				// profile and always uses the adapter's MID as the user id.
				src_ld = src_ld.updateProfile(new Profile( authAdapterCore.getMID(), pData.displayName, pData.pictureUrl, pData.statusMessage ));

				return src_ld;
			}
		});
	}

	/**
	 * Starts loadProfile on an AsyncTask and blocks the calling thread until loadProfile has begun
	 * its first withProfile function, not until the profile is loaded.
	 */
	private void startProfileAsyncLoad( final AuthAdapterCore authAdapterCore ) {

		// One permit is created and taken at once, so the acquire() below waits for the release
		// made inside loadProfile.
		final Semaphore withprofile_started = new Semaphore(1);
		withprofile_started.tryAcquire();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "=====[startProfileAsyncLoad]===== call loadProfile");
				loadProfile( authAdapterCore, withprofile_started );
				Log.d(TAG, "=====[startProfileAsyncLoad]===== call end loadProfile");
				return null;
			}
		};

		task.execute();

		try {
			// If interrupted, the method returns without waiting, and the profile may not yet be
			// in place.
			withprofile_started.acquire();
		} catch (InterruptedException e) {
			Log.e(TAG, "semaphore (guarding progression until initial withProfile) is engaged got interrupted. Might result in incoherent profile data", e);
		}
	}

	/**
	 * Runs inside LGCore.withLoginData, creating fresh login data for the current phase when none
	 * exists, and records the login type and profile.
	 */
	private void insertAuthAndProfileDataToLogindata( final boolean isLineLogin, final String systemId, final AuthAdapterCore authAdapterCore ) {
		LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
					@Nullable
					@Override
					public LGLoginData apply(@Nullable LGLoginData loginData) {
						if( loginData == null ) {
							loginData = LGLoginData.create( LGCore.getInstance().getsPhase() );
						}

						// The token and system id are stored as empty strings here; the real
						// values are added only to the copy sent in onGameStart.
						loginData = loginData.updateAuth( isLineLogin, "", "", isLineLogin ? LGLoginType.LINE.getCode() : LGLoginType.GUEST.getCode() );
						if (isLineLogin) {
							Log.i(TAG, "=====[insertAuthAndProfileDataToLogindata]===== DO GET PROFILE");
							// For LINE the profile comes from the background load; this call
							// returns once that load has started.
							startProfileAsyncLoad( authAdapterCore );

							Log.i(TAG, "LOGIN(LINE) SUCCESS loginData.authType:" + loginData.authType());
						} else {

							// Guest users get a fixed "Guest User" profile with their MID, saved
							// to the lazy profile helper, and the cached "MyProfile" entry is
							// overwritten with a profile whose fields are all empty.
							Profile new_p = new Profile( authAdapterCore.getMID(), "Guest User", "", "" );
							LGLoginData.LazyProfileLoadHelper.saveProfile(new_p);
							LGCore.getCacheHelper().setData( "MyProfile", new Profile("", "", "" ,""));

							loginData = loginData.updateProfile( new_p );

							Log.d(TAG, "LOGIN(GUEST) SUCCESS loginData.authType:" + loginData.authType());
						}

						return loginData;
					}
				});
	}

	/**
	 * Called with the user's choice after a login screen, or directly. It clears both screen flags
	 * and marks the LINE adapter view active only when a LINE login came from one of those
	 * screens.
	 */
	public void login(boolean isLineLogin) {

		Log.i(TAG, "login("+isLineLogin+"): isWelcomeViewIsActivated:"+isWelcomeViewIsActivated+", isLeadLineLoginViewIsActivated:"+isLeadLineLoginViewIsActivated);
		if(isLineLogin) {
			Log.i(TAG, "line login will be proceeded.");

			if (isWelcomeViewIsActivated || isLeadLineLoginViewIsActivated) {
				isWelcomeViewIsActivated = false;
				isLeadLineLoginViewIsActivated = false;
				setLineAdapterViewActivated(true);
			}
			loginConfigure.lineLogin();
		} else {
			Log.i(TAG, "guest login will be proceeded.");
			if (isWelcomeViewIsActivated || isLeadLineLoginViewIsActivated) {
				isWelcomeViewIsActivated = false;
				isLeadLineLoginViewIsActivated = false;
			}
			loginConfigure.guestLogin();
		}
	}

	/**
	 * Picks the LINE or guest logout path; the no-argument logout() uses LoginConfigure's own
	 * logout instead.
	 */
	public void logout(boolean isLineLogin) {
		if(isLineLogin) {
			loginConfigure.lineLogout();
		} else {
			loginConfigure.guestLogout();
		}
	}

	public synchronized void setLineAdapterViewActivated( boolean isLineAdapterViewIsActivated ) {
		this.isLineAdapterViewIsActivated = isLineAdapterViewIsActivated;
		Log.i(TAG, "setLineAdapterViewActivated:" + this.isLineAdapterViewIsActivated);
	}

	/**
	 * Single receiver of LoginConfigure results; it turns them into exactly one onGameRestart or
	 * onGameStart call, except for a success that is not logged in, which sends nothing.
	 */
	private LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {
		@Override
		public void onLoginAsyncComplete(LGCoreStatus ret, String msg,
				boolean isLineLogin, boolean isloggedin, int option, String systemId, AuthAdapterCore authAdapterCore) {

			LGEnsure.logParams(TAG,"loginConfigureListener#onLoginAsyncComplete",
					"state", ret,
					"statusMessage", msg,
					"isLine", isLineLogin,
					"isLogin", isloggedin,
					"reservedValue", option,
					"encryptedInfo", systemId,
					"authAdapterCore", authAdapterCore);

			JSONObject error_json = null;
			// Defaults describe a plain login; option 1 below swaps in the lead-LINE-login command
			// and error code.
			int errcode = LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode();
			int coreCmd = LGCoreCommand.CMD_LOGIN.getCode();
			int retcode = LGCoreStatus.STAT_SUCCESS.getCode();

			// Marks LGCore as logged in before any status branch, so this happens even when ret
			// reports failure or cancel.
			if (isloggedin) {
				LGCore.getInstance().setLoginDone();
				if (isLineLogin) {
					LGCore.getInstance().setLineAdapterViewActivated();
				}
			}

			if( option == 1 ) {
				errcode = LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode();
				coreCmd = LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode();
			}

			if (ret == LGCoreStatus.STAT_FAILURE) {
				Log.e(TAG, "LOGIN STAT_FAILURE!");
				Log.i(TAG, "check coreCmd:"+coreCmd+", errorCode:"+errcode);
				Gson gson = new Gson();
				LGErrorResponse err = LGErrorResponse.create(errcode, msg);

				try {
					error_json = new JSONObject(gson.toJson(err));
				} catch (JSONException e) {
					Log.e(TAG, "failed to create error json message", e);
				}

				if( error_json == null ) {
					error_json = new JSONObject();
				}

				retcode = LGCoreStatus.STAT_FAILURE.getCode();
				// Only the failure path flags a restart; cancel notifies the listener without
				// setting it.
				LGCore.setRestart(true);
				lgCoreListener.onGameRestart(coreCmd, retcode, error_json, new JSONObject());
			} else if( ret == LGCoreStatus.STAT_LOGIN_CANCEL ) {
				Log.d(TAG, "LOGIN CANCELED!");
				Log.i(TAG, "check coreCmd:"+coreCmd+", errorCode:"+errcode);
				Gson gson = new Gson();
				LGErrorResponse err = LGErrorResponse.create(errcode, msg);

				try {
					error_json = new JSONObject(gson.toJson(err));
				} catch (JSONException e) {
					Log.e(TAG, "failed to create error json message", e);
				}

				if( error_json == null ) {
					error_json = new JSONObject();
				}

				retcode = LGCoreStatus.STAT_LOGIN_CANCEL.getCode();
				lgCoreListener.onGameRestart(coreCmd, retcode, error_json, new JSONObject());
			} else {
				if( isloggedin ) {
					// Reads the server address from the stored login data before
					// insertAuthAndProfileDataToLogindata updates that data.
					initSubsystems( authAdapterCore, LGCore.loadLoginData().serverAddress() );

					insertAuthAndProfileDataToLogindata(isLineLogin, systemId, authAdapterCore);

					Log.i(TAG, "========[AFTER LOGIN]=========== will load profile.");

					// Reads the profile after the insert step; for LINE logins this is where the
					// expired-token marker from loadProfile is expected to appear.
					Profile prof = LGCore.loadLoginData().profile();
					Log.i(TAG, "========[AFTER LOGIN]=========== profile info:"+prof.toString());

					// Example: an expired token yields pictureUrl "<code>", which is parsed back
					// into an int for the error, the session is logged out, and
					// STAT_UPDATED_LOGIN_INFO is sent through onGameRestart.
					if( "Expired User".equals( prof.displayName ) ) {
						loginConfigure.logout();
						Gson gson = new Gson();
						LGErrorResponse err = LGErrorResponse.create(Integer.parseInt(prof.pictureUrl), prof.statusMessage);

						try {
							error_json = new JSONObject(gson.toJson(err));
						} catch (JSONException e) {
							Log.e(TAG, "failed to create error json message", e);
						}

						if( error_json == null ) {
							error_json = new JSONObject();
						}

						retcode = LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode();
						lgCoreListener.onGameRestart(coreCmd, retcode, error_json, new JSONObject());
						Log.i(TAG, "=====[AFTER LOGIN]===== sent onGameRestart errJson:"+error_json.toString());
					} else {

						Log.d(TAG, "=====[AFTER LOGIN]===== prepare to send loginData.");
						LGLoginData loginData = LGCore.loadLoginData();
						// Adds the real access token and systemId while keeping the stored login
						// type; the result is passed only to onGameStart and is not written back
						// through withLoginData.
						loginData = loginData.updateAuth( isLineLogin, authAdapterCore.getAccessToken(), systemId, loginData.loginType() );
						lgCoreListener.onGameStart(coreCmd, retcode, loginData);
					}


				}


			}
		}
	};

}
