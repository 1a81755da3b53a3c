/*
 * Stand-in for com.google.android.gms.location.places.Place (play-services-places). Places
 * answers from Google's servers through Google Play services on a device; this host has neither.
 * Written from the app's callers; the places come from the list LocalGeoDataApi reads.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
