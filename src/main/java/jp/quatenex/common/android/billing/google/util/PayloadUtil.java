package jp.quatenex.common.android.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.google.model.DeveloperPayload;

/**
 * The developer payload that rides with a store purchase, so that the purchase alone tells which
 * order and user it belongs to and where it is confirmed: a short JSON object.
 */
public final class PayloadUtil {

	private PayloadUtil() {
	}

	public static String makePayload(String userId, String nhnOrderId, String confirmUrl, String iabVersion,
			boolean consumable) {
		JSONObject json = new JSONObject();
		try {
			json.put("u", userId);
			json.put("o", nhnOrderId);
			json.put("c", confirmUrl);
			json.put("v", iabVersion);
			json.put("cs", consumable);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	/** A payload that is missing or not this app's gives empty fields. */
	public static DeveloperPayload separatePayload(String payload) {
		DeveloperPayload result = new DeveloperPayload();
		if (payload == null) {
			return result;
		}
		try {
			JSONObject json = new JSONObject(payload);
			result.userId = json.optString("u");
			result.nhnOrderId = json.optString("o");
			result.confirmUrl = json.optString("c");
			result.iabVersion = json.optString("v");
			result.consumable = json.optBoolean("cs");
		} catch (JSONException e) {
			// not this app's payload
		}
		return result;
	}
}
