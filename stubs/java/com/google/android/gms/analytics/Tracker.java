/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics). Hits would go
 * to Google's servers, which are not reachable here; this telemetry stand-in logs them.
 * Written from the app's callers.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one tracking id.
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + " " + params);
    }
}
