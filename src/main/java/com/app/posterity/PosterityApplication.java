package com.app.posterity;

import android.app.Application;

import com.facebook.FacebookSdk;

import io.branch.referral.Branch;
import io.realm.Realm;

/**
 * Process-wide start-up that the screens and services rely on before any of them runs:
 * Realm.getDefaultInstance() (BaseActivity, BaseFragment, SplashActivity, UploadStoryService),
 * Branch.getInstance() in SplashActivity, and AccessToken.getCurrentAccessToken() in
 * LoginSignupActivity.
 */
public class PosterityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        // Reads the application id from the com.facebook.sdk.ApplicationId meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Reads the key from the io.branch.sdk.BranchKey meta-data; Branch.getInstance() returns
        // null until this has run.
        Branch.getAutoInstance(this);
    }
}
