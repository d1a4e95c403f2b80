/*
 * Runs a native callback on the UI thread of the activity held by BQJNIHelper, passing back the
 * caller's handle. invoke returns false and logs when no activity exists; true means only that the
 * callback was queued.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.util.Log;

public class BQArtilleryJava {
    
    private native boolean callbackMethod(long klass);

    public boolean invoke(long _Klass) {
        boolean ret = true;
        final long klass = _Klass;
        Activity activity = BQJNIHelper.getActivity();
        if (activity == null) {
            Log.e("BQArtilleryJava", "NOT initialized!!!");
            ret = false;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callbackMethod(klass);
                }
            });
        }
        return ret;
    }
}
