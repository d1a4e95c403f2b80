/*
 * Keeps one process-wide access token, stored encrypted in a private SharedPreferences file and
 * mirrored in memory. Reads load lazily from preferences the first time they are needed. Saves
 * write all four fields and then update memory, and removal wipes both the preference file and
 * memory. Each read and write gets the application context from the SDK context manager, so that
 * context must be set before use.
 */
package jp.elvivan.android.sdk.obfuscate;

import android.content.Context;
import android.content.SharedPreferences;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.encryption.LineSdkEncryption;
import jp.elvivan.android.sdk.encryption.LineSdkEncryptionFactory;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.obfuscate.util.LineSdkLogger;

public final class AccessTokenCache {

    private static AccessTokenCache myInstance = null;

    private AccessTokenCache() {

    }

    /**
     * Creates the singleton lazily on the first call, checking again under the class lock so
     * concurrent first callers share one instance.
     */
    public static final AccessTokenCache getInstance() {
        if (myInstance == null) {
            synchronized (AccessTokenCache.class) {
                if (myInstance == null) {
                    AccessTokenCache tmp = new AccessTokenCache();
                    myInstance = tmp;
                }
            }
        }
        return myInstance;
    }

    private static final String PREFERENCE_NAME = "linesdk-2";

    /**
     * Preference keys for the mid, access token, expiry and refresh token fields.
     */
    private static final String KEY_MID = "1";
    private static final String KEY_ACCESS_TOKEN = "2";
    private static final String KEY_EXPIRE = "3";
    private static final String KEY_REFRESH_TOKEN = "4";
    /**
     * In-memory copy, null until loaded or saved and reset to null on removal.
     */
    private AccessToken cachedAccessToken;

    private static final SharedPreferences getSharedPreferences() {
        final Context context = LineSdkContextManager.getSdkContext().getApplicationContext();
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the in-memory token, or loads it from preferences on first use. If the stored mid or
     * access token decrypts to null, it returns null and tries the load again on the next call.
     */
    public final AccessToken getCachedAccessToken() {
        if (cachedAccessToken == null) {
            synchronized (this) {
                if (cachedAccessToken == null) {
                    final SharedPreferences preferences = getSharedPreferences();
                    final LineSdkEncryption encryptionUtility = LineSdkEncryptionFactory.getLineSdkEncryption();
                    final Context context = LineSdkContextManager.getSdkContext().getApplicationContext();
                    final String mid = encryptionUtility.decrypt(context, 3455546,
                            preferences.getString(KEY_MID, null));
                    if (mid != null) {
                        final String accessToken = encryptionUtility.decrypt(context, 3455546,
                                preferences.getString(KEY_ACCESS_TOKEN, null));
                        // Expiry defaults to -1 when no value was stored.
                        final long expire = preferences.getLong(KEY_EXPIRE, -1);
                        final String refreshToken = encryptionUtility.decrypt(context, 3455546,
                                preferences.getString(KEY_REFRESH_TOKEN, null));
                        // A missing access token leaves the cache null even when the mid is
                        // present.
                        cachedAccessToken = (accessToken == null) ? null : new AccessToken(mid, accessToken, expire, refreshToken);
                    }
                }

            }
        }
        return cachedAccessToken;
    }

    /**
     * Clears every entry in the preference file, not only the four token keys, then drops the
     * in-memory copy. If anything throws, it logs a warning and returns false.
     */
    public final boolean removeCachedAccessToken() {
        synchronized (this) {
            try {
                getSharedPreferences().edit().clear().commit();
                cachedAccessToken = null;
                return true;
            } catch (final Throwable throwable) {
                LineSdkLogger.w("LineSDK.login", throwable, "failed " + "AccessTokenCacheImpl" + ".removeCachedAccessToken().");
                return false;
            }
        }
    }

    /**
     * Writes the token's fields encrypted, with expiry as a plain long, in one commit, then caches
     * the object itself. A null token clears storage and returns false, and any throw is logged
     * and returns false.
     */
    public final boolean saveAccessToken(final AccessToken accessToken) {
        try {
            if (accessToken == null) {
                removeCachedAccessToken();
                return false;
            }

            synchronized (this) {
                final SharedPreferences preferences = getSharedPreferences();
                final LineSdkEncryption encryptionUtility = LineSdkEncryptionFactory.getLineSdkEncryption();
                final Context context = LineSdkContextManager.getSdkContext().getApplicationContext();

                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString(KEY_MID, encryptionUtility.encrypt(context, 3455546, accessToken.mid));
                editor.putString(KEY_ACCESS_TOKEN,
                        encryptionUtility.encrypt(context, 3455546, accessToken.accessToken));
                editor.putLong(KEY_EXPIRE, accessToken.expire);
                editor.putString(KEY_REFRESH_TOKEN,
                        encryptionUtility.encrypt(context, 3455546, accessToken.refreshToken));
                // The in-memory copy is replaced only after commit returns, so a throw here leaves
                // the previously cached token in place.
                editor.commit();

                cachedAccessToken = accessToken;
            }

            return true;
        } catch (final Throwable throwable) {
            LineSdkLogger.w("LineSDK.login", throwable, "failed " + "AccessTokenCacheImpl" + ".saveAccessToken().");
            return false;
        }
    }
}
