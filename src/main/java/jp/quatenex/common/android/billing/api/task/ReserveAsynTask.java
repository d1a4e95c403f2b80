/*
 * Gets a purchase reservation on a background thread and reports it to
 * BillingManager.onCompleteReserve on the UI thread. When the test flag skipReservation is set, it
 * builds a successful result instead of calling the reservation's handler. That result has status
 * 0, a generated test order id and an empty confirm URL. When there is no handler, the result is a
 * default ReservationResult.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.test.BillingTestConfig;
import jp.quatenex.common.android.billing.util.DummyUtil;

public class ReserveAsynTask extends AsyncTask<Void, Void, ReservationResult> {
	public static BillingLog log = new BillingLog("billing");

	Reservation reservation;
	int retryCount;

	public ReserveAsynTask(Reservation reservation) {
		this.reservation = reservation;
	}

	@Override
	protected ReservationResult doInBackground(Void... arg0) {
		ReservationResult reservationResult;
		if (BillingTestConfig.skipReservation) {
			reservationResult = new ReservationResult();
			reservationResult.status = 0;
			reservationResult.nhnOrderId = DummyUtil.makeTestOrderId();
			reservationResult.confirmUrl = "";
		} else {
			BillingShopApiHandler apiHandler = reservation.handler;
			if (apiHandler != null) {
				reservationResult = apiHandler.reservePurchase(reservation.purchaseInfo);
			} else {
				// A missing handler yields a default-constructed result rather than null, so the
				// completion callback still gets an object.
				reservationResult = new ReservationResult();
			}
		}
		return reservationResult;
	}

	@Override
	protected void onPostExecute(ReservationResult reservationResult) {
		// Replaces a null from reservePurchase with a default result, so the manager never
		// receives null.
		if (reservationResult == null) {
			reservationResult = new ReservationResult();
		}

		BillingManager.getInstance().onCompleteReserve(reservation, reservationResult);
		super.onPostExecute(reservationResult);
	}
}
