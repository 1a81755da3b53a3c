/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), which needs Google
 * Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: either a fixed position, or bounds the camera must
 * fit with some padding, which needs the map's size and so is worked out by GoogleMap.moveCamera.
 */
public final class CameraUpdate {

    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
