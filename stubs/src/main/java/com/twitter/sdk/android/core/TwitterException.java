// Stand-in for Twitter Kit's TwitterException: the real SDK can't be had here.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    /**
     * Twitter Kit also has a constructor that takes a cause.
     */
    public TwitterException(String message) {
        super(message);
    }
}
