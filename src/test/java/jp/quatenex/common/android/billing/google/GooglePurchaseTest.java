/*
 * Buys and restores gem100 through InAppBilling with the Google plugin, against PlayBillingStandIn
 * and the billing routes of StandInServer. setUp describes the product, reserves an order, builds
 * the activity that receives store results, and creates the plugin anew. start must run first in
 * each test: it initializes billing, installs a shop handler that answers reservations from the
 * test's fields, and sets the fail-log URL. purchase and restore collect results through callbacks
 * and poll the main looper until one arrives. The tests check status codes and messages, requests
 * seen by the server, what the store still owns, and the billing database.
 */
package jp.quatenex.common.android.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.bo.FailLogRestoreManager;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.billing.PlayBillingStandIn;
import stubs.server.BillingRoutes;
import stubs.server.StandInServer;

/**
 * Purchases and restores through InAppBilling, BillingManager and the Google plugin, against the
 * Play billing stand-in and the stand-in billing server. The shop handler stands where LGCore's
 * does: it gives the reservation's order id and its confirm URL.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    /** Hands the store's activity result to the plugin, as LGInAppBilling.onActivityResult does. */
    public static class StoreActivity extends Activity {
        /**
         * Without this forwarding the plugin never learns how the store's screen ended, and a
         * purchase would never produce a result.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).handleActivityResult(requestCode, resultCode, data);
        }
    }

    private Application app;
    private StandInServer server;
    private PlayBillingStandIn store;
    private Activity activity;
    /**
     * Set in setUp from the server's reservation; a test may replace it before start so that the
     * shop handler gives an order the server does not know.
     */
    private String orderId;
    /**
     * Copied into each ReservationResult the shop handler returns; tests set it before start to
     * make the reservation fail.
     */
    private int reserveStatus = 0;
    /**
     * Filled by the purchase callback; cleared before each purchase so results.get(0) is that
     * purchase's result.
     */
    private final List<BillingResult> results = new ArrayList<BillingResult>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        store = PlayBillingStandIn.install(app);
        // The price is given in micros: 120 yen is 120 × 1,000,000 = 120000000, as
        // getPriceAmountMicros later reads back.
        store.describe("gem100", "JPY", 120000000L, "¥120");
        orderId = BillingRoutes.reserve(Map.of("productId", "gem100", "price", "120", "currency", "JPY", "userHash", "user1"));
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        PG.GOOGLE.setPlugin(null);
        // The plugin is cleared first so create registers a new instance instead of keeping the
        // one from a previous test.
        BillingManagerGooglePlugin.create();
    }

    private void start() throws Exception {
        InAppBilling.initBilling(app);
        // The handler reads reserveStatus and orderId when it is called, not when it is installed,
        // so a test can change them before start.
        InAppBilling.setShopServer("SHOP_GOOGLE", info -> {
            ReservationResult result = new ReservationResult();
            result.status = reserveStatus;
            result.nhnOrderId = orderId;
            // The confirm URL is built from orderId, so with NOT_RESERVED the plugin confirms an
            // order the server never reserved.
            result.confirmUrl = StandInServer.httpAddress() + "/purchase/" + orderId + "/confirm";
            return result;
        });
        InAppBilling.setFailLog(app, StandInServer.httpAddress() + "/register/log");
        // A condition that is already true still idles the main looper once, running the work
        // queued by the set-up calls.
        await(() -> true);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 20 seconds, idling the main looper before each check so
        // posted callbacks can run.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Buys gem100; the store's purchase screen ends as the stand-in answers it. */
    private BillingResult purchase(boolean consumable) throws Exception {
        PurchaseInfo info = new PurchaseInfo();
        info.pg = PG.GOOGLE;
        info.userHash = "user1";
        info.productId = "gem100";
        info.locale = Locale.ENGLISH;
        info.returnParam = "rp";
        info.consumable = consumable;
        results.clear();
        InAppBilling.purchaseItem(activity, results::add, "SHOP_GOOGLE", info);
        // The first wait ends either with a result or once endPurchaseFlow reports it ended a
        // purchase screen. A purchase that fails before the screen opens returns here through the
        // first branch.
        await(() -> !results.isEmpty() || store.endPurchaseFlow(activity));
        // Ending the screen only starts confirm and consume, so the result is awaited separately.
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private boolean received(String path) {
        return server.received().stream().anyMatch(r -> r.path.equals(path));
    }

    @Test
    public void purchaseEndsUnpaidByDefault() throws Exception {
        start();
        BillingResult result = purchase(true);
        assertFalse(result.result);
        assertEquals(302, result.error.status);
        assertEquals("The purchase was canceled.", result.error.statusMessage);
        assertEquals("rp", result.returnParam);
        // An unpaid purchase ends before the server's confirm is called.
        assertFalse(received("/purchase/" + orderId + "/confirm"));
    }

    @Test
    public void paidPurchaseIsConfirmedAndConsumed() throws Exception {
        start();
        store.payNextPurchase();
        BillingResult result = purchase(true);
        assertTrue(result.error.toString(), result.result);
        assertEquals("The purchase is complete.", result.error.statusMessage);
        assertTrue(received("/purchase/" + orderId + "/confirm"));
        // Consumption and removal of the stored row both come after the result, so the test waits
        // for both.
        await(() -> !store.owns("gem100") && new BillingDBHelper(app).selectAll().isEmpty());
    }

    /** Restores what the store owns, confirmed by the stand-in billing server. */
    private RestoreResult restore() throws Exception {
        RestoreRequest request = new RestoreRequest();
        request.pg = PG.GOOGLE;
        request.restoreConfirmUrl = StandInServer.httpAddress() + "/restore/confirm";
        request.returnParam = "restore";
        List<RestoreResult> restored = new ArrayList<RestoreResult>();
        InAppBilling.restoreItem(app, restored::add, request);
        await(() -> !restored.isEmpty());
        return restored.get(0);
    }

    @Test
    public void restoreConfirmsEachOwnedPurchaseWithItsSignature() throws Exception {
        start();
        // The store owns a test purchase first, which comes without a signature.
        Map<String, String[]> owned = ReflectionHelpers.getField(store, "owned");
        owned.put("t0", new String[] {"{\"productId\":\"android.test.purchased\",\"purchaseToken\":\"t0\"}", ""});
        store.payNextPurchase();
        // consumable false keeps gem100 owned after the purchase, so the restore finds it next to
        // t0.
        assertTrue(purchase(false).result);
        RestoreResult restored = restore();
        assertTrue(restored.toString(), restored.result);
        // The product list holds t0 first and gem100 second; the unsigned test purchase gets
        // status 1, and the signed gem100 gets status 0.
        assertEquals(1, restored.products.get(0).status);
        assertEquals("gem100", restored.products.get(1).productId);
        assertEquals(0, restored.products.get(1).status);
        assertEquals("restore", restored.returnParam);
    }

    private boolean failLogged(String text) {
        return server.received().stream().anyMatch(r -> r.path.equals("/register/log") && r.body.contains(text));
    }

    @Test
    public void refusedConfirmIsLoggedRetriedAndBlocksTheNextPurchaseOfTheProduct() throws Exception {
        // The server refuses to confirm an order id it never reserved, so the paid purchase fails
        // at confirm.
        orderId = "NOT_RESERVED";
        long period = FailLogRestoreManager.failRestorePeriod;
        // The retry period is cut to 50 so the fail-log restore retries within the wait. The old
        // period is restored and the manager stopped so later tests keep the usual behaviour.
        FailLogRestoreManager.failRestorePeriod = 50;
        start();
        store.payNextPurchase();
        BillingResult refused = purchase(true);
        assertEquals(401, refused.error.status);
        await(() -> failLogged("\"statusCode\":\"401\",\"statusMsg\":\"The purchase failed.\""));
        // The first wait expects the failed confirm to be logged with status 401, and the second
        // expects the retry to fail and be logged as well.
        await(() -> failLogged("FailLogRestore_confirm_fail"));
        FailLogRestoreManager.stop();
        FailLogRestoreManager.failRestorePeriod = period;
        assertTrue(store.owns("gem100"));
        // gem100 is still owned and unconsumed, so a second purchase of it ends with status 122
        // instead of reaching the store.
        assertEquals(122, purchase(true).error.status);
    }

    @Test
    public void failedReservationReportsItsStatus() throws Exception {
        reserveStatus = 91;
        start();
        BillingResult result = purchase(true);
        // With reservation status 91, the purchase is expected to report 291 and the network-error
        // message.
        assertEquals(291, result.error.status);
        assertEquals("Network error. Please check your connection and try again.", result.error.statusMessage);
    }

    @Test
    public void withoutTheStoresBillingServiceThePurchaseReports121() throws Exception {
        // Binding to the billing service's action fails, so the purchase cannot reach the store
        // and reports 121.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        assertEquals(121, purchase(true).error.status);
    }

    @Test
    public void withoutTheStoresBillingServiceTheRestoreReports121() throws Exception {
        // The same unbindable service makes restore report 121 through its own error.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        assertEquals(121, restore().error.status);
    }

    @Test
    public void productDetailsAreTheStoresForTheProductsItSells() throws Exception {
        start();
        BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        // unsold is not described to the store, so only gem100 comes back, with the micros,
        // currency and display price given in setUp.
        SkuDetailResult result = plugin.getSkuDetails(new ArrayList<String>(Arrays.asList("gem100", "unsold")));
        assertTrue(result.toString(), result.isSuccess());
        assertEquals(1, result.getSkuDetailList().size());
        SkuDetails details = result.getSkuDetailList().get(0);
        assertEquals("gem100", details.getSku());
        assertEquals(120000000L, details.getPriceAmountMicros());
        assertEquals("JPY", details.getPriceCurrencyCode());
        assertEquals("¥120", details.getPrice());
    }
}
