/*
 * Stand-in for the LINE ads SDK's entry point (com.linecorp.ads.sdk.android.LineAdsSdk), an ad
 * service that can't be had here. Called members only. Requests for the ads server (connect,
 * action, install) wait in its queue, printed "[ads] queued: ...", as there is no server to send
 * them to; deleteQueue drops them. The offerwall opens in the SDK's screen (Offerwall) from the
 * running cocos2d-x Activity.
 */
package com.linecorp.ads.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LineAdsSdk {

    private static final LineAdsSdk INSTANCE = new LineAdsSdk();

    public boolean debug;

    private final List<String> mQueue = new ArrayList<String>();

    public static LineAdsSdk getInstance() {
        return INSTANCE;
    }

    /** Whether there were requests to drop. */
    public synchronized boolean deleteQueue() {
        final boolean had = !mQueue.isEmpty();
        mQueue.clear();
        return had;
    }

    public boolean openOfferwall(String name, String data, int action) {
        final Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return false;
        }
        context.startActivity(new Intent(context, Offerwall.class)
                .putExtra("name", name).putExtra("data", data).putExtra("action", action));
        return true;
    }

    public boolean requestAction(String name, String data) {
        return queue("action " + name + " " + data);
    }

    /** Queued, the connection counts as made: onConnect runs on the main looper. */
    public void requestConnect(Context context, String zoneId, String payload, String username, Runnable onConnect) {
        queue("connect " + zoneId + " " + payload + " " + username);
        new Handler(context.getMainLooper()).post(onConnect);
    }

    public boolean requestInstall(String appId) {
        return queue("install " + appId);
    }

    private synchronized boolean queue(final String request) {
        mQueue.add(request);
        System.out.println("[ads] queued: " + request);
        return true;
    }
}
