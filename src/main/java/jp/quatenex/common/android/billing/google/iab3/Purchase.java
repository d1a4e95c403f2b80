/*
 * Wraps one store purchase: the constructor parses the signed purchase JSON once, passes its
 * product id and token up to SimplePurchase, and keeps the raw JSON text and signature as given,
 * beside the developer payload read from the same object.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: the purchase data JSON as the store signed it, and its signature.
 */
public class Purchase extends SimplePurchase {
	private final String originalJson;
	private final String signature;
	private final String developerPayload;

	public Purchase(String originalJson, String signature) throws JSONException {
		// Malformed JSON throws JSONException here, so no Purchase exists without a parsed object;
		// missing keys become empty strings through optString.
		this(new JSONObject(originalJson), originalJson, signature);
	}

	private Purchase(JSONObject json, String originalJson, String signature) {
		super(json.optString("productId"), json.optString("purchaseToken"));
		this.originalJson = originalJson;
		this.signature = signature;
		this.developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase [" + originalJson + "]";
	}
}
