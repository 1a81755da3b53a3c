/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK). Real tokens are issued by
 * Facebook's servers, which this host cannot reach; the stand-in LoginButton issues them for the
 * account the setting names (see com.facebook.internal.AccountSetting). Written from the app's
 * callers.
 */
package com.facebook;

/**
 * A signed-in user's token. The current one is set by a login and cleared by
 * LoginManager.logOut.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
