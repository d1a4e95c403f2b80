/*
 * Coordinates one purchase at a time through a lazily created shared instance. purchaseStart
 * stores the reservation, loads messages for the purchase locale, shows a progress dialog and
 * passes control to the plugin chosen from the purchase's PG value. Reserve and confirm
 * completions come back through onCompleteReserve and onCompleteConfirm. Both paths end in
 * sendSuccessResult or sendFailResult, which notify the reservation's listener and the plugin,
 * clear the reservation and stop the progress dialog. Restores use a separate single handler slot
 * that restoreItem will not overwrite while it is occupied.
 */
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.handler.BillingHandler;
import jp.quatenex.common.android.billing.handler.RestoreHandler;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.util.DialogHelper;

public final class BillingManager {

	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static BillingManager instance = null;
	public static BillingLog log = new BillingLog("billing");
	
	public static BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	/**
	 * Single active handler slot. restoreItem refuses a new restore while it is non-null, and
	 * disposeHandler clears it only for the handler that is stored.
	 */
	private BillingHandler billingHandler = null;
	/**
	 * Set by purchaseStart from the purchase locale, or lazily from the default locale in
	 * getErrorMsg. sendSuccessResult reads it directly, so purchaseStart must have run first.
	 */
	private Messages messages;
	
    /**
     * Shop handlers keyed by pid; adding a second handler under the same pid replaces the first.
     */
    private Map<String, BillingShopApiHandler> shopMap = new HashMap<String, BillingShopApiHandler>();
    /**
     * The purchase in progress. It is cleared after a success or fail result, so isCurrentOrder
     * returns false for every order until the next purchaseStart.
     */
    public Reservation reservation = null;
    
    /**
     * Uses the plugin of the given PG value, or PG.DEFAULT's plugin when that value has none.
     */
    private BillingManagerPlugin getPlugin(PG pg) {
    	BillingManagerPlugin plugin = pg.getPlugin();
    	if (plugin == null) {
    		plugin = PG.DEFAULT.getPlugin();
    	}
    	return plugin;
    	
    }

    /**
     * Builds a failure record from the reservation and the error, copying each reason entry as
     * extra data and leaving the receipt empty. Errors with step 2 or status 302 are not logged.
     */
    private void sendFailLog(Reservation reservation, BillingError error) {
    	if (error.getStep() != 2 && error.status != 302) {
    		PurchaseInfo data = reservation.purchaseInfo;
    		PurchaseFailInfo info = new PurchaseFailInfo();
    		info.issueTime = System.currentTimeMillis();
    		info.userHash = data.userHash;
    		info.orderId = reservation.getOrderId();
    		info.receipt = "";
    		info.productId = data.productId;
    		info.statusCode = "" + error.status;
    		info.statusMsg = error.statusMessage;
    		info.confirmUrl = reservation.getConfirmUrl();
    		info.pgCode = data.pg.toString();
    		for (String key : error.reasonMap.keySet()) {
    			info.addExtraData(key, error.reasonMap.get(key));
    		}
    		
    		sendFailLog(info);
    	}
    }
    
	public void addShopHandler(String pid, BillingShopApiHandler shop) {
        shopMap.put(pid, shop);
    }
	
	/**
	 * The identity comparison means a stale handler that finishes late cannot clear a newer
	 * handler.
	 */
	public void disposeHandler(BillingHandler handler) {
		if (this.billingHandler == handler) {
			this.billingHandler = null;
		} else {
			log.debug("disposeHandler diff handler");
		}
	}
	
	/**
	 * The handler is stored before execute, so getBillingHandler already returns it while it runs.
	 */
	public void executeHandler(BillingHandler handler) {
		setBillingHandler(handler);
		handler.execute();
	}
	
	public BillingHandler getBillingHandler() {
		return billingHandler;
	}
	
	/**
	 * For status 202 or 402 the text comes from the reason map, and with several entries the last
	 * value iterated wins. If the result is still empty, because the map has no entries or the
	 * status is different, the message is looked up by status.
	 */
	public String getErrorMsg(BillingError error) {
		String result = "";
		if (messages == null) {
			messages = MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault()));
		}

		if (error.status == 202 || error.status == 402) {
			for (String key : error.reasonMap.keySet()) {
    			result = error.reasonMap.get(key);
    		}
		}
		
		if (result.length() < 1) {
			result = ErrorMsgHandler.getMessage(messages, error.status);
		}
		
		return result;
	}
	
	public BillingShopApiHandler getShopHandler(String pid) {
        return shopMap.get(pid);
    }
	
	/**
	 * Initialises every PG value that has its own plugin and skips those without one. Plugin
	 * results are only logged, so this returns true even when a plugin fails.
	 */
	public boolean initBilling(Context context) {
		log.debug("BillingManager initBilling");
		for (PG pg : PG.values()) {
			BillingManagerPlugin plugin = pg.getPlugin();
			if (plugin != null) {
				boolean isSuccess = plugin.init(this, context);
				log.debug("BillingManager plugin " + pg + " init " + isSuccess);
			}
		}
		return true;
	}
	
	/**
	 * True only when a reservation exists and its order id equals orderId. orderId must be
	 * non-null because equals is called on it.
	 */
	public boolean isCurrentOrder(String orderId) {
		boolean result = false;
		if (reservation == null) {
			log.debug("isCurrentOrder reservation null");
		} else if (!orderId.equals(reservation.getOrderId())) {
			log.debug("isCurrentOrder orderId diff. reserveId:" + reservation.getOrderId() + " paramId:" + orderId);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * The plugin is told first, whatever the outcome. A failure becomes a step-4 error, and for
	 * code "12302003" the signed data and signature are added as reasons that sendFailLog later
	 * copies into the record. Results for any order other than the current one are ignored.
	 */
	public void onCompleteConfirm(ConfirmInfo info, ConfirmResult result) {
		log.debug("onCompleteConfirm " + result);
		getPlugin(info.pg).onCompleteConfirm(info, result);
		if (result.isSucceed()) {
			sendSuccessResult(result.orderId, result.returnParam);
		} else {
			BillingError error = new BillingError(4, result.status, result.errorCode, result.message);
			if (result.errorCode.equals("12302003")) {
				error.addReason("signedData", info.signedData);
				error.addReason("signature", info.signature);
			}
			sendFailInCurrentJob(result.orderId, error);
		}
	}
	
	/**
	 * On success the order id and confirm URL are stored before the plugin is called, so the
	 * plugin can read them. On failure the error is reported against the stored reservation field,
	 * not the parameter.
	 */
	public void onCompleteReserve(Reservation reservation, ReservationResult result) {
		log.debug("onCompleteReserve " + result);
		if (result.isSucceed()) {
			reservation.setOrderId(result.nhnOrderId);
			reservation.setConfirmUrl(result.confirmUrl);
			getPlugin(reservation.purchaseInfo.pg).onCompleteReserve(reservation, result);
		} else {
			sendFailResult(new BillingError(2, result.status, result.errorCode, result.message));
		}
	}
	
	/**
	 * The plugin is called only while a purchase is active, but the progress dialog is stopped in
	 * every case.
	 */
	public void onDestroyContext() {
		if (reservation != null) {
			PG pg = reservation.purchaseInfo.pg;
			getPlugin(pg).onDestroyContext();
			log.debug("BillingManager plugin " + pg + " onDestroyContext");
		}
		stopProgress();
	}
	
	/**
	 * The reservation is stored before the plugin call, so callbacks made during onPurchaseStart
	 * find the current order.
	 */
	public void purchaseStart(Activity activity, Reservation reservation) {
		log.debug("purchaseStart " + reservation.purchaseInfo);
		this.messages = MessagesFactory.getMessages(LocaleFlag.getInstance(reservation.purchaseInfo.locale));
		this.reservation = reservation;
		startProgress(activity, messages.getPurchasing());
		getPlugin(reservation.purchaseInfo.pg).onPurchaseStart(activity, reservation);
	}
	
	/**
	 * While another handler is active, the listener at once receives a step-1 error and no restore
	 * starts.
	 */
	public void restoreItem(Context context, RestoreListener listener, RestoreRequest request) {
		log.debug("restoreItem " + request);
		if (getBillingHandler() != null) {
			log.debug("restoreItem billingHandler exist");
			BillingError error = new BillingError(1, 1, "billingHandler exist");
			listener.onRestoreResult(new RestoreResult(error));
		} else {
			executeHandler(new RestoreHandler(context, listener, request));
		}
	}
	
	public void sendFailInCurrentJob(String orderId, BillingError error) {
		log.debug(String.format("sendFailInCurrentJob orderId:%s", orderId));
		if (isCurrentOrder(orderId)) {
			sendFailResult(error);
		}
	}
	
	public void sendFailLog(PurchaseFailInfo info) {
		BillingLogManager manager = BillingLogManager.getInstance();
		if (manager.isLogging()) {
			manager.sendFailLog(info);
		}
	}
	
	/**
	 * The reservation is cleared only after the listener, the plugin and sendFailLog have used it.
	 * With no reservation the error is dropped after a debug line.
	 */
	public void sendFailResult(BillingError error) {
		if (reservation == null) {
			log.debug("sendFailResult reservation not exist");
		} else {
			error.statusMessage = getErrorMsg(error);
			reservation.listener.onPurchaseResult(new BillingResult(false, reservation.purchaseInfo.returnParam, error));
			
			getPlugin(reservation.purchaseInfo.pg).onFailResult(error);

			sendFailLog(reservation, error);
			reservation = null;
			stopProgress();
		}
	}
	
	/**
	 * Unlike the fail path, the returnParam passed to the listener comes from the caller, not from
	 * the reservation's purchase info.
	 */
	public void sendSuccessResult(String orderId, String returnParam) {
		log.debug(String.format("sendSuccessResult orderId:%s returnParam:%s", orderId, returnParam));
		if (isCurrentOrder(orderId)) {
			BillingError error = new BillingError(0, 0);
			error.statusMessage = messages.getPurchaseSuccess();
			reservation.listener.onPurchaseResult(new BillingResult(true, returnParam, error));
			getPlugin(reservation.purchaseInfo.pg).onSuccessResult(orderId, returnParam);
			reservation = null;
			stopProgress();
		}
	}
	
	public void setBillingHandler(BillingHandler handler) {
		this.billingHandler = handler;
	}
	
	public void startProgress(Context context, String message) {
		DialogHelper.startProgress(context, message);
	}
	
	public void stopProgress() {
		DialogHelper.stopProgress();
	}
	
}
