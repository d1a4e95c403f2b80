/*
 * Static, mutable switches for test runs: every boolean defaults to false, apiDelayTime defaults
 * to 10000 and seller defaults to an empty string.
 */
package jp.quatenex.common.android.billing.test;

/**
 * Class to configure Test.
 */
public class BillingTestConfig {
    
    public static boolean useApiDelay = false;
    
    public static long apiDelayTime = 10000L;
    
    public static boolean virtualPurchase = false;
    
    public static boolean skipReservation = false;
    
    public static boolean consumeFail = false; // consume Fail
    
    public static String seller = ""; // seller setting
}
