/*
 * Base class for the purchase plugins that BillingManager selects by PG value. init stores the
 * manager and context, and subclasses must handle purchase start and reservation completion. The
 * confirm, destroy, success and fail callbacks do nothing unless overridden.
 */
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;

public abstract class BillingManagerPlugin {

	/**
	 * Null until init runs; initBilling calls init only for PG values that return this plugin.
	 */
	protected BillingManager mManager;
	protected Context mContext;
	
	public abstract void onCompleteReserve(Reservation reservation, ReservationResult result);
	
	public abstract void onPurchaseStart(Activity activity, Reservation reservation);
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * By default no restore action is offered.
	 */
	public RestoreAction getRestoreAction() {
		return null;
	}

	/**
	 * 결제 플러그인 초기화 및 사전작업을 위한 함수.
	 * @param manager
	 * @param context
	 * @return 성공여부
	 */
	public boolean init(BillingManager manager, Context context) {
		mManager = manager;
		mContext = context;
		return true;
	}
	
	/**
	 * 플러그인에서 컨펌에 대한 결과를 전달 받는 함수.
	 * 
	 * @param info
	 * @param result
	 */
	public void onCompleteConfirm(ConfirmInfo info, ConfirmResult result) {}

	public void onDestroyContext() {}
	
	public void onFailResult(BillingError error) {};
	
	public void onSuccessResult(String orderId, String returnParam) {}
}
