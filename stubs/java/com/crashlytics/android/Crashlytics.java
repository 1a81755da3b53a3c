/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric). Crash reports go to Fabric's
 * servers, which are not reachable here, and the artifact is served only by Fabric's own
 * repository. Telemetry: the stand-in logs what it is given. Written from the app's callers.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Names the user that later crash reports belong to.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name " + name);
    }
}
