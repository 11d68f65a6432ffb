// Stand-in for Google Analytics' Tracker (Play services): a tracking service whose client needs
// the Google Play services app on the device, which no machine here has. Each hit is written to
// the log (tag "Tracker", level INFO) instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + trackingId + " screen=" + screenName + " " + params);
    }
}
