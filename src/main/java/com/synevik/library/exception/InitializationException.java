/*
 * Wraps the cause of a failed initialization; getMessage always returns a fixed text instead of
 * the cause's message.
 */
package com.synevik.library.exception;

public class InitializationException extends Exception {

    public InitializationException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getMessage() {
        return "Synevik initialization failed";
    }
}
