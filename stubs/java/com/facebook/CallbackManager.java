/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK), which cannot sign in on this
 * host. Written from the app's callers. The real SDK finishes a login in the Facebook activity
 * and hands its result back through onActivityResult; the stand-in LoginButton signs in without
 * starting an activity, so no result of Facebook's ever arrives here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Returns true when the result belonged to a Facebook request and was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
