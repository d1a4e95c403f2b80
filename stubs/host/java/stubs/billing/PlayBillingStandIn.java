/*
 * Stand-in for Google Play's in-app billing service (the Play Store app that serves
 * com.android.vending.billing.IInAppBillingService), which can't be had here. It answers unpaid:
 * billing is supported, it describes the products it is given (describe), the user owns nothing,
 * and a purchase flow ends canceled, without payment. Only a test's own call (payNextPurchase)
 * makes the next flow end paid: that purchase is then owned, signed with a key made at start
 * (verify checks it, as the billing server does), until it is consumed.
 * install() makes it the service that IabHelper binds under Robolectric; endPurchaseFlow(activity)
 * answers the purchase screen that the activity started, as the store's screen would.
 */
package stubs.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final String PURCHASE_SCREEN = "stubs.billing.PURCHASE";
    private static final KeyPair KEY;
    static {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEY = generator.generateKeyPair();
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final Application app;
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Owned purchases by token: purchase data and signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private boolean payNext = false;

    private PlayBillingStandIn(final Application app) {
        this.app = app;
    }

    /** A new store, owning nothing, that the app's bind of the billing service reaches. */
    public static PlayBillingStandIn install(final Application app) {
        final PlayBillingStandIn store = new PlayBillingStandIn(app);
        final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), store);
        return store;
    }

    /** Whether the signature is this store's, over exactly this purchase data. */
    public static boolean verify(final String purchaseData, final String signature) {
        try {
            final Signature check = Signature.getInstance("SHA256withRSA");
            check.initVerify(KEY.getPublic());
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (final Exception e) {
            return false;
        }
    }

    private static String sign(final String purchaseData) throws Exception {
        final Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KEY.getPrivate());
        signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** Sells a product at a price given in micros of the currency, shown as priceText. */
    public synchronized void describe(final String sku, final String currency, final long priceMicros,
            final String priceText) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", priceText)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                .put("title", sku).put("description", sku).toString());
    }

    /**
     * Sells the products of the stand-in's data file products.txt (beside this class): a line is
     * sku, currency, price in micros and price text, separated by blanks; # starts a comment.
     */
    public void describeListed() throws IOException, JSONException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlayBillingStandIn.class.getResourceAsStream("products.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] fields = line.trim().split(" +", 4);
                if (fields.length == 4 && !fields[0].startsWith("#")) {
                    describe(fields[0], fields[1], Long.parseLong(fields[2]), fields[3]);
                }
            }
        }
    }

    /** The test's own payment: the next purchase flow ends paid. */
    public synchronized void payNextPurchase() {
        payNext = true;
    }

    public synchronized boolean owns(final String sku) throws JSONException {
        for (final String[] purchase : owned.values()) {
            if (sku.equals(new JSONObject(purchase[0]).getString("productId"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int isBillingSupported(final int apiVersion, final String packageName, final String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(final int apiVersion, final String packageName, final String type,
            final Bundle skusBundle) {
        final ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return response(5);
        }
        final ArrayList<String> details = new ArrayList<String>();
        for (final String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        final Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(final int apiVersion, final String packageName, final String sku,
            final String type, final String developerPayload) {
        try {
            if (!products.containsKey(sku)) {
                return response(4);
            }
            if (owns(sku)) {
                return response(7);
            }
        } catch (final JSONException e) {
            return response(6);
        }
        final Intent screen = new Intent(PURCHASE_SCREEN).putExtra("sku", sku).putExtra("payload", developerPayload)
                .putExtra("package", packageName);
        final Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * Answers the purchase screen that the activity started last: canceled, or paid when the test
     * asked for it. Returns false when no purchase screen was started.
     */
    public boolean endPurchaseFlow(final Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
        if (started == null || !PURCHASE_SCREEN.equals(started.intent.getAction())) {
            return false;
        }
        final Intent result = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        synchronized (this) {
            if (payNext) {
                payNext = false;
                final String token = UUID.randomUUID().toString();
                final String data = new JSONObject().put("orderId", "GPA.standin-" + token.substring(0, 8))
                        .put("packageName", started.intent.getStringExtra("package"))
                        .put("productId", started.intent.getStringExtra("sku"))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", started.intent.getStringExtra("payload"))
                        .put("purchaseToken", token).toString();
                final String signature = sign(data);
                owned.put(token, new String[] {data, signature});
                result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
                resultCode = Activity.RESULT_OK;
            } else {
                result.putExtra("RESPONSE_CODE", 1);
            }
        }
        shadow.receiveResult(started.intent, resultCode, result);
        shadow.getNextStartedActivityForResult();
        return true;
    }

    @Override
    public synchronized Bundle getPurchases(final int apiVersion, final String packageName, final String type,
            final String continuationToken) {
        final ArrayList<String> data = new ArrayList<String>();
        final ArrayList<String> signatures = new ArrayList<String>();
        for (final String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        final Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(final int apiVersion, final String packageName, final String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(final int code) {
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
