/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps), which needs
 * Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker puts on the map: a position, a title and snippet for the info window,
 * and an icon.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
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

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
