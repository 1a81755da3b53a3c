/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK). Real tokens are issued by
 * Facebook's servers, which this host cannot reach; the stand-in LoginButton issues them for the
 * account the setting names (see com.facebook.internal.AccountSetting). Written from the app's
 * callers.
 */
package com.facebook;

/**
 * A signed-in user's token, which names the Facebook user it was issued for.
 */
public final class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
