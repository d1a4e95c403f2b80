package jp.quatenex.common.android.billing.google.iab3;

/**
 * The response of one store call: the billing service's response code (0 is OK, 1 user canceled,
 * 7 item already owned, 8 item not owned) or a negative code of the helper's own.
 */
public class IabResult {
	private int response;
	private String message;

	public IabResult(int response) {
		setResponse(response);
	}

	public IabResult(int response, String message) {
		setResponse(response, message);
	}

	public void setResponse(int response) {
		setResponse(response, "response " + response);
	}

	public void setResponse(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult [response=" + response + ", message=" + message + "]";
	}
}
