/*
 * Stand-in for com.google.android.gms.common.api.PendingResult (play-services-basement); this
 * host has no Google Play services. Written from the app's callers. The stand-in APIs work out
 * their answers locally, so a PendingResult here is already finished when it is handed out.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A result to wait for (await) or to be called back with (setResultCallback, delivered on the
 * main looper).
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit units) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
