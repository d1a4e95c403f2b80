/*
 * Exchanges the cached refresh token for a new access token through a form-encoded POST, using one
 * shared instance. A 200 JSON body becomes an AccessToken, which must have a non-empty mid and
 * access token. The SDK's auth listeners are notified first, and then the token is saved to the
 * cache. Any other status raises SERVER_ERROR.
 */
package jp.elvivan.android.sdk.obfuscate.api.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.obfuscate.AccessTokenCache;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequest;
import jp.elvivan.android.sdk.obfuscate.api.ApiRequestFutureImpl;
import jp.elvivan.android.sdk.obfuscate.login.LineAuthManagerImpl;

import org.json.JSONObject;

public class ApiRefreshAccessToken extends AbstractApiProcess {

    private static ApiRefreshAccessToken myInstance = null;

    private ApiRefreshAccessToken() {
        super(true);
    }

    /**
     * Creates the instance lazily; the second null check inside the lock keeps two racing callers
     * from both constructing one.
     */
    public final static ApiRefreshAccessToken getInstance() {
        if (myInstance == null) {
            synchronized (ApiRefreshAccessToken.class) {
                if (myInstance == null) {
                    myInstance = new ApiRefreshAccessToken();
                }
            }
        }

        return myInstance;
    }

    @Override
    protected final void request(final HttpURLConnection con, final ApiRequest request,
            ApiRequestFutureImpl future) throws Exception {

        // The body is the single form field refreshToken, taken from the cached token, which the
        // base class has already required to exist.
        final StringBuilder sb = new StringBuilder();
        sb.append("refreshToken").append("=");
        sb.append(AccessTokenCache.getInstance().getCachedAccessToken().refreshToken);

        final byte[] binary = sb.toString().getBytes("UTF-8");

        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length is the UTF-8 byte count; for example, a 10-character ASCII token gives 13
        // bytes for "refreshToken=" plus 10, which is 23.
        con.setRequestProperty("Content-Length", String.valueOf(binary.length));
        connect(con);

        final OutputStream os = con.getOutputStream();
        os.write(binary);
        os.flush();
        os.close();
    }

    @Override
    protected final Object response(final HttpURLConnection con) throws Exception {

        final AccessToken accessToken;
        switch (con.getResponseCode()) {
            case 200: {
                final JSONObject json = HttpUrlConnectionHelper.getJsonData(con);
                final String mid = json.optString("mid");
                final String newAccessToken = json.optString("accessToken");
                // Missing fields read as empty strings or 0, so the checks below catch an absent
                // mid or access token.
                final long expire = json.optLong("expire");
                final String refreshToken = json.optString("refreshToken");
                accessToken = new AccessToken(mid, newAccessToken, expire, refreshToken);

                if (accessToken.mid == null || accessToken.mid.length() == 0) {
                    throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "mid is null");
                }
                if (accessToken.accessToken == null || accessToken.accessToken.length() == 0) {
                    throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE,
                            "accessToken is null");
                }

                final LineAuthManager authManager = LineSdkContextManager.getSdkContext()
                        .getAuthManager();

                // Listeners are notified only when the SDK's auth manager is the internal
                // implementation; otherwise this step is skipped.
                if (authManager instanceof LineAuthManagerImpl) {
                    ((LineAuthManagerImpl) authManager).executeListeners(accessToken);
                }

                break;
            }
            default: {
                throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, con.getResponseCode(),
                        getServerError(con));
            }
        }

        // This line is reached only from the 200 branch, since every other path throws, so the
        // token is saved only after validation and listener notification.
        AccessTokenCache.getInstance().saveAccessToken(accessToken);

        return accessToken;
    }
}
