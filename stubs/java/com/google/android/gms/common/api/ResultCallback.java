/*
 * Stand-in for com.google.android.gms.common.api.ResultCallback (play-services-basement); this
 * host has no Google Play services. Written from the app's callers.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    /**
     * Called on the main thread with the finished result.
     */
    void onResult(R result);
}
