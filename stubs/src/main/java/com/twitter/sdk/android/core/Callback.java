// Stand-in for Twitter Kit's Callback: the real SDK can't be had here.
package com.twitter.sdk.android.core;

/**
 * An interface here, while Twitter Kit's Callback is an abstract class.
 */
public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}
