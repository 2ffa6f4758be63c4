/*
 * Runs one screen that holds a login form and a signup form, switched by two header labels, and
 * sends each form to the server through ApiClient. Email login posts the credentials with the
 * device token and app version, stores the returned auth token and user fields through Pref, then
 * opens HomeActivity. Email signup validates every field, asks the server to send a confirmation,
 * and passes the entered values on to SignupVerificationActivity. Each social button first checks
 * the storage permissions and then starts the inherited Google, Facebook or Twitter sign-in, whose
 * result arrives in onSocialMediaCallBack. That callback downloads and saves any profile picture
 * before calling the social login endpoint, which uploads the saved file. The from extra read at
 * start decides which form shows first, what gets prefilled, and which from value HomeActivity
 * receives.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.GetLoginResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ValidationManager;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself both as the click listener for every button and label and as the
 * social sign-in listener, so one instance sends all taps by view id and receives the social
 * profile back.
 */
public class LoginSignupActivity extends SocialMediaLoginActivity implements View.OnClickListener, SocialMediaLoginActivity.OnSocialMediaListener {

    private TextView textViewLogin, textViewSignup;
    private TextView txt_signup_invitationcode, txt_login_invitationcode;

    private LinearLayout llLogin, llSignup;
    private Animation animShow, animHide, animShow1, animHide1;
    /**
     * Profile from the latest social sign-in. It is replaced on every onSocialMediaCallBack and
     * read by callSocialLoginAPI and its success handler, so it must be set before that call runs.
     */
    UserDetails userDetails = new UserDetails();
    /**
     * Multipart form part for the profile picture, built in callSocialLoginAPI each time a saved
     * file exists.
     */
    MultipartBody.Part body;
    TextInputLayout til_signin_email, til_signin_password,
            til_signup_firstname, til_signup_lastname, til_signup_email, til_signup_password, til_signup_conpassword;

    EditText edt_signup_firstname, edt_signup_lastname, edt_signup_email, edt_signup_password, edt_signup_conpassword;
    EditText edt_signin_email, edt_signin_password;
    Spinner spinnerGender;
    SharedPreferences pref;
    /**
     * Launch mode read from the "from" extra, and 0 when the extra is missing. 2 opens signup with
     * prefilled fields, 3 opens login with a prefilled email, and any other value keeps the
     * layout's default form.
     */
    int from;
    /**
     * Path of the saved profile picture. While it is empty, social login is sent without a file.
     * It is cleared at the start of every social sign-in result.
     */
    private String filepath = "";
    CheckBox chkAndroid, chkSignmeUp;
    private String urlString = "";
    /**
     * Mirrors the two checkboxes. ischkSignmeUp is forwarded to the verification screen as
     * is_privacy_policy_accepted.
     */
    private boolean ischkAndroid = false, ischkSignmeUp = false;
    /**
     * Email taken from the branchResponse extra in mode 2. After a social login it is compared
     * with the social email to choose the from value passed to HomeActivity.
     */
    String deepLinkEmail = "";
    String[] gender = {"Select Gender", "Male", "Female"};

    private AsyncTask mMyTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one that share its affinity, so
        // Back leaves this task instead of returning to an earlier screen.
        finishAffinity();
    }

    private void initView() {

        try {
            // getExtras() is null when no extras were passed. The catch then leaves from at 0,
            // which shows the default form.
            from = getIntent().getExtras().getInt("from");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Private preferences file that callSocialLoginAPI wipes when the server reports a new
        // account.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        textViewLogin = findViewById(R.id.textViewLogin);
        textViewLogin.setOnClickListener(this);

        textViewSignup = findViewById(R.id.textViewSignup);
        textViewSignup.setOnClickListener(this);

        llLogin = findViewById(R.id.llLogin);
        llSignup = findViewById(R.id.llSignup);
        TextView txt_forgetpw = findViewById(R.id.txt_login_forgetpw);
        txt_forgetpw.setOnClickListener(this);

        Button buttonSignup = findViewById(R.id.buttonSignup);
        buttonSignup.setOnClickListener(this);

        Button buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);

        ImageView imageViewFacebookSignup = findViewById(R.id.imageViewFacebookSignup);
        imageViewFacebookSignup.setOnClickListener(this);

        ImageView imageViewGoogleSignup = findViewById(R.id.imageViewGoogleSignup);
        imageViewGoogleSignup.setOnClickListener(this);

        ImageView imageViewFacebookLogin = findViewById(R.id.imageViewFacebookLogin);
        imageViewFacebookLogin.setOnClickListener(this);

        ImageView imageViewGoogleLogin = findViewById(R.id.imageViewGoogleLogin);
        imageViewGoogleLogin.setOnClickListener(this);

        ImageView imageViewTwitterLogin = findViewById(R.id.imageViewTwitterLogin);
        imageViewTwitterLogin.setOnClickListener(this);

        ImageView imageViewTwitterSignup = findViewById(R.id.imageViewTwitterSignup);
        imageViewTwitterSignup.setOnClickListener(this);

        spinnerGender = findViewById(R.id.spinnerGender);
        // The spinner entries come from the gender_array resource, not from the gender field
        // declared above.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender_array, R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.simple_dropdown_spinner_item);
        // Apply the adapter to the spinner
        spinnerGender.setAdapter(adapter);

        edt_signup_firstname = findViewById(R.id.edt_signup_firstname);
        edt_signup_lastname = findViewById(R.id.edt_signup_lastname);
        edt_signup_email = findViewById(R.id.edt_signup_email);
        edt_signup_password = findViewById(R.id.edt_signup_password);
        edt_signup_conpassword = findViewById(R.id.edt_signup_conpassword);
        edt_signin_email = findViewById(R.id.edt_signin_email);
        edt_signin_password = findViewById(R.id.edt_signin_password);

        til_signin_email = findViewById(R.id.til_signin_email);
        til_signin_password = findViewById(R.id.til_signin_password);
        til_signup_firstname = findViewById(R.id.til_signup_firstname);
        til_signup_lastname = findViewById(R.id.til_signup_lastname);
        til_signup_email = findViewById(R.id.til_signup_email);
        til_signup_password = findViewById(R.id.til_signup_password);
        til_signup_conpassword = findViewById(R.id.til_signup_conpassword);

        // Each password field gets the default typeface and a PasswordTransformationMethod, so its
        // text is masked while still drawn in the regular font.
        edt_signup_password.setTypeface(Typeface.DEFAULT);
        edt_signup_password.setTransformationMethod(new PasswordTransformationMethod());
        edt_signup_conpassword.setTypeface(Typeface.DEFAULT);
        edt_signup_conpassword.setTransformationMethod(new PasswordTransformationMethod());
        edt_signin_password.setTypeface(Typeface.DEFAULT);
        edt_signin_password.setTransformationMethod(new PasswordTransformationMethod());

        TextView txtTerms = findViewById(R.id.txt_signup_terms);
        SpannableString ss = new SpannableString(getResources().getString(R.string.signup_terms));
        // Tapping the linked part of the terms text opens TermsOfUseActivity with the same slide
        // animation used for the other screens.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(LoginSignupActivity.this, TermsOfUseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The link, colour and underline run from character 15 to the end of the signup_terms
        // string, so that string must be longer than 15 characters or setSpan throws
        // IndexOutOfBoundsException.
        ss.setSpan(clickableSpan, 15, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.lint_color));
        ss.setSpan(foregroundColorSpan, 15, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new UnderlineSpan(), 15, ss.length(), 0);
        txtTerms.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight colour stops the tapped text from showing a coloured background.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        txtTerms.setHighlightColor(getResources().getColor(android.R.color.transparent));

        TextView txtSignmeUpToc = findViewById(R.id.txt_signmeup_toc);
        SpannableString ss1 = new SpannableString(getResources().getString(R.string.signmeup_terms));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(LoginSignupActivity.this, SignMeUpTermsOfUseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The range is fixed at characters 125 to 139 of signmeup_terms. The string must be at
        // least 139 characters long or setSpan throws, and any change to the text needs both
        // numbers moved with it.
        ss1.setSpan(clickableSpan1, 125, 139, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.lint_color));
        ss1.setSpan(foregroundColorSpan2, 125, 139, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss1.setSpan(new UnderlineSpan(), 125, 139, 0);
        txtSignmeUpToc.setText(ss1);
        txtSignmeUpToc.setMovementMethod(LinkMovementMethod.getInstance());
        txtSignmeUpToc.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Signup starts disabled and half transparent. Only the chkAndroid listener below turns it
        // on and off again, and it changes enabled state and alpha together.
        buttonSignup.setEnabled(false);
        buttonSignup.setAlpha((float) 0.5);

        chkAndroid = findViewById(R.id.chkAndroid);
        chkAndroid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ischkAndroid = true;
                    buttonSignup.setEnabled(true);
                    buttonSignup.setAlpha((float) 1);

                } else {
                    ischkAndroid = false;
                    buttonSignup.setEnabled(false);
                    buttonSignup.setAlpha((float) 0.5);
                }
            }
        });

        chkSignmeUp = findViewById(R.id.chkSignmeUp);
        chkSignmeUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ischkSignmeUp = true;

                } else {
                    ischkSignmeUp = false;
                }
            }
        });

        initAnimation();

        setOnSocialMediaListner(this);
        // Mode 2 runs the same switch to signup as tapping the Signup label, then fills the fields
        // from the extra.
        if (from == 2) {
            llLogin.setVisibility(View.GONE);
            llLogin.startAnimation(animHide);
            llSignup.setVisibility(View.VISIBLE);
            llSignup.startAnimation(animShow);
            textViewLogin.setTextColor(getResources().getColor(R.color.hint_color_old));
            textViewLogin.setTypeface(textViewLogin.getTypeface(), Typeface.NORMAL);
            textViewSignup.setTextColor(getResources().getColor(R.color.text_regular_color));
            textViewSignup.setTypeface(textViewSignup.getTypeface(), Typeface.BOLD);

            try {
                // The branchResponse extra is a JSON string whose "user" member is itself a JSON
                // string. Any missing key or malformed JSON is caught and stops the filling at
                // that point. For example, a missing last_name still leaves the email and first
                // name filled in.
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("branchResponse"));

                JSONObject user = new JSONObject(jsonObject.getString("user"));
                // deepLinkEmail is assigned before any field, so it keeps its value even if a
                // later key is missing.
                deepLinkEmail = user.getString("email");
                edt_signup_email.setText(user.getString("email"));
                edt_signup_firstname.setText(user.getString("first_name"));
                edt_signup_lastname.setText(user.getString("last_name"));

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (from == 3) {
            llSignup.setVisibility(View.GONE);
            llSignup.startAnimation(animShow1);
            llLogin.setVisibility(View.VISIBLE);
            llLogin.startAnimation(animHide1);
            textViewLogin.setTextColor(getResources().getColor(R.color.text_regular_color));
            textViewLogin.setTypeface(textViewLogin.getTypeface(), Typeface.BOLD);
            textViewSignup.setTextColor(getResources().getColor(R.color.hint_color_old));
            textViewSignup.setTypeface(textViewSignup.getTypeface(), Typeface.NORMAL);

            try {
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("branchResponse"));

                JSONObject user = new JSONObject(jsonObject.getString("user"));
                edt_signin_email.setText(user.getString("email"));

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void initAnimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
        animShow1 = AnimationUtils.loadAnimation(this, R.anim.view_show_1);
        animHide1 = AnimationUtils.loadAnimation(this, R.anim.view_hide_1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                loginValidation();
                break;
            case R.id.buttonSignup:
                signupValidation();
                break;
            case R.id.txt_login_forgetpw:
                startActivity(new Intent(LoginSignupActivity.this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.imageViewFacebookLogin:
                // Logging out any current Facebook session before the permission check makes every
                // Facebook tap start a fresh login instead of reusing a cached token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                // checkPermission tags map to providers: 0 is Google, 1 is Facebook, and any other
                // value is Twitter.
                checkPermission(1);

                break;
            case R.id.imageViewFacebookSignup:
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                checkPermission(1);
                break;
            case R.id.imageViewGoogleLogin:
                checkPermission(0);

                break;
            case R.id.imageViewGoogleSignup:
                checkPermission(0);

                break;
            case R.id.imageViewTwitterLogin:
                checkPermission(2);
                break;
            case R.id.imageViewTwitterSignup:
                checkPermission(2);
                break;
            case R.id.textViewLogin:
                // The forms switch only when signup is showing, so tapping the label of the form
                // already shown does nothing.
                if (llSignup.getVisibility() == View.VISIBLE) {
                    llSignup.setVisibility(View.GONE);
                    llSignup.startAnimation(animShow1);
                    llLogin.setVisibility(View.VISIBLE);
                    llLogin.startAnimation(animHide1);
                    textViewLogin.setTextColor(getResources().getColor(R.color.text_regular_color));
                    textViewLogin.setTypeface(textViewLogin.getTypeface(), Typeface.BOLD);
                    textViewSignup.setTextColor(getResources().getColor(R.color.hint_color_old));
                    textViewSignup.setTypeface(textViewSignup.getTypeface(), Typeface.NORMAL);


                }
                break;
            case R.id.textViewSignup:
                if (llLogin.getVisibility() == View.VISIBLE) {
                    llLogin.setVisibility(View.GONE);
                    llLogin.startAnimation(animHide);
                    llSignup.setVisibility(View.VISIBLE);
                    llSignup.startAnimation(animShow);
                    textViewLogin.setTextColor(getResources().getColor(R.color.hint_color_old));
                    textViewLogin.setTypeface(textViewLogin.getTypeface(), Typeface.NORMAL);
                    textViewSignup.setTextColor(getResources().getColor(R.color.text_regular_color));
                    textViewSignup.setTypeface(textViewSignup.getTypeface(), Typeface.BOLD);


                }
                break;
        }
    }


    @Override
    public void onSocialMediaCallBack(UserDetails userDetails) {
        // Stored before the null check, so a null result also clears the profile that
        // callSocialLoginAPI would read.
        this.userDetails = userDetails;
        filepath = "";
        if (userDetails != null) {
            // An empty email, or one of a single character such as "a", shows the alert and sends
            // nothing.
            if (TextUtils.isEmpty(userDetails.getEmail()) || userDetails.getEmail().length() <= 1) {
                AlertUtils.showSimpleAlert(activity, "", "Please log into your Facebook app with your email address (not your phone number) in order to use Facebook to log into Posterity.");
            } else {
                // Work continues only when InternetUtils.checkAndShowAlert returns true.
                if (InternetUtils.checkAndShowAlert(activity)) {

                    // When a photo URL is present, login waits for DownloadTask, whose
                    // onPostExecute saves the image and then calls callSocialLoginAPI. When there
                    // is none, login is sent at once with an empty profile_pic.
                    if (!TextUtils.isEmpty(userDetails.getProfilePhoto())) {
                        urlString = userDetails.getProfilePhoto();

                        mMyTask = new DownloadTask().execute(stringToURL(urlString));

                    } else {
                        callSocialLoginAPI();
                    }

                }
            }

        }

    }

    /**
     * Checks run in order: first that the field is not empty, then the email format. A failure
     * sets the matching error on the layout and focuses the field. Success calls
     * setErrorEnabled(false), which clears an earlier error along with the space it took.
     */
    private boolean validateEmail(EditText editText, TextInputLayout inputLayout) {
        if (!ValidationManager.isEditTextValid(editText)) {
            inputLayout.setError(getString(R.string.err_msg_email));
            requestFocus(editText);
            return false;
        } else if (!ValidationManager.isValidEmail(editText)) {
            inputLayout.setError(getString(R.string.err_msg_valid_email));
            requestFocus(editText);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Beyond the empty check, this tests only the length, through isValidPassWordLengthOnly. It is
     * used for the login password, the signup password and the confirmation.
     */
    private boolean validatePassword(EditText editText, TextInputLayout inputLayout) {
        if (!ValidationManager.isEditTextValid(editText)) {
            inputLayout.setError(getString(R.string.err_msg_password));
            requestFocus(editText);
            return false;
        } else if (!ValidationManager.isValidPassWordLengthOnly(editText)) {
            inputLayout.setError(getString(R.string.err_msg_valid_password));
            requestFocus(editText);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * A nameTpe of 0 selects the first-name message for an empty field, and any other value
     * selects the last-name message. Both share the same format message.
     */
    private boolean validateName(int nameTpe, EditText editText, TextInputLayout inputLayout) {
        if (!ValidationManager.isEditTextValid(editText)) {

            if (nameTpe == 0) {
                inputLayout.setError(getString(R.string.err_msg_firstname));
            } else {
                inputLayout.setError(getString(R.string.err_msg_lastname));
            }
            requestFocus(editText);
            return false;
        } else if (!ValidationManager.isValidFullName(editText)) {
            inputLayout.setError(getString(R.string.err_msg_valid_fullname));
            requestFocus(editText);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Runs last in signupValidation, so both fields have already passed validatePassword. A
     * mismatch puts the error on the confirmation field and focuses it.
     */
    private boolean validateMatchPassword() {
        if (!ValidationManager.isMatchPassword(edt_signup_password, edt_signup_conpassword)) {
            til_signup_conpassword.setError("");
            til_signup_conpassword.setError(getString(R.string.err_msg_do_not_match_password));
            requestFocus(edt_signup_conpassword);
            return false;
        } else {
            til_signup_conpassword.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateGender() {
        // Fails, with an alert, only when the text of the selected spinner entry equals "Gender".
        // Any other selection passes.
        if (spinnerGender.getSelectedItem().toString().equals("Gender")) {
            AlertUtils.showSimpleAlert(activity, false, "", "Please select Gender.");
            return false;
        }
        return true;
    }

    private void loginValidation() {
        // Returns at the first failing check, so only one field shows an error and takes focus at
        // a time. The internet check runs only after both fields pass.
        if (!validateEmail(edt_signin_email, til_signin_email)) {
            return;
        }
        if (!validatePassword(edt_signin_password, til_signin_password)) {

            return;
        }
        if (InternetUtils.checkAndShowAlert(activity)) {
            callLoginAPI();
        }
    }

    private void signupValidation() {
        // The order is first name, last name, email, gender, password, confirmation, then match.
        // The first failure stops the chain, so later fields keep whatever error state they had
        // before.
        if (!validateName(0, edt_signup_firstname, til_signup_firstname)) {
            return;
        }
        if (!validateName(1, edt_signup_lastname, til_signup_lastname)) {
            return;
        }
        if (!validateEmail(edt_signup_email, til_signup_email)) {
            return;
        }
        if (!validateGender()) {
            return;
        }
        if (!validatePassword(edt_signup_password, til_signup_password)) {

            return;
        }
        if (!validatePassword(edt_signup_conpassword, til_signup_conpassword)) {

            return;
        }
        if (!validateMatchPassword()) {

            return;
        }


        if (InternetUtils.checkAndShowAlert(activity)) {
            callSendConfirmationAPI();
        }

    }

    /**
     * Sends the trimmed email and password along with device and version data. A valid response
     * stores the session and user fields, then replaces this screen with HomeActivity.
     */
    public void callLoginAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("email", edt_signin_email.getText().toString().trim());
        hashMap.put("password", edt_signin_password.getText().toString().trim());

        try {
            // getToken may return null or an empty token. In that case the key is overwritten with
            // a fixed literal. If getInstance throws, device_token is left out of the request
            // entirely.
            String token = FirebaseInstanceId.getInstance().getToken();
            hashMap.put("device_token", token);
            if (TextUtils.isEmpty(token)) {
                hashMap.put("device_token", "1234567890");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        hashMap.put("device_type", "Android");
        try {
            // Reports the installed versionName. If the package lookup fails, current_app_version
            // is simply omitted.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            hashMap.put("current_app_version", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Call<GetLoginResponse> call = ApiClient.getClient().login(hashMap);
        call.enqueue(new Callback<GetLoginResponse>() {
            @Override
            public void onResponse(Call<GetLoginResponse> call, Response<GetLoginResponse> response) {
                // The dialog is dismissed before the response is checked, so it closes on every
                // outcome, including rejected responses.
                progressUtils.dismissProgressDialog();
                // The session is written only when isValidResp accepts the response. AUTHTOKEN,
                // ISLOGIN and the user fields together mark the user as signed in for the rest of
                // the app.
                if (isValidResp(response, true)) {
                    Pref.setValue(activity, PrefKey.AUTHTOKEN, response.body().getData().getAuth_token());
                    // "0" records an email login. The social login writes "1" for Facebook and "2"
                    // for any other provider.
                    Pref.setValue(activity, PrefKey.LOGINWITH, "0");
                    Pref.setValueboolean(activity, PrefKey.ISLOGIN, true);
                    Pref.setValue(activity, PrefKey.USEREMAIL, response.body().getData().getUser().getEmail());
                    Pref.setValue(activity, PrefKey.USERFIRSTNAME, response.body().getData().getUser().getFirst_name());
                    Pref.setValue(activity, PrefKey.USERLASTNAME, response.body().getData().getUser().getLast_name());
                    Pref.setValue(activity, PrefKey.USERID, String.valueOf(response.body().getData().getUser().getUser_id()));
                    Pref.setValue(activity, PrefKey.USERIMAGE, String.valueOf(response.body().getData().getUser().getProfile_pic_url()));
                    Pref.setIntValue(activity, PrefKey.USERCIRCLECOUNT, response.body().getData().getUser().getCircle_count());
                    Pref.setValueboolean(activity, PrefKey.IS_SUBSCRIBED, response.body().getData().getUser().getIs_subscribed());
                    KeyboardUtils.hideKeyboard(activity);

                    // Launch modes 2 and 3 give HomeActivity the string "1", and every other mode
                    // gives "4". finish() removes this screen, so Back from Home does not return
                    // here.
                    if (from == 2 || from == 3) {
                        Intent intent = new Intent(LoginSignupActivity.this, HomeActivity.class);
                        intent.putExtra("from", "1");
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intent = new Intent(LoginSignupActivity.this, HomeActivity.class);
                        intent.putExtra("from", "4");
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }

                }
            }

            @Override
            public void onFailure(Call<GetLoginResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    /**
     * Asks the server to send a confirmation to the signup email. On success it opens the
     * verification screen with all the entered data instead of creating the account here.
     */
    public void callSendConfirmationAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        // Email and first name are sent untrimmed here, unlike the trimmed email in callLoginAPI.
        hashMap.put("email", edt_signup_email.getText().toString());
        hashMap.put("first_name", edt_signup_firstname.getText().toString());


        Call<CommonResponse> call = ApiClient.getClient().send_confirmation(hashMap);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The fields are read again when the response arrives, so edits made while the
                    // request was running are what get forwarded. The spinner's display text is
                    // passed as the gender.
                    Intent intent = new Intent(LoginSignupActivity.this, SignupVerificationActivity.class);
                    intent.putExtra("email", edt_signup_email.getText().toString());
                    intent.putExtra("deepLinkEmail", deepLinkEmail);
                    intent.putExtra("first_name", edt_signup_firstname.getText().toString());
                    intent.putExtra("last_name", edt_signup_lastname.getText().toString());
                    intent.putExtra("gender", spinnerGender.getSelectedItem().toString());
                    intent.putExtra("password", edt_signup_password.getText().toString());
                    intent.putExtra("from", from);
                    intent.putExtra("is_privacy_policy_accepted", ischkSignmeUp);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    // Records the completed-registration event with method "email" once the
                    // verification screen has been launched.
                    logCompleteRegistrationEvent("email");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });

    }

    /**
     * Builds the social login request from userDetails. It is called either straight from
     * onSocialMediaCallBack or after DownloadTask has saved the profile picture.
     */
    public void callSocialLoginAPI() {
        progressUtils.showProgressDialog("Please wait...");
        Call<GetLoginResponse> call;
        LogM.e("email:", "--" + userDetails.getEmail());
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("email", userDetails.getEmail());
        hashMap.put("first_name", userDetails.getFirstName());
        hashMap.put("last_name", userDetails.getLastName());
        hashMap.put("provider", userDetails.getProvider());
        hashMap.put("uid", userDetails.getUid());

        try {

            // Unlike callLoginAPI, there is no fallback for an empty token, so a null token is
            // stored as a null map value.
            hashMap.put("device_token", FirebaseInstanceId.getInstance().getToken());

        } catch (Exception e) {
            e.printStackTrace();
        }

        hashMap.put("device_type", "Android");

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            hashMap.put("current_app_version", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // filepath is non-empty only after saveImageToInternalStorage has run. The file then goes
        // as the profile_pic part named image.jpg with type image/jpeg. Otherwise profile_pic is
        // sent as an empty string through the overload without a part.
        if (!filepath.isEmpty()) {
            File file = new File(filepath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            body = MultipartBody.Part.createFormData("profile_pic", "image.jpg", requestBody);

            call = ApiClient.getClient().social_login(hashMap, body);
        } else {
            hashMap.put("profile_pic", "");
            call = ApiClient.getClient().social_login(hashMap);
        }

        call.enqueue(new Callback<GetLoginResponse>() {
            @Override
            public void onResponse(Call<GetLoginResponse> call, Response<GetLoginResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    Pref.setValue(activity, PrefKey.AUTHTOKEN, response.body().getData().getAuth_token());
                    // A provider of "facebook" stores "1", and every other provider stores "2".
                    if (userDetails.getProvider().equals("facebook")) {
                        Pref.setValue(activity, PrefKey.LOGINWITH, "1");
                    } else {
                        Pref.setValue(activity, PrefKey.LOGINWITH, "2");
                    }
                    Pref.setValueboolean(activity, PrefKey.ISLOGIN, true);
                    Pref.setValue(activity, PrefKey.USERFIRSTNAME, response.body().getData().getUser().getFirst_name());
                    Pref.setValue(activity, PrefKey.USERLASTNAME, response.body().getData().getUser().getLast_name());
                    Pref.setValue(activity, PrefKey.USERID, String.valueOf(response.body().getData().getUser().getUser_id()));
                    Pref.setValue(activity, PrefKey.USERIMAGE, String.valueOf(response.body().getData().getUser().getProfile_pic_url()));
                    Pref.setValue(activity, PrefKey.USEREMAIL, response.body().getData().getUser().getEmail());
                    Pref.setIntValue(activity, PrefKey.USERCIRCLECOUNT, response.body().getData().getUser().getCircle_count());

                    // When is_exists is false, the server created a new account. The MyPref file
                    // is then cleared, only intro=true is written back, and a registration event
                    // is logged with the provider name.
                    if (!response.body().isIs_exists()) {
                        Pref.openPref(activity);
                        pref.edit().clear().apply();
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("intro", true);
                        editor.apply();
                        logCompleteRegistrationEvent(userDetails.getProvider());
                    }
                    // HomeActivity gets "1" only when the screen was opened in mode 2 and the
                    // social email exactly equals the prefilled deepLinkEmail. A different email,
                    // or any other mode, gets "4".
                    if (from == 2 && deepLinkEmail.equals(userDetails.getEmail())) {
                        Intent intent = new Intent(LoginSignupActivity.this, HomeActivity.class);
                        intent.putExtra("from", "1");
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intent = new Intent(LoginSignupActivity.this, HomeActivity.class);
                        intent.putExtra("from", "4");
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }

                }
            }

            @Override
            public void onFailure(Call<GetLoginResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    private void checkPermission(int tag) {
        // checkSelfPermission returns 0 when a permission is granted and -1 when it is denied. The
        // sum is therefore 0 only when both are granted: one denial gives -1 and two give -2, and
        // either case requests the permissions.
        int WExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WExternalStorage += ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (WExternalStorage != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions = new Permission[]{Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE};
            // The sign-in choice by tag happens inside this callback, so nothing starts until the
            // permission result comes back.
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean needToExplain, List<Permission> grantedPermissions) {
                    if (needToExplain) {
                        if (tag == 0) {
                            googleSignIn();
                        } else if (tag == 1) {
                            facebookSignIn();
                        } else {
                            twitterSignIn();
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> neverShowPermissions) {
                    // A dialog appears only when a permission has been marked never ask again. An
                    // ordinary denial does nothing, and the user can tap again.
                    if (neverShowPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {
            // Both permissions are already held, so sign-in starts at once with the same tag
            // mapping.
            if (tag == 0) {
                googleSignIn();
            } else if (tag == 1) {
                facebookSignIn();
            } else {
                twitterSignIn();
            }
        }
    }

    /**
     * Downloads the social profile picture off the main thread and hands the decoded Bitmap to
     * onPostExecute, which saves it and continues the login.
     */
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            progressUtils.setMessage("data fatching...");
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {
            // Only the first URL passed to execute is used.
            URL connection = urls[0];
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) connection.openConnection();
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                BufferedInputStream buffer = new BufferedInputStream(in);
                // decodeStream returns null for data it cannot decode, and an IOException also
                // ends in a null result.
                return BitmapFactory.decodeStream(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            progressUtils.dismissProgressDialog();
            // With a null bitmap, nothing is saved and login is sent without a picture.
            if (bitmap != null) {
                saveImageToInternalStorage(bitmap);
            }
            callSocialLoginAPI();
        }
    }

    /**
     * Turns the profile photo string into a URL and returns null for a malformed string.
     */
    protected URL stringToURL(String urlString) {
        try {
            URL url = new URL(urlString);
            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Uri saveImageToInternalStorage(Bitmap bitmap) {
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
        // getDir returns, creating it if needed, an app-private directory named from "Images", so
        // other apps cannot read the picture.
        File file = wrapper.getDir("Images", MODE_PRIVATE);
        // The millisecond timestamp gives each download a new file name instead of overwriting the
        // previous picture.
        String getCurrentDateTime = "downloadedFile_" + String.valueOf(System.currentTimeMillis());
        file = new File(file, getCurrentDateTime + ".jpg");
        try {
            OutputStream stream = null;
            stream = new FileOutputStream(file);
            // The bitmap is written as a JPEG at quality 100, the highest setting for that format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // filepath is assigned even when writing failed. callSocialLoginAPI reads this field, not
        // the returned Uri.
        filepath = file.getPath();
        // The Uri is parsed from a bare absolute path, so it carries no scheme.
        Uri savedImageURI = Uri.parse(file.getAbsolutePath());
        return savedImageURI;
    }

    /**
     * Logs the standard completed-registration app event through the Facebook SDK, with
     * registrationMethod as its parameter. Callers pass "email" or the social provider name.
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }


}
