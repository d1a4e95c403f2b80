/*
 * Runs one HTTP API call as a template: the final request(ApiRequest, future) method optionally
 * fetches an access token and opens a connection to the URL from getUrl. It then sets the channel
 * token header and calls the subclass hooks, request(connection, ...) to send and
 * response(connection) to parse. The parsed object goes to the future's onSuccess, and any
 * throwable goes to onFailed. An expired-access-token API error is reported through the boolean
 * result instead of through the future, and an opened connection is disconnected on every path.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.obfuscate.AccessTokenCache;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;
import jp.elvivan.android.sdk.obfuscate.util.LineSdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApiProcess<RO> {
    // アクセストークンの取得有無
    private final boolean needAccessToken;
    // アクセストークン取得の要否を指定し、初期化
    protected AbstractApiProcess(final boolean needToken) {
        this.needAccessToken = needToken;
    }

    // URLに接続を行う共通的な処理. 接続のログを行う
    protected static void connect(final HttpURLConnection con) throws IOException {
        LineSdkLogger.debugRequestHeaders(
                "LineSDK.api.nw.req",
                "url=", con.getURL(), "\r\n",
                "requestHeaders : ", "\r\n", con);
        con.connect();
    }

    // サーバーからエラーが返されている場合には取得し、なければnullを返す
    protected static LineSdkApiServerError getServerError(final HttpURLConnection con) {

        LineSdkApiServerError serverError = null;

        try {
            final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
            if (json != null) {
                // A body without statusCode gets -1 here and so yields null rather than an error
                // object; any failure while reading or parsing is logged and also yields null.
                final int statusCode = json.optInt("statusCode", -1);
                final String statusMessage = json.optString("statusMessage");
                if (statusCode >= 0 && statusMessage != null) {
                    serverError = new LineSdkApiServerError(statusCode, statusMessage);
                }
            }
        } catch (Throwable e) {
            LineSdkLogger.w("LineSDK.api.nw.res",
                    e, "failed parse to LineSdkServerError.");
        }

        return serverError;
    }

    // リクエストの処理。リクエストに応じてメソッドやheaderFieldを設定し接続する
    protected abstract void request(final HttpURLConnection con, final ApiRequest request,
            final ApiRequestFutureImpl<RO> future) throws Exception;

    // アクセストークンを取得する共通的な処理
    protected String getAccessToken(final ApiRequest request) throws LineSdkApiException {
        // Only the cached token is consulted; a missing cache entry or access token becomes
        // NOT_FOUND_ACCESS_TOKEN, which the final request method passes to future.onFailed.
        final AccessToken cache = AccessTokenCache.getInstance().getCachedAccessToken();
        // 非ログイン時はこちらの処理
        if (cache == null || cache.accessToken == null) {
            throw new LineSdkApiException(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN);
        }

        return cache.accessToken;
    }

    // リクエストの際に利用するURLを取得する共通的な処理
    protected String getUrl(final ApiRequest request) {
        return UrlBuilder.buildUri(request);
    }

    protected final boolean request(final ApiRequest request, final ApiRequestFutureImpl<?> future) {

        boolean tokenExpired = false;

        HttpURLConnection con = null;
        try {
            // アクセストークンの取得
            String accessToken = null;
            // Fetching the token before openConnection means a missing token fails without any
            // network activity.
            if (this.needAccessToken) {
                accessToken = this.getAccessToken(request);
            }

            final String url = this.getUrl(request);
            con = HttpUrlConnectionHelper.openConnection(url);

            // アクセストークン必要の場合に追加
            if (this.needAccessToken) {
                con.setRequestProperty("X-Line-ChannelToken", accessToken);
            }

            // The wildcard future is cast to this process's result type; it may be null, which
            // every later use checks.
            @SuppressWarnings("unchecked")
            final ApiRequestFutureImpl<RO> typedFuture = (ApiRequestFutureImpl<RO>) future;
            this.request(con, request, typedFuture);
            // The returned map is discarded; the call only makes the connection read the response
            // headers before response() runs.
            con.getHeaderFields();

            Object response;
            try {
                response = this.response(con);
            } catch (JSONException e) {
                throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, e);
            } catch (LineSdkApiException e) {

                // Token-management calls are never treated as expired, so their API errors always
                // reach onFailed; for other calls the exception decides whether the token has
                // expired.
                switch (request.apiType) {
                    case GET_ACCESS_TOKEN:
                    case GET_OTP:
                    case LOGOUT:
                    case REFRESH_ACCESS_TOKEN:
                        tokenExpired = false;
                        break;
                    default:
                        tokenExpired = e.isAccessTokenExpired();
                        break;
                }

                if (!tokenExpired) {
                    throw e;
                }

                // An expired token is not treated as a failure here: the response stays null and
                // the rethrow is skipped.
                response = null;
            }

            // debug log
            LineSdkLogger.debugResponseHeaders(
                    "LineSDK.api.nw.res",
                    "url=", url, ", request=", request, "\r\n",
                    "responseHeaders : ", "\r\n", con, "\r\n",
                    "responseObject : ", response);

            // With an expired token the future gets neither onSuccess nor onFailed; only the true
            // return value signals it.
            if (!tokenExpired && future != null) {
                typedFuture.onSuccess((RO) response);
            }

        } catch (Throwable e) {

            // Every other throwable ends here, including a JSONException turned into
            // ILLEGAL_RESPONSE and the SERVER_ERROR exceptions thrown by subclasses.
            if (future != null) {
                future.onFailed(e);
            }

            LineSdkLogger.d("LineSDK.api.nw",
                    e, "failed request. ", request);

        } finally {
            // con stays null if the token lookup or openConnection failed, so only an opened
            // connection is disconnected.
            if (con != null) {
                con.disconnect();
            }
        }

        return tokenExpired;
    }

    // レスポンスがあった際の処理。レスポンスを解析して結果を返す
    protected abstract RO response(final HttpURLConnection con) throws Exception;

}
