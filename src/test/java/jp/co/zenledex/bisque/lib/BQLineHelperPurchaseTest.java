/*
 * Exercises BQLineHelper's product-info and purchase entry points the way the engine calls them,
 * and reads the answers back from the calls recorded by Engine. setUp clears the static singletons
 * of BQLineHelper, LGCore and the Google billing plugin so that initialize builds them again. It
 * then idles the main looper and takes the calls made during start-up. The purchase helper runs
 * login, verify, reservation and purchase in that order, waiting for the engine callback that
 * follows each step. The tests then check the parsed result and whether StandInServer received the
 * order's confirm request.
 */
package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.model.LGProductInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import jp.quatenex.common.android.billing.PG;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.billing.PlayBillingStandIn;
import stubs.engine.Engine;
import stubs.server.BillingRoutes;
import stubs.server.StandInServer;
import stubs.start.PlatformPermissions;
import stubs.start.Start;

/**
 * Product info and in-app purchases as the engine asks for them through BQLineHelper, in phase
 * LOCAL, logged in as a guest, with the Play billing stand-in as the device's store.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperPurchaseTest {

    /**
     * Shared with await, which ends any open purchase flow on each poll. A test calls
     * payNextPurchase before buying to make that flow end paid; otherwise it ends unpaid.
     */
    private PlayBillingStandIn store;
    private mana activity;

    @Before
    public void setUp() throws Exception {
        // confirmed calls start() again and reads received() from what it returns, so a test's
        // confirm checks rely on reaching this same server's request log.
        StandInServer.start();
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        store = PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
        store.describeListed();
        // A new process: the engine's helper, the core and the billing plugin are made anew.
        ReflectionHelpers.setStaticField(BQLineHelper.class, "self", null);
        ReflectionHelpers.setStaticField(LGCore.class, "sInstance", null);
        PG.GOOGLE.setPlugin(null);
        // Built after the resets, this is the activity that await hands to endPurchaseFlow.
        activity = Robolectric.buildActivity(mana.class).setup().get();
        Start.phase("LOCAL", "key");
        // initialize posts work to the main looper, so the looper is idled before Engine.take.
        // Taking the calls here keeps start-up calls from matching the prefixes that the tests
        // wait for.
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.take();
    }

    /** Waits until the condition holds; the store answers its purchase screen meanwhile. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 30 seconds. Each round runs pending main-looper tasks and
        // asks the store to end its purchase screen, because a purchase does not finish until that
        // screen ends. On timeout, the message lists what the engine received.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            store.endPurchaseFlow(activity);
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out; the engine received " + Engine.calls());
    }

    /** Waits for the engine's call that starts with the prefix, and gives it. */
    private String engineCall(String prefix) throws Exception {
        // await only looks at the calls. take then hands over the whole log, and the first call
        // with the prefix is returned; the others taken with it are dropped.
        await(() -> Engine.calls().stream().anyMatch(call -> call.startsWith(prefix)));
        return Engine.take().stream().filter(call -> call.startsWith(prefix)).findFirst().get();
    }

    /** The engine's purchase of gem100 at the price and currency given, once logged in as a guest and verified. */
    private JSONObject[] purchase(String orderId, String currency, String price) throws Exception {
        // The order matters: login must reach onGameStart with 100, 0 before verify is called, and
        // the purchase is sent only after doneVerify.
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "doLoginWithoutView", ClassParameter.from(boolean.class, false));
        engineCall("BQLineHelper.nativeonGameStart(100, 0");
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "doVerify");
        engineCall("BQLineHelper.nativedoneVerify");
        // The server reserves the order at 120 JPY, while the model carries the caller's currency
        // and price. This lets the refusal test send USD against a JPY reservation.
        BillingRoutes.reserve(orderId, "gem100", "120", "JPY");
        String model = new JSONObject().put("productId", "gem100").put("cpId", "OPSEA_GG").put("currency", currency)
                .put("price", price).put("location", "shop").put("reservationOrderId", orderId).put("reservationStatus", "0")
                .put("isVirtualPurchase", false).toString();
        ReflectionHelpers.callStaticMethod(BQLineHelper.class, "doInAppPurchaseWithModel", ClassParameter.from(String.class, model));
        String call = engineCall("BQLineHelper.nativeonInAppBillingResult(400, ");
        // Example: for nativeonInAppBillingResult(400, 0, "{}", "{"result":true}"), splitting at
        // the first comma-quote leaves {}", "{"result":true}"). Splitting that at
        // quote-comma-quote gives {} and {"result":true}"), and the substring drops the trailing
        // quote and parenthesis.
        String[] parts = call.split(", \"", 2)[1].split("\", \"", 2);
        JSONObject[] result = {new JSONObject(parts[0]), new JSONObject(parts[1].substring(0, parts[1].length() - 2))};
        // Ties the second argument to the error object: a call starting 400, 0, must carry an
        // empty error, and any other call must carry a non-empty one. The whole call is printed if
        // this fails.
        assertEquals(call, call.startsWith("BQLineHelper.nativeonInAppBillingResult(400, 0,"), result[0].length() == 0);
        return result;
    }

    /**
     * True once the server has received a request for this order's confirm path.
     */
    private boolean confirmed(String orderId) throws Exception {
        return StandInServer.start().received().stream().anyMatch(r -> r.path.equals("/purchase/" + orderId + "/confirm"));
    }

    /**
     * The in-rID qualifier runs under a locale that writes decimals with a comma, yet price must
     * still read 4.99, as the core formats it.
     */
    @Test
    @Config(qualifiers = "in-rID")
    public void productsInfoIsTheStoresWithPricesAsTheCoreFormatsThemUnderADecimalCommaLocale() {
        // unsold is not sold by the store, so only two models come back, in the order the ids were
        // asked for.
        List<LGProductInfoModel> products = BQLineHelper.getProductsInfo(new ArrayList<String>(Arrays.asList("gem100", "gem500", "unsold")));
        assertEquals(2, products.size());
        assertEquals("gem100", products.get(0).productId());
        assertEquals("JPY", products.get(0).currency());
        assertEquals("120", products.get(0).price());
        assertEquals("¥120", products.get(0).displayPrice());
        assertEquals("USD", products.get(1).currency());
        assertEquals("4.99", products.get(1).price());
    }

    @Test
    public void theStoreAnswersUnpaidAndTheFailureReachesTheEngine() throws Exception {
        JSONObject[] result = purchase("order-unpaid", "JPY", "120");
        assertEquals(302, result[0].getInt("code"));
        assertEquals("The purchase was canceled.", result[0].getString("msg"));
        // An unpaid purchase must end before the order is confirmed.
        assertFalse(confirmed("order-unpaid"));
    }

    @Test
    public void aPaidPurchaseIsConfirmedConsumedAndReachesTheEngine() throws Exception {
        store.payNextPurchase();
        JSONObject[] result = purchase("order-paid", "JPY", "120");
        assertTrue(result[1].toString(), result[1].getBoolean("result"));
        assertTrue(confirmed("order-paid"));
        // Consumption can finish after the engine has its result, so the test waits for the store
        // to stop owning gem100 rather than asserting at once.
        await(() -> !store.owns("gem100"));
    }

    @Test
    public void aPriceOrCurrencyOtherThanTheStoresIsRefused() throws Exception {
        // The reservation is 120 JPY but the model says 120 USD, so the currency alone differs and
        // the core refuses the reservation.
        JSONObject[] result = purchase("order-other-price", "USD", "120");
        assertEquals((long) LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode(), result[0].getInt("code"));
    }
}
