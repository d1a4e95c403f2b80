package jp.co.zenledex.bisque.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGOPSEA.mana;
import com.linecorp.lgcore.model.LGProductInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.billing.PlayBillingStandIn;
import stubs.engine.Engine;
import stubs.start.PlatformPermissions;

/**
 * Product info and in-app purchases as the engine asks for them through BQLineHelper, with the
 * Play billing stand-in as the device's store.
 */
@RunWith(RobolectricTestRunner.class)
public class BQLineHelperPurchaseTest {

    private PlayBillingStandIn store;

    @Before
    public void setUp() throws Exception {
        PlatformPermissions.declare(RuntimeEnvironment.getApplication());
        store = PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
        store.describeListed();
        Robolectric.buildActivity(mana.class).setup();
        BQLineHelper.initialize("LGOPSEA", "key", "12345");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.take();
    }

    @Test
    public void productsInfoIsTheStoresWithPricesAsTheCoreFormatsThem() {
        List<LGProductInfoModel> products = BQLineHelper.getProductsInfo(new ArrayList<String>(Arrays.asList("gem100", "gem500", "unsold")));
        assertEquals(2, products.size());
        assertEquals("gem100", products.get(0).productId());
        assertEquals("JPY", products.get(0).currency());
        assertEquals("120", products.get(0).price());
        assertEquals("¥120", products.get(0).displayPrice());
        assertEquals("USD", products.get(1).currency());
        assertEquals("4.99", products.get(1).price());
    }
}
