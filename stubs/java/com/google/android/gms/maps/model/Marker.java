/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), which needs Google
 * Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker from the options as they were then.
 */
public final class Marker {

    /** Markers made so far, for the ids: "m0", "m1", ... */
    private static int made;

    private final String id = "m" + made++;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
