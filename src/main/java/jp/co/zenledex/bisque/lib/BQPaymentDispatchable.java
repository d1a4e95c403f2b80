/*
 * Lets a component expose its Handler and take the payment bridge it should use.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public interface BQPaymentDispatchable {
	Handler getHandler();

	/** 使用するBQPaymentBridgeを設定する */
	void setBQPaymentBridge(BQPaymentBridge bridge);
}
