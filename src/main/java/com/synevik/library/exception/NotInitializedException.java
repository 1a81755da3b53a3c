/*
 * Unchecked exception whose fixed message says initialization has not completed.
 */
package com.synevik.library.exception;

public class NotInitializedException extends RuntimeException {

    @Override
    public String getMessage() {
        return "Synevik is not initialized. Make sure that Synevik.init() is called and executed successfully";
    }
}
