package com.linecorp.lgcore.listener;

import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

/**
 * Define the callback when call the async API.
 *
 */
public interface LGChannelAPIListener {
	/**
	 * Callback when call sendMessageAsync
	 * @param resultCode result code
	 * @param resultString the result related to the job.
	 *             If success, return the null string. Otherwise, return the error string.
	 */
	void onSendMessageAsyncComplete( int resultCode, String resultString );

	/**
	 * Callback when call getMyFriendsAsync
	 * @param resultCode result code
	 * @param resultString the result related to the job.
	 *             If success, return the null string. Otherwise, return the error string.
	 */
	void onGetMyFriendsAsyncComplete( int resultCode, String resultString, Users friendsUser );

	/**
	 * Callback when call getMyGameFriendsAsync
	 * @param resultCode result code
	 * @param resultString the result related to the job.
	 *             If success, return the null string. Otherwise, return the error string.
	 */
	void onGetMyGameFriendsAsyncComplete( int resultCode, String resultString, Users friendsUser );

	/**
	 * Callback when call getProfilesAsync
	 * @param resultCode result code
	 * @param resultString the result related to the job.
	 *             If success, return the null string. Otherwise, return the error string.
	 */
	void onGetProfilesAsyncComplete( int resultCode, String resultString, Users users );

	/**
	 * Callback when call getMyProfileAsync
	 * @param resultCode result code
	 * @param resultString the result related to the job.
	 *             If success, return the null string. Otherwise, return the error string.
	 */
	void onGetMyProfileAsyncComplete( int resultCode, String resultString, Profile profile );
}
