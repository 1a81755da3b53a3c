/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (play-services-places),
 * which needs Google's servers and Google Play services on a device. Written from the app's
 * callers, which pass null: no filter, every kind of place is suggested.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
