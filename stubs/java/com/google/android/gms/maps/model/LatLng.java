/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps). Google Maps needs
 * Google Play services on a device, which this host (a JVM running Robolectric) does not have;
 * play-services-maps 17 is also built on androidx, not on the support library the app uses.
 * Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
