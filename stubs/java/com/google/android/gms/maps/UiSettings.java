/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), which needs Google
 * Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are shown.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
