/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps), which needs
 * Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks (target) and how close (zoom, 2 to 21).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
