/*
 * Stand-in for Tune's measurement SDK (com.tune.Tune), an ad attribution service that can't be had
 * here. Called members only: it keeps and prints ("[tune] measured: ...") each measurement it would
 * send, with the advertiser id and the device id (advertising id, or else Android ID) it was given.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune {

    private static Tune sInstance;

    private final String mAdvertiserId;
    private final List<String> mMeasured = new ArrayList<String>();
    private String mDeviceId = "no device id";
    private String mReferrer;

    private Tune(final String advertiserId) {
        mAdvertiserId = advertiserId;
    }

    public static synchronized Tune init(final Context context, final String advertiserId, final String conversionKey) {
        sInstance = new Tune(advertiserId);
        return sInstance;
    }

    public static synchronized Tune getInstance() {
        return sInstance;
    }

    /** The app that opened the activity, if any, is the session's referrer. */
    public synchronized void setReferralSources(final Activity activity) {
        mReferrer = activity.getCallingPackage();
    }

    public synchronized void setGoogleAdvertisingId(final String advertisingId, final boolean limitAdTracking) {
        mDeviceId = "advertising id " + advertisingId + (limitAdTracking ? " (limited)" : "");
    }

    public synchronized void setAndroidId(final String androidId) {
        mDeviceId = "Android ID " + androidId;
    }

    public void measureSession() {
        measure("session" + (mReferrer == null ? "" : " from " + mReferrer));
    }

    public void measureEvent(final String eventName) {
        measure(eventName);
    }

    public void measureEvent(final TuneEvent event) {
        measure(event.toString());
    }

    /** What was measured so far, oldest first. */
    public synchronized List<String> measured() {
        return new ArrayList<String>(mMeasured);
    }

    private synchronized void measure(final String what) {
        final String line = what + " [advertiser " + mAdvertiserId + ", " + mDeviceId + "]";
        mMeasured.add(line);
        System.out.println("[tune] measured: " + line);
    }
}
