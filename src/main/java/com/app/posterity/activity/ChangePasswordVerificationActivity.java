/*
 * Lets the user ask the server for a password-change code. The email field is prefilled from
 * stored preferences. When the send button is pressed and the connectivity check passes, a token
 * request goes out. A valid reply shows the server's message in an alert, and that alert's action
 * opens ChangePasswordActivity with the field's email and closes this screen.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordVerificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Email input; its text is read twice, once to decide the request flag and again when the
     * alert action forwards it to the next screen.
     */
    EditText edt_change_password_email_verification;
    TextInputLayout til_signup_email;
    Button btn_change_send_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_verfication);
        // Runs after setContentView so the window is stretched to fill the screen in both
        // directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();

    }


    void initView() {
        edt_change_password_email_verification = (EditText) findViewById(R.id.edt_signup_email);
        til_signup_email = (TextInputLayout) findViewById(R.id.til_signup_email);

        btn_change_send_code = (Button) findViewById(R.id.btn_change_send_code);

        btn_change_send_code.setOnClickListener(this);

        findViewById(R.id.img_back).setOnClickListener(this);


        // The empty-string default leaves the field blank for a user with no stored email.
        String email = Pref.getValue(activity, PrefKey.USEREMAIL, "");

        edt_change_password_email_verification.setText(email);

        if (!TextUtils.isEmpty(email) && !email.equals("")) {
            edt_change_password_email_verification.setText(email);
        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_change_send_code: {
                sendVerificationCode();
            }
            break;
            case R.id.img_back: {
                finish();
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
            break;
            default:
        }
    }

    private void sendVerificationCode() {
        // When the connectivity check returns false, nothing is sent and no progress dialog is
        // shown.
        if (InternetUtils.checkAndShowAlert(activity)) {
            callResetPassAPI();
        }
    }


    private void callResetPassAPI() {

        // The dialog opened here is dismissed in both callbacks, so every completed call closes
        // it.
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, "auth_token", ""));

        // The is_email flag is added only when the field holds at least one character; the email
        // text itself is not part of the request.
        if (edt_change_password_email_verification.getText().toString().length() > 0) {
            params.put("is_email", "true");

        }

        ApiClient.getClient().send_token(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                // Dismissed before the validity check so the dialog closes on rejected replies as
                // well.
                progressUtils.dismissProgressDialog();

                if (isValidResp(response, true)) {

                    // Showing a dialog on an activity that is already finishing can fail, so the
                    // alert is skipped in that case.
                    if (!activity.isFinishing()) {
                        AlertUtils.showAlertWithAction(ChangePasswordVerificationActivity.this, response.body().getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(ChangePasswordVerificationActivity.this, ChangePasswordActivity.class);
                                // The email is read when the alert action is tapped and is trimmed
                                // of surrounding spaces before it is passed on as the "email"
                                // extra.
                                i.putExtra("email", edt_change_password_email_verification.getText().toString().trim());
                                startActivity(i);
                                finish();

                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                            }
                        });

                    }


                }


            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                LogM.e("errrrrrr" + t.toString());

                progressUtils.dismissProgressDialog();
                // A network failure only logs, closes the dialog and shows a generic error; the
                // user stays on this screen.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });


    }
}
