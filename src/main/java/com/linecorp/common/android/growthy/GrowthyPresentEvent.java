/*
 * Holds the sender and receiver user IDs, present type, content and tag of a present, set once in
 * the constructor, and turns them into a JSON object for sending.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyPresentEvent extends GrowthyEvent {
	private String mSenderUserId;
	private String mReceiverUserId;
	private PresentType mType;
	private String mContent;
	private String mTag;
  
	public GrowthyPresentEvent(String senderUserId, String receiverUserId, PresentType type, String content, String tag) {
		mSenderUserId = senderUserId;
		mReceiverUserId = receiverUserId;
		mType = type;
		mContent = content;
		mTag = tag;
	}
  
	public String getContent() {
		return mContent;
	}
  
	public PresentType getPresentType() {
		return mType;
	}

	public String getReceiverUserId() {
		return mReceiverUserId;
	}

	public String getSenderUserId() {
		return mSenderUserId;
	}

	public String getTag() {
		return mTag;
	}

	/**
	 * Uses the keys fromMid and toMid for the two user IDs and the type's getValue result for
	 * type; a null ID, content or tag leaves its key out, since JSONObject.put removes a key given
	 * null.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("fromMid", mSenderUserId);
		jsonObject.put("toMid", mReceiverUserId);
		jsonObject.put("type", mType.getValue());
		jsonObject.put("content", mContent);
		jsonObject.put("tag", mTag);
		return jsonObject;
	}
}
