/*
 * Stand-in for com.google.android.gms.common.api.Status (play-services-basement); this host has
 * no Google Play services. Written from the app's callers.
 */
package com.google.android.gms.common.api;

/**
 * A status code; 0 is success.
 */
public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
