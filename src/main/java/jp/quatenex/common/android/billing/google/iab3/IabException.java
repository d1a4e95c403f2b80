package jp.quatenex.common.android.billing.google.iab3;

/**
 * A store call that could not be made.
 */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	public IabException(String message, Throwable cause) {
		super(message, cause);
	}
}
