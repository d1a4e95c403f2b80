/*
 * Holds login state as an immutable AutoValue record of an auth flag, tokens, login type, app info
 * and server address. The user profile is kept outside the record, in one shared cache entry under
 * the key "LazyProfile". Both create methods write that entry before they build the record. So
 * profile() on any instance returns whatever was saved last, not a value tied to that instance.
 * The update methods build a new record with some fields replaced. updateProfile is the exception:
 * it only rewrites the cache and returns the same object.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.common.base.Function;
import com.linecorp.game.commons.android.shaded.google.gson.reflect.TypeToken;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGLoginType;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.model.Profile;

@AutoValue
public abstract class LGLoginData {

    /**
     * Gson type for the generated class, captured through an anonymous TypeToken subclass so the
     * generic type survives at runtime.
     */
    public static Type type = new TypeToken<AutoValue_LGLoginData>(){}.getType();

    public static Class<AutoValue_LGLoginData> klass = AutoValue_LGLoginData.class;

    /**
     * Placeholder profile that create(phase) writes into the cache.
     */
    public static Profile __default_profile = new Profile("", "Unkwon Default User", "", "");

    /**
     * All three methods synchronize on one static lock, so cache reads and writes of the profile
     * are serialized across every instance.
     */
    public static class LazyProfileLoadHelper {
        private static Object lock = new Object();

        public static Profile loadProfile() {
            synchronized (lock) {
                return LGCore.getCacheHelper().<Profile>getData("LazyProfile", Profile.class);
            }
        }

        public static void saveProfile(Profile profile) {
            synchronized (lock) {
                LGCore.getCacheHelper().setData("LazyProfile", profile);
            }
        }

        /**
         * The lock is held across load, apply and save, so no other helper call can save between
         * the read and the write. The nested synchronized calls re-enter the same monitor, and the
         * result of f is saved as it is returned.
         */
        public static void withProfile(Function<Profile, Profile> f) {
            synchronized (lock) {
                Profile temp = LazyProfileLoadHelper.loadProfile();
                LazyProfileLoadHelper.saveProfile(f.apply(temp));
            }
        }
    }

    public abstract @Nullable Boolean authType();

    public abstract @Nullable String accessToken();

    public abstract @Nullable String verifyToken();

    public abstract Integer loginType();

    public abstract AppInfo appInfo();

    public abstract ServerAddress serverAddress();

    /**
     * This is not an AutoValue property, so it takes no part in the record's equals, hashCode or
     * toString. Two records with equal fields compare equal even if the cached profile changed
     * between their creation.
     */
    public Profile profile() {                                      // 캐시
        return LazyProfileLoadHelper.loadProfile();
    }

    // AutoValue: foundation code
    @SuppressWarnings("unused") public static LGLoginData create(
            @Nullable Boolean authType,
            @Nullable String accessToken,
            @Nullable String verifyToken,
            Integer loginType,
            AppInfo appInfo,
            ServerAddress serverAddress,
            Profile profile) {
        Profile tempProfile = profile;
        // The profile goes to the cache rather than into the record, because the generated
        // constructor takes only the six abstract properties.
        LazyProfileLoadHelper.saveProfile(tempProfile);
        return new AutoValue_LGLoginData(authType, accessToken, verifyToken, loginType, appInfo, serverAddress);
    }

    @SuppressWarnings("unused") public static LGLoginData create(String phase) {
        Log.i("LGLoginData", "======[create]======. phase:" + phase);
        LazyProfileLoadHelper.saveProfile(__default_profile);
        // Default record: not authenticated, empty tokens, the UNKNOWN login type code, a fresh
        // AppInfo and addresses loaded for the given phase.
        return new AutoValue_LGLoginData(false, "", "",
                                            LGLoginType.UNKNOWN.getCode(),
                                            new AppInfo(), new ServerAddress(phase));
    }

    public AutoValue_LGLoginData asImpl() {
        // The cast holds for records built by the factories in this class, since each of them
        // constructs AutoValue_LGLoginData.
        return (AutoValue_LGLoginData) this;
    }

    @SuppressWarnings("unused") public LGLoginData updateAuth(
            Boolean authType, String accessToken, String verifyToken, Integer loginType) {
        Log.i("LGLoginData", "======[updateAuth]======. authType:" + authType + ", loginType:" + loginType);
        // Returns a new record and leaves the receiver unchanged, so callers must keep the
        // returned value.
        return new AutoValue_LGLoginData(authType, accessToken, verifyToken, loginType, appInfo(), serverAddress());
    }

    @SuppressWarnings("unused") public LGLoginData updateServerAddress(
            ServerAddress serverAddress) {
        // serverAddress.toString() runs before the new record is built, so a null address throws
        // here.
        Log.i("LGLoginData", "======[updateServerAddress]======. serverAddress:" + serverAddress.toString());
        return new AutoValue_LGLoginData(authType(), accessToken(), verifyToken(), loginType(), appInfo(), serverAddress);
    }

    @SuppressWarnings("unused") public LGLoginData updateAppInfo(AppInfo appInfo) {
        Log.i("LGLoginData", "======[updateAppInfo]======. appInfo:" + appInfo.toString());
        return new AutoValue_LGLoginData(authType(), accessToken(), verifyToken(), loginType(), appInfo, serverAddress());
    }

    @SuppressWarnings("unused") public LGLoginData updateProfile(Profile profile) {
        // Because profile.toString() is logged first, a null profile throws before anything is
        // cached. The cache entry is shared, so the change shows through profile() on every
        // LGLoginData instance.
        Log.i("LGLoginData", "======[updateProfile]======. profile:" + profile.toString());
        LazyProfileLoadHelper.saveProfile(profile);
        return this;
    }

    @SuppressWarnings("unused")
    public static Type typeToken() {
        return AutoValue_LGLoginData.class;
    }
}
