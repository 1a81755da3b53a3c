/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK). The SDK signs in through the
 * Facebook app or Facebook's servers, which this host (a JVM running Robolectric) cannot reach.
 * Written from the app's callers.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
