/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi (play-services-places), which
 * asks Google's servers through Google Play services on a device; this host has neither.
 * Written from the app's callers; LocalGeoDataApi answers from a local place list.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /**
     * Places whose description contains the query. bounds would only bias the order and filter
     * is not used (callers pass null).
     */
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter);

    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
