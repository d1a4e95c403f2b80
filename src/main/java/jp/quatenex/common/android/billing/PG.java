package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.control.BillingManagerPlugin;

/**
 * Payment gateways. Each holds the plugin that serves it, set once by the plugin's create().
 */
public enum PG {
	DEFAULT, GOOGLE;

	private BillingManagerPlugin plugin;

	public BillingManagerPlugin getPlugin() {
		return plugin;
	}

	public void setPlugin(BillingManagerPlugin plugin) {
		this.plugin = plugin;
	}
}
