/*
 * Fetches a page of groups with a token-authenticated GET, passing the paging values as query
 * parameters, and turns a 200 JSON body into a Groups object. Any other status becomes a
 * SERVER_ERROR exception that carries the server's status details when the body has them.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Group;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiGetGroups extends AbstractApiProcess {

    protected ApiGetGroups() {
        // true makes the base class attach the cached access token as X-Line-ChannelToken.
        super(true);
    }

    @Override
    protected final String getUrl(ApiRequest request) {
        final StringBuilder sb = new StringBuilder();
        // For example, start 1 and display 20 give the base URL followed by ?start=1&display=20.
        sb.append(super.getUrl(request))
                .append("?start=").append(request.getStart())
                .append("&display=").append(request.getDisplay());

        return sb.toString();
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
        switch (con.getResponseCode()) {
            case 200: {
                final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
                // Missing paging fields read as 0 through optInt.
                final int count = json.optInt("count");
                final int display = json.optInt("display");
                final int start = json.optInt("start");
                final int total = json.optInt("total");
                final List<Group> groups = new ArrayList<Group>();
                final JSONArray array = json.optJSONArray("groups");
                // A missing or empty groups array yields an empty list rather than null; missing
                // group fields become empty strings through optString.
                if (array != null && array.length() > 0) {
                    for (int i = 0, size = array.length(); i < size; i++) {
                        final JSONObject group = array.getJSONObject(i);
                        final String mid = group.optString("mid");
                        final String name = group.optString("name");
                        final String pictureUrl = group.optString("pictureUrl");
                        groups.add(new Group(mid, name, pictureUrl));
                    }
                }
                // The constructor takes start before display, the reverse of the order in which
                // they are read above.
                return new Groups(count, start, display, total, groups);
            }
            default: {
                // getServerError returns null when the body lacks statusCode or cannot be parsed;
                // that null is passed on as is.
                throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, con.getResponseCode(),
                        getServerError(con));
            }
        }
    }
}
