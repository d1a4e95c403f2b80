/*
 * Retries purchases left half-finished in the local purchase table, one background pass per
 * execution. Each row's step chooses the work: step 3 sends the confirm to the server and, for a
 * consumable, records step 4 and consumes at once; step 4 consumes directly; any other step is
 * deleted. Rows that keep failing are reported through BillingManager's fail log and are removed
 * only once older than GoogleConfig.logDeleteTime. When the table is empty the pass stops
 * FailLogRestoreManager's schedule.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * 실패한 결제 확인 또는 소모
 */
public class FailLogRestoreAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private static BillingLog log = new BillingLog("billing_plugin_google");

	/**
	 * Stays null when the plugin has no context, which makes doInBackground return false without
	 * touching the database.
	 */
	private BillingDBHelper dbHelper = null;
	BillingManagerGooglePlugin plugin;

	public FailLogRestoreAsyncTask(BillingManagerGooglePlugin plugin) {
		this.plugin = plugin;
		Context context = plugin.getContext();
		if (context != null) {
			dbHelper = new BillingDBHelper(context);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		log.debug("FailRestoreAsyncTask start ");

		if (dbHelper == null) {
			log.debug("FailRestoreAsyncTask dbHelper is null ");
			return false;
		}

		// selectAll returns an empty list rather than null when its query fails.
		ArrayList<PurchaseDbData> result = dbHelper.selectAll();

		// Nothing pending means the periodic retry has no more work, so the schedule is stopped
		// from inside this pass.
		if (result != null && result.size() == 0) {
			log.debug("FailedData size 0. stop FailLogRestoreManager");
			FailLogRestoreManager.stop();
			return true;
		}

		log.debug("FailedData cnt " + result.size());
		for (PurchaseDbData data : result) {
			ConfirmInfoGoogleV3 ci = data.ci;
			log.debug("restore Failed Data " + ci.productId);
			// Cancellation from FailLogRestoreManager is checked before each row, so a pass stops
			// between rows rather than partway through one.
			if (isCancelled()) {
				log.debug("FailRestoreAsyncTask canceled");
				break;
			}
			switch (data.purchaseStep) {
			case 3:
				confirm(data);
				break;
			case 4:
				consume(data);
				break;
			default:
				log.debug("unknown step. delete db data " + data);
				// Rows with an unrecognised step are never retried; they are removed by order id.
				dbHelper.deleteByOrderId(ci.nhnOrderId);
			}
		}
		log.debug("FailRestoreAsyncTask end");
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dbHelper = null;
		super.onPostExecute(result);
	}

	private void confirm(PurchaseDbData data) {
		ConfirmInfoGoogleV3 ci = data.ci;
		if (isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		ConfirmAPIImpl implAPI = new ConfirmAPIImpl();
		ConfirmResult confirmResult = implAPI.confirmPurchase(ci);
		log.debug("FailRestoreAsyncTask confirm " + confirmResult);

		// On a failed confirm the row stays at step 3, so the next pass retries it until it ages
		// out.
		if (confirmResult.isSucceed()) {
			if (ci.consumable) {
				// Persisting step 4 first means a failed consume is retried as a consume on the
				// next pass instead of confirming again. The existing row keeps its original time,
				// since only its step is updated.
				dbHelper.insertOrUpdate(new PurchaseDbData(ci, 4, data.time));
				consume(data);
			} else {
				dbHelper.deleteByOrderId(ci.nhnOrderId);
			}
		} else {
			PurchaseFailInfo purchaseFailInfo = getBasicFailInfo(data);
			// Confirm failures are reported with status 401 plus the server's error code and
			// message as extra data.
			purchaseFailInfo.statusCode = String.valueOf(401);
			purchaseFailInfo.statusMsg = "FailLogRestore_confirm_fail";
			purchaseFailInfo.addExtraData(confirmResult.errorCode, confirmResult.message);
			BillingManager.getInstance().sendFailLog(purchaseFailInfo);
			deleteIfOldData(data);
		}
	}

	private void consume(PurchaseDbData data) {
		ConfirmInfoGoogleV3 ci = data.ci;
		if (isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		if (ci.consumable) { // 소모성 재화만 처리
			IabResult result = plugin.consumePurchase(ci.productId, ci.purchaseToken);
			if (result.isSuccess()) {
				dbHelper.deleteByOrderId(ci.nhnOrderId);
				log.debug("FailRestoreAsyncTask consume success. delete db data " + ci.productId);
			} else {
				log.error("FailRestoreAsyncTask consume fail");
				PurchaseFailInfo purchaseFailInfo = getBasicFailInfo(data);
				// Consume failures are reported with status 523 plus the store's response code and
				// message.
				purchaseFailInfo.statusCode = String.valueOf(523);
				purchaseFailInfo.statusMsg = "FailLogRestore_consume_fail";
				purchaseFailInfo.addExtraData(String.valueOf(result.getResponse()), result.getMessage());
				BillingManager.getInstance().sendFailLog(purchaseFailInfo);
				deleteIfOldData(data);
			}
		} else {
			// Non-consumables need no consume, so the row is finished and removed.
			log.debug("FailRestoreAsyncTask confirmFailData non consumable");
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}
	
	private void deleteIfOldData(PurchaseDbData data) {
		if (isOldData(data.time)) {
			log.debug("old data delete " + timeToString(data.time));
			ConfirmInfoGoogleV3 ci = data.ci;
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}

	private PurchaseFailInfo getBasicFailInfo(PurchaseDbData confirmData) {
		PurchaseFailInfo purchaseFailInfo = new PurchaseFailInfo();
		purchaseFailInfo.issueTime = System.currentTimeMillis();
		purchaseFailInfo.userHash = confirmData.ci.userId;
		purchaseFailInfo.orderId = confirmData.ci.nhnOrderId;
		purchaseFailInfo.receipt = "";
		purchaseFailInfo.productId = confirmData.ci.productId;
		purchaseFailInfo.confirmUrl = confirmData.ci.url;
		purchaseFailInfo.pgCode = confirmData.ci.pg.name();
		purchaseFailInfo.iabVersion = confirmData.ci.iabVersion;
		return purchaseFailInfo;
	}
	
	/**
	 * Old means past time plus GoogleConfig.logDeleteTime: with time 1000 and a delete time of 500
	 * ms, the row counts as old once the clock passes 1500.
	 */
	private boolean isOldData(long time) {
		long now = System.currentTimeMillis();
		long deleteTime = time + GoogleConfig.logDeleteTime;
		return now > deleteTime;
	}
	
	private String timeToString(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return sdf.format(date);
	}
}
