/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): a page of friends, of same-channel friends, or the profiles of given users.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Users;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApiGetUsers extends AbstractApiProcess<Users> {

    ApiGetUsers() {
        super(true);
    }

    @Override
    protected String getUrl(final ApiRequest request) {
        if (request.getMids() != null) {
            return super.getUrl(request) + "?mids=" + TextUtils.join(",", request.getMids());
        }
        return super.getUrl(request) + "?start=" + request.getStart() + "&display=" + request.getDisplay();
    }

    @Override
    protected void request(final HttpURLConnection con, final ApiRequest request,
            final ApiRequestFutureImpl<Users> future) throws Exception {
        con.setRequestMethod("GET");
        connect(con);
    }

    @Override
    protected Users response(final HttpURLConnection con) throws Exception {
        if (con.getResponseCode() != 200) {
            throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, con.getResponseCode(), getServerError(con));
        }
        final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
        final List<Users.Friend> friends = new ArrayList<Users.Friend>();
        final JSONArray array = json.getJSONArray("contacts");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject user = array.getJSONObject(i);
            friends.add(new Users.Friend(user.optString("mid"), user.optString("displayName"),
                    user.optString("pictureUrl")));
        }
        return new Users(json.optInt("count"), json.optInt("start"), json.optInt("display"), json.optInt("total"),
                friends);
    }
}
