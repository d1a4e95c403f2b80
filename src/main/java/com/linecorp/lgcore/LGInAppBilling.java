/*
 * Wraps an in-app billing library for Google Play purchases. A constructor sets the debug flag,
 * creates the Google plugin and starts billing on the UI thread, and the setup listener records
 * whether product details can be queried. A purchase runs in order: checkAndSetInputBillingModel
 * checks a reservation against Google Play details from getProductDetails and stores a
 * PurchaseInfo in a static field. doPurchase then hands that stored info to the library, and
 * onActivityResult forwards the matching activity result to the plugin. checkReservationResult
 * separately asks the billing server about a reservation and blocks until its callback sets
 * reservationCheckResult, and dispose releases the plugin and library context.
 */
package com.linecorp.lgcore;

import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPurchaseReservationModel;
import com.linecorp.lgcore.util.LGHttpCommunicator;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;

/**
 * Most settings belong to each instance, but the prepared PurchaseInfo is static, so the latest
 * successful checkAndSetInputBillingModel on any instance decides what doPurchase buys.
 */
public class LGInAppBilling {
    private static final String TAG = "LGInAppBilling";
    /**
     * Serialises the product and billing models into purchase API parameters and parses the
     * reservation check response in checkReservationResult.
     */
    private final Gson gson = new Gson();
    /**
     * Ends up false only when serverMode is "real" and logLevel is "none"; it picks the fail-log
     * URL scheme and is passed to BillingConfig.setDebug.
     */
    private boolean isDebugMode = false;
    /**
     * This placeholder only logs an error; the five-argument constructor or
     * setInAppBillingListeners replaces it before purchases reach doPurchase.
     */
    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult billingResult) {
            Log.e(TAG, "data going through default billing listener, you should setup a custom billing listener!");
        }
    };

    /**
     * Built as appId minus its first two characters plus "_GG", so "ABgame" gives "game_GG". A
     * reservation cpId that differs is logged and the check carries on.
     */
    private String internalCpId = "";
    /**
     * Written only through setUseSkuDetails. While it is false, getProductDetails returns an empty
     * list and no reservation can pass its market check.
     */
    private boolean canUseSkuDetails = false;
    @Nullable
    private BillingManagerGooglePlugin googlePlugin;
    @Nullable
    private static PurchaseInfo purchaseInfo;
    /**
     * Starts at 99 and is reset to 99 by checkAndSetInputBillingModel; the callback in
     * checkReservationResult overwrites it with 91, 0 or 2.
     */
    private int reservationCheckResult = 99;

    /**
     * Hands the setup outcome and its response code to setUseSkuDetails, which turns SKU lookups
     * on or off.
     */
    public IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess()) {
                Log.i(TAG, "Can use SkuDetails. result:" + result.toString());
                setUseSkuDetails(true, result.getResponse());
            } else {
                Log.i(TAG, "Can not use SkuDetails. result:" + result.getResponse() + ", " + result.getMessage());
                setUseSkuDetails(false, result.getResponse());
            }
        }
    };

    @Deprecated
    public LGInAppBilling(final String appId, final String serverMode, final String logLevel){

        // Example: serverMode "real" with logLevel "none" leaves debug off, while "real" with any
        // other log level is forced to debug by the next block.
        if (serverMode.equalsIgnoreCase("real")) {
            isDebugMode = false;
        } else {
            isDebugMode = true;
        }

        if (!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        // appId must have at least two characters or substring throws
        // StringIndexOutOfBoundsException.
        internalCpId = appId.substring(2) + "_GG";
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);

        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());
        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // runOnUiThread runs initBilling at once if the constructor is already on the UI thread;
        // otherwise it is queued and may run after the constructor returns.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
            }
        });

    }

    public LGInAppBilling(final String appId, final String serverMode, final String logLevel,
                          final BillingListener inAppBillingListener, final BillingShopApiHandler inAppShopApiHandler) {

        if (serverMode.equalsIgnoreCase("real")) {
            isDebugMode = false;
        } else {
            isDebugMode = true;
        }

        if (!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        internalCpId = appId.substring(2) + "_GG";
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);

        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());
        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // The plugin exists only after BillingManagerGooglePlugin.create(). setupIAB reports back
        // through setupListener, which decides whether getProductDetails can query Google Play.
        googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        googlePlugin.setupIAB(LGResourceUtil.getContext().getApplicationContext(), setupListener);

        billingListener = inAppBillingListener;

        // onActivityResult compares incoming request codes with this value, so purchase results
        // are forwarded only if it was set here.
        GoogleConfig.requestCodePurchase = LGCoreActivityResult.BILLING_REQUEST_CODE_FOR_PURCHASE.getCode();

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
                // The shop handler is registered under "SHOP_GOOGLE", the same key doPurchase
                // passes to purchaseItem.
                InAppBilling.setShopServer("SHOP_GOOGLE", inAppShopApiHandler);
            }
        });

    }

    /**
     * The locale comes from LGCoreConstants language and country codes, not the device default,
     * and every purchase built here is marked consumable.
     */
    private PurchaseInfo getBasicPurchaseInfo(PG pg, String uid, String productId) {
        Log.d(TAG, "userId:" + uid + ", productId:" + productId);

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.userHash = uid;
        purchaseInfo.productId = productId;
        purchaseInfo.pg = pg;
        Log.i(TAG, "check languageCode:" + LGCoreConstants.languageCode + ", countryCode:" + LGCoreConstants.countryCode);
        Log.i(TAG, "check default locale:" + Locale.getDefault().toString());
        purchaseInfo.locale = new Locale(LGCoreConstants.languageCode, LGCoreConstants.countryCode);
        Log.i(TAG, "set locale:" + purchaseInfo.locale.toString());
        purchaseInfo.consumable = true;

        return purchaseInfo;
    }

    private void setFailLog(final String inputBillingUrl) {
        String verifiedStatURL;
        if (isDebugMode) {
            verifiedStatURL = inputBillingUrl + "/register/log";
        } else {
            // Outside debug mode the log endpoint is always reached over https.
            String billingUrl = inputBillingUrl;
            if (billingUrl.startsWith("https://")) {
                verifiedStatURL = inputBillingUrl + "/register/log";
            } else if (billingUrl.startsWith("http://")) {
                billingUrl = "https://" + billingUrl.substring("http://".length());
                verifiedStatURL = billingUrl + "/register/log";
            } else {
                verifiedStatURL = "https://" + inputBillingUrl + "/register/log";
            }
        }

        Log.d(TAG, "failLog url:" + verifiedStatURL);
        InAppBilling.setFailLog(LGResourceUtil.getContext().getApplicationContext(), verifiedStatURL);
    }

    /**
     * Packs the reservation id and status, gateway and proxy URLs and game token as API
     * parameters. It adds the Google product as JSON and stores the whole billing model as JSON in
     * returnParam, to be returned with the purchase result.
     */
    private PurchaseInfo setInputBillingModel(final String inputUid, final String inputToken, final String inputBillingUrl,
                                              final String inputProxyBillingUrl, final LGProductInfoModel inputProductInfo, final LGInAppBillingModel inputBillingInfo) {

        PurchaseInfo purchaseInput = getBasicPurchaseInfo(PG.GOOGLE, inputUid, inputBillingInfo.productId());

        Log.d(TAG, "check input Currency(" + inputBillingInfo.currency() + ")!");
        Log.d(TAG, "check Price(" + inputBillingInfo.price() + ")!");

        purchaseInput.addApiParam("reservationOrderId", inputBillingInfo.reservationOrderId());
        purchaseInput.addApiParam("reservationStatus", inputBillingInfo.reservationStatus());
        purchaseInput.addApiParam("billingGWUrl", inputBillingUrl);
        purchaseInput.addApiParam("proxyUrl", inputProxyBillingUrl);
        purchaseInput.addApiParam("billingGameToken", inputToken);

        purchaseInput.addApiParam("googleProductInfo", gson.toJson(inputProductInfo));
        purchaseInput.returnParam = gson.toJson(inputBillingInfo);
        return purchaseInput;
    }

    public boolean canUseSkuDetails() {
        Log.d(TAG, "canUseSkuDetails:" + canUseSkuDetails);
        return canUseSkuDetails;
    }

    /**
     * Returns the STAT_SUCCESS code only after all checks pass, and only then stores the static
     * purchaseInfo. Checks run in this order: reservation status and order id, cpId present,
     * product, price and currency present, Google Play product found, then currency and price
     * equal. reservationStatus must parse as an integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    public int checkAndSetInputBillingModel(final String inputUid, final String inputToken, final String inputBillingUrl,
                                            final String inputProxyBillingUrl, final LGInAppBillingModel inputBillingInfo) {
        int retPurchase;

        Log.d(TAG, "mid:" + inputUid + ", billingGWUrl:" + inputBillingUrl + ", reservationCheckResult:" + reservationCheckResult);

        // reset old value
        reservationCheckResult = 99;

        String reservationStatus = inputBillingInfo.reservationStatus();
        String reservationOrderId = inputBillingInfo.reservationOrderId();
        if (Integer.parseInt(reservationStatus) != LGCoreStatus.STAT_SUCCESS.getCode() || TextUtils.isEmpty(reservationOrderId)) {
            Log.d(TAG, "billing reservation fail:" + reservationStatus);
            retPurchase = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode();
        } else {
            String cpId = inputBillingInfo.cpId();
            if (TextUtils.isEmpty(cpId)) {
                Log.d(TAG, "input cpid is null." + cpId);
                retPurchase = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
            } else {
                Log.e(TAG, "checks CPID:" + cpId + ", internalCp:" + internalCpId);
                if (!internalCpId.equals(cpId)) {
                    Log.d(TAG, "invalid cpId:" + cpId + ", but skip!");
                }
                // check the product id, price, currency are empty or not.
                if (TextUtils.isEmpty(inputBillingInfo.productId()) || TextUtils.isEmpty(inputBillingInfo.price()) ||
                        TextUtils.isEmpty(inputBillingInfo.currency())) {
                    Log.d(TAG, "productId/price is null. getProductId:" + inputBillingInfo.productId() + ", getPrice:" +
                            inputBillingInfo.price() + ", getCurrency:" + inputBillingInfo.currency());
                    retPurchase = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
                } else {
                    List<String> productIds = new ArrayList<String>();
                    productIds.add(inputBillingInfo.productId());
                    // Only the first product id is queried; an empty result, which
                    // getProductDetails gives whenever SKU details are unavailable, leads to
                    // CAN_NOT_USE_MARKET.
                    List<LGProductInfoModel> ggStoreInfo = getProductDetails(productIds);

                    if (ggStoreInfo == null || ggStoreInfo.size() == 0){
                        Log.d(TAG, "ggStoreInfo:" + ggStoreInfo);
                        retPurchase = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode();
                    } else {

                        LGProductInfoModel googleProduct = ggStoreInfo.get(0);

                        // Both are compared as exact strings, and getProductDetails formats Google
                        // prices without trailing ".00": 120000000 micros gives "120" and 1990000
                        // gives "1.99". So a reservation price of "120.00" would be refused.
                        if (!inputBillingInfo.currency().equals(googleProduct.currency()) ||
                                !inputBillingInfo.price().equals(googleProduct.price())) {
                            //Not equal product info
                            Log.d(TAG, "billing reservation information is not same with google play information. gg info:" + googleProduct.toString());
                            retPurchase = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode();
                        } else {
                            // The fail-log URL is registered with the library before the purchase
                            // info is stored for doPurchase.
                            setFailLog(inputBillingUrl);
                            purchaseInfo = setInputBillingModel(inputUid, inputToken, inputBillingUrl, inputProxyBillingUrl, googleProduct, inputBillingInfo);
                            Log.i(TAG, "[purchaseInfo] :" + purchaseInfo.toString());

                            retPurchase = LGCoreStatus.STAT_SUCCESS.getCode();
                        }
                    }
                }
            }
        }
        return retPurchase;
    }

    /**
     * Sends an asynchronous GET for the reservation and waits on a semaphore until the callback
     * has set reservationCheckResult, then returns 91, 0 or 2. If the wait is interrupted it
     * returns whatever value the field holds at that moment.
     */
    public int checkReservationResult(final String billingBaseUrl, final String gameToken,
                                      final String reservationOrderId, final LGProductInfoModel googleProduct) {

        LGHttpCommunicator lgHttpCommunicator = new LGHttpCommunicator();
        // Both the connection and read timeouts are 30000 ms.
        lgHttpCommunicator.setConnectionTimeout(30000);
        lgHttpCommunicator.setReadTimeout(30000);

        final HashMap<String, String> paramMap = new HashMap<String, String>();

        // ImmutableMap.of throws NullPointerException on null values, so gameToken, the app id and
        // the device UUID must all be non-null here.
        ImmutableMap<String, String> headerMap = ImmutableMap.of(
                "Content-Type", "application/x-www-form-urlencoded",
                "X-LGApp-GameToken", gameToken,
                "X-Linegame-AppId", LGCore.getInstance().getAppId(),
                "X-Linegame-DeviceId", LGCore.getInstance().getCommonDeviceUUID()
        );
        Log.d(TAG, "checks. headers:" + headerMap.keySet());

        final String url = billingBaseUrl + "/BGW/purchase/" + reservationOrderId;

        Log.d(TAG, "checks. url:" + url);
        // Taken here and released by the response callback, so the second acquire below waits for the result.
        final Semaphore ensure_with_check_result = new Semaphore(1);
        ensure_with_check_result.tryAcquire();

        lgHttpCommunicator.sendRequestAsyncGet(url, true, paramMap, headerMap, new LGHttpCommunicator.Listener() {
            @Override
            public void onResultServer(final String content, final int code, final Exception exception) {

                Log.d(TAG, "checks. code:" + code);

                // An empty body or any status other than 200 or 201 sets 91 without parsing the
                // response.
                if (TextUtils.isEmpty(content) || !(code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED)) {
                    Log.i(TAG, "assume reservation check network error!");
                    reservationCheckResult = 91;
                } else {
                    Log.i(TAG, "googleProduct:" + googleProduct.toString());
                    Log.i(TAG, "content:" + content);

                    LGPurchaseReservationModel billingReservationCheckModel = gson.fromJson(content, LGPurchaseReservationModel.typeToken());
                    // The result starts at 0 and is lowered to 2 below if any price, currency or
                    // product field disagrees.
                    reservationCheckResult = 0;

                    String serverPrice = billingReservationCheckModel.price();
                    if (TextUtils.isEmpty(serverPrice)) {
                        Log.i(TAG, "receivedPrice is empty. receivedPrice:" + serverPrice);
                        serverPrice = "0.0";
                    }

                    // Trims a trailing ".0" or ".00", so "3.00" becomes "3"; "3.10" is left as it
                    // is. Both values are parsed as doubles before comparing either way.
                    if (serverPrice.endsWith(".0") || serverPrice.endsWith(".00")) {
                        serverPrice = serverPrice.substring(0, serverPrice.indexOf("."));
                        Log.i(TAG, "receivedPrice:" + serverPrice);
                    }

                    String googlePrice = googleProduct.price();

                    if (TextUtils.isEmpty(googlePrice)) {
                        googlePrice = "0.0";
                    }

                    // If parsing throws, the value not yet parsed stays 0.0, and the zero check
                    // below then treats the reservation as different.
                    double receivedDouble = 0.0;
                    double googleDouble = 0.0;
                    try {
                        receivedDouble = Double.parseDouble(serverPrice);
                        googleDouble = Double.parseDouble(googlePrice);
                    } catch (Exception e) {
                        Log.e(TAG, "invalid price type!");
                    }

                    // Example: a server price "1.99" USD and a Google price "1.99" USD for the
                    // same product id keep 0. A Google price of "0", another currency, or "2.49"
                    // gives 2.
                    if ((receivedDouble ==0.0 || googleDouble ==0.0) ||
                            receivedDouble != googleDouble ||
                            !billingReservationCheckModel.currency().equals(googleProduct.currency()) ||
                            !billingReservationCheckModel.productId().equals(googleProduct.productId())) {
                        Log.i(TAG, "different reservation information!");
                        reservationCheckResult = 2;
                    }
                }
                // The release runs in both branches, so the waiting caller always resumes once the
                // callback fires.
                ensure_with_check_result.release();
                Log.i(TAG, "reservation check end.");
            }
        });
        try {
            Log.d(TAG, "Changed semaphore (lock)[step2].");
            // Blocks here until the callback's release makes the permit available again.
            ensure_with_check_result.acquire();
        } catch (InterruptedException e) {
            Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
        }
        Log.i(TAG, "CHECK reservationCheckResult:" + reservationCheckResult);
        return reservationCheckResult;
    }

    /**
     * disposeIab runs only if the plugin is still set. onDestroyContext is called in any case.
     */
    public void dispose(){
        Log.d(TAG, "dispose.");

        if (googlePlugin != null) {
            googlePlugin.disposeIab();
        }

        InAppBilling.onDestroyContext();
    }

    /**
     * Uses the static purchaseInfo from the last successful checkAndSetInputBillingModel; the
     * purchase outcome reaches billingListener.
     */
    public void doPurchase(){
        Log.d(TAG,"[doPurchase] start");

        Log.i(TAG, "[doPurchase][purchaseInfo]:" + (purchaseInfo != null ? purchaseInfo.toString() : " is null."));
        InAppBilling.purchaseItem(LGResourceUtil.getActivity(), billingListener, "SHOP_GOOGLE", purchaseInfo);

        Log.d(TAG,"[doPurchase] end");
    }

    /**
     * Returns an empty list unless SKU details are usable and the query succeeds. skuList must be
     * an ArrayList because of the cast below, or a ClassCastException is thrown.
     */
    public List<LGProductInfoModel> getProductDetails(List<String> skuList) {

        List<LGProductInfoModel> googleProducts = new ArrayList<LGProductInfoModel>();

        if (canUseSkuDetails) {
            SkuDetailResult skuDetailResult = googlePlugin.getSkuDetails((ArrayList<String>) skuList);
            if (skuDetailResult.isSuccess()) {
                Log.d(TAG, "isSuccess! result:" + skuDetailResult.toString());

                ArrayList<SkuDetails> skuDetailsArrayList = skuDetailResult.getSkuDetailList();

                if (skuDetailsArrayList.isEmpty()){
                    Log.e(TAG, "skuDetails is empty. Please check your registration for GooglePlay");
                }

                for (SkuDetails skuDetails : skuDetailsArrayList) {
                    Log.d(TAG,"detail:" + skuDetails.toString());

                    double inputPrice = 0;
                    // Google reports prices in micros, so 1990000 becomes 1.99. A zero amount
                    // keeps the price at 0.
                    long inputTransPrice = skuDetails.getPriceAmountMicros();
                    if (inputTransPrice !=0){
                        inputPrice = (double)(inputTransPrice /1000000.0);
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    // Rounding down truncates to two decimals, so 1.999 becomes "1.99" and is
                    // never rounded up to "2.00". The separator is '.' whatever the default locale.
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    String formattedString = decimalFormat.format(inputPrice);
                    Log.d(TAG, "cut:" + formattedString);
                    // Drops a ".00" ending so whole prices look like "120"; "1.50" keeps its
                    // decimals.
                    if (formattedString.endsWith(".00")){
                        formattedString = formattedString.substring(0, formattedString.length()-".00".length());
                    }
                    Log.d(TAG, "convertedPrice:" + formattedString);
                    // The model takes the SKU, currency code, the trimmed numeric price used in
                    // comparisons, and Google's display price string.
                    LGProductInfoModel inputProduct = LGProductInfoModel.create(skuDetails.getSku(), skuDetails.getPriceCurrencyCode(),
                            formattedString, skuDetails.getPrice());

                    googleProducts.add(inputProduct);
                }

            } else {
                Log.e(TAG, "getSkuDetail fail. result:" + skuDetailResult.toString());
            }
        }

        return googleProducts;
    }

    /**
     * Only results whose request code equals GoogleConfig.requestCodePurchase are forwarded to the
     * plugin, which completes the purchase started by doPurchase.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"[onActivityResult] - purchase is done. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (requestCode == GoogleConfig.requestCodePurchase) {
            ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Supplies the listener and shop handler that the deprecated constructor does not take.
     */
    @Deprecated
    public void setInAppBillingListeners(final BillingListener inAppBillingListener,
                                         final BillingShopApiHandler inAppShopApiHandler) {
        billingListener = inAppBillingListener;
        InAppBilling.setShopServer("SHOP_GOOGLE", inAppShopApiHandler);
    }

    /**
     * Called by setupListener with the setup response code. A false flag disables
     * getProductDetails, and codes 3 or 5 also drop the plugin, which makes dispose skip
     * disposeIab.
     */
    public void setUseSkuDetails(final boolean flag, final int result) {
        Log.d(TAG, "setUseSkuDetails:" + flag);
        Log.d(TAG, "previous value - useSkuDetails:" + canUseSkuDetails);

        canUseSkuDetails = flag;
        if (!flag) {
            // For setup response codes 3 and 5, assume the user can not buy products and drop the plugin.
            if (result == 3 || result == 5) {
                Log.i(TAG, "googlePluginIn is not available.");
                googlePlugin = null;
            }
        }
    }
}
