/*
 * Turns billing model objects into request parameters for the billing server. Form posts get lists
 * of name-value pairs: purchase confirm, restore confirm and reservation. The reservation and the
 * purchase-failure log get JSON objects. Every builder fixes the app store code to GOOGLE, and the
 * confirm, restore, reservation and error-log builders write their result to the debug log before
 * returning it. Both reservation builders use the RESERVE_ key constants, leave out empty optional
 * fields and append the apiParam entries.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LanguageTagBuilder;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {
	public static BillingLog log = new BillingLog("billing");

	private static final String RESERVE_USER_HASH = "userHash";
	private static final String RESERVE_PRODUCT_ID = "productId";
	private static final String RESERVE_APPSTORE_CODE = "appStoreCode";
	private static final String RESERVE_APPSTORE_LOCATION = "location";
	private static final String RESERVE_PG_CODE = "pgCode";
	private static final String RESERVE_LANGUAGE = "language";
	private static final String RESERVE_RETURN_PARAM = "returnParam";
	private static final String RESERVE_RECEIVER = "receiverUserHash";
	private static final String RESERVE_REDIRECT_URL = "redirectUrl";

	/**
	 * Sends userHash under the bundleId key and puts the failure list under purchaseLogs. A
	 * JSONException is logged, and the object filled so far is returned.
	 */
	public static JSONObject makeErrorLogJSonParam(String userHash, List<PurchaseFailInfo> failInfos) {
		JSONObject json = new JSONObject();
		try {
			json.put("bundleId", userHash);
			json.put("appStoreCode", "GOOGLE");
			json.put("purchaseLogs", makeFailInfoToJson(failInfos));
		} catch (JSONException e) {
			log.error("makeErrorLogJSonParam", e);
		}
		log.debug("makeErrorLogJSonParam : " + json.toString());
		return json;
	}

	private static JSONArray makeExtraInfoToJSon(Map<String, String> extras) {
		JSONArray array = new JSONArray();
		try {
			Set<String> keySet = extras.keySet();
			for (String key : keySet) {
				JSONObject json = new JSONObject();
				json.put(key, extras.get(key));
				array.put(json);
			}
		} catch (Exception e) {
			log.error("makeExtraInfoToJSon", e);
		}
		return array;
	}

	/**
	 * Each failure becomes one object. Any exception, including a null list, ends the loop, so the
	 * array holds only the entries finished before it.
	 */
	private static JSONArray makeFailInfoToJson(List<PurchaseFailInfo> failInfos) {
		JSONArray array = new JSONArray();
		try {
			for (PurchaseFailInfo info : failInfos) {
				JSONObject json = new JSONObject();
				json.put("userHash", info.userHash);
				json.put("orderId", info.orderId);
				json.put("receipt", info.receipt);
				json.put("productId", info.productId);
				json.put("issueTime", info.issueTime);
				json.put("statusCode", info.statusCode);
				json.put("statusMsg", info.statusMsg);
				json.put("confirmUrl", info.confirmUrl);
				json.put("pgCode", info.pgCode);
				json.put("iabVersion", info.iabVersion);
				// extras is nested only when it is present and non-empty; otherwise the key is
				// left out entirely.
				if (info.extras != null && info.extras.size() > 0) {
					json.put("extras", new JSONObject(info.extras));
				}
				array.put(json);
			}
		} catch (Exception e) {
			log.error("makeFailInfoToJson", e);
		}
		return array;
	}

	/**
	 * Joins values with commas, e.g. ["a b","c"] encoded gives "a+b,c". Encoding keeps commas
	 * inside values from being read as separators. Every two values get one comma between them,
	 * so empty values keep their places: ["","s2"] gives ",s2".
	 */
	private static String makeListToString(List<String> target, boolean needEncode) {
		String ret = "";
		String separator = "";
		for (String value : target) {
			ret += separator;
			separator = ",";
			if (needEncode) {
				try {
					// If encoding fails, the value is dropped but its separator stays, so later
					// values keep their positions.
					ret += URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				ret += value;
			}
		}
		return ret;
	}

	public static ArrayList<NameValuePair> makePurchaseConfirmListParam(ConfirmInfo confirmInfo) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userHash", confirmInfo.userId));
		param.add(new BasicNameValuePair("appStoreCode", "GOOGLE"));
		param.add(new BasicNameValuePair("receipt", confirmInfo.signedData));
		param.add(new BasicNameValuePair("signature", confirmInfo.signature));
		param.add(new BasicNameValuePair("pgCode", confirmInfo.pg.toString()));
		param.add(new BasicNameValuePair("iabVersion", confirmInfo.iabVersion));
		// ignoreReceipt and seller are sent only under test configuration: when virtualPurchase is
		// on or a seller is set.
		if (BillingTestConfig.virtualPurchase) {
			param.add(new BasicNameValuePair("ignoreReceipt", "true"));
		}
		if (StringUtils.isNotEmpty(BillingTestConfig.seller)) {
			param.add(new BasicNameValuePair("seller", BillingTestConfig.seller));
		}
		log.debug("makeConfirmListParam param : " + param);
		return param;
	}

	public static ArrayList<NameValuePair> makeRestoreConfirmListParam(RestoreReceipt receipt) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("appStoreCode", "GOOGLE"));
		// Receipts are URL-encoded before joining, so commas inside signed data are not read as
		// separators. Signatures are joined as they are.
		param.add(new BasicNameValuePair("receipts", makeListToString(receipt.receipts, true)));
		param.add(new BasicNameValuePair("signatures", makeListToString(receipt.signatures, false)));
		param.add(new BasicNameValuePair("iabVersion", receipt.iabVersion));
		log.debug("makeRestoreConfirmListParam param : " + param);
		return param;
	}

	@Deprecated
	public static ArrayList<NameValuePair> makeReservationListParam(PurchaseInfo purchaseInfo) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(RESERVE_USER_HASH, purchaseInfo.userHash));
		param.add(new BasicNameValuePair(RESERVE_PRODUCT_ID, purchaseInfo.productId));
		param.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE, "GOOGLE"));
		param.add(new BasicNameValuePair(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation));
		param.add(new BasicNameValuePair(RESERVE_PG_CODE, purchaseInfo.pg.toString()));
		param.add(new BasicNameValuePair(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale)));
		if (purchaseInfo.returnParam.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_RETURN_PARAM, purchaseInfo.returnParam));
		}
		if (purchaseInfo.receiverUser.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_RECEIVER, purchaseInfo.receiverUser));
		}
		if (purchaseInfo.redirectUrl.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl));
		}
		// apiParam entries are appended last, so a key that matches a fixed field adds a second
		// pair with the same name.
		setAddtionalListParam(param, purchaseInfo.apiParam);
		log.debug("makeReservationListParam : " + param);
		return param;
	}

	@Deprecated
	public static JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESERVE_USER_HASH, purchaseInfo.userHash);
			json.put(RESERVE_PRODUCT_ID, purchaseInfo.productId);
			json.put(RESERVE_APPSTORE_CODE, "GOOGLE");
			json.put(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation);
			json.put(RESERVE_PG_CODE, purchaseInfo.pg.toString());
			json.put(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale));
			if (purchaseInfo.returnParam.length() > 0) {
				json.put(RESERVE_RETURN_PARAM, purchaseInfo.returnParam);
			}
			if (purchaseInfo.receiverUser.length() > 0) {
				json.put(RESERVE_RECEIVER, purchaseInfo.receiverUser);
			}
			if (purchaseInfo.redirectUrl.length() > 0) {
				json.put(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl);
			}
			// apiParam is written last, so in the JSON an entry with a fixed field's key
			// overwrites that field's value.
			Set<String> apiParam = purchaseInfo.apiParam.keySet();
			for (String key : apiParam) {
				json.put(key, purchaseInfo.apiParam.get(key));
			}
		} catch (JSONException e) {
		}
		log.debug("makeReservationJSonParam : " + json.toString());
		return json;
	}

	/**
	 * Appends every map entry as a pair in the map's iteration order. The map must not be null,
	 * since keySet is called on it.
	 */
	private static void setAddtionalListParam(ArrayList<NameValuePair> list, Map<String, String> additional) {
		Set<String> addParam = additional.keySet();
		for (String key : addParam) {
			list.add(new BasicNameValuePair(key, additional.get(key)));
		}
	}
}
