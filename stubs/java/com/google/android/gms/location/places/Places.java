/*
 * Stand-in for com.google.android.gms.location.places.Places (play-services-places), whose API
 * asks Google's servers through Google Play services on a device; this host has neither.
 * Written from the app's callers.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * The entry points: the API to add to a GoogleApiClient, and the place lookups.
 */
public final class Places {

    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new LocalGeoDataApi();

    private Places() {
    }
}
