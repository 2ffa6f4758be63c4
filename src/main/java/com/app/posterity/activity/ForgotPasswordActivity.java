/*
 * Takes an email address, checks it on the device, and posts it to the forgot-password endpoint. A
 * tap on submit runs loginForm, which stops at the first validation error shown on the input
 * layout, then checks connectivity before calling callForgetPasswordAPI. A progress dialog covers
 * the request. When the response is accepted, the server's message appears as a toast and the
 * screen closes with a left-to-right slide, the same transition the back arrow and the back key
 * use.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.ValidationManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
  TextInputLayout tilForgotPassEmail;
  EditText edtForgotPassEmail;
  Button btnForgotPassSubmit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    // Binds the three views and makes this activity the submit button's click listener; it must
    // run after setContentView, because the lookups read the inflated layout.
    findViewById();
    findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
      }
    });
  }

  void findViewById() {
    tilForgotPassEmail = (TextInputLayout) findViewById(R.id.til_forgot_pass_email);
    edtForgotPassEmail = (EditText) findViewById(R.id.edt_forgot_pass_email);
    btnForgotPassSubmit = (Button) findViewById(R.id.btn_forgot_pass_submit);
    btnForgotPassSubmit.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Only the submit button is routed here; any other id falls through with no action.
    switch (v.getId()) {
      case R.id.btn_forgot_pass_submit:
        loginForm();
        break;
    }
  }

  /**
   * Validation runs first, so a bad address never reaches the connectivity alert or the request; a
   * false result from InternetUtils.checkAndShowAlert also stops the call.
   */
  private void loginForm() {
    if (!validateEmail()) {
      return;
    }

    if (InternetUtils.checkAndShowAlert(this)) {
      callForgetPasswordAPI(edtForgotPassEmail.getText().toString());
    }
  }

  /**
   * Emptiness is checked before format, so an empty field gets the "enter email" message rather
   * than the "valid email" one; each failure sets the error on the layout and focuses the field,
   * while success turns the layout's error display off.
   */
  private boolean validateEmail() {
    if (!ValidationManager.isEditTextValid(edtForgotPassEmail)) {
      tilForgotPassEmail.setError(getString(R.string.err_msg_email));
      requestFocus(edtForgotPassEmail);
      return false;
    } else if (!ValidationManager.isValidEmail(edtForgotPassEmail)) {
      tilForgotPassEmail.setError(getString(R.string.err_msg_valid_email));
      requestFocus(edtForgotPassEmail);
      return false;
    } else {
      tilForgotPassEmail.setErrorEnabled(false);
    }
    return true;
  }

  public void callForgetPasswordAPI(String email) {

    // The dialog is dismissed in both callbacks below, so it never outlives the request.
    progressUtils.showProgressDialog("Please wait...");

    HashMap<String, String> param = new HashMap<>();
    param.put("email", email);

    // Retrofit's enqueue runs the request off the main thread and delivers onResponse or onFailure
    // back on it, which is why the callbacks can touch views directly.
    ApiClient.getClient().forgot_password(param).enqueue(new Callback<CommonResponse>() {
      @Override
      public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        progressUtils.dismissProgressDialog();

        // Only a response passing the base-class isValidResp check shows the body's message and
        // closes the screen; otherwise the screen stays open.
        if (isValidResp(response, true)) {
          Toast.makeText(ForgotPasswordActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
          finish();
          overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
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

  @Override
  public void onBackPressed() {
    // Applies the same slide-out transition as the back arrow and a successful submit.
    super.onBackPressed();
    finish();
    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
  }
}
