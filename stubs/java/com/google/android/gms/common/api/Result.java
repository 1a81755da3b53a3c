/*
 * Stand-in for com.google.android.gms.common.api.Result (play-services-basement); this host has
 * no Google Play services. Written from the app's callers.
 */
package com.google.android.gms.common.api;

/**
 * What a PendingResult delivers; every result carries its Status.
 */
public interface Result {

    Status getStatus();
}
