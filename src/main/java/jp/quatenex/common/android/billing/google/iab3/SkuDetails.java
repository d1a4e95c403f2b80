/*
 * Parses one product's detail JSON in the constructor and exposes its fields; the raw JSON is kept
 * only for toString.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it; the price is also given in micros (1,990,000 is 1.99).
 */
public class SkuDetails {
	private final String json;
	private final String sku;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		sku = o.optString("productId");
		price = o.optString("price");
		// optLong gives 0 when the key is missing, so a 0 here can also mean the store sent no
		// micros price.
		priceAmountMicros = o.optLong("price_amount_micros");
		priceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails " + json;
	}
}
