/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the login's token request for the server's local account.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.obfuscate.AccessTokenCache;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONObject;

final class ApiGetAccessToken extends AbstractApiProcess<AccessToken> {

    ApiGetAccessToken() {
        super(false);
    }

    @Override
    protected void request(final HttpURLConnection con, final ApiRequest request,
            final ApiRequestFutureImpl<AccessToken> future) throws Exception {
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        connect(con);
        con.getOutputStream().close();
    }

    @Override
    protected AccessToken response(final HttpURLConnection con) throws Exception {
        if (con.getResponseCode() != 200) {
            throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, con.getResponseCode(), getServerError(con));
        }
        final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
        final AccessToken token = new AccessToken(json.optString("mid"), json.optString("accessToken"),
                json.optLong("expire"), json.optString("refreshToken"));
        AccessTokenCache.getInstance().saveAccessToken(token);
        return token;
    }
}
