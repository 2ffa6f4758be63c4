/*
 * Robolectric tests drive the account screens through their views as a user would, by launching
 * the splash screen, typing into fields, clicking buttons and tapping the OK of alert dialogs.
 * Screens moves from one activity to the next and waits for the app. Backend makes users, gives
 * the verification code for an address and calls the server directly to check what a flow left
 * there. The shared preferences hold the login state each flow is checked against. The private
 * helpers click a submit button and compare the error on a TextInputLayout, or find a showing
 * dialog by its message text.
 */
package com.app.posterity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.IntroActivity;
import com.app.posterity.activity.LoginSignupActivity;
import com.app.posterity.activity.SettingActivity;
import com.app.posterity.activity.SignupVerificationActivity;
import com.app.posterity.activity.SplashActivity;
import com.app.posterity.responseModel.QuestionIdeaBean;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.realm.Realm;

import static com.app.posterity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the launcher: intro, sign-up with the mailed code, login, logout and an
 * expired session, with the form checks that sign-up and login rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        Screens.settle();
    }

    /**
     * Each test starts from an empty default Realm, so objects one test makes, such as the
     * QuestionIdeaBean in logOutFromSettings, are not seen by the next.
     */
    @Before
    public void clearRealm() {
        Realm.getDefaultInstance().deleteAll();
    }

    @Test
    public void introSlidesThenLoginAndSkippedNextLaunch() throws Exception {
        // The intro has not been marked as seen here, so the splash screen leads to IntroActivity.
        Screens.launch(SplashActivity.class);
        IntroActivity intro = Screens.next();
        TextView next = intro.findViewById(R.id.buttonStart);
        // Five clicks go from the first slide to the last, where the button reads Done; the click
        // after the loop leaves the intro.
        for (int slide = 1; slide < 6; slide++) {
            next.performClick();
            Screens.await(() -> true);
        }
        assertEquals("Done", next.getText().toString());
        next.performClick();
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        // The intro writes the boolean "intro" into the "MyPref" preferences, and the second
        // launch below relies on it to skip the intro.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).getBoolean("intro", false));

        // The same launch again now goes straight to login.
        Screens.launch(SplashActivity.class);
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void signUpWithMailedCode() throws Exception {
        Activity login = launchToLogin();
        login.findViewById(R.id.textViewSignup).performClick();
        String email = Backend.newEmail();
        type(login, R.id.edt_signup_firstname, "Ada");
        type(login, R.id.edt_signup_lastname, "Lovelace");
        type(login, R.id.edt_signup_email, email);
        ((Spinner) login.findViewById(R.id.spinnerGender)).setSelection(2);
        type(login, R.id.edt_signup_password, Backend.PASSWORD);
        type(login, R.id.edt_signup_conpassword, Backend.PASSWORD);
        // The terms box must be ticked, or the sign-up button stays disabled (see signUpChecks).
        login.findViewById(R.id.chkAndroid).performClick();
        login.findViewById(R.id.buttonSignup).performClick();

        SignupVerificationActivity verify = Screens.next();
        // an empty code is refused on the screen
        verify.findViewById(R.id.buttonVerify).performClick();
        alert("Please enter verification code. We sent to your email address. If you did not receive a verification code, please click below.");
        // resend mails a new code
        String first = Backend.code(email);
        verify.findViewById(R.id.text_resend).performClick();
        alert("A verification code has been sent to " + email + ".");
        String code = Backend.code(email);
        assertFalse(code.equals(first));

        // The code entered is the one issued by the resend.
        type(verify, R.id.edt_signup_velidation_code, code);
        verify.findViewById(R.id.buttonVerify).performClick();
        assertTrue(Screens.next() instanceof HomeActivity);
        assertTrue(Pref.getValueboolean(verify, PrefKey.ISLOGIN, false));
        // The token saved at verify is sent straight to the server; a profile with this last name
        // and gender shows that the sign-up data got there, with spinner position 2 saved as
        // Female.
        String profile = Backend.call("get_profile", "authentication_token", Pref.getValue(verify, PrefKey.AUTHTOKEN, ""));
        assertEquals("Lovelace", Backend.value(profile, "last_name"));
        assertEquals("Female", Backend.value(profile, "gender"));
    }

    @Test
    public void signUpChecks() throws Exception {
        // Each step fixes the error before it and clicks again, so the errors show the order of
        // the checks: first name, last name, email, gender, password, confirmation.
        Activity login = launchToLogin();
        login.findViewById(R.id.textViewSignup).performClick();
        // terms unticked: the button is disabled
        assertFalse(login.findViewById(R.id.buttonSignup).isEnabled());
        login.findViewById(R.id.chkAndroid).performClick();
        assertTrue(login.findViewById(R.id.buttonSignup).isEnabled());

        // Spaces alone count as an empty name, and a digit makes the name invalid.
        type(login, R.id.edt_signup_firstname, "   ");
        assertSignupError(login, R.id.til_signup_firstname, R.string.err_msg_firstname);
        type(login, R.id.edt_signup_firstname, "Ada9");
        assertSignupError(login, R.id.til_signup_firstname, R.string.err_msg_valid_fullname);
        // A space inside the first name passes, since the next error is on the last name, and so
        // does the apostrophe in "O'Neil".
        type(login, R.id.edt_signup_firstname, "Ada Mary");
        assertSignupError(login, R.id.til_signup_lastname, R.string.err_msg_lastname);
        type(login, R.id.edt_signup_lastname, "O'Neil");
        assertSignupError(login, R.id.til_signup_email, R.string.err_msg_email);
        // "ada@family" is refused as invalid, while the address from Backend.newEmail passes.
        type(login, R.id.edt_signup_email, "ada@family");
        assertSignupError(login, R.id.til_signup_email, R.string.err_msg_valid_email);
        type(login, R.id.edt_signup_email, Backend.newEmail());
        login.findViewById(R.id.buttonSignup).performClick();
        // A missing gender is reported by an alert, not by a field error.
        alert("Please select Gender.");
        ((Spinner) login.findViewById(R.id.spinnerGender)).setSelection(1);
        assertSignupError(login, R.id.til_signup_password, R.string.err_msg_password);
        // Five characters are refused and six pass, so six is the shortest password this check
        // takes.
        type(login, R.id.edt_signup_password, "12345");
        assertSignupError(login, R.id.til_signup_password, R.string.err_msg_valid_password);
        type(login, R.id.edt_signup_password, "123456");
        type(login, R.id.edt_signup_conpassword, "1234567");
        assertSignupError(login, R.id.til_signup_conpassword, R.string.err_msg_do_not_match_password);
        // nothing went to the server
        Screens.await(() -> true);
        // None of the clicks started an activity, so no check let the form through.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInWithEmail() throws Exception {
        // The user is made through Backend, so the test does not go through the sign-up screen.
        String email = Backend.newUser("Grace", "Hopper");
        Activity home = Screens.login(email, Backend.PASSWORD);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Grace", Pref.getValue(home, PrefKey.USERFIRSTNAME, ""));
        String token = Pref.getValue(home, PrefKey.AUTHTOKEN, "");
        // An rstatus of "1" from get_profile with the saved token shows the session is live on the
        // server.
        assertEquals("1", Backend.value(Backend.call("get_profile", "authentication_token", token), "rstatus"));
    }

    @Test
    public void logInChecksAndErrors() throws Exception {
        String email = Backend.newUser("Alan", "Kay");
        Activity login = launchToLogin();
        // With empty fields each click stops at the next check: email present, email format,
        // password present, password length.
        assertLoginError(login, R.id.til_signin_email, R.string.err_msg_email);
        type(login, R.id.edt_signin_email, "alan.family.test");
        assertLoginError(login, R.id.til_signin_email, R.string.err_msg_valid_email);
        type(login, R.id.edt_signin_email, email);
        assertLoginError(login, R.id.til_signin_password, R.string.err_msg_password);
        type(login, R.id.edt_signin_password, "abc");
        assertLoginError(login, R.id.til_signin_password, R.string.err_msg_valid_password);

        // the server's message for a wrong password
        type(login, R.id.edt_signin_password, "wrong-one");
        login.findViewById(R.id.buttonLogin).performClick();
        alert("Invalid email or password.");

        // no network: the alert, and no call
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a disconnected Wi-Fi, and the alert below shows the app reads
        // that as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The right password now, so the refusal can only come from the lost network.
        type(login, R.id.edt_signin_password, Backend.PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        alert("No internet connection. Please check your connection and try again.");
        Screens.await(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // ISLOGIN is still false, so neither attempt logged in.
        assertFalse(Pref.getValueboolean(login, PrefKey.ISLOGIN, false));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        String email = Backend.newUser("Edsger", "Dijkstra");
        HomeActivity home = Screens.login(email, Backend.PASSWORD);
        String token = Pref.getValue(home, PrefKey.AUTHTOKEN, "");
        Realm realm = Realm.getDefaultInstance();
        realm.createObject(QuestionIdeaBean.class);

        // Tab 2 of the home bar is where the settings button is clicked.
        HomeActivity.tabBotomNavigationBar.getTabAt(2).select();
        Screens.await(() -> true);
        home.findViewById(R.id.imageViewSetting).performClick();
        SettingActivity settings = Screens.next();
        settings.findViewById(R.id.txt_setting_logout).performClick();
        // Two alerts come in a row: the confirmation, whose OK or Yes is tapped, then the success
        // message.
        alert(settings.getString(R.string.logout_text));
        alert("Logged out successfully.");
        Screens.await(() -> true);
        assertTrue(Screens.next() instanceof LoginSignupActivity);

        assertFalse(Pref.getValueboolean(home, PrefKey.ISLOGIN, false));
        assertEquals("", Pref.getValue(home, PrefKey.AUTHTOKEN, ""));
        // Logout also emptied Realm, so the QuestionIdeaBean made above is gone.
        assertNull(realm.where(QuestionIdeaBean.class).findFirst());
        // The old token is refused by the server afterwards, so logout ended the session there too
        // and not only in the preferences.
        assertEquals("Please login to processed further.",
                Backend.value(Backend.call("get_profile", "authentication_token", token), "message"));
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        String email = Backend.newUser("Barbara", "Liskov");
        HomeActivity home = Screens.login(email, Backend.PASSWORD);
        // the session ends on the server (as a logout from elsewhere does)
        Backend.call("logout", "authentication_token", Pref.getValue(home, PrefKey.AUTHTOKEN, ""));

        HomeActivity.tabBotomNavigationBar.getTabAt(2).select();
        Screens.await(() -> true);
        home.findViewById(R.id.imageViewSetting).performClick();
        // Once the settings screen opens, the session ended on the server shows up as the
        // session_expire alert.
        Screens.next();
        alert(home.getString(R.string.session_expire));
        // Tapping its OK leads to login with ISLOGIN cleared.
        Intent next = Screens.nextIntent();
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Pref.getValueboolean(home, PrefKey.ISLOGIN, false));
    }

    private static Activity launchToLogin() throws Exception {
        // The intro is marked as seen first, so the splash screen goes straight to login.
        Screens.introSeen();
        Screens.launch(SplashActivity.class);
        Activity login = Screens.next();
        assertTrue(login instanceof LoginSignupActivity);
        return login;
    }

    private static void assertSignupError(Activity login, int layout, int message) {
        login.findViewById(R.id.buttonSignup).performClick();
        // String.valueOf turns a missing error into the text "null", so a field without an error
        // fails the comparison.
        assertEquals(login.getString(message), String.valueOf(((TextInputLayout) login.findViewById(layout)).getError()));
    }

    private static void assertLoginError(Activity login, int layout, int message) {
        // The same check for the login form.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(message), String.valueOf(((TextInputLayout) login.findViewById(layout)).getError()));
    }

    /** Waits for the app's alert with this message and taps its OK (or Yes) button. */
    private static void alert(String message) {
        try {
            // When no matching dialog appears the wait fails with an AssertionError; it is caught
            // to list the text of every showing dialog in the new error.
            Screens.await(() -> showing(message) != null);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.append(Screens.texts(d.getWindow().getDecorView()));
            throw new AssertionError("no alert \"" + message + "\"; showing:\n" + shown);
        }
        // showing is called again because the dialog was only found inside the wait's condition.
        showing(message).findViewById(R.id.btnOk).performClick();
    }

    private static Dialog showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are showing and have a tvMessage view count; the first whose text
            // equals message exactly is returned, otherwise null.
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.tvMessage) : null;
            if (text != null && message.equals(text.getText().toString())) return dialog;
        }
        return null;
    }
}
