/*
 * Callback contract that hands a single text message to the implementer.
 */
package com.brivebex.event;

public interface MainListener {
    void callback(String message);
}
