/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base), which
 * asks the device whether Google Play services are installed; this host has none. The stand-ins
 * beside it (maps, places, GCM) take the services' place, so they count as available.
 * Written from the app's callers.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No dialog: the services never fail here.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
