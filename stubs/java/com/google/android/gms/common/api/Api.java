/*
 * Stand-in for com.google.android.gms.common.api.Api (play-services-base): names a Google Play
 * services API a GoogleApiClient is built for; this host has no Google Play services.
 * Written from the app's callers.
 */
package com.google.android.gms.common.api;

public final class Api {
}
