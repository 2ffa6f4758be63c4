/*
 * Runs the last sign-up step. The user types the emailed confirmation code, the server checks it,
 * and only after that check passes is the account created with the name, password, gender and
 * privacy flag from the launching intent's extras. onCreate calls findViewById, which copies those
 * extras into fields and wires the verify button and the resend label. The verify path runs
 * validationForm, then callValidationAPI, then callSignupAPI, while resend calls
 * callSendConfirmationAPI. Each request shows the shared progress dialog and dismisses it in both
 * callbacks, and a successful sign-up saves the session into Pref, resets the MyPref store and
 * opens HomeActivity.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.GetLoginResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanviza.LanviZa;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupVerificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once from intent extras in findViewById and sent unchanged by callSignupAPI; email is
     * also the key for the verify and resend requests.
     */
    String email, firstname, lastname, password, gender;

    EditText edt_signup_velidation_code;
    Button buttonVerify;
    SharedPreferences pref;

    /**
     * Set from the "from" extra; getInt yields 0 when the key is absent, and only 2 or 3 together
     * with a matching deepLinkEmail picks the "1" route to HomeActivity.
     */
    int from;
    String deepLinkEmail = "";
    boolean is_privacy_policy_accepted;
    boolean resendHandledBySpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_verification);
        findViewById();
    }

    void findViewById() {
        try {
            // Wrapped on its own, so an exception here leaves from at 0 and setup continues.
            from = getIntent().getExtras().getInt("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate "MyPref" store, used only after a successful sign-up, where it is cleared and
        // given the intro flag.
        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        email = getIntent().getExtras().getString("email");
        // getString returns null for a key the intent lacks, which replaces the empty-string
        // default.
        deepLinkEmail = getIntent().getExtras().getString("deepLinkEmail");
        password = getIntent().getExtras().getString("password");
        firstname = getIntent().getExtras().getString("first_name");
        lastname = getIntent().getExtras().getString("last_name");
        gender = getIntent().getExtras().getString("gender");
        is_privacy_policy_accepted = getIntent().getExtras().getBoolean("is_privacy_policy_accepted");
        Log.i("IS_PRIVACY", "+++" + is_privacy_policy_accepted);

        edt_signup_velidation_code = (EditText) findViewById(R.id.edt_signup_velidation_code);
        buttonVerify = (Button) findViewById(R.id.buttonVerify);
        buttonVerify.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.text_resend);
        tv.setOnClickListener(this);

        // Make the tail of the label (from index 19) a clickable "resend" link
        SpannableString ss = new SpannableString(getResources().getString(R.string.otp_label));
        // Tapping the span and tapping the TextView (text_resend in onClick) both reach
        // callSendConfirmationAPI; the span marks its tap so the view click that follows skips it.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                resendHandledBySpan = true;
                callSendConfirmationAPI();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the link colour and underline, and only the underline is removed
                // here.
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 19, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_color));
        ss.setSpan(foregroundColorSpan, 19, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setTextColor(getResources().getColor(R.color.app_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonVerify:
                validationForm();
                break;

            case R.id.text_resend:
                // A view click right after a span tap only clears the flag, while a click
                // elsewhere on the label sends the request.
                if (resendHandledBySpan) {
                    resendHandledBySpan = false;
                } else {
                    callSendConfirmationAPI();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen and plays the left-to-right slide, the opposite pair to the one used
        // when moving on to HomeActivity.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void validationForm() {

        // The text is trimmed, so a code of only spaces counts as empty and no request is made.
        if (TextUtils.isEmpty(edt_signup_velidation_code.getText().toString().trim())) {
            AlertUtils.showSimpleAlert(activity, false, "", "Please enter verification code. We sent to your email address. If you did not receive a verification code, please click below.");
        } else if (InternetUtils.checkAndShowAlert(activity)) {
            callValidationAPI();
        }
    }

    public void callValidationAPI() {
        progressUtils.showProgressDialog("Please wait...");
        // Reads the same trimmed text that validationForm checked.
        String code = edt_signup_velidation_code.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("confirmation_token", code);
        ApiClient.getClient().verify_confirmation(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // Account creation is chained here so it starts only after the server accepts the
                // code; for a rejected code no sign-up call is made.
                if (isValidResp(response, true)) {
                    callSignupAPI();
                }


            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // On a transport or parsing failure the dialog is closed and a generic error alert
                // is shown, with no retry.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));

            }
        });
    }

    public void callSignupAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("first_name", firstname);
        params.put("last_name", lastname);
        params.put("password", password);
        params.put("gender", gender);
        try {
            // If getToken throws, the device_token key is left out of the request and sign-up
            // still goes ahead.
            params.put("device_token", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("device_type", "Android");
        params.put("is_privacy_policy_accepted", String.valueOf(is_privacy_policy_accepted));
        try {
            // Omitted from the request when the package lookup fails.
            params.put("current_app_version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApiClient.getClient().sign_up(params).enqueue(new Callback<GetLoginResponse>() {
            @Override
            public void onResponse(Call<GetLoginResponse> call, Response<GetLoginResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The auth token and ISLOGIN true mark the user as signed in, and LOGINWITH
                    // "0" records this email sign-up path.
                    Pref.setValue(activity, PrefKey.AUTHTOKEN, response.body().getData().getAuth_token());
                    Pref.setValue(activity, PrefKey.LOGINWITH, "0");
                    Pref.setValueboolean(activity, PrefKey.ISLOGIN, true);
                    try {
                        // Uses whatever email Pref holds at this moment, and any failure is caught
                        // so it cannot stop the sign-up flow.
                        LanviZa.setUserId(Pref.getValue(activity, PrefKey.USEREMAIL, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Pref.setValue(activity, PrefKey.USERNAME, response.body().getData().getUser().getFirst_name() + " " + response.body().getData().getUser().getLast_name());
                    Pref.setValue(activity, PrefKey.USERFIRSTNAME, response.body().getData().getUser().getFirst_name());
                    Pref.setValue(activity, PrefKey.USERLASTNAME, response.body().getData().getUser().getLast_name());
                    Pref.setValue(activity, PrefKey.USEREMAIL, response.body().getData().getUser().getEmail());
                    Pref.setValue(activity, PrefKey.USERIMAGE, response.body().getData().getUser().getProfile_pic_url());
                    // Prefixed with an empty string so the numeric user id is stored as text.
                    Pref.setValue(activity, PrefKey.USERID, "" + response.body().getData().getUser().getUser_id());
                    Pref.setIntValue(activity, PrefKey.USERCIRCLECOUNT, response.body().getData().getUser().getCircle_count());

                    Pref.openPref(activity);
                    // Wipes every key in MyPref, then writes intro = true through a second editor,
                    // so intro is the only key left there.
                    pref.edit().clear().apply();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("intro", true);
                    editor.apply();


                    KeyboardUtils.hideKeyboard(activity);
                    LogM.e("from:V:" + from);

                    if ((from == 2 || from == 3) && deepLinkEmail.equals(email)) {
                        Intent intent = new Intent(SignupVerificationActivity.this, HomeActivity.class);
                        intent.putExtra("from", "1");
                        // The finish() call below removes this screen, so Back from HomeActivity
                        // does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intent = new Intent(SignupVerificationActivity.this, HomeActivity.class);
                        intent.putExtra("from", "0");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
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

    public void callSendConfirmationAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        // Always sent empty, so only email carries a value in this request.
        params.put("mobile_number", "");
        ApiClient.getClient().send_confirmation(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // Shows the message from the response body rather than a fixed text.
                    AlertUtils.showSimpleAlert(activity, false, "", response.body().getMessage());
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

}
