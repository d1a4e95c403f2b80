package jp.quatenex.common.android.billing;

/**
 * Process-wide billing settings.
 */
public class BillingConfig {

	/** Shows a progress dialog while a purchase runs. */
	public static boolean purchaseProgress = true;

	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		BillingConfig.debug = debug;
	}
}
