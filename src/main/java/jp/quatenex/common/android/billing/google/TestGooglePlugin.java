/*
 * Static helpers that drive the Google billing plugin directly: wiping the local purchase table,
 * consuming every purchase the plugin reports as owned, and starting a purchase flow. Each call
 * fetches the plugin from PG.GOOGLE and casts it to BillingManagerGooglePlugin, so that plugin
 * must be the one registered there.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.Purchase;

public class TestGooglePlugin {
	
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	/**
	 * Drops and recreates the purchase table, discarding every pending confirm or consume record.
	 */
	public static void clearLogData(Context context) {
		BillingDBHelper helper = new BillingDBHelper(context);
		helper.deleteTable();
	}
	
	public static void getPurchasesAndConsume() {
		log.debug("getPurchasesAndConsume start");
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		GetPurchaseResult result = plugin.getPurchases();
		
		// A null or failed result ends the call here without consuming anything.
		if (result == null || !result.isSuccessed()) {
			log.debug("getPurchasesAndConsume result fail");
			return;
		}
		
		ArrayList<Purchase> pulist = (ArrayList<Purchase>) result.getPurchaseList();
		if (pulist == null || pulist.size() == 0) {
			log.debug("getPurchasesAndConsume list 0"); 
			return;
		}
		
		// Consumes each listed purchase by its SKU and token; the individual results are not
		// checked.
		for (Purchase purchase : pulist) {
			plugin.consumePurchase(purchase.getSku(), purchase.getToken());
		}
	}
	
	/**
	 * Passes every argument through unchanged to the plugin's own v3Purchase.
	 */
	public static void v3Purchase(Activity activity, String productCode, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String userId) {
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		plugin.v3Purchase(activity, productCode, requestCode, listener, userId);
	}
}
