// Stand-in for the Twitter Kit (twitter-core) sign-in client, which is not served: it opens nothing
// and reports every sign-in as failed, so Twitter sign-in is unavailable in this build.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in with Twitter and asks for the account's email. Here both report failure at once.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException("Twitter email is not available"));
    }

    /**
     * Takes the sign-in screen's answer; nothing is ever opened here, so there is none to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
