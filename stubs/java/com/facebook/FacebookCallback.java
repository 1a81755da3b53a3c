/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK), which cannot sign in on this
 * host. Written from the app's callers.
 */
package com.facebook;

/**
 * Hears how a Facebook operation such as a login ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
