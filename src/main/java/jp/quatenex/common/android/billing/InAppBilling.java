/*
 * Static entry point for in-app purchases and restores. initBilling must run first: it sets the
 * shared static billMgr, and until then purchaseItem and restoreItem report a 101 "initialize"
 * error to the listener instead of proceeding. setShopServer registers shop handlers on that
 * manager; purchaseItem looks one up by appId, wraps the request in a Reservation and hands it to
 * billMgr.purchaseStart. A null listener throws, because results are only ever delivered through
 * it.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public class InAppBilling {

	/**
	 * Shared by every static method; stays null until initBilling is called.
	 */
	protected static BillingManager billMgr = null;
	private static BillingLog log = new BillingLog("billing");

	public static void initBilling(Context context) {
		billMgr = BillingManager.getInstance();
		// Passing the application context means the manager does not hold the caller's Activity or
		// Service context.
		billMgr.initBilling(context.getApplicationContext());
	}

	/**
	 * destroy context of Android Billing.
	 * 
	 */
	public static void onDestroyContext() {
		// Safe to call before initBilling; it does nothing then.
		if (null != billMgr) {
			billMgr.onDestroyContext();
		}
	}

	public static void setShopServer(String marketCode,
			BillingShopApiHandler shopHandler) {
		// A missing manager or a null argument only logs and returns; nothing is registered.
		if (billMgr == null || marketCode == null || shopHandler == null) {
			log.debug("setShopServer fail");
			return;
		}
		billMgr.addShopHandler(marketCode, shopHandler);
	}

	public static void setFailLog(Context context, String url) {
		BillingLogManager.getInstance().init(context.getApplicationContext(),
				url);
	}

	public static void purchaseItem(Activity activity,
			BillingListener listener, String appId, PurchaseInfo info) {

		// callback が設定されない場合、処理ができないのでエラーとする。
		if (listener == null) {
			log.debug("purchaseItem no listener");
			throw new RuntimeException();
		}

		if (billMgr == null) {
			log.debug("purchaseItem no billMgr");
			// Composes to status 101 with reason key "101"; statusMessage is left empty in this
			// branch.
			BillingError error = new BillingError(BillingError.STEP_PREPARE,
					BillingError.STATUS_PREPARE_INVALID, "initialize");

			// The error is delivered synchronously on the caller's thread, echoing
			// info.returnParam back.
			listener.onPurchaseResult(new BillingResult(false,
					info.returnParam, error));

			return;
		}

		// The handler is looked up by appId, so it must have been registered under that code via
		// setShopServer.
		BillingShopApiHandler shopServer = billMgr.getShopHandler(appId);
		if (shopServer == null) {
			log.debug("purchaseItem no shopInfo");
			BillingError error = new BillingError(BillingError.STEP_PREPARE,
					BillingError.STATUS_PREPARE_INVALID, "no shopInfo");
			// Only this branch fills statusMessage, using a message table chosen from info.locale
			// for status 101.
			error.statusMessage = ErrorMsgHandler.getMessage(
					MessagesFactory.getMessages(LocaleFlag.getInstance(info.locale)),
					error.status);

			listener.onPurchaseResult(new BillingResult(false,
					info.returnParam, error));

			return;
		}
		
		Reservation reservation = new Reservation(activity, shopServer,
				listener, info);

		// Purchase continues inside the manager; later results reach listener through the
		// Reservation.
		billMgr.purchaseStart(activity, reservation);

	}

	
	public static void restoreItem(Context context, final RestoreListener listener, final RestoreRequest info) {
		// callback が設定されない場合、処理ができないのでエラーとする。
		if (listener == null) {
			log.debug("restoreItem no callback");
			throw new RuntimeException();
		}
		if (billMgr == null) {
			log.debug("restoreItem no billMgr");
			BillingError error = new BillingError(BillingError.STEP_PREPARE,
					BillingError.STATUS_PREPARE_INVALID, "initialize");
			// RestoreResult carries only the 101 error here.
			listener.onRestoreResult(new RestoreResult(error));
			return;
		}
		billMgr.restoreItem(context, listener, info);
	}
	

}
