// Stand-in for the Twitter Kit (twitter-core) exception, which is not served; only what the app calls.
package com.twitter.sdk.android.core;

/**
 * Reason a Twitter call failed.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
