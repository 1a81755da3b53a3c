/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement), which
 * reports on Google Play services on a device; this host has none. Written from the app's callers.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting to Google Play services; SUCCESS is 0.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
