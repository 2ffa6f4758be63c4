/*
 * Lets the user rename a circle by showing its current name in an edit box and sending the edited
 * name, with the circle id and auth token, to the update endpoint. The non-empty check in onClick
 * is the only gate before callChangeNameAPI runs. When the server answers with a body, a
 * confirmation alert appears, and its action returns the entered name to the caller with RESULT_OK
 * and closes the screen. The close icon finishes the screen without setting a result.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCircleNameActivity extends BaseActivity implements View.OnClickListener {
    EditText edt_search;
    String circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_circlename);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        edt_search = findViewById(R.id.edt_search);
        try {
            // If the extras are missing, the exception is caught, the box stays unfilled and
            // circleId remains null.
            String EncName = getIntent().getExtras().getString("name");
            circleId = getIntent().getExtras().getString("circleId");
            edt_search.setText(EncName);
            // Puts the cursor after the pre-filled name so typing appends to it.
            edt_search.setSelection(edt_search.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        TextView textViewDone = findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);
    }

    /**
     * Reads the edit box when the request is built and posts it asynchronously. The progress
     * dialog is closed in every callback path before any alert is shown.
     */
    public void callChangeNameAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        stringHashMap.put("family_circle_id", circleId);
        // Whitespace-only text passes the TextUtils.isEmpty check in onClick, so for example "  "
        // is sent as the new name.
        stringHashMap.put("circle_name", edt_search.getText().toString());

        Call<CommonResponse> call = ApiClient.getClient().update_family_circle(stringHashMap);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // Only an HTTP success with a parsed body counts, and the body's own fields are
                // not inspected before the success alert.
                if (!response.isSuccessful() || response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
                    return;
                }
                AlertUtils.showAlertWithAction(activity, getString(R.string.alert_circle_update_success), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The box is read again when the alert button is tapped, not taken from
                        // the value that was sent.
                        intent.putExtra("circleName", edt_search.getText().toString());
                        // The caller receives RESULT_OK with the "circleName" extra only on this
                        // path.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.textViewDone:
                // For an empty box, for example "", an alert is shown and no request is made.
                if (!TextUtils.isEmpty(edt_search.getText().toString())) {
                    callChangeNameAPI();
                } else {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please enter Hive name!");
                }
                break;
        }
    }
}
