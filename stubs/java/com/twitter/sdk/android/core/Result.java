// Stand-in for the Twitter Kit (twitter-core) result holder, which is not served; only what the app calls.
package com.twitter.sdk.android.core;

/**
 * The value a successful Twitter call hands to its callback.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
