/*
 * Registers a device's push client values with a push server and skips the request when the same
 * values were already stored after a successful registration. registerClientInfo first compares
 * its input with the last stored values, which it reads from private shared preferences and
 * decrypts. On a mismatch it builds a JSON body, records it in memory, and sends it through the
 * injected Server with headers carrying the request id, app id and common device id. setServer
 * must run before registerClientInfo, because registerClientInfo calls the server field directly.
 * Only a reply with HTTP 200, a body and a true success flag leads to encrypting the four values
 * and writing them back to preferences.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.Gson;
import com.linecorp.game.commons.android.shaded.google.gson.GsonBuilder;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;
import com.linecorp.game.pushadapter.android.http.domain.ReqRegisterBody;
import com.linecorp.game.pushadapter.android.http.domain.ResRegisterBody;
import com.linecorp.game.pushadapter.android.service.Server;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PushAdapterCore {

    /**
     * Name of the private preferences file that holds the encrypted "deviceId", "MID",
     * "languageCd" and "countryCd" entries.
     */
    private static final String PREF_PUSH_ADAPTER_CORE = "PushAdapterCore_Prefs";
    /**
     * Passed with the application context to every AES128 encrypt and decrypt call here. Stored
     * values can only be read back by calls that pass the same number.
     */
    private static final int ENCRYPTION_SEED = 75007610;

    @Nonnull
    private static final String TAG = PushAdapterCore.class.getSimpleName();

    /**
     * Serializes request bodies and parses register responses. HTML escaping is off, so characters
     * such as '<' or '&' are written as they are rather than as unicode escapes.
     */
    @Nonnull
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * serverUrl and connectionTimeout are kept only so setServer can hand them to the Server.
     */
    private final String serverUrl;
    private final int connectionTimeout;
    private final Context applicationContext;

    /**
     * Assigned in setServer. Because it is volatile, a thread that later calls registerClientInfo
     * sees the assigned Server.
     */
    @Nullable
    private volatile Server server;

    /**
     * Holds the last request's values in memory. A successful response stores its own request's
     * values in preferences. It is volatile because registrations may run on different threads.
     */
    @Nullable
    private volatile PushAdapterDeviceInfo pushAdapterDeviceInfo;

    private volatile SharedPreferences prefsPushAdapter;

    /**
     * Package-private, so PushModule builds the instance. It throws an Error when the context
     * returns no preferences file, because every later read and write depends on it.
     */
    PushAdapterCore(final String serverUrl, final int connectionTimeout, final Context context) {

        LGEnsure.logParams(TAG, "new PushAdapterCore", "serverUrl", serverUrl,
            "connectionTimeout", connectionTimeout,
            "context", context, "version", PushAdapterConstants.getVersion());

        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_PUSH_ADAPTER_CORE, Context.MODE_PRIVATE);

        if (sharedPreferences == null) {
            throw new Error("failed to get private shared preferences from context given to PushAdapterCore!");
        }

        this.prefsPushAdapter = sharedPreferences;  // memory visibility for prefsPushAdapter
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        // The application-level context is kept rather than the given one, and every AES128 call
        // receives it.
        this.applicationContext = context.getApplicationContext();
    }


    /**
     * Always returns an object, never null. Fields hold decrypted values only when all four
     * entries are non-empty. If a decryption fails, the fields decrypted before it keep their
     * values and the rest stay as empty strings.
     */
    private PushAdapterDeviceInfo getDeviceInfoFromSharedPreference() {

        LGEnsure.logParams(TAG, "getDeviceInfoFromSharedPreference");
        String deviceId = "";
        String mid = "";
        String langCd = "";
        String countryCd = "";
        String encDeviceId = prefsPushAdapter.getString("deviceId", "");
        String encMid = prefsPushAdapter.getString("MID", "");
        String encLanguageCode = prefsPushAdapter.getString("languageCd", "");
        String encCountryCode = prefsPushAdapter.getString("countryCd", "");

        // One missing or empty entry skips decryption entirely and leaves every field empty.
        if (encDeviceId.length() > 0 && encMid.length() > 0 && encLanguageCode.length() > 0 && encCountryCode.length() > 0) {
            try {
                deviceId = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encDeviceId);
                mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMid);
                langCd = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encLanguageCode);
                countryCd = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encCountryCode);
            } catch (final Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Could not get stored deviceInfo. e:" + e.toString());
            }
        }

        final PushAdapterDeviceInfo pushAdapterDeviceInfo = new PushAdapterDeviceInfo(LGEnsure.notNull(deviceId, ""),
                LGEnsure.notNull(mid, ""),
                LGEnsure.notNull(langCd, ""),
                LGEnsure.notNull(countryCd, ""));
        Log.d(TAG, "GET - stored DeviceInfo:" + pushAdapterDeviceInfo);
        return pushAdapterDeviceInfo;
    }

    /**
     * Returns true only when all four stored fields are non-empty and each one equals its input by
     * String.equals. For example, stored ("d1","m1","ja","JP") against the inputs
     * ("d1","m1","ja","JP") gives true, while an input language of "en" gives false. Any empty
     * stored field gives false, so a device with nothing stored always sends a request.
     */
    private boolean isDeviceInfoDuplicated(final String inputDeviceId, final String inMid, final String inputLanguageCode,
                                           final String inputCountryCode) {

        Log.d(TAG, "is called.");
        final PushAdapterDeviceInfo previousStoredDeviceInfo = getDeviceInfoFromSharedPreference();

        if (TextUtils.isEmpty(previousStoredDeviceInfo.getDeviceId()) ||
                TextUtils.isEmpty(previousStoredDeviceInfo.getMid()) ||
                TextUtils.isEmpty(previousStoredDeviceInfo.getLangCd()) ||
                TextUtils.isEmpty(previousStoredDeviceInfo.getCountryCd())) {

            Log.d(TAG, "The previous stored deviceInfo might have an empty field.");
        } else {

            Log.d(TAG, "previous deviceInfo:" + previousStoredDeviceInfo + ", inputDeviceId:" + inputDeviceId +
                    ", inMid:" + inMid + ", inLanguageCode:" + inputLanguageCode + ", inCountryCode:" + inputCountryCode);

            if (previousStoredDeviceInfo.getDeviceId().equals(inputDeviceId) &&
                    previousStoredDeviceInfo.getMid().equals(inMid) &&
                    previousStoredDeviceInfo.getLangCd().equals(inputLanguageCode) &&
                    previousStoredDeviceInfo.getCountryCd().equals(inputCountryCode)) {

                Log.d(TAG, "inputDeviceInfo is the duplicated with the previous deviceInfo.");
                return true;
            }
        }

        return false;
    }

    /**
     * All four values are encrypted before any is put, so an exception leaves the editor without
     * new entries. commit still runs in either case and writes synchronously on the calling
     * thread.
     */
    private void setDeviceInfoToSharedPreference(final PushAdapterDeviceInfo deviceInfo) {

        Log.d(TAG, "is called.");
        final SharedPreferences.Editor editor = prefsPushAdapter.edit();

        try {
            final String encDeviceId = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getDeviceId());
            final String encMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getMid());
            final String encLangCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getLangCd());
            final String encCountryCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getCountryCd());
            Log.d(TAG, "SET - DeviceInfo:" + deviceInfo.toString() + ", encDeviceId:" + encDeviceId);
            editor.putString("deviceId", encDeviceId);
            editor.putString("MID", encMid);
            editor.putString("languageCd", encLangCd);
            editor.putString("countryCd", encCountryCd);
        } catch (final Exception ex) {
            Log.e(TAG, "Could not store deviceInfo. e:" + ex.toString());
        }

        editor.commit();
        Log.d(TAG, "is finished.");
    }

    /**
     * Replaces the in-memory copy with the values of the request about to be sent. Nothing here
     * writes to preferences.
     */
    private void temporaryStoreDeviceInfo(final ReqRegisterBody reqRegisterBody) {
        LGEnsure.logParams(TAG, "temporaryStoreDeviceInfo", "reqRegisterBody", reqRegisterBody);
        pushAdapterDeviceInfo = new PushAdapterDeviceInfo(reqRegisterBody.deviceId(), reqRegisterBody.mid(),
                reqRegisterBody.langCd(), reqRegisterBody.countryCd());
        Log.d(TAG, "pushAdapterDeviceInfo is set: " + pushAdapterDeviceInfo);
    }

    /**
     * Requires that setServer has already run and that inputPushNotiType is non-null, since its
     * length is read. When the input matches the stored values, nothing is sent and no state
     * changes. Otherwise the request goes out through server.registerPushServer, and the listener
     * decides whether preferences are updated.
     */
    public void registerClientInfo(final String txid, final String commonDeviceUUID, final String appId,
                                   final String mid, final String deviceId, final String inputPushNotiType,
                                   final String languageCode, final String countryCode) {

        // fall back to "gcm" when no push notification type is given
        final String valuePushNotiType = (inputPushNotiType.length() == 0) ? "gcm" : inputPushNotiType;
        LGEnsure.logParams(TAG, "registerClientInfo",
                "txid", txid, "appId", appId, "mid", mid, "deviceId", deviceId,
                "commonDeviceUUID", commonDeviceUUID);


        // The duplicate check reads and decrypts preferences synchronously on the calling thread
        // before any network work starts.
        if (isDeviceInfoDuplicated(deviceId, mid, languageCode, countryCode)) {
            Log.d(TAG, "[registerClientInfo] isDeviceIdDuplicated is true");
        } else {

            LGEnsure.logParams(TAG, "registerClientInfo>noti", "valuePushNotiType", valuePushNotiType,
                    "countryCode", countryCode, "languageCode", languageCode);
            final HttpReqParams httpReqParams = new HttpReqParams();
            final ReqRegisterBody reqRegisterBody = ReqRegisterBody.create(appId, deviceId, mid,
                    valuePushNotiType, countryCode, languageCode);

            // Set before the request is sent. The listener stores the values of its own request,
            // so a later call that overwrites this field does not change what is stored.
            temporaryStoreDeviceInfo(reqRegisterBody);
            Log.d(TAG, "registerClientInfo data :" + gson.toJson(reqRegisterBody).toString());
            // The serialized JSON becomes the request entity. Because HTML escaping is off,
            // characters such as '<' or '&' in values are sent unescaped.
            httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqRegisterBody).toString(), ""));

            // The device header carries commonDeviceUUID, which is a separate argument from the
            // deviceId sent in the body.
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put(PushAdapterConstants.HTTP_CONTENT_TYPE_KEY, PushAdapterConstants.HTTP_CONTENT_TYPE_VALUE);
            headers.put(PushAdapterConstants.HTTP_LGAPP_REQUEST_ID_KEY, txid);
            headers.put("X-Linegame-AppId", appId);
            headers.put("X-Linegame-DeviceId", commonDeviceUUID);
            httpReqParams.setHeaders(headers);

            // The listener checks the response in order: HTTP status, then response data, then
            // body, then the parsed success flag. Any failed check logs and returns false without
            // touching preferences.
            server.registerPushServer(true, txid, httpReqParams, new ResultListener() {

                @Override
                public boolean recv(final Response httpResponse) {

                    LGEnsure.logParams(TAG, "recv", "txid", txid, "data", httpResponse);

                    final String resultTxid = httpResponse.txid();
                    final HttpResData httpResData = httpResponse.httpResData();
                    final long code = httpResponse.code();
                    final Exception httpException = httpResponse.e();

                    // Any code other than 200 ends here. The body and the exception are logged
                    // only when they are present.
                    if (PushAdapterConstants.HTTP_OK.longValue() != code) {

                        if (httpResData != null) {
                            Log.d(TAG, "HTTP_NOT_OK[1], received httpResData.body:" + httpResData.body());
                            if (httpException != null) {
                                Log.e(TAG, "HTTP_NOT_OK[1], received e:" + httpException.toString());
                            }
                        } else {
                            if (httpException != null) {
                                Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + code, httpException);
                            } else {
                                Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + code);
                            }
                        }
                        //unsuccessfully
                        return false;
                    }

                    if (httpResData == null) {
                        Log.e(TAG, "HTTP_OK[0], but received httpResData is null.");
                        //unsuccessfully
                        return false;
                    }

                    Log.d(TAG, "received body:" + httpResData.body());

                    if (httpResData.body() == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.body());
                        //unsuccessfully
                        return false;
                    }

                    // Parses the body with the ResRegisterBody type token. Malformed JSON makes
                    // Gson throw out of recv instead of returning false.
                    final ResRegisterBody resRegisterBody = gson.fromJson(httpResData.body(), ResRegisterBody.type);

                    if (resRegisterBody.success() == false) {
                        Log.e(TAG, "PushServer server error. resBody:" + resRegisterBody);
                        //unsuccessfully
                        return false;
                    }

                    Log.d(TAG, "registerPushServer is successed. txid:" + resultTxid);

                    // Built from this request's body, so only the values the server confirmed
                    // are stored, even if another registration replaces the field.
                    setDeviceInfoToSharedPreference(new PushAdapterDeviceInfo(reqRegisterBody.deviceId(),
                            reqRegisterBody.mid(), reqRegisterBody.langCd(), reqRegisterBody.countryCd()));
                    return false;
                }
            });
        }
    }

    /*
     INTERNAL. DO NOT INVOKE THIS METHOD FROM CLIENT
     */
    void setServer(Server server) {
        // The Server receives its URL and timeout before the field is published, so a thread that
        // reads the field never sees a Server without them.
        server.setServerInfo(serverUrl, connectionTimeout);
        this.server = server; // memory visibility for server
    }
}
