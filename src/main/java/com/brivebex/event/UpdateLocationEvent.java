/*
 * Immutable event that wraps one MyLocation value, set once in the constructor and exposed through
 * a getter.
 */
package com.brivebex.event;

import com.brivebex.model.MyLocation;

public class UpdateLocationEvent {

    private final MyLocation myLocation ;

    public UpdateLocationEvent(MyLocation myLocation) {
        this.myLocation = myLocation;
    }

    public MyLocation getMyLocation() {
        return myLocation;
    }
}
