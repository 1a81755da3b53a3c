/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK), which cannot sign in on
 * this host. Written from the app's callers.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
