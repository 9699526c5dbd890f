// Stand-in for Twitter Kit's TwitterSession: the real SDK can't be had here. The TwitterAuthClient
// stand-in never signs anyone in, so it never makes one.
package com.twitter.sdk.android.core;

public final class TwitterSession {

    private final long id;
    private final String userName;
    private final TwitterAuthToken authToken;

    /**
     * Twitter Kit takes the token first: (authToken, userId, userName).
     */
    public TwitterSession(long id, String userName, TwitterAuthToken authToken) {
        this.id = id;
        this.userName = userName;
        this.authToken = authToken;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
