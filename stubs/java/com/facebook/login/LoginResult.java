/*
 * Stand-in for com.facebook.login.LoginResult (Facebook Android SDK), which cannot sign in on
 * this host. Written from the app's callers.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A finished login: the token issued for the account.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
