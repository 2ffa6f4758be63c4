/*
 * Robolectric tests that drive the app's real account screens from the splash screen onward. They
 * cover Google, Facebook and Twitter sign-in, forgot and change password, profile edits, the
 * profile picture, notification switches, and the privacy, terms and report-a-problem pages. Each
 * test taps views, feeds the results of outside sign-in or picker screens back through
 * receiveResult, and waits on asynchronous work with Screens.await. It then checks the stored
 * preferences and the server's own view through Backend.call. The Graph shadow reads the static
 * FacebookGraph.me and the social tests read the per-test photoHost server, so both must be set
 * before the login click and are reset in tearDown.
 */
package com.app.posterity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.posterity.activity.ChangePasswordActivity;
import com.app.posterity.activity.ForgotPasswordActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.NotificationSettingActivity;
import com.app.posterity.activity.SettingActivity;
import com.app.posterity.activity.SplashActivity;
import com.app.posterity.fragment.YouFragment;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the launcher: social login, forgot and change password, and the settings
 * reached from the You tab (profile, picture, notifications, report a problem, terms, privacy).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountSettingsJobsTest.FacebookGraph.class)
public class AccountSettingsJobsTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        Screens.settle();
    }

    /**
     * Local HTTP server started by photoUrl; it stays null in tests that never ask for a photo
     * URL, which is why tearDown checks it before stopping.
     */
    private HttpServer photoHost;

    @After
    public void tearDown() {
        // The shadow's field is static and so outlives the test; clearing it makes every later
        // Graph request fail as offline unless a test sets it again.
        FacebookGraph.me = null;
        // A delay of zero stops the server at once without waiting for open exchanges.
        if (photoHost != null) photoHost.stop(0);
    }

    @Test
    public void googleLoginReachesHomeWithThePicture() throws Exception {
        String email = Backend.newEmail();
        Activity login = loginScreen();
        // On a first run the Google icon asks for the storage permissions before anything else, so
        // the sign-in screen starts only after the answer below.
        login.findViewById(R.id.imageViewGoogleLogin).performClick();
        // First run: the storage permissions are asked, the user allows them.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Drops the activities queued so far, so the next intent taken is the sign-in screen
        // started by the permission answer.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent signIn = Screens.nextIntent();
        // Builds the account from JSON through the library's factory; expirationTime is in
        // seconds, now divided by 1000 plus 3600, one hour ahead, and photoUrl starts the local
        // picture host first.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email + "\",\"email\":\"" + email
                + "\",\"givenName\":\"Gina\",\"familyName\":\"Moss\",\"displayName\":\"Gina Moss\",\"photoUrl\":\""
                + photoUrl() + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // The sign-in result is read from these two extras, with RESULT_SUCCESS marking the
        // sign-in as successful.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers onActivityResult to the login screen as if the Google sign-in screen had
        // returned RESULT_OK with this data.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);

        assertSignedInWithPicture(email, "Gina", "2");
    }

    @Test
    public void facebookLoginReachesHomeWithThePicture() throws Exception {
        String email = Backend.newEmail();
        // Must be set before the click, since the SDK's profile request is answered from this
        // field; the nanoTime id keeps the Facebook account new on each run.
        FacebookGraph.me = "{\"id\":\"fb" + System.nanoTime() + "\",\"email\":\"" + email
                + "\",\"first_name\":\"Finn\",\"last_name\":\"Reed\",\"picture\":{\"data\":{\"url\":\"" + photoUrl() + "\"}}}";
        Activity login = loginScreen();
        // Granting ahead of time lets the click go straight to Facebook's login screen, with no
        // permission request to answer.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login.findViewById(R.id.imageViewFacebookLogin).performClick();
        // Facebook's login activity answers with a token for the request it was given.
        Intent facebook = Screens.nextIntent();
        // The request the SDK packed into the launch intent; the result must be built from it so
        // the SDK matches it to its pending login.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        long now = System.currentTimeMillis();
        // The token expires one hour (3,600,000 ms) after now, and its data access ends at the
        // same time, so the SDK treats it as current.
        AccessToken token = new AccessToken("fb-token-" + now, FacebookSdk.getApplicationId(), "fb-user", Arrays.asList("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + 3600000), new Date(now), new Date(now + 3600000));
        // createTokenResult is not public, so it is looked up by reflection and made accessible;
        // it is static, hence the null receiver below.
        java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
                "createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, result);

        assertSignedInWithPicture(email, "Finn", "1");
    }

    @Test
    public void twitterLoginReachesHome() throws Exception {
        String email = Backend.newEmail();
        // The nanoTime id is unique per run; it goes in as a long extra and is reused as a string
        // for the backend call below.
        String uid = String.valueOf(System.nanoTime());
        Activity login = twitterSignIn(new Intent().putExtra("user_id", Long.parseLong(uid))
                .putExtra("screen_name", "tessa").putExtra("email", email));
        Activity home = Screens.next();
        assertTrue(home instanceof HomeActivity);
        assertTrue(Pref.getValueboolean(home, PrefKey.ISLOGIN, false));
        assertEquals("2", Pref.getValue(home, PrefKey.LOGINWITH, ""));
        assertEquals(email, Pref.getValue(home, PrefKey.USEREMAIL, ""));
        // The backend knows the account by its Twitter id, whatever e-mail comes next.
        String again = Backend.call("social_login", "provider", "twitter", "uid", uid, "email", Backend.newEmail());
        assertEquals("true", Backend.value(again, "is_exists"));
        assertEquals(email, Backend.value(again, "email"));
        // The Twitter screen name became the profile's first name on the server.
        assertEquals("tessa", Backend.value(Backend.call("get_profile", "authentication_token",
                Pref.getValue(login, PrefKey.AUTHTOKEN, "")), "first_name"));
    }

    @Test
    public void twitterLoginWithoutAnEmailShowsTheAlert() throws Exception {
        // With an empty e-mail nothing reaches the server, so a fixed id of 7 is enough here.
        Activity login = twitterSignIn(new Intent().putExtra("user_id", 7L).putExtra("screen_name", "tessa").putExtra("email", ""));
        assertTrue(Screens.alert().startsWith("Please log into your Facebook app with your email address"));
        // No activity was started and no login flag was stored, so the user stays on the login
        // screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(Pref.getValueboolean(login, PrefKey.ISLOGIN, false));
    }

    /** Taps the login pane's Twitter icon and answers the sign-in screen with the given account. */
    private static Activity twitterSignIn(Intent account) throws Exception {
        Activity login = loginScreen();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login.findViewById(R.id.imageViewTwitterLogin).performClick();
        // The click started the Twitter sign-in screen; it is answered at once with RESULT_OK and
        // the account extras.
        shadowOf(login).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, account);
        return login;
    }

    @Test
    public void forgotPasswordMailsANewPassword() throws Exception {
        // newUser creates a server account with Backend.PASSWORD and returns its e-mail.
        String me = Backend.newUser("Rose", "Hill");
        ForgotPasswordActivity forgot = forgotPasswordScreen();
        ((EditText) forgot.findViewById(R.id.edt_forgot_pass_email)).setText(me);
        forgot.findViewById(R.id.btn_forgot_pass_submit).performClick();
        // The screen finishes only after the server has answered the request.
        Screens.await(forgot::isFinishing);
        assertEquals("A new password has been sent to " + me + ".", ShadowToast.getTextOfLatestToast());
        // The server logs each reset as "PASSWORD <email> <new password>", so the rest of that
        // line is the new password.
        String mailed = lastLogged("PASSWORD " + me + " ");
        // After the reset the old password gets rstatus 0 and the mailed one gets 1.
        assertEquals("0", rstatus(Backend.call("login", "email", me, "password", Backend.PASSWORD)));
        assertEquals("1", rstatus(Backend.call("login", "email", me, "password", mailed)));
    }

    @Test
    public void forgotPasswordChecksTheEmail() throws Exception {
        ForgotPasswordActivity forgot = forgotPasswordScreen();
        EditText email = forgot.findViewById(R.id.edt_forgot_pass_email);
        TextInputLayout layout = forgot.findViewById(R.id.til_forgot_pass_email);
        View submit = forgot.findViewById(R.id.btn_forgot_pass_submit);
        // An empty field is rejected on the screen before any request is sent.
        submit.performClick();
        assertEquals(forgot.getString(R.string.err_msg_email), String.valueOf(layout.getError()));
        // Has an @ but no domain, so it fails the format check with a different message.
        email.setText("rose.hill@");
        submit.performClick();
        assertEquals(forgot.getString(R.string.err_msg_valid_email), String.valueOf(layout.getError()));
        // A well-formed address without an account: the server's message, the screen stays.
        String unknown = Backend.newEmail();
        email.setText(unknown);
        submit.performClick();
        // The server's answer arrives asynchronously, so the test waits for the alert text instead
        // of reading it at once.
        Screens.await(() -> Screens.alert().equals("No account was found for " + unknown + "."));
        // The format check passed this time, so the field's error was cleared before the request.
        assertNull(layout.getError());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void changePasswordWithTheMailedCode() throws Exception {
        String me = Backend.newUser("Carl", "Dunn");
        ChangePasswordActivity change = changePasswordScreen(me);
        // Backend.code reads the verification code the server issued for this e-mail when Send
        // code was pressed.
        fillChangePassword(change, Backend.code(me), "newsecret1");
        change.findViewById(R.id.btn_change_password).performClick();
        Screens.await(() -> Screens.alert().equals("Password changed successfully."));
        // OK on the success alert closes the screen.
        clickAlert(R.id.btnOk);
        assertTrue(change.isFinishing());
        assertEquals("1", rstatus(Backend.call("login", "email", me, "password", "newsecret1")));
    }

    @Test
    public void changePasswordWrongCodeOffersANewOne() throws Exception {
        String me = Backend.newUser("Dora", "Kent");
        ChangePasswordActivity change = changePasswordScreen(me);
        String first = Backend.code(me);
        // Prefixing a digit makes a string that can never equal the issued code, so the server
        // rejects it.
        fillChangePassword(change, "0" + first, "newsecret1");
        change.findViewById(R.id.btn_change_password).performClick();
        Screens.await(() -> Screens.alert().equals(change.getString(R.string.verification_code_error)));
        assertFalse(change.isFinishing());
        // The link in the message asks for a new code.
        clickSpan(ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage));
        Screens.await(() -> Screens.alert().equals("A verification code has been sent to " + me + "."));
        assertNotEquals(first, Backend.code(me));
        // The change never went through, so the original password still logs in.
        assertEquals("1", rstatus(Backend.call("login", "email", me, "password", Backend.PASSWORD)));
    }

    @Test
    public void editProfileFromTheYouTab() throws Exception {
        String me = Backend.newUser("Mia", "Lane");
        // Logs in and opens Settings from the You tab's settings button.
        SettingActivity settings = settings(Screens.login(me, Backend.PASSWORD));
        EditText first = settings.findViewById(R.id.textViewFirstName);
        // The profile fields are filled when the server's profile arrives, so the test waits for
        // the first name.
        Screens.await(() -> first.getText().toString().equals("Mia"));
        assertEquals(me, ((TextView) settings.findViewById(R.id.textViewEmail)).getText().toString());
        assertEquals("Female", ((Spinner) settings.findViewById(R.id.spinnerGender)).getSelectedItem().toString());
        // Any edit shows the Done button, which is hidden again once the save succeeds.
        first.setText("Maya");
        View done = settings.findViewById(R.id.textViewDone);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        Screens.await(() -> Screens.alert().equals(settings.getString(R.string.alert_update_profile_success)));
        assertEquals(View.GONE, done.getVisibility());
        // The new name is stored locally as well as on the server, and the untouched gender stays
        // as it was.
        assertEquals("Maya", Pref.getValue(settings, PrefKey.USERFIRSTNAME, ""));
        String profile = Backend.call("get_profile", "authentication_token", Pref.getValue(settings, PrefKey.AUTHTOKEN, ""));
        assertEquals("Maya", Backend.value(profile, "first_name"));
        assertEquals("Female", Backend.value(profile, "gender"));
    }

    @Test
    public void editProfileChecksNamesAndSavesOnClose() throws Exception {
        String me = Backend.newUser("Noah", "Park");
        SettingActivity settings = settings(Screens.login(me, Backend.PASSWORD));
        EditText first = settings.findViewById(R.id.textViewFirstName);
        Screens.await(() -> first.getText().toString().equals("Noah"));
        // A name of only a space is refused at once, with no request, so the alert is read without
        // waiting.
        first.setText(" ");
        settings.findViewById(R.id.textViewDone).performClick();
        assertEquals(settings.getString(R.string.err_msg_firstname), Screens.alert());
        clickAlert(R.id.btnOk);
        // Closing with changes asks to save; Yes saves, and the closing alert ends the screen.
        first.setText("Noel");
        // Closing with an unsaved change shows a save prompt instead of finishing.
        settings.findViewById(R.id.imageViewClose).performClick();
        assertEquals("Would you like to save your changes?", Screens.alert());
        // OK on the save prompt means Yes, which starts the same update as Done.
        clickAlert(R.id.btnOk);
        Screens.await(() -> Screens.alert().equals(settings.getString(R.string.alert_update_profile_success)));
        assertEquals("Noel", profileValue(settings, "first_name"));
        // Confirming the success alert is what finishes the screen after a save on close.
        clickAlert(R.id.btnOk);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void profilePictureFromTheYouTab() throws Exception {
        String me = Backend.newUser("Ivy", "Shaw");
        Activity home = Screens.login(me, Backend.PASSWORD);
        YouFragment you = youTab(home);
        // Change photo opens the system picker with ACTION_PICK.
        you.getView().findViewById(R.id.textViewChangePhoto).performClick();
        Intent pick = Screens.nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG in the app's external files dir, so the file URI returned below can be read
        // back.
        File picked = new File(home.getExternalFilesDir(null), "portrait.png");
        writePng(picked);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The stored image URL changes to a server media URL only after the upload completes, so
        // the test waits for that.
        Screens.await(() -> Pref.getValue(home, PrefKey.USERIMAGE, "").contains("/media/"));
        assertEquals(Pref.getValue(home, PrefKey.USERIMAGE, ""), profileValue(home, "profile_pic_url"));
    }

    @Test
    public void notificationSettingsReachTheServer() throws Exception {
        String me = Backend.newUser("Leo", "Ward");
        // Turns comment notifications off on the server before login, so the screen must show the
        // server's values rather than defaults.
        Backend.call("update_notification_settings", "authentication_token", Backend.token(me), "notify_comment", "false");
        SettingActivity settings = settings(Screens.login(me, Backend.PASSWORD));
        settings.findViewById(R.id.llNotification).performClick();
        NotificationSettingActivity notifications = Screens.next();
        SwitchCompat comment = notifications.findViewById(R.id.switchComment);
        SwitchCompat like = notifications.findViewById(R.id.switchStoryLike);
        // The switches are set once the settings arrive: story likes on, comments off.
        Screens.await(() -> like.isChecked() && !comment.isChecked());
        // Toggling a switch sends the change to the server without any save button.
        like.performClick();
        String token = Pref.getValue(notifications, PrefKey.AUTHTOKEN, "");
        // Backend.call throws checked exceptions, so quietly wraps the check for await; the test
        // waits until the server reports story likes off.
        Screens.await(quietly(() -> "false".equals(Backend.value(Backend.call("notification_settings", "authentication_token", token), "notify_story_like"))));
        // The other flags keep their earlier values: comments still off, story creation still on.
        assertEquals("false", Backend.value(Backend.call("notification_settings", "authentication_token", token), "notify_comment"));
        assertEquals("true", Backend.value(Backend.call("notification_settings", "authentication_token", token), "notify_story_creation"));
    }

    @Test
    public void privacyTermsAndReportAProblemOpen() throws Exception {
        String me = Backend.newUser("Eve", "Hart");
        Activity login = loginScreen();
        // The sign-up text's link opens the privacy page in a WebView.
        clickSpan(login.findViewById(R.id.txt_signmeup_toc));
        Activity privacy = Screens.next();
        assertEquals("https://www.app.example/privacy", shadowOf((WebView) privacy.findViewById(R.id.wb)).getLastLoadedUrl());
        ((EditText) login.findViewById(R.id.edt_signin_email)).setText(me);
        ((EditText) login.findViewById(R.id.edt_signin_password)).setText(Backend.PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        // The privacy screen is left open; logging in from the login screen underneath leads to
        // home, then Settings.
        SettingActivity settings = settings(Screens.next());
        settings.findViewById(R.id.llTerms).performClick();
        Activity terms = Screens.next();
        assertEquals("https://www.app-support.example/support", shadowOf((WebView) terms.findViewById(R.id.wb)).getLastLoadedUrl());
        settings.findViewById(R.id.llReportAProblem).performClick();
        Activity report = Screens.next();
        // The report screen's label holds a link that starts a mail intent with a fixed address
        // and subject.
        clickSpan(report.findViewById(R.id.textViewLabel));
        Intent mail = Screens.nextIntent();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:team@helpdesk.example", mail.getDataString());
        assertEquals("Report a problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Stands in for Facebook's Graph servers, which cannot be reached here: the "me" request is
     * answered with the test's profile; any other Graph request fails as offline.
     */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * Written by the test thread and read wherever the SDK runs the request, so volatile makes
         * the latest value visible there.
         */
        static volatile String me;

        @Implementation
        protected static HttpURLConnection createConnection(URL url) {
            return new HttpURLConnection(url) {
                // Nothing connects; the body is produced on demand by body().
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                // Calls body() first so a request that is not for the profile, or has no profile
                // set, fails as offline before any 200 is returned.
                @Override
                public int getResponseCode() throws IOException {
                    body();
                    return 200;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new ByteArrayInputStream(body());
                }

                private byte[] body() throws IOException {
                    String answer = me;
                    // Only paths ending in /me get an answer, and only while a test has set me;
                    // everything else throws as if the host could not be resolved.
                    if (answer == null || !url.getPath().endsWith("/me")) throw new UnknownHostException(url.getHost());
                    return answer.getBytes(StandardCharsets.UTF_8);
                }
            };
        }
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity loginScreen() throws Exception {
        // Marks the intro as seen before launching the splash, and the activity the splash starts
        // next is returned as the login screen.
        Screens.introSeen();
        Screens.launch(SplashActivity.class);
        return Screens.next();
    }

    private static ForgotPasswordActivity forgotPasswordScreen() throws Exception {
        // The forgot-password link on the login screen opens its own activity.
        loginScreen().findViewById(R.id.txt_login_forgetpw).performClick();
        return Screens.next();
    }

    /** Home, signed in by the social account, with the provider's picture on the server. */
    private static void assertSignedInWithPicture(String email, String firstName, String loginWith) throws Exception {
        Activity home = Screens.next();
        assertTrue(home instanceof HomeActivity);
        // The home screen reached by a social login carries "from" set to "4", and the login type
        // stored in preferences is compared with loginWith.
        assertEquals("4", home.getIntent().getStringExtra("from"));
        assertTrue(Pref.getValueboolean(home, PrefKey.ISLOGIN, false));
        assertEquals(loginWith, Pref.getValue(home, PrefKey.LOGINWITH, ""));
        assertEquals(email, Pref.getValue(home, PrefKey.USEREMAIL, ""));
        String profile = Backend.call("get_profile", "authentication_token", Pref.getValue(home, PrefKey.AUTHTOKEN, ""));
        assertEquals(firstName, Backend.value(profile, "first_name"));
        // Fetches the picture URL the server saved from the provider's photo, showing that the
        // server copied the picture and serves it.
        HttpURLConnection picture = (HttpURLConnection) new URL(Backend.value(profile, "profile_pic_url")).openConnection();
        try (InputStream in = picture.getInputStream()) {
            // The stored picture must begin with these two bytes.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** From the You tab's Settings button to Change password, the code sent, its alert confirmed. */
    private static ChangePasswordActivity changePasswordScreen(String me) throws Exception {
        SettingActivity settings = settings(Screens.login(me, Backend.PASSWORD));
        // Change password first opens a verification screen with the user's e-mail filled in.
        settings.findViewById(R.id.llChangePassword).performClick();
        Activity verification = Screens.next();
        assertEquals(me, ((EditText) verification.findViewById(R.id.edt_signup_email)).getText().toString());
        verification.findViewById(R.id.btn_change_send_code).performClick();
        // The code is sent asynchronously, so the test waits for the alert before confirming it,
        // which opens the change screen.
        Screens.await(() -> Screens.alert().equals("A verification code has been sent to " + me + "."));
        clickAlert(R.id.btnOk);
        ChangePasswordActivity change = Screens.next();
        // The change screen gets the e-mail as an intent extra from the verification screen.
        assertEquals(me, change.getIntent().getStringExtra("email"));
        return change;
    }

    private static void fillChangePassword(Activity change, String code, String password) {
        ((EditText) change.findViewById(R.id.edt_otp)).setText(code);
        ((EditText) change.findViewById(R.id.edt_old_password)).setText(Backend.PASSWORD);
        ((EditText) change.findViewById(R.id.edt_password)).setText(password);
        ((EditText) change.findViewById(R.id.edt_conpassword)).setText(password);
    }

    private static YouFragment youTab(Activity home) {
        // Selects the third bottom tab through HomeActivity's static bar; the You fragment is
        // created asynchronously.
        HomeActivity.tabBotomNavigationBar.getTabAt(2).select();
        // A one-element array lets the lambda below hand the fragment back, since it cannot assign
        // a local variable.
        final YouFragment[] you = new YouFragment[1];
        Screens.await(() -> {
            for (Fragment f : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
                // Only a fragment with its view created counts, since callers look up views in it
                // at once.
                if (f instanceof YouFragment && f.getView() != null) you[0] = (YouFragment) f;
            }
            return you[0] != null;
        });
        return you[0];
    }

    private static SettingActivity settings(Activity home) throws Exception {
        // The You tab's settings button opens SettingActivity, returned as the next started
        // screen.
        youTab(home).getView().findViewById(R.id.imageViewSetting).performClick();
        return Screens.next();
    }

    private static String profileValue(Activity activity, String key) {
        try {
            // Checked exceptions become AssertionError, so the value can be compared in a plain
            // assert line.
            return Backend.value(Backend.call("get_profile", "authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "")), key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickAlert(int button) {
        // Clicks the given button in the most recently shown dialog, the app's alert.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Taps the link in a text, as LinkMovementMethod does. */
    private static void clickSpan(TextView text) {
        // Only the first ClickableSpan is used; a text with no span fails with an index error, and
        // one that is not Spanned fails the cast.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        spans[0].onClick(text);
    }

    private static String rstatus(String json) {
        // rstatus is the server's result flag; these tests expect "1" for success and "0" for a
        // refused login.
        return Backend.value(json, "rstatus");
    }

    /** The rest of the last server log line that starts with prefix. */
    private static String lastLogged(String prefix) throws Exception {
        // A later matching line replaces an earlier one, so the last match wins; with no match the
        // result is null.
        String found = null;
        List<String> lines = java.nio.file.Files.readAllLines(Backend.LOG.toPath());
        for (String line : lines) {
            if (line.startsWith(prefix)) found = line.substring(prefix.length());
        }
        return found;
    }

    private static BooleanSupplier quietly(java.util.concurrent.Callable<Boolean> condition) {
        // BooleanSupplier cannot throw checked exceptions, so any failure of the condition becomes
        // an AssertionError.
        return () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    private static byte[] png() {
        // A 16 by 16 bitmap filled with one colour, enough to be a valid picture for upload and
        // serving.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void writePng(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
    }

    /** Stands in for the provider's picture host: serves one PNG over HTTP on this machine. */
    private String photoUrl() throws IOException {
        final byte[] picture = png();
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default,
        // so parallel runs do not collide.
        photoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photoHost.createContext("/photo.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The exact length is sent ahead, so the body is written in one piece and the exchange
            // closed.
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        photoHost.start();
        // The real port is read back from the bound address, since 0 was asked for.
        return "http://127.0.0.1:" + photoHost.getAddress().getPort() + "/photo.png";
    }
}
