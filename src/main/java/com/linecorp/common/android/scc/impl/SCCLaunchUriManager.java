package com.linecorp.common.android.scc.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import com.linecorp.common.android.scc.util.Log;

/**
 * Stores in "SCC_PrefName"/"LaunchURI" the one launch Uri that sendLaunchReferrer later reports
 * and then clears.
 */
public class SCCLaunchUriManager {
    private static final String TAG = SCCLaunchUriManager.class.getName();
    
    private SCCLaunchUriManager() {
        // nothing to do.
    }
    
    /**
     * Reset Uri
     */
    public static void reset(Context context) {
        Log.d(TAG,"is called.");
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Writing null makes sendLaunchReferrer see no Uri on its next run.
        editor.putString("LaunchURI", null);
        editor.commit();
        Log.d(TAG, "is finished.");
        return;
    }

    /**
     * Save Uri
     *  @param uri Save override launch Uri to SharedPreferences
     */
    public static void save(Context context, Uri uri) {
        Log.d(TAG, "is called.");
        if( uri == null ) {
            Log.d(TAG, "Uri is null.");
        } else {
            /**
             * If the application is launched with trid (tracking id) and trtype (tracking type) parameters,
             * the launch Uri is kept, for example one whose query is trtype=ad&trid=abc.
             */
            String query = uri.getQuery();
            // This is a substring test, so names such as "xtrtype" also pass. sendLaunchReferrer
            // checks the parsed values again before sending.
            if (query != null && query.contains("trtype") && query.contains("trid")) {
                SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Activity.MODE_PRIVATE);
                Editor editor = pref.edit();
                // Overwrites any Uri that has not been sent yet. Only the most recent tracked
                // launch is kept.
                editor.putString("LaunchURI", uri.toString());
                editor.commit();
                Log.d(TAG, "Save launch uri in SharedPreferences");
                Log.d(TAG, "is finished.");
            } else {
                Log.d(TAG, "Skips saving the launch uri:" + query);
            }
        }
    }
}
