/*
 * Setup binds the service and, only when it reports in-app support, publishes it in the service
 * field and sets setupDone; the query, consume and purchase calls all go through that field, so
 * they rely on a finished, successful setup. The async variants run the blocking call on a new
 * thread and post the listener back to the main looper. The purchase flow spans two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult matches,
 * clears and answers them. Failures raised by the helper itself carry -1001 or -1 rather than a
 * code from the service.
 */
package jp.quatenex.common.android.billing.google.iab3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3) for managed in-app products: binds it,
 * asks for support, product details and owned purchases, launches the purchase flow, reads its
 * activity result and consumes purchases. Results carry the service's response codes.
 */
public class IabHelper {

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	/**
	 * This value lies outside the service's own response codes, so a listener can tell a failed
	 * binder or parse call from an answer.
	 */
	private static final int HELPER_REMOTE_EXCEPTION = -1001;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, GetPurchaseResult purchases);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(SimplePurchase purchase, IabResult result);
	}

	private final Context context;
	/**
	 * Listener calls are posted through this handler, so they reach the main thread whichever
	 * thread did the work.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners waiting on the current setup; finishSetup drains the list.
	 */
	private final List<OnIabSetupFinishedListener> setupListeners = new ArrayList<OnIabSetupFinishedListener>();
	/**
	 * Volatile because the worker threads of the async calls read it.
	 */
	private volatile IInAppBillingService service;
	/**
	 * Non-null from the moment a bind starts until dispose; startSetup uses it to avoid binding
	 * twice.
	 */
	private ServiceConnection connection;
	private volatile boolean setupDone = false;
	/**
	 * Together with purchaseListener, this describes the one pending purchase flow.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		// The application context keeps the binding from holding on to any activity.
		this.context = context.getApplicationContext();
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/**
	 * Binds the billing service; the listener hears whether it supports in-app products. A call
	 * while a setup is under way only adds its listener to that setup.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null) {
			setupListeners.add(listener);
		}
		// A bind already exists, so the added listener waits for the next finishSetup.
		if (connection != null) {
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				// A null interface is reported as billing unavailable, code 3.
				if (connected == null) {
					result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing service unavailable");
				} else {
					try {
						result = new IabResult(connected.isBillingSupported(API_VERSION, context.getPackageName(),
								ITEM_TYPE_INAPP));
					} catch (RemoteException e) {
						result = new IabResult(HELPER_REMOTE_EXCEPTION, "isBillingSupported " + e);
					}
				}
				// Only a successful check publishes the service; on failure finishSetup disposes
				// the binding.
				if (result.isSuccess()) {
					service = connected;
					setupDone = true;
				}
				finishSetup(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The connection object is kept, so the system can reconnect and call
				// onServiceConnected again.
				service = null;
				setupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// A refused bind fails at once; dispose then tolerates the unbind failing.
			finishSetup(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing service unavailable"));
		}
	}

	/** A failed setup unbinds, so that a later startSetup tries again. */
	private void finishSetup(IabResult result) {
		if (result.isFailure()) {
			// The dispose runs before the listeners do, so a listener that retries startSetup
			// finds no connection and binds anew.
			dispose();
		}
		// The list is copied and cleared first, so a listener that calls startSetup registers for
		// the next setup instead of changing the list being walked.
		List<OnIabSetupFinishedListener> listeners = new ArrayList<OnIabSetupFinishedListener>(setupListeners);
		setupListeners.clear();
		for (OnIabSetupFinishedListener listener : listeners) {
			listener.onIabSetupFinished(result);
		}
	}

	public void dispose() {
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				// never bound
			}
		}
		// The state is reset whether or not the unbind worked.
		connection = null;
		service = null;
		setupDone = false;
	}

	public int isBillingSupported(int apiVersion) throws RemoteException {
		return service.isBillingSupported(apiVersion, context.getPackageName(), ITEM_TYPE_INAPP);
	}

	/** A missing response code means OK, as the service leaves it out then. */
	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A bundle holding RESPONSE_CODE 7 gives 7, and a null bundle, a missing key or a
		// non-number value gives 0.
		return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
	}

	public SkuDetailResult querySkuDetails(ArrayList<String> skus) {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		try {
			Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
			SkuDetailResult result = new SkuDetailResult(responseCode(answer), "getSkuDetails");
			if (result.isSuccess()) {
				// One bad JSON entry drops the whole result and gives -1001 instead.
				for (String json : answer.getStringArrayList("DETAILS_LIST")) {
					result.getSkuDetailList().add(new SkuDetails(json));
				}
			}
			return result;
		} catch (RemoteException | JSONException e) {
			return new SkuDetailResult(HELPER_REMOTE_EXCEPTION, "getSkuDetails " + e);
		}
	}

	/** The owned in-app purchases, page by page as the service gives them. */
	public GetPurchaseResult queryInventory() throws IabException {
		GetPurchaseResult result = new GetPurchaseResult();
		// A null token asks for the first page.
		String continuation = null;
		try {
			do {
				Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
						continuation);
				int response = responseCode(answer);
				// On a failing page the code is that page's, and purchases from earlier pages stay
				// in the list.
				result.setResponseCode(response);
				if (response != RESPONSE_OK) {
					return result;
				}
				ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Each purchase is paired with its signature by index.
				for (int i = 0; i < data.size(); i++) {
					result.getPurchaseList().add(new Purchase(data.get(i), signatures.get(i)));
				}
				// The loop ends when the service returns no token or an empty one.
				continuation = answer.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuation));
		} catch (RemoteException | JSONException e) {
			throw new IabException("queryInventory", e);
		}
		return result;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				GetPurchaseResult purchases;
				try {
					purchases = queryInventory();
					// Any failure code becomes -1 in the IabResult, while purchases keeps the
					// service's code.
					result = new IabResult(purchases.isSuccessed() ? RESPONSE_OK : -1);
				} catch (IabException e) {
					purchases = new GetPurchaseResult(-1);
					result = new IabResult(-1, e.getMessage());
				}
				final IabResult finalResult = result;
				final GetPurchaseResult finalPurchases = purchases;
				// The listener runs on the main thread and must not be null here.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalPurchases);
					}
				});
			}
		}, "iab-query").start();
	}

	/** The service's response: 0 consumed, 8 not owned. */
	public int consume(SimplePurchase purchase) throws IabException {
		try {
			// The purchase token names the purchase to consume.
			return service.consumePurchase(API_VERSION, context.getPackageName(), purchase.mToken);
		} catch (RemoteException e) {
			throw new IabException("consume " + purchase.mSku, e);
		}
	}

	public void consumeAsync(final SimplePurchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The service's code is passed on unchanged, so 8 (not owned) reaches the
					// listener.
					result = new IabResult(consume(purchase));
				} catch (IabException e) {
					result = new IabResult(-1, e.getMessage());
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike queryInventoryAsync, this call accepts a null listener.
						if (listener != null) {
							listener.onConsumeFinished(purchase, finalResult);
						}
					}
				});
			}
		}, "iab-consume").start();
	}

	/**
	 * Starts the store's purchase screen for the product; its activity result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		try {
			Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
					developerPayload);
			int response = responseCode(answer);
			if (response != RESPONSE_OK) {
				// The error is reported on the caller's thread, and nothing is stored.
				listener.onIabPurchaseFinished(new IabResult(response, "getBuyIntent"), null);
				return;
			}
			PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
			// Both values are stored before the screen starts, so its result can be matched.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Cleared so that a later result carrying this request code is ignored.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(HELPER_REMOTE_EXCEPTION, "launchPurchaseFlow " + e), null);
		}
	}

	/**
	 * Reads the purchase screen's result: a canceled screen is response 1, and a successful one
	 * gives the purchase as the store signed it. Returns false for another request's result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With 10001 stored, a result for 10002 returns false and leaves the pending listener in
		// place.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the listener is called, so one flow is answered only once.
		purchaseListener = null;
		Bundle extras = data == null ? null : data.getExtras();
		int response = responseCode(extras);
		// When the user backs out, the result is not OK and the intent has no code, so 0 becomes
		// 1; an explicit code such as 7 is kept.
		if (resultCode != Activity.RESULT_OK && response == RESPONSE_OK) {
			response = RESPONSE_USER_CANCELED;
		}
		Purchase purchase = null;
		if (response == RESPONSE_OK && extras != null && extras.getString("INAPP_PURCHASE_DATA") != null) {
			try {
				purchase = new Purchase(extras.getString("INAPP_PURCHASE_DATA"), extras.getString("INAPP_DATA_SIGNATURE"));
			} catch (JSONException e) {
				// reported below as a purchase without data
			}
		}
		// The purchase is null for any failure, and also on success when its data is missing or
		// can't be parsed.
		listener.onIabPurchaseFinished(new IabResult(response, "purchase flow"), purchase);
		return true;
	}
}
