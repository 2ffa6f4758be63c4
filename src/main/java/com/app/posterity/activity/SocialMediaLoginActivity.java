/*
 * Base for the login screen's social sign-in. googleSignIn, facebookSignIn and twitterSignIn each
 * open the provider's own sign-in; the provider hands its answer back through onActivityResult,
 * and the account it names is turned into a UserDetails and passed to the OnSocialMediaListener
 * set with setOnSocialMediaListner. A cancelled or failed sign-in passes null.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.app.posterity.utils.LogM;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

import java.util.Arrays;

public abstract class SocialMediaLoginActivity extends BaseActivity {

    /**
     * Receives the signed-in profile, or null when the sign-in was cancelled or failed.
     */
    public interface OnSocialMediaListener {
        void onSocialMediaCallBack(UserDetails userDetails);
    }

    /**
     * One provider's profile. provider is "google", "facebook" or "twitter"; uid is the
     * provider's own user id; profilePhoto is a picture URL or empty.
     */
    public static class UserDetails {
        private String email = "";
        private String firstName = "";
        private String lastName = "";
        private String provider = "";
        private String uid = "";
        private String profilePhoto = "";

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProfilePhoto() {
            return profilePhoto;
        }

        public void setProfilePhoto(String profilePhoto) {
            this.profilePhoto = profilePhoto;
        }
    }

    /**
     * Marks the Google answer so onActivityResult can send it to handleGoogleResult; results with
     * any other request code go to the Twitter and Facebook clients instead.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Set by the subclass. While it is null, deliver drops every result, so it has to be set
     * before any sign-in completes.
     */
    private OnSocialMediaListener onSocialMediaListener;
    /**
     * Built on the first googleSignIn and then reused; it asks for the email on top of the default
     * sign-in's id and basic profile.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Created on the first facebookSignIn together with the single LoginManager callback. While it
     * is null, onActivityResult skips Facebook entirely.
     */
    private CallbackManager callbackManager;
    /**
     * Created on the first twitterSignIn and then reused; onActivityResult forwards results to it
     * only once it exists.
     */
    private TwitterAuthClient twitterAuthClient;

    public void setOnSocialMediaListner(OnSocialMediaListener onSocialMediaListener) {
        this.onSocialMediaListener = onSocialMediaListener;
    }

    /**
     * Opens Google's own sign-in screen. The answer comes back through onActivityResult under
     * RC_GOOGLE_SIGN_IN, not through a callback.
     */
    public void googleSignIn() {
        if (googleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        }
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * The callback is registered only when callbackManager is first made, so repeated taps reuse
     * one callback instead of stacking several. Each call still starts a new login that asks for
     * the email and the public profile.
     */
    public void facebookSignIn() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Success only means a token was granted; the profile fields come from
                    // requestFacebookProfile, which delivers later.
                    requestFacebookProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    deliver(null);
                }

                @Override
                public void onError(FacebookException error) {
                    LogM.e("Facebook sign-in:", "--" + error);
                    deliver(null);
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Every call starts a new authorize. A success needs a second request for the email before
     * anything is delivered, and a failure at either step delivers null.
     */
    public void twitterSignIn() {
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                // The session names the user but carries no email; it is asked for separately.
                twitterAuthClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> emailResult) {
                        UserDetails userDetails = new UserDetails();
                        userDetails.setProvider("twitter");
                        // getUserId is a number, so it is turned into text to fit uid.
                        userDetails.setUid(String.valueOf(session.getUserId()));
                        // The session gives only a user name, so it goes into firstName and
                        // lastName keeps its empty default.
                        userDetails.setFirstName(orEmpty(session.getUserName()));
                        userDetails.setEmail(orEmpty(emailResult.data));
                        deliver(userDetails);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        LogM.e("Twitter email:", "--" + exception);
                        deliver(null);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                LogM.e("Twitter sign-in:", "--" + exception);
                deliver(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results return early so they are not also offered to the other two clients.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            handleGoogleResult(data);
            return;
        }
        // Each sign-in client that exists is given the result; one that was never created is
        // skipped.
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleGoogleResult(Intent data) {
        try {
            // getResult throws ApiException whenever the sign-in did not succeed, a cancel
            // included. The catch therefore turns every failure into a null delivery and logs only
            // the status code.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            UserDetails userDetails = new UserDetails();
            userDetails.setProvider("google");
            userDetails.setUid(orEmpty(account.getId()));
            userDetails.setEmail(orEmpty(account.getEmail()));
            userDetails.setFirstName(orEmpty(account.getGivenName()));
            userDetails.setLastName(orEmpty(account.getFamilyName()));
            // getPhotoUrl is null for an account without a photo; the field then stays empty
            // rather than null.
            userDetails.setProfilePhoto(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
            deliver(userDetails);
        } catch (ApiException e) {
            LogM.e("Google sign-in:", "--" + e.getStatusCode());
            deliver(null);
        }
    }

    /**
     * Facebook's login answer holds only a token; the profile is read with a Graph "me" request.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // object is null when the Graph request failed, and response then carries the
                // error that is logged.
                if (object == null) {
                    LogM.e("Facebook profile:", "--" + response.getError());
                    deliver(null);
                    return;
                }
                UserDetails userDetails = new UserDetails();
                userDetails.setProvider("facebook");
                // optString gives an empty string for a field absent from the answer, so the model
                // never holds null here.
                userDetails.setUid(object.optString("id"));
                userDetails.setEmail(object.optString("email"));
                userDetails.setFirstName(object.optString("first_name"));
                userDetails.setLastName(object.optString("last_name"));
                // Because picture.type(large) is requested, the URL sits under picture.data.url.
                // When either level is missing, profilePhoto keeps its empty default.
                JSONObject picture = object.optJSONObject("picture");
                if (picture != null && picture.optJSONObject("data") != null) {
                    userDetails.setProfilePhoto(picture.optJSONObject("data").optString("url"));
                }
                deliver(userDetails);
            }
        });
        Bundle parameters = new Bundle();
        // The fields named here are the ones read in onCompleted; picture.type(large) asks for the
        // large variant of the picture.
        parameters.putString("fields", "id,email,first_name,last_name,picture.type(large)");
        request.setParameters(parameters);
        // The request runs asynchronously, and deliver is called from onCompleted once the answer
        // arrives.
        request.executeAsync();
    }

    /**
     * The profile's fields go into the social login query, which cannot carry a null value.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * All three providers end here with either a filled UserDetails or null. When no listener is
     * set, the result is dropped.
     */
    private void deliver(UserDetails userDetails) {
        if (onSocialMediaListener != null) {
            onSocialMediaListener.onSocialMediaCallBack(userDetails);
        }
    }
}
