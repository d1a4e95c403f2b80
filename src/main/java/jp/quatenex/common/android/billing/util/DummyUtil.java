/*
 * Creates and recognizes test order ids, which are a fixed prefix followed by
 * System.currentTimeMillis().
 */
package jp.quatenex.common.android.billing.util;

public class DummyUtil {

    private static String orderIdPrefix = "NhnTestOrder";
    
    public static boolean isTestOrderId(String orderId) {
        // A null orderId throws NullPointerException.
        return orderId.startsWith(orderIdPrefix);
    }
    
    public static String makeTestOrderId() {
        return orderIdPrefix + System.currentTimeMillis();
    }
}
