/*
 * Fetches friends, game friends, the user's own profile and arbitrary profiles through the SDK's
 * API client, and posts template messages as platform events. Each fetch builds a cache key and
 * gives CacheHelper two things: a callable that issues the request and waits for its future, and a
 * callback that turns the stored future's status into a code, a description and a result object.
 * afterRequestFutureDone maps SDK statuses and exceptions to LGCore codes for both the cached
 * fetches and sendMessage. Results reach the caller only through LGChannelAPIListener, with one
 * callback method per operation.
 */
package com.linecorp.lgcore;

import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGSocialGraphStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public class LGSocialGraph {
	private static final String TAG = "LGSocialGraph";
	/**
	 * Shared serializer that turns request models into JSON, which then becomes part of each cache
	 * key.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Set once by the constructor; every request below goes through its getApiClient().
	 */
	@Nullable
	private LineSdkContext lineSdkContext = null;

	/**
	 * Placeholder handed to the listener as the result object when a profile request fails, so the
	 * listener gets a Profile with empty fields rather than null.
	 */
	private static final Profile profile_error_value = new Profile("", "", "", "");
	/**
	 * Failure placeholder for friend and profile-list requests: all counts are zero and the friend
	 * list is empty.
	 */
	private static final Users users_error_value = new Users(0, 0, 0, 0, new ArrayList<Users.Friend>());

	/**
	 * Lets afterRequestFutureDone report results without knowing the listener; each caller's
	 * implementation forwards code, desc and obj to its own LGChannelAPIListener method.
	 */
	private interface ChannelCompleteListenerDispatch<V> {
		void dispatch(int code, String desc, @Nullable V obj);
	}

	public LGSocialGraph(final LineSdkContext lineSdkContext) {
		this.lineSdkContext = lineSdkContext;
	}

	/**
	 * Reads the status of a finished future and calls complete_listener.dispatch with a success or
	 * error code. On every error path it passes error_value as the object, so callers choose what
	 * a failed result looks like.
	 */
	private <V> void afterRequestFutureDone(final V error_value,
											final ChannelCompleteListenerDispatch<V> complete_listener,
											final ApiRequestFuture<V> apiRequestFuture) {
		Log.d(TAG, "afterRequestFutureDone. check complete_listener:" + complete_listener);
		switch (apiRequestFuture.getStatus()) {
			case SUCCESS: {
				Log.d(TAG, "SUCCESS. apiRequestFuture:" + apiRequestFuture.toString());
				// The description carries the response's toString after "Success!!! ", and the
				// response itself is passed as obj.
				complete_listener.dispatch(LGCoreStatus.STAT_SUCCESS.getCode(), "Success!!! " + apiRequestFuture.getResponseObject().toString(), apiRequestFuture.getResponseObject());
			}
			break;
			// A canceled request is classified exactly like a failed one.
			case CANCELED:
			case FAILED: {
				Throwable cause = apiRequestFuture.getCause();
				// When the cause is not a LineSdkApiException, the break inside this block is
				// skipped and control falls through into default, which dispatches STAT_FAILURE
				// with error_value.
				if (cause instanceof LineSdkApiException) {
					LineSdkApiException apiException = (LineSdkApiException) cause;
					// An expired token is checked before apiError, so it is reported as
					// LGCORE_ERROR_EXPIRED_ACCESS_TOKEN whatever apiError holds.
					if (apiException.isAccessTokenExpired()) {
						Log.e(TAG, "The access token was already expired.\nYou should logout and remove the access token.");
						Log.e(TAG, "httpStatusCode:" + apiException.httpStatusCode + ", msg:" + apiException.getMessage());
						Log.e(TAG, "hashCode:" + apiException.apiError.hashCode() + ", ordinal:" + apiException.apiError.ordinal());
						complete_listener.dispatch(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN.getCode(), error_value);
					} else {

						LineSdkApiError apiError = apiException.apiError;
						Log.d(TAG, "httpStatusCode:" + apiException.httpStatusCode + ", hashCode:" + apiError.hashCode());
						Log.d(TAG, "apiException(" + apiException.getMessage() + "):" + apiException.getLocalizedMessage());
						switch (apiError) {
							case SERVER_ERROR:
								LineSdkApiServerError serverError = apiException.serverError;
								// The server's own status message is preferred as the description;
								// without a serverError, the exception message is used instead.
								if (serverError != null) {
									int statusCode = serverError.statusCode;
									String statusMessage = serverError.statusMessage;
									Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
									complete_listener.dispatch(LGSocialGraphStatus.SERVER_ERROR.getCode(), statusMessage, error_value);
								} else {
									Log.e(TAG, "serverError is empty");
									complete_listener.dispatch(LGSocialGraphStatus.SERVER_ERROR.getCode(), apiException.getMessage(), error_value);
								}
								break;
							case UNKNOWN:
								Log.e(TAG, "Unexpected error occurred.");
								complete_listener.dispatch(LGSocialGraphStatus.UNKNOWN.getCode(), apiException.getMessage(), error_value);
								break;
							case ILLEGAL_RESPONSE:
								Log.e(TAG, "A format of the response was unusual.");
								complete_listener.dispatch(LGSocialGraphStatus.ILLEGAL_RESPONSE.getCode(), apiException.getMessage(), error_value);
								break;
							case NOT_FOUND_ACCESS_TOKEN:
								Log.e(TAG, "Access token not found.");

								Log.e(TAG, "msg:" + apiException.getMessage());
								complete_listener.dispatch(LGSocialGraphStatus.NOT_FOUND_ACCESS_TOKEN.getCode(), apiException.getMessage(), error_value);
								break;
							default:
								break;
						}
					}
					break;
				}
			}
			default: {
				Log.e(TAG, "Uncatched Error. apiRequestFuture:" + apiRequestFuture.toString());
				complete_listener.dispatch(LGCoreStatus.STAT_FAILURE.getCode(), "Failed!!! ", error_value);
			}
			break;
		}
	}

	/**
	 * Runs one cached social-graph call. wrapper_c performs the request and blocks until it
	 * finishes, while cb_helper later converts the recorded future into a listener dispatch.
	 * CacheHelper, keyed by cacheKey and type_class, decides when each of them runs and what value
	 * this method returns.
	 */
	private <V> V callSocialGraphFunction(final String cacheKey,
										  final Class<V> type_class,
										  final V error_value,
										  final Callable<ApiRequestFuture<V>> callable,
										  final ChannelCompleteListenerDispatch<V> complete_listener) {
		// Carries the finished future from wrapper_c to cb_helper, which may run on different
		// threads; the copy-on-write list makes the added element visible to the reader.
		final List<ApiRequestFuture<V>> future_value = new CopyOnWriteArrayList<ApiRequestFuture<V>>();
		Callable<V> wrapper_c = new Callable<V>() {
			@Override
			@Nullable
			public V call() throws Exception {

				Log.d(TAG, "calling social graph API for " + cacheKey);
				ApiRequestFuture<V> requestFuture = callable.call();

				// Polls once per millisecond until the future is done, so wrapper_c can return the
				// response value itself instead of a pending future.
				while (!requestFuture.isDone()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Log.d(TAG, "after http call. status:" + requestFuture.getStatus() );
				// The future is recorded before the status check, so cb_helper can report failures
				// as well as successes.
				future_value.add(requestFuture);
				// Only a successful response becomes the callable's value; any other status yields
				// null.
				switch (requestFuture.getStatus()) {
					case SUCCESS: {
						return requestFuture.getResponseObject();
					}
					default:
						return null;
				}
			}
		};

		CacheHelper.CacheHelperCallback<V> cb_helper = new CacheHelper.CacheHelperCallback<V>() {
			@Override
			public void call(final V value) {
				// An empty list means wrapper_c never reached the add, because callable.call()
				// threw or wrapper_c was not run. This is reported as UNKNOWN with the placeholder
				// object.
				if (future_value.size() == 0) {
					Log.e(TAG, "should not happen! the social graph api call must have been abruptly interrupted.");
					complete_listener.dispatch(LGSocialGraphStatus.UNKNOWN.getCode(), "should not happen! the social graph api call must have been abruptly interrupted.", error_value);
				} else {
					Log.d(TAG, "cacheHelerCallack.[future_value.size:" + future_value.size() + "]");
					ApiRequestFuture<V> requestFuture = future_value.get(0);
					afterRequestFutureDone(error_value, complete_listener, requestFuture);
				}
			}
		};

		return LGCore.getCacheHelper().callFunction(cacheKey, type_class, wrapper_c, cb_helper);
	}

	/**
	 * Builds the cache key as the MD5 hex of apiKey plus the request JSON with token and txid
	 * values removed, so requests that differ only in those values share a key.
	 */
	public static String makeCacheKey(final String apiKey, final String jsonReq) {
		StringBuilder sb = new StringBuilder();
		Log.d(TAG, "apiKey:" + apiKey);
		sb.append(apiKey);
		// Each pattern matches a field name in any letter case, a quote, a colon, a quote, and
		// then every character up to the next double quote or dot. For example,
		// {"token":"abc","start":1} becomes {"","start":1}.
		sb.append(Matcher.quoteReplacement(jsonReq).replaceAll("(t|T)(o|O)(k|K)(e|E)(n|N)(\"|'):(\"|')[^\".]+", "").replaceAll("(t|T)(x|X)(i|I)(d|D)(\"|'):(\"|')[^\".]+", ""));
		Log.d(TAG, "replaced apiKey+requestBody:" + sb.toString());
		return makeMD5(sb.toString());
	}

	/**
	 * Returns the digest as lowercase hex, with two digits per byte and 32 characters for MD5's 16
	 * bytes.
	 */
	private static String makeMD5(final String orig) {
		StringBuffer sb = new StringBuffer();
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
			byte[] result = md.digest(orig.getBytes());
			for(int i=0; i<result.length; i++) {
				// Masking before the shift keeps negative bytes correct. Byte 0xA5 (-91) gives
				// (0xA5 & 0xf0) >> 4 = 10, written "a", and then 0x05 gives "5", so the pair is
				// "a5".
				sb.append(Integer.toString((result[i]&0xf0) >> 4, 16));
				sb.append(Integer.toString(result[i]&0x0f, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}

		return sb.toString();
	}

	/**
	 * The key combines "MyFriends" with the serialized request, so different start or display
	 * paging values are cached separately. The outcome goes to onGetMyFriendsAsyncComplete.
	 */
	@Nullable
	public Users getMyFriends(final LGGetFriendsRequestModel reqFriends, final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyFriends");

		String jsonReq = gson.toJson(reqFriends);
		String c_key = makeCacheKey("MyFriends", jsonReq);

		return callSocialGraphFunction(c_key, Users.class, users_error_value, new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "callable<Users> - call()");
				return lineSdkContext.getApiClient().getFriends(reqFriends.start(), reqFriends.display(), null);
			}
		}, new ChannelCompleteListenerDispatch<Users>() {
			@Override
			public void dispatch(final int code, final String desc, @Nullable final Users obj) {
				Log.d(TAG, "dispach Users:" + ((obj != null) ? obj.toString() : obj));
				retListener.onGetMyFriendsAsyncComplete(code, desc, obj);
			}
		});
	}

	/**
	 * Same flow as getMyFriends, but it calls getSameChannelFriend and uses the prefix
	 * "MyGameFriends", which keeps its cache entries apart from the plain friend list.
	 */
	@Nullable
	public Users getMyGameFriends(final LGGetFriendsRequestModel reqFriends, final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyGameFriends");

		String jsonReq = gson.toJson(reqFriends);
		String c_key = makeCacheKey("MyGameFriends", jsonReq);

		return callSocialGraphFunction(c_key, Users.class, users_error_value, new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "getMyGameFriends - callable<Users> - call()");
				return lineSdkContext.getApiClient().getSameChannelFriend(reqFriends.start(), reqFriends.display(), null);
			}
		}, new ChannelCompleteListenerDispatch<Users>() {
			@Override
			public void dispatch(final int code, final String desc, @Nullable final Users obj) {
				Log.d(TAG, "getMyGameFriends - dispach Users:" + ((obj != null) ? obj.toString() : obj));
				retListener.onGetMyGameFriendsAsyncComplete(code, desc, obj);
			}
		});
	}

	@Nullable
	public Profile getMyProfile(final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyProfile");

		// There are no request parameters, so a fixed, unhashed key is used and all profile calls
		// share one cache entry.
		String c_key = "MyProfile";

		return callSocialGraphFunction(c_key, Profile.class, profile_error_value, new Callable<ApiRequestFuture<Profile>>() {
			@Override
			public ApiRequestFuture<Profile> call() throws Exception {
				Log.d(TAG, "callable<Profile> - call()");
				return lineSdkContext.getApiClient().getMyProfile(null);
			}
		}, new ChannelCompleteListenerDispatch<Profile>() {
			@Override
			public void dispatch(final int code, final String desc, @Nullable final Profile obj) {
				Log.d(TAG, "dispach profile:" + ((obj != null) ? obj.toString() : obj));
				retListener.onGetMyProfileAsyncComplete(code, desc, obj);
			}
		});
	}

	/**
	 * The key combines "AnyProfiles" with the serialized mids, so each distinct list of ids has
	 * its own entry.
	 */
	@Nullable
	public Users getProfiles(final LGGetProfilesRequestModel reqProfiles, final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getProfiles");

		String jsonReq = gson.toJson(reqProfiles);
		String c_key = makeCacheKey("AnyProfiles", jsonReq);

		return callSocialGraphFunction(c_key, Users.class, users_error_value, new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "getProfiles - callable<Users> - call(). reqProfiles.mids.size:"+reqProfiles.mids().size());
				// The ids are copied into an array for the String[] overload of getFriends. The
				// copy happens inside the callable, so it reads the list at request time.
				final String[] mids = new String[reqProfiles.mids().size()];
				for (int i = 0; i < mids.length; i++) {
					String mid = reqProfiles.mids().get(i);
					Log.d("eachUser", mid);
					mids[i] = mid;
				}

				return lineSdkContext.getApiClient().getFriends(mids, null);
			}
		}, new ChannelCompleteListenerDispatch<Users>() {
			@Override
			public void dispatch(final int code, final String desc, @Nullable final Users obj) {
				Log.d(TAG, "getProfiles - dispach Users:" + ((obj != null) ? obj.toString() : obj));
				retListener.onGetProfilesAsyncComplete(code, desc, obj);
			}
		});
	}

	/**
	 * Not cached and returns nothing; the outcome arrives only through onSendMessageAsyncComplete,
	 * as a code and a description.
	 */
	public void sendMessage(final LGSendMessageModel reqSend, final LGChannelAPIListener retListener) {
		// set recipient userList
		final String[] recipientUserIds = new String[reqSend.userIds().size()];
		for (int i = 0; i < recipientUserIds.length; i++) {
			String userId = reqSend.userIds().get(i);
			Log.d("eachUser", userId);
			recipientUserIds[i] = userId;
		}

		// LINE Platform Channel ID issued by LINE.
		// The ID must consist of decimal only.
		final String EVENT_TO_CHANNEL_ID = LGCoreConstants.toChannelId;

		// LINE Platform Event type.
		final String EVENT_TEMPLATE_EVENT_TYPE = LGCoreConstants.eventType;
		// Template parameters are sent under these exact key names, with each value taken
		// unchanged from the request model.
		Map<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("templateId", reqSend.templateId());

		customParams.put("textParams", reqSend.msg());
		customParams.put("subTextParams", reqSend.subMsg());

		customParams.put("altTextParams", reqSend.altMsg());

		customParams.put("linkTextParams", reqSend.linkMsg());

		// Integer.parseInt throws NumberFormatException for a non-decimal channel id, before any
		// request is issued.
		lineSdkContext.getApiClient().postEvent(recipientUserIds, Integer.parseInt(EVENT_TO_CHANNEL_ID), EVENT_TEMPLATE_EVENT_TYPE, customParams, null,
				new ApiRequestFutureListener<PostEventResult>() {

					@Override
					public void requestComplete(final ApiRequestFuture<PostEventResult> apiRequestFuture) {
						Log.d(TAG, "Check:" + apiRequestFuture.toString());
						// A null error_value is enough here, because this dispatch forwards only
						// code and desc and drops the result object.
						afterRequestFutureDone(null, new ChannelCompleteListenerDispatch<PostEventResult>() {
							@Override
							public void dispatch(final int code, final String desc, @Nullable final PostEventResult postEventResult) {
								Log.d(TAG, "dispatch - sendmessage: code:" + code + ", desc:" + desc);
								retListener.onSendMessageAsyncComplete(code, desc);
							}
						}, apiRequestFuture);
					}
				});

	}
}
