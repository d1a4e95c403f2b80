/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): posts an event (a message) to users.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONObject;

final class ApiPostEvent extends AbstractApiProcess<PostEventResult> {

    ApiPostEvent() {
        super(true);
    }

    @Override
    protected void request(final HttpURLConnection con, final ApiRequest request,
            final ApiRequestFutureImpl<PostEventResult> future) throws Exception {
        final byte[] body = new JSONObject(request.getEvent()).toString().getBytes("UTF-8");
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connect(con);
        final OutputStream os = con.getOutputStream();
        os.write(body);
        os.close();
    }

    @Override
    protected PostEventResult response(final HttpURLConnection con) throws Exception {
        if (con.getResponseCode() != 200) {
            throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, con.getResponseCode(), getServerError(con));
        }
        final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
        return new PostEventResult(json.optString("messageId"), json.optLong("timestamp"));
    }
}
