/*
 * Immutable event carrying a fragment that AddTripFragment swaps into its child container when the
 * event arrives.
 */
package com.brivebex.event;

import android.support.v4.app.Fragment;

public class PushFragmentEvent {
    private final Fragment newFragment;

    public PushFragmentEvent(Fragment newFragment) {
        this.newFragment = newFragment;
    }

    public Fragment getNewFragment() {
        return newFragment;
    }
}
