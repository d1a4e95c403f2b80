/*
 * Receives a broadcast that carries an install referrer and stores its "referrer" extra under
 * "InstallReferrer" in the private "SCC_PrefName" preferences, where other code can read it later.
 */
package com.linecorp.common.android.scc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.common.android.scc.util.Log;

public class SccInstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = SccInstallReferrerReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "is called.");
        
        String install_referrer = intent.getStringExtra("referrer");
        
        Log.d(TAG, "Install referrer : " + install_referrer);
        
        // A null or empty referrer is skipped, so a value stored earlier is not overwritten.
        if(!TextUtils.isEmpty(install_referrer)){
            SharedPreferences.Editor editor = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE).edit();
            editor.putString("InstallReferrer", install_referrer);
            
            // commit() writes synchronously, so the value is stored before onReceive returns.
            editor.commit();
            
            Log.d(TAG, "Save install referrer in SharedPreferences");
        }
        
        Log.d(TAG, "is finished.");
    }
}
