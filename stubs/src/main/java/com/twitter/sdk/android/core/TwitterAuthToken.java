// Stand-in for Twitter Kit's TwitterAuthToken: the real SDK can't be had here. toString() gives
// the token string.
package com.twitter.sdk.android.core;

public final class TwitterAuthToken {

    /**
     * Twitter Kit's token also holds a secret, and both are public fields there.
     */
    private final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
