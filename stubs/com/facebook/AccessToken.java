/*
 * Stand-in for the Facebook SDK's access token: the token and user id that the login activity's
 * result carried, and the current one, kept in memory until logOut.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Kept in memory only, while the SDK also caches it on disk.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
