/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), which
 * needs Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * An image for a marker, made by BitmapDescriptorFactory. Holds the drawable resource id.
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
