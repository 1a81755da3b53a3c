/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), which cannot sign in on
 * this host. Written from the app's callers.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in keeps no signed-in token, so there is nothing to forget.
     */
    public void logOut() {
    }
}
