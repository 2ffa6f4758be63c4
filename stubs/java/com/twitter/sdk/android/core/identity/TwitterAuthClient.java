// Stand-in for the Twitter Kit (twitter-core) sign-in client, which is not served. Like a sign-in
// service it opens a sign-in screen for a result; the host answers it with the account's "user_id",
// "screen_name" and, if the account has one, "email" extras.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in with Twitter and gives the e-mail that the sign-in screen's answer carried.
 */
public class TwitterAuthClient {

    static final String ACTION_SIGN_IN = "com.twitter.sdk.android.SIGN_IN";
    static final int REQUEST_SIGN_IN = 0x7417;

    private Callback<TwitterSession> pending;
    private String email;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_SIGN_IN);
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (email == null) {
            callback.failure(new TwitterException("The account gave no email"));
        } else {
            callback.success(new Result<>(email));
        }
    }

    /**
     * Takes the sign-in screen's answer: an OK answer signs the user in, any other fails.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Twitter sign-in was cancelled"));
            return;
        }
        email = data.getStringExtra("email");
        callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
    }
}
