/*
 * Stand-in for com.google.android.gms.location.places.PlaceBuffer (play-services-places), which
 * needs Google's servers and Google Play services on a device. Written from the app's callers.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * The places GeoDataApi.getPlaceById found, with the status of the request.
 */
public class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }
}
