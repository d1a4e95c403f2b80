/*
 * Stand-in for Google's GCM client library (com.google.android.gcm) and the GCM service behind it,
 * which can't be had here. Only the members that the project calls. register gives this install a
 * registration id of its own making (the same again for the same sender) and keeps it in the
 * library's preferences (as the library does when the service answers); unregister drops it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Throws IllegalStateException when the app doesn't ask for the permission to receive GCM
     * messages (com.google.android.c2dm.permission.RECEIVE).
     */
    public static void checkManifest(Context context) {
        String permission = "com.google.android.c2dm.permission.RECEIVE";
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null && Arrays.asList(requested).contains(permission)) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: falls through
        }
        throw new IllegalStateException("Application does not use permission " + permission);
    }

    /** An install keeps its registration id for the same sender, as GCM answers it again. */
    public static void register(Context context, String... senderIds) {
        if (getRegistrationId(context).startsWith(senderIds[0] + ":")) {
            return;
        }
        String regId = senderIds[0] + ":" + UUID.randomUUID();
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static void unregister(Context context) {
        preferences(context).edit().remove(PROPERTY_REG_ID).commit();
    }

    /** The registration id, or "" when the app isn't registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
