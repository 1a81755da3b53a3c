/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps),
 * which needs Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    /**
     * The drawable resource of a descriptor, for the map view that draws it; 0 for none.
     */
    public static int resourceOf(BitmapDescriptor descriptor) {
        return descriptor == null ? 0 : descriptor.resourceId;
    }
}
