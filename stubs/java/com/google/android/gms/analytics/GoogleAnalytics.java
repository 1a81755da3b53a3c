/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics).
 * Analytics sends hits to Google's servers, which are not reachable here; this is telemetry, so
 * the stand-in only logs the hits. Written from the app's callers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
