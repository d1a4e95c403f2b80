/*
 * Sends a DELETE to log out a target token and returns the server's result string from a 200 JSON
 * body. Other statuses and parse failures produce null instead of an exception, so the base class
 * reports them to the future as a success with a null result.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;
import jp.elvivan.android.sdk.obfuscate.util.LineSdkLogger;

import org.json.JSONObject;

public final class ApiLogout extends AbstractApiProcess {

    protected ApiLogout() {
        super(true); // APIの呼び出しにはAccessTokenが必要なのでtrue
    }

    private static String parseResult(final HttpURLConnection con) throws Exception {

        switch (con.getResponseCode()) {
            case 200: {

                // If reading or parsing fails, control falls through into the default branch, so
                // the second warning is logged too and null is returned.
                try {
                    final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
                    return json.optString("result");
                } catch (Throwable e) {
                    LineSdkLogger.w("LineSDK.api",
                            e, "failed logout.");
                }

            }
            default: {
                break;
            }
        }

        LineSdkLogger.w("LineSDK.api",
                "failed logout.");

        return null;
    }

    @Override
    protected final String getAccessToken(final ApiRequest request) throws LineSdkApiException {
        // The header value comes from the request's logout target rather than from the cache, so
        // the base class's missing-token check never applies to logout.
        return request.getLogoutTarget();
    }

    @Override
    protected final void request(final HttpURLConnection con, final ApiRequest request,
            ApiRequestFutureImpl future) throws Exception {

        con.setRequestMethod("DELETE");
        con.setDoOutput(false);
        connect(con);
    }

    @Override
    protected final Object response(final HttpURLConnection con) throws Exception {
        return parseResult(con);
    }

}
