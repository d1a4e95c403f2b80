package jp.quatenex.common.android.billing.language;

/**
 * The texts that billing shows, in one language.
 */
public class Messages {
	private final String purchasing;
	private final String purchaseSuccess;
	private final String purchaseFail;
	private final String purchaseCancel;
	private final String errorNetwork;
	private final String error121;
	private final String error122;
	private final String restoreFail;

	Messages(String... texts) {
		purchasing = texts[0];
		purchaseSuccess = texts[1];
		purchaseFail = texts[2];
		purchaseCancel = texts[3];
		errorNetwork = texts[4];
		error121 = texts[5];
		error122 = texts[6];
		restoreFail = texts[7];
	}

	public String getPurchasing() {
		return purchasing;
	}

	public String getPurchaseSuccess() {
		return purchaseSuccess;
	}

	public String getPurchaseFail() {
		return purchaseFail;
	}

	public String getPurchaseCancel() {
		return purchaseCancel;
	}

	public String getErrorNetwork() {
		return errorNetwork;
	}

	/** The store can't be used for purchases. */
	public String getError121() {
		return error121;
	}

	/** An earlier purchase of the product is still being completed. */
	public String getError122() {
		return error122;
	}

	public String getRestoreFail() {
		return restoreFail;
	}
}
