/*
 * Stores per-key on/off flags in a private SharedPreferences file named by PREFERENCE_KEY;
 * enableState and disableState are thin wrappers over setState, and getState reads the same file.
 */
package com.linecorp.LGOPSEA;

import android.content.Context;
import android.content.SharedPreferences;

public class ExternalServiceStateModel {
    final static String PREFERENCE_KEY = "external_state";
    
    public static void enableState(String key, Context context) {
        setState(key, true, context);
    }

    public static void disableState(String key, Context context) {
        setState(key, false, context);
    }
    
    public static boolean getState(String key, Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // A key that was never written reads as true, so every state starts out enabled.
        return preference.getBoolean(key, true);
    }
    
    public static void setState(String key, boolean flag, Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, flag);
        // commit writes synchronously, so a getState right afterwards sees the new value, at the
        // cost of blocking the calling thread while writing.
        editor.commit();
    }
}
