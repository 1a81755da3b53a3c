/*
 * Immutable event carrying one code string that is fixed at construction.
 */
package com.brivebex.event;

public class MessageReceiverEvent {

    private final String code;

    public MessageReceiverEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
