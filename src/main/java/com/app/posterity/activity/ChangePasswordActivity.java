/*
 * Changes the account password from a form with the current password, a new password, a
 * confirmation and a verification code. A button tap runs the checks in order and stops at the
 * first failure, marking that field and focusing it; then, if the device is online, the
 * change_password API is called. On success, a dialog closes the screen. If the server reports an
 * invalid verification code, a dialog with a tappable link calls send_token to request a new code,
 * and any other failure message is shown in a simple alert.
 */
package com.app.posterity.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ValidationManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Inputs for the new password, confirmation, current password and verification code, matched
     * below by the layouts that show their errors.
     */
    EditText edt_password, edt_conpassword,edt_old_password,edt_otp;
    Button btn_change_password;
    TextInputLayout til_password, til_conpassword,til_old_password,til_otp;
    /**
     * Shared by the success alert and the verification-code dialog; callResetAPI dismisses
     * whichever dialog it holds once a new code has been requested.
     */
    Dialog dialog;
    /**
     * Optional "email" extra; when it is non-empty, the resend request adds is_email=true.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Sizes the activity's window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the slide-back animation after finish so the exit matches the back button.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }

    void findViewById(){

        try {
        // A missing extras bundle throws here; the exception is only logged, and email stays null.
        email=getIntent().getExtras().getString("email");
        }catch (Exception e){
            e.printStackTrace();
        }

        edt_otp = (EditText) findViewById(R.id.edt_otp);
        edt_conpassword = (EditText) findViewById(R.id.edt_conpassword);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_old_password = (EditText) findViewById(R.id.edt_old_password);
        til_otp=(TextInputLayout) findViewById(R.id.til_otp);
        til_conpassword = (TextInputLayout) findViewById(R.id.til_conpassword);
        til_password = (TextInputLayout) findViewById(R.id.til_password);
        til_old_password=(TextInputLayout) findViewById(R.id.til_old_password);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);
        // Each password field keeps the default typeface and is masked with a
        // PasswordTransformationMethod.
        edt_password.setTypeface(Typeface.DEFAULT);
        edt_password.setTransformationMethod(new PasswordTransformationMethod());
        edt_old_password.setTypeface(Typeface.DEFAULT);
        edt_old_password.setTransformationMethod(new PasswordTransformationMethod());
        edt_conpassword.setTypeface(Typeface.DEFAULT);
        edt_conpassword.setTransformationMethod(new PasswordTransformationMethod());
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password:
                changePass();
                break;
            default:
                break;
        }

    }


    /**
     * Checks run in this order and the first failure returns early, so only one field is marked at
     * a time. The verification code field is sent as entered, with no check here.
     */
    private void changePass() {
        if (!validateOldPassword()) {
            return;
        }
        if (!validateNewPassword()) {
            return;
        }
        if (!validateRePassword()) {
            return;
        }
        if (!validateMatchPassword()) {
            return;
        }

        // checkAndShowAlert shows its own alert when offline, so nothing else is needed on that
        // path.
        if(InternetUtils.checkAndShowAlert(activity)) {
            callResetPassAPI();
        }

    }


    private boolean validateOldPassword() {
        if(!ValidationManager.isEditTextValid(edt_old_password)){
            til_old_password.setError(getString(R.string.err_msg_current_password));
            requestFocus(edt_old_password);
            return false;
        }else {
            // Disabling the error clears any message left from an earlier failed attempt.
            til_old_password.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateNewPassword() {
        if(!ValidationManager.isEditTextValid(edt_password)){
            til_password.setError(getString(R.string.err_msg_new_password));
            requestFocus(edt_password);
            return false;
        } else if(!ValidationManager.isValidPassWordLengthOnly(edt_password)){
            til_password.setError(getString(R.string.err_msg_valid_password));
            requestFocus(edt_password);
            return false;
        }else {
            til_password.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateRePassword() {
        if(!ValidationManager.isEditTextValid(edt_conpassword)){
            edt_conpassword.setError("");
            edt_conpassword.setError(getString(R.string.err_msg_confirm_password));
            requestFocus(edt_conpassword);
            return false;
        }else {
            til_conpassword.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateMatchPassword() {
        if(!ValidationManager.isMatchPassword(edt_password,edt_conpassword)){
            til_conpassword.setError("");
            til_conpassword.setError(getString(R.string.err_msg_do_not_match_password));
            requestFocus(edt_conpassword);
            return false;
        }else {
            til_conpassword.setErrorEnabled(false);
        }
        return true;
    }


    private void callResetPassAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<String, String>();
        // The token comes from preferences under PrefKey.AUTHTOKEN and is an empty string when
        // none is stored.
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, ""));
        map.put("old_password", edt_old_password.getText().toString());
        map.put("password", edt_password.getText().toString());
        map.put("verification_code", edt_otp.getText().toString());


        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        Call<CommonResponse> call = ApiClient.getClient().change_password(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, final Response<CommonResponse> response) {
                // The progress dialog is dismissed first on every response path.
                progressUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    // An rstatus of 1 means success; any other value is treated as a failure with
                    // a server message.
                    if (commonResponse.getRstatus() ==  1) {
                        // The alert is stored in the field so its own click handler can dismiss it
                        // before closing the screen.
                        dialog = AlertUtils.showAlertWithAction(ChangePasswordActivity.this, "Password changed successfully.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        });

                    } else {
                        LogM.e("log","--"+response.body().getMessage());
                        // Only this exact server message gets the dialog with a resend link; any
                        // other message goes to a simple alert.
                        if(commonResponse.getMessage().equals("Please enter valid verification code to change password.")){
                            dialog = new Dialog(activity);
                            try {
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_alert);
                                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                                tvTitle.setVisibility(View.GONE);
                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                SpannableString spannableMessage = new SpannableString(getResources().getString(R.string.verification_code_error));
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        callResetAPI();
                                    }
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                // The clickable span and the colour span cover the same range,
                                // from a fixed offset to the end of the message. A message shorter
                                // than that offset makes setSpan throw, and the catch below only
                                // logs it.
                                spannableMessage.setSpan(clickableSpan,68, spannableMessage.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), 68, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                TextView tvError = (TextView) dialog.findViewById(R.id.tvMessage);
                                tvError.setText(spannableMessage);
                                // A ClickableSpan receives taps only when the TextView uses
                                // LinkMovementMethod.
                                tvError.setMovementMethod(LinkMovementMethod.getInstance());
                                // A transparent highlight colour hides the background flash when
                                // the link is tapped.
                                tvError.setHighlightColor(getResources().getColor(android.R.color.transparent));
                                btnOk.setText(getResources().getString(R.string.ok));
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            AlertUtils.showSimpleAlert(activity, false, "", commonResponse.getMessage());
                        }
                    }
                } else {
                    // A non-2xx HTTP response gets a generic error alert.
                    AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr"+t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }


    /**
     * Asks the server to send a new verification code. The token is read from the "auth_token"
     * preference key, and is_email is added only when an email extra was given.
     */
    private void callResetAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("authentication_token", Pref.getValue(activity, "auth_token", ""));
        if (email != null && email.length() > 0) {
            map.put("is_email", "true");
        }

        Call<CommonResponse> call = ApiClient.getClient().send_token(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, final Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The verification dialog is dismissed and the server message shown only when
                // isValidResp accepts the response.
                if (isValidResp(response,true)) {
                        dialog.dismiss();
                        AlertUtils.showSimpleAlert(activity, false, "", response.body().getMessage());
                    }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr"+t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same slide animation as the toolbar back button.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
