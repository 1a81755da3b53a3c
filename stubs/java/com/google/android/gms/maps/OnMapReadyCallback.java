/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), which needs
 * Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps;

/**
 * Called by SupportMapFragment.getMapAsync once the map exists.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
