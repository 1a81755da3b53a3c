/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), which cannot sign in on
 * this host. Written from the app's callers.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the signed-in user's token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
