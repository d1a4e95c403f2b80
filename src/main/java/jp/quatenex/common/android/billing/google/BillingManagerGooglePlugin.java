/*
 * Runs Google Play in-app billing for the billing manager, from the start of a purchase to the
 * store confirm and the consume. onPurchaseStart stores the activity and reservation.
 * purchaseStartIab3 then deals with any leftover DB record for the same product before reserving.
 * After a reservation, the purchase flow is launched with a developer payload. The purchase
 * listener writes a record at STEP_IAB_PURCHASE_COMPLETE and starts a confirm. onCompleteConfirm
 * moves consumables to STEP_NHN_CONFIRM_COMPLETE and consumes them, and the consume listener
 * deletes the record. Each IAB call first passes checkSetupHelper, and RestoreThread re-confirms
 * owned purchases in the background.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.api.task.ReserveAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.google.bo.FailLogRestoreManager;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SimplePurchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

public final class BillingManagerGooglePlugin extends BillingManagerPlugin {

	/**
	 * create() stores the single instance here, and RestoreActionGoogleV3 reads it back through
	 * PG.GOOGLE.getPlugin().
	 */
	public static final PG NAME = PG.GOOGLE;
	private static BillingLog log = new BillingLog(GoogleConsts.TAG);

	/**
	 * Set by onPurchaseStart and later used by requestPurchaseMarket to launch the purchase flow,
	 * so a purchase must start through onPurchaseStart.
	 */
	private Activity purchaseActivity;

	/** IAB Helper */
	private IabHelper iabHelper = null;
	/**
	 * Stays null until setupIAB gets a non-null context, and disposeIab sets it back to null;
	 * while it is null the db* wrappers only log and getFailedDbData returns null.
	 */
	private BillingDBHelper dbHelper = null;

	/**
	 * The reservation of the purchase in progress, replaced on each onPurchaseStart and read by
	 * purchaseStartIab3.
	 */
	private Reservation reservation = null;

	// 생성자
	private BillingManagerGooglePlugin() {
	}

	/**
	 * Returns true only when the helper exists and its setup is done. If setup is not done, it
	 * starts setup with no listener but still returns false, so the current call fails and only a
	 * later call can see the finished setup.
	 */
	private boolean checkSetupHelper() {
		boolean result = true;

		if (iabHelper == null) {
			log.debug("checkSetupHelper false. iab helper null");
			result = false;
		} else if (iabHelper.isSetupDone() == false) {
			log.debug("checkSetupHelper false. start setup");
			iabHelper.startSetup(null);
			result = false;
		}

		return result;
	}

	/**
	 * Posts ConfirmAsyncTask to the main looper because Android requires AsyncTask.execute to be
	 * called on the UI thread, and RestoreThread calls this from a background thread.
	 */
	private synchronized void confirmServerV3(final ConfirmInfo ci) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				new ConfirmAsyncTask(ci).execute();
			}
		});
	}

	/**
	 * 구글 Plugin 인스턴스를 생성한다.
	 * 
	 * @hide
	 */
	public synchronized final static void create() {
		// Creates the instance only once; later calls keep the existing plugin.
		if (NAME.getPlugin() == null) {
			NAME.setPlugin(new BillingManagerGooglePlugin());
		}
	}

	private void dbDeleteByOrderId(String orderId) {
		if (dbHelper == null) {
			log.debug("dbDeleteByOrderId dbHelper null");
		} else {
			dbHelper.deleteByOrderId(orderId);
		}
	}

	private void dbInsertOrUpdate(PurchaseDbData pdbData) {
		if (dbHelper == null) {
			log.debug("dbInsertOrUpdate dbHelper null");
		} else {
			dbHelper.insertOrUpdate(pdbData);
		}
	}

	/**
	 * Returns the first stored record whose confirm info has the same productId, so when several
	 * records share a product, only the first one returned by selectAll is handled.
	 */
	private PurchaseDbData getFailedDbData(PurchaseInfo purchaseInfo) {

		if (dbHelper == null) {
			return null;
		}

		Iterator<PurchaseDbData> iter = dbHelper.selectAll().iterator();
		while (iter.hasNext()) {
			PurchaseDbData data = iter.next();
			ConfirmInfoGoogleV3 ci = data.ci;
			if (purchaseInfo.productId.equals(ci.productId)) {
				return data;
			}
		}

		return null;
	}

	/**
	 * 구글 스토어에서 결제 시작을 한다.
	 */
	private void purchaseStartIab3() {

		// Any nonzero value, including -2002 when the helper is not ready, ends the purchase with
		// error (1, 21) plus the device model and OS release.
		int supportResult = isV3BillingSupported();
		if (supportResult != 0) {
			BillingError error = new BillingError(1, 21, "BillingSupported_fail_" + supportResult);

			error.addReason("model", Build.MODEL);
			error.addReason("os", Build.VERSION.RELEASE);
			mManager.sendFailResult(error);
		} else {

			// A leftover record for this product must be resolved before a new reservation, so an
			// unfinished earlier purchase is not left behind.
			PurchaseDbData failData = getFailedDbData(reservation.purchaseInfo);

			if (failData != null) {
				String resultReason = "";
				ConfirmInfoGoogleV3 ci = failData.ci;
				switch (failData.purchaseStep) {
				// The store purchase finished but the server confirm did not: the confirm is sent
				// again and this purchase attempt fails with reason 22.
				case GoogleConsts.STEP_IAB_PURCHASE_COMPLETE:
					resultReason = "checkFailedData_confirmFailData_exist";
					confirmServerV3(ci);
					break;
				case GoogleConsts.STEP_NHN_CONFIRM_COMPLETE:
					// The server confirm succeeded but the consume did not. The item is consumed
					// now, and on success the record is deleted and the new purchase goes on. A
					// non-consumable record is kept and the purchase also goes on.
					if (ci.consumable || reservation.purchaseInfo.consumable) {
						IabResult result = consumePurchase(ci.productId, ci.purchaseToken);
						if (result.isSuccess()) {
							log.debug("consume Failed Data. delete db data " + ci.productId);
							dbDeleteByOrderId(ci.nhnOrderId);
						} else {
							resultReason = "checkFailedData_consumeFailData_exist:";
							log.error("consume Failed Data. consume fail");
						}
					} else {
						log.debug("confirmFailData non consumable");
					}
					break;
				// A record at any other step is deleted and the purchase goes on.
				default:
					log.debug("delete db data " + failData);
					dbDeleteByOrderId(ci.nhnOrderId);
					break;
				}

				// resultReason is set only for a re-sent confirm or a failed consume, and those
				// stop the purchase here.
				if (StringUtils.isNotEmpty(resultReason)) {
					BillingError error = new BillingError(1, 22, resultReason);
					error.addReason("nhnOrderId", ci.nhnOrderId);
					mManager.sendFailResult(error);
					return;
				}
			}

			// Reached when there is no record or the record was resolved; the reservation result
			// comes back through onCompleteReserve.
			new ReserveAsynTask(reservation).execute();
		}
	}

	private void requestPurchaseMarket(Reservation reservation) {
		if (reservation == null) {
			BillingError error = new BillingError(3, 99);
			error.addReason("reservation", "reservation is null");
			mManager.sendFailResult(error);
		} else {
			// The payload packs the user hash, order id, confirm URL, IAB version 3 and the
			// consumable flag. The listeners and RestoreThread read it back with separatePayload.
			String developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash,
					reservation.getOrderId(), reservation.getConfirmUrl(), String.valueOf(GoogleConsts.IAB_VER_3),
					reservation.purchaseInfo.consumable);

			log.debug("developerPayload length : " + developerPayload.length());

			// Payloads of up to 254 characters are sent; a payload of 255 or more fails with (3,
			// 99) and no purchase flow starts.
			if (developerPayload.length() < 255) {
				v3Purchase(purchaseActivity, reservation.purchaseInfo, developerPayload);
			} else {
				BillingError error = new BillingError(3, 99);
				error.addReason("developerPayload", "payload length over");
				mManager.sendFailResult(error);
			}
		}
	}

	/**
	 * Runs the restore on its own thread because getPurchases queries the inventory synchronously.
	 */
	private void restoreAllItem(boolean onlyConsumable) {
		RestoreThread restoreThread = new RestoreThread();
		restoreThread.onlyConsumable = onlyConsumable;
		restoreThread.start();
	}

	/**
	 * Restores only purchases of this SKU; for a consumable, the consume follows in
	 * onCompleteConfirm after the confirm succeeds.
	 */
	private void restoreAndConsume(String productId) {
		RestoreThread restoreThread = new RestoreThread();
		restoreThread.productId = productId;
		restoreThread.start();
	}

	private void virtualConfirm(Reservation reservation) {
		log.debug("virtualConfirm");

		PurchaseInfo purchaseInfo = reservation.purchaseInfo;
		String developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash,
				reservation.getOrderId(), reservation.getConfirmUrl(), String.valueOf(GoogleConsts.IAB_VER_3),
				reservation.purchaseInfo.consumable);

		// The payload is built and then parsed straight back, so the virtual confirm carries the
		// same fields a real purchase listener would get.
		DeveloperPayload devParsed = PayloadUtil.separatePayload(developerPayload);

		ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(devParsed.confirmUrl, devParsed.nhnOrderId,
				devParsed.userId, "receipt", "signature", PG.GOOGLE, String.valueOf(GoogleConsts.IAB_VER_3),
				purchaseInfo.productId, "testToken", devParsed.consumable);
		// With this flag set, onCompleteConfirm neither consumes nor touches the DB for this
		// confirm.
		ci.virtualConfirm = BillingTestConfig.virtualPurchase;

		confirmServerV3(ci);
	}

	/** Iab기능 - consume */
	public IabResult consumePurchase(String skuMarket, String purchaseToken) {
		log.debug("consumePurchase " + skuMarket);

		// The test flag replaces the token so the consume can be made to fail on purpose.
		if (BillingTestConfig.consumeFail) {
			purchaseToken = "testFailToken";
			log.debug("consume with testToken");
		}

		IabResult result = new IabResult(-1);

		if (checkSetupHelper() == false) {
			log.debug("iab3 is not setup");
			result.setResponse(-1, "setup_fail");
			return result;
		}

		try {
			SimplePurchase p = new SimplePurchase(skuMarket, purchaseToken);
			int consumeResult = iabHelper.consume(p);

			// A response of 8 counts as success, the same case the consume listener logs as item
			// not owned, so a purchase that is already gone does not block the flow.
			if (consumeResult == 0 || consumeResult == 8) {
				result.setResponse(0);
			} else {
				result.setResponse(consumeResult);
			}
		} catch (IabException e) {
			log.error("consumePurchase", e);
			result.setResponse(-1, e.getMessage());
		}

		return result;
	}

	/** Iab기능 - consume */
	public void consumePurchaseAsync(String skuMarket, String purchaseToken,
			final IabHelper.OnConsumeFinishedListener consumeFinishedListener) {
		log.debug("consumePurchaseAsync " + skuMarket);

		if (BillingTestConfig.consumeFail) {
			purchaseToken = "testFailToken";
			log.debug("consume with testToken");
		}

		// When setup is not ready, the listener is called at once with -1 "setup_fail" instead of
		// waiting for setup.
		if (checkSetupHelper() == false) {
			log.debug("iab3 is not setup");

			if (consumeFinishedListener != null) {
				consumeFinishedListener.onConsumeFinished(
						new SimplePurchase(skuMarket, purchaseToken),
						new IabResult(-1, "setup_fail"));
			}
			return;
		}

		iabHelper.consumeAsync(new SimplePurchase(skuMarket, purchaseToken),
				consumeFinishedListener);
	}

	public void disposeIab() {
		log.debug("disposeIab");
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		// Only the DB helper is cleared, so db* calls log and skip until setupIAB creates it
		// again.
		dbHelper = null;
	}

	public IabHelper getIab3Helper() {
		return iabHelper;
	}

	public GetPurchaseResult getPurchases() {
		log.debug("getPurchases");

		GetPurchaseResult purchaseResult = null;

		// On a setup failure or an IabException, the result is a GetPurchaseResult with response
		// code -1 instead of null.
		if (this.checkSetupHelper() == false) {
			log.debug("getPurchases false. Setup IAB3");
			purchaseResult = new GetPurchaseResult();
			purchaseResult.setResponseCode(-1);

		} else {
			try {
				purchaseResult = iabHelper.queryInventory();

				log.debug("getPurchaseList result " + purchaseResult.isSuccessed());

			} catch (IabException e) {
				log.debug("getPurchaseList exception", e);
				purchaseResult = new GetPurchaseResult();
				purchaseResult.setResponseCode(-1);
			}
		}

		return purchaseResult;
	}

	/** Iab기능 - query item */
	public void getPurchasesAsync(IabHelper.QueryInventoryFinishedListener queryFinishedListener) {
		log.debug("getPurchasesAsync");

		if (this.checkSetupHelper() == false) {
			log.debug("getPurchasesAsync false. Setup IAB3");

			if (queryFinishedListener != null) {
				queryFinishedListener.onQueryInventoryFinished(new IabResult(-1, "setup_fail"),
						new GetPurchaseResult(-1));
			}
			return;
		}

		iabHelper.queryInventoryAsync(queryFinishedListener);
	}

	@Override
	public RestoreAction getRestoreAction() {
		return new RestoreActionGoogleV3();
	}

	public SkuDetailResult getSkuDetails(String productId) {
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(productId);

		return getSkuDetails(additionalSkuList);
	}

	/**
	 * 인자로 넘어온 sku리스트의 각 가격을 조회한다.
	 * 
	 * @hide
	 * 
	 * @param additionalSkuList
	 */
	public SkuDetailResult getSkuDetails(ArrayList<String> additionalSkuList) {
		SkuDetailResult result;

		if (checkSetupHelper() == false) {
			log.debug("getSkuDetails false. Setup IAB3");
			result = new SkuDetailResult(-1, "init fail");
		} else if (additionalSkuList == null || additionalSkuList.size() == 0) {
			log.debug("getSkuDetails zero");
			result = new SkuDetailResult(-1, "sku count zero");
		} else {
			// 상품 개수 최대값 체크
			int maxCount = 20;
			// At most 20 SKUs per query: a list of 21 is rejected with -1 and is not queried.
			if (additionalSkuList.size() > maxCount) {
				log.debug("getSkuDetails size over " + additionalSkuList.size());
				result = new SkuDetailResult(-1,
						"sku count over. maximum count is " + maxCount);
			} else {
				result = iabHelper.querySkuDetails(additionalSkuList);
			}
		}

		return result;
	}

	/** 구메 결과 처리 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (checkSetupHelper() == false) {
			log.debug("handleActivityResult checkSetupHelper false");
		} else if (GoogleConfig.requestCodePurchase == requestCode) {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// 오버라이드
	@Override
	public boolean init(BillingManager manager, final Context context) {
		// The returned value is super.init's result, whatever the IAB setup outcome.
		boolean result = super.init(manager, context);

		setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				// After a successful setup, consumable purchases are restored only when V3 is
				// supported and GoogleConfig.restoreAtsetup is true.
				if (result.isSuccess()) {
					if (isV3BillingSupported() == 0
							&& GoogleConfig.restoreAtsetup) {
						log.debug("onIabSetupFinished restore start");
						restoreAllItem(true);
					}
				}
			}
		});

		return result;
	}

	/** IAB v3 검증 */
	public int isV3BillingSupported() {
		// 0 means supported, as the callers check. It returns -2002 when the helper is not ready
		// and -1001 on a RemoteException; other values come from the helper.
		int supportResult = 0;

		if (checkSetupHelper() == false) {
			supportResult = -2002;
		} else {
			try {
				supportResult = iabHelper.isBillingSupported(GoogleConsts.IAB_VER_3);
			} catch (RemoteException e) {
				supportResult = -1001;
				log.error("isBillingSupported", e);
			}

			log.debug("isV3BillingSupported support " + supportResult);
		}

		return supportResult;
	}

	@Override
	public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {

		// A failed confirm changes nothing here, so its record stays at STEP_IAB_PURCHASE_COMPLETE
		// for a later retry.
		if (result.isSucceed()) {
			ConfirmInfoGoogleV3 inData = (ConfirmInfoGoogleV3) ci;

			if (inData.virtualConfirm) {
				log.debug("virtualConfirm. do not consume.");
			} else if (inData.consumable) {
				// NHN 구매 완료
				PurchaseDbData pdbData = new PurchaseDbData(inData,
						GoogleConsts.STEP_NHN_CONFIRM_COMPLETE, System.currentTimeMillis());
				dbInsertOrUpdate(pdbData);

				consumePurchaseAsync(inData.productId, inData.purchaseToken,
						new OnConsumeFinishedListenerImpl(inData));
			} else {
				log.debug("delete purchase log");
				dbDeleteByOrderId(inData.nhnOrderId);
			}
		}
	}

	@Override
	public void onCompleteReserve(Reservation reservation,
			ReservationResult result) {
		// When the test flag is set, the store is skipped and a fake confirm is sent.
		if (BillingTestConfig.virtualPurchase) {
			virtualConfirm(reservation);
		} else {
			requestPurchaseMarket(reservation);
		}
	}

	@Override
	public void onDestroyContext() {

	}

	@Override
	public void onFailResult(BillingError error) {
		// A failed confirm leaves its record; the periodic retry confirms or consumes it later.
		FailLogRestoreManager.start();
	}

	@Override
	public void onPurchaseStart(Activity activity, Reservation reservation) {
		// Both fields must be set before purchaseStartIab3, which reads the reservation and later
		// the activity.
		this.reservation = reservation;
		this.purchaseActivity = activity;

		purchaseStartIab3();
	}

	@Override
	public void onSuccessResult(String resultType, String resultOrderId) {

	}

	/**
	 * IAB 헬퍼와 DB 헬퍼를 준비하고 IAB setup을 시작한다. @hide
	 * 
	 * @param context
	 * @param listener
	 */
	public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {

		log.debug("setupIAB");
		IabResult result;

		// With no context, the listener gets -2001 and neither helper is created.
		if (context == null) {
			result = new IabResult(-2001, "context is null");

			if (listener != null) {
				listener.onIabSetupFinished(result);
			}
			return;
		}

		// Each helper is created only once, so a repeated setupIAB keeps the existing helpers and
		// their context.
		if (iabHelper == null) {
			iabHelper = new IabHelper(context);
		}

		if (dbHelper == null) {
			dbHelper = new BillingDBHelper(context);
		}

		// An already finished setup reports 0 to the listener at once without starting setup
		// again.
		if (iabHelper.isSetupDone()) {
			result = new IabResult(0, "Setup already done.");

			if (listener != null) {
				listener.onIabSetupFinished(result);
			}
			return;
		}

		OnIabsetupFinishedListenerImpl setupFinishedListenerImpl = new OnIabsetupFinishedListenerImpl(
				listener);

		iabHelper.startSetup(setupFinishedListenerImpl);
	}

	/** 구글 구매 리퀘스트 */
	protected void v3Purchase(Activity act, String productId, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
		log.debug("v3PurchaseStart");

		// A helper that is not ready fails the purchase with (3, 99) and starts its setup.
		if (checkSetupHelper() == false) {
			BillingError error = new BillingError(3, 99);
			error.addReason("v3Purchase", "checkSetupHelper false");
			mManager.sendFailResult(error);
		} else {
			iabHelper.launchPurchaseFlow(act, productId, requestCode, listener, developerPayload);
		}
	}

	protected void v3Purchase(Activity act, PurchaseInfo purchaseInfo, String developerPayload) {

		// The listener keeps the same payload that goes to the store, so the callback parses the
		// order data from it rather than from the purchase.
		v3Purchase(act, purchaseInfo.productId, GoogleConfig.requestCodePurchase,
				new OnIabPurchaseFinishedListenerImpl(developerPayload, purchaseInfo.productId),
				developerPayload);
	}

	/** Iab기능 - consume listener */
	private class OnConsumeFinishedListenerImpl implements IabHelper.OnConsumeFinishedListener {

		ConfirmInfoGoogleV3 ci;

		public OnConsumeFinishedListenerImpl(ConfirmInfoGoogleV3 ci) {
			this.ci = ci;
		}

		// Listener
		@Override
		public void onConsumeFinished(SimplePurchase purchase, IabResult result) {
			log.debug("onConsumeFinished " + purchase.mSku + " result:" + result);

			// The record is deleted on success or response 8; any other failure keeps it at
			// STEP_NHN_CONFIRM_COMPLETE.
			if (result.isSuccess()) {
				// 성공 처리
				log.debug("delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			} else if (result.getResponse() == 8) {
				log.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			}
		}
	}

	/** 구글 구매 리스너 */
	private class OnIabPurchaseFinishedListenerImpl implements IabHelper.OnIabPurchaseFinishedListener {

		String developerPayload = "";
		String productId;

		public OnIabPurchaseFinishedListenerImpl(String developerPayload, String productId) {
			this.developerPayload = developerPayload;
			this.productId = productId;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			DeveloperPayload pl = PayloadUtil.separatePayload(developerPayload);

			log.debug("onIabPurchaseFinished result:" + result + " Purchase:" + purchase);

			if (result.isFailure()) {
				// 구매 요청이 실패한 경우
				onPurchaseFailed(result, pl);
			} else if (purchase == null) {
				// purchase 정보 없음. 완료 실패
				mManager.sendFailInCurrentJob(pl.nhnOrderId, new BillingError(3, 1,
						"purchase info null"));
			} else {
				// 구매 완료
				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(pl.confirmUrl, pl.nhnOrderId,
						pl.userId, purchase.getOriginalJson(), purchase.getSignature(), PG.GOOGLE,
						String.valueOf(GoogleConsts.IAB_VER_3), purchase.getSku(), purchase.getToken(),
						pl.consumable);

				// DB에 저장
				PurchaseDbData pdbData = new PurchaseDbData(ci,
						GoogleConsts.STEP_IAB_PURCHASE_COMPLETE, System.currentTimeMillis());
				// The record is written before the confirm starts, so a confirm that never
				// finishes can still be found and sent again.
				dbInsertOrUpdate(pdbData);

				new ConfirmAsyncTask(ci).execute();
			}
		}

		void onPurchaseFailed(IabResult result, DeveloperPayload pl) {

			int responseCode = result.getResponse();
			String message = result.getMessage();
			// A response of 1 maps to reason 2, and every other response maps to reason 1; for
			// example, 6 gives BillingError(3, 1, message).
			int reason = (responseCode == 1) ? 2 : 1;

			mManager.sendFailInCurrentJob(pl.nhnOrderId, new BillingError(3, reason, message));

			// On response 7 for a consumable, the owned purchase of this product is restored,
			// confirmed and then consumed.
			if (responseCode == 7 && pl.consumable) {
				restoreAndConsume(productId);
			}
		}
	}

	/** IAB Setup 콜백 래퍼 */
	private class OnIabsetupFinishedListenerImpl implements IabHelper.OnIabSetupFinishedListener {

		IabHelper.OnIabSetupFinishedListener listener = null;

		public OnIabsetupFinishedListenerImpl(IabHelper.OnIabSetupFinishedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onIabSetupFinished(IabResult result) {
			log.debug("setupIab3 result " + result);

			// The wrapper only logs and forwards the result, so a null listener is allowed.
			if (listener != null) {
				listener.onIabSetupFinished(result);
			}
		}
	}

	private class RestoreThread extends Thread {

		/**
		 * When true, purchases whose payload is not consumable are skipped.
		 */
		public boolean onlyConsumable = false;
		/**
		 * An empty value means every SKU; otherwise only purchases of this SKU are confirmed.
		 */
		public String productId = "";

		public void confirmPurchase(Purchase purchase) {

			DeveloperPayload pl = PayloadUtil.separatePayload(purchase.getDeveloperPayload());

			log.debug(pl.toString());
			// Purchases whose payload version is IAB 2 are skipped entirely, and the consumable
			// and SKU filters then apply to the rest.
			if (!pl.iabVersion.equals(String.valueOf(GoogleConsts.IAB_VER_2))) {
				if (onlyConsumable && !pl.consumable) {
					return;
				}

				if (StringUtils.isNotEmpty(productId)
						&& !productId.equals(purchase.getSku())) {
					return;
				}

				log.debug("restoreConsumableItem " + purchase.getSku());

				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(pl.confirmUrl, pl.nhnOrderId,
						pl.userId, purchase.getOriginalJson(), purchase.getSignature(), PG.GOOGLE,
						String.valueOf(GoogleConsts.IAB_VER_3), purchase.getSku(),
						purchase.getToken(), pl.consumable);

				PurchaseDbData pdbData = new PurchaseDbData(ci,
						GoogleConsts.STEP_IAB_PURCHASE_COMPLETE, System.currentTimeMillis());
				// As in the purchase listener, the record is stored at STEP_IAB_PURCHASE_COMPLETE
				// before the confirm is posted.
				dbInsertOrUpdate(pdbData);

				confirmServerV3(ci);
			}

		}

		@Override
		public void run() {
			log.debug("RestoreThread start");

			GetPurchaseResult result = getPurchases();

			// A failed or empty inventory query ends the thread with only a log entry; no error is
			// sent to the manager.
			if (result == null || result.isSuccessed() == false) {
				log.debug("restoreConsumableItem result fail");
				return;
			}

			ArrayList<Purchase> alPurchase = (ArrayList<Purchase>) result.getPurchaseList();

			if (alPurchase == null || alPurchase.size() == 0) {
				log.debug("restoreConsumableItem list 0");
				return;
			}

			Iterator<Purchase> iter = alPurchase.iterator();
			while (iter.hasNext()) {
				Purchase purchase = iter.next();
				confirmPurchase(purchase);
			}
		}
	}
}
