/*
 * Saves the intent's "referrer" extra in private SharedPreferences "SCC_PrefName" under
 * "InstallReferrer".
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReferrerReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "is called.");

        String referrer = intent.getStringExtra("referrer");
        Log.d(TAG, "Install referrer : " + referrer);
        // A missing or empty referrer writes nothing and keeps any earlier value; a non-empty one
        // replaces it.
        if (!TextUtils.isEmpty(referrer)) {
        // Save install referrer in SharedPreferences
            SharedPreferences pref = context.getSharedPreferences("SCC_" + "PrefName", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("InstallReferrer", referrer);
            // commit writes synchronously, before onReceive returns.
            edit.commit();
            Log.d(TAG, "Save install referrer in SharedPreferences");
        }
        Log.d(TAG, "is finished.");
    }
}
