/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api.GoogleApiClient),
 * which can't be had here, as the Play Games stand-ins (com.ex.android.util.GameHelper, Games) use
 * it: the device's Play Games account, kept in the app's preferences (signed in or not, unlocked
 * achievements), and whether this client is connected to it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

public class GoogleApiClient {

    private static final String SIGNED_IN = "signedIn";
    private static final String UNLOCKED = "unlocked";

    private final SharedPreferences mAccount;
    private boolean mConnected;

    public GoogleApiClient(final Context context) {
        mAccount = context.getSharedPreferences("play-games-account", Context.MODE_PRIVATE);
    }

    /** Connects without asking: only an account that signed in before connects. */
    public boolean connect() {
        mConnected = mAccount.getBoolean(SIGNED_IN, false);
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void signIn() {
        mAccount.edit().putBoolean(SIGNED_IN, true).apply();
        mConnected = true;
    }

    public void signOut() {
        mAccount.edit().putBoolean(SIGNED_IN, false).apply();
        mConnected = false;
    }

    public Set<String> unlocked() {
        return new TreeSet<String>(mAccount.getStringSet(UNLOCKED, new TreeSet<String>()));
    }

    public void unlock(final String achievementId) {
        final Set<String> unlocked = unlocked();
        unlocked.add(achievementId);
        mAccount.edit().putStringSet(UNLOCKED, unlocked).apply();
    }
}
