/*
 * Fetches a profile with a GET that carries the cached access token. A 200 JSON body becomes a
 * Profile built from the mid, display name, picture URL and status message. Every other status is
 * thrown as SERVER_ERROR with the code and any server error parsed from the body.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONObject;

public final class ApiGetMyProfile extends AbstractApiProcess {

    protected ApiGetMyProfile() {
        super(true);
    }

    @Override
    protected final void request(final HttpURLConnection con, final ApiRequest request,
            ApiRequestFutureImpl future) throws Exception {

        con.setRequestMethod("GET");
        con.setDoOutput(false);
        connect(con);
    }

    @Override
    protected final Object response(final HttpURLConnection con) throws Exception {
        // The code is read once and reused both for the switch and for the exception.
        final int responseCode = con.getResponseCode();
        switch (responseCode) {
            case 200: {
                final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
                // Absent fields come out as empty strings from optString, so a sparse body still
                // yields a Profile.
                final String mid = json.optString("mid");
                final String displayName = json.optString("displayName");
                final String pictureUrl = json.optString("pictureUrl");
                final String statusMessage = json.optString("statusMessage");
                return new Profile(mid, displayName, pictureUrl, statusMessage);
            }
            default: {
                throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode,
                        getServerError(con));
            }
        }
    }

}
