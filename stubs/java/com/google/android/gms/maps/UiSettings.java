/*
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), which needs Google
 * Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are shown; the map stand-in draws none.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
