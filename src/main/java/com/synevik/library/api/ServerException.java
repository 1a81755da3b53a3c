/*
 * Carries the HTTP status and reason of a rejected call; toString gives, for example,
 * ServerException{code=404, Not Found}.
 */
package com.synevik.library.api;

public class ServerException extends Exception {

    private int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerException{" +
                "code=" + getCode() + ", " + getMessage() +
                '}';
    }
}
