package jp.quatenex.common.android.billing.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.api.request.ErrorLogAPIImpl;
import jp.quatenex.common.android.billing.commons.StringUtils;

/**
 * Sends purchase fail logs to the URL given by init, off the calling thread. Logs that could not
 * be sent are kept and go along with the next one.
 */
public final class BillingLogManager {

	private static BillingLogManager instance = null;

	private final List<PurchaseFailInfo> pending = new ArrayList<PurchaseFailInfo>();
	private String url = null;
	private String packageName = "";

	public static synchronized BillingLogManager getInstance() {
		if (instance == null) {
			instance = new BillingLogManager();
		}
		return instance;
	}

	public synchronized void init(Context context, String url) {
		this.packageName = context.getPackageName();
		this.url = url;
	}

	public synchronized boolean isLogging() {
		return StringUtils.isNotEmpty(url);
	}

	public void sendFailLog(PurchaseFailInfo info) {
		synchronized (this) {
			pending.add(info);
		}
		new Thread(this::flush, "billing-fail-log").start();
	}

	private void flush() {
		List<PurchaseFailInfo> batch;
		String target;
		String sign;
		synchronized (this) {
			if (pending.isEmpty()) {
				return;
			}
			batch = new ArrayList<PurchaseFailInfo>(pending);
			pending.clear();
			target = url;
			sign = packageName;
		}
		if (!new ErrorLogAPIImpl().sendFailLog(target, sign, batch)) {
			synchronized (this) {
				pending.addAll(0, batch);
			}
		}
	}
}
