/*
 * Lets the user name a new circle and creates it on the server. initView reads the "from" extra
 * and, when it is "0", prefills the name box with the saved last name, or the first name, plus "
 * Family". The Next button shows only while the box has text. Tapping it calls
 * callCreateCircleAPI, which on success updates several saved values and opens
 * InviteMemberActivity for the new circle. The saved values are the circle count, a list-refresh
 * flag, the last selected circle id and a coach mark. The close icon returns to HomeActivity with
 * "from" set to "0".
 */
package com.app.posterity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CreateCircleResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the circle name. It is read again after the request succeeds, to pass the name to the
     * next screen.
     */
    EditText edt_search;
    String from;
    /**
     * Opened once in initView and used only to write the coach-mark flag after a successful
     * create.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_circle);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {

        try {
            // A missing extras bundle throws and is caught. That leaves from null, so the name box
            // is not prefilled.
            from = getIntent().getExtras().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final TextView textViewNext = findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        edt_search = findViewById(R.id.edt_search);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is visible only while the box holds at least one character and is gone when
                // it is empty.
                if (s.length() > 0) {
                    textViewNext.setVisibility(View.VISIBLE);
                } else {
                    textViewNext.setVisibility(View.GONE);
                }
            }
        });


        if ("0".equals(from)) {

            // The check and the text both use the default "", so an unset last name falls back
            // to the first name.
            if (!TextUtils.isEmpty(Pref.getValue(activity, PrefKey.USERLASTNAME, "")))
                edt_search.setText(Pref.getValue(activity, PrefKey.USERLASTNAME, "") + " Family");
            else
                edt_search.setText(Pref.getValue(activity, PrefKey.USERFIRSTNAME, "") + " Family");

            // Puts the cursor after the prefilled text so the user can keep typing or delete from
            // the end.
            edt_search.setSelection(edt_search.getText().length());

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textViewNext:
                // Only an empty box is refused with a toast. Any other text is sent as typed.
                if (!TextUtils.isEmpty(edt_search.getText().toString())) {
                    callCreateCircleAPI(edt_search.getText().toString());
                } else {
                    Toast.makeText(activity, "Please enter Hive Name", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.imageViewClose:
                // If a HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
                // activities above it so it comes to the front.
                Intent intent=new Intent(CreateCircleActivity.this, HomeActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","0");
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    public void callCreateCircleAPI(String event_name) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("circle_name", event_name);
        Call<CreateCircleResponse> call = ApiClient.getClient().create_circle(params);
        call.enqueue(new Callback<CreateCircleResponse>() {
            @Override
            public void onResponse(Call<CreateCircleResponse> call, Response<CreateCircleResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The count is read, then rewritten as count plus one. For example, 2 saved
                    // circles become 3, and with nothing saved the default 0 becomes 1.
                    int circle_count = Pref.getIntValue(activity, PrefKey.USERCIRCLECOUNT, 0);
                    Pref.setIntValue(activity, PrefKey.USERCIRCLECOUNT, (circle_count + 1));
                    Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);
                    Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, String.valueOf(response.body().getData().getFamily_circle_id()));
                    // commit writes synchronously, so the coach-mark value is stored before
                    // InviteMemberActivity starts.
                    SharedPreferences.Editor editor = (pref).edit();
                    editor.putInt(PrefKey.CIRCLECREATECOACHMARK, 1);
                    editor.commit();
                    Intent intent = new Intent(activity, InviteMemberActivity.class);
                    // The name is read from the box again, not from the event_name argument. The
                    // circle id from the reply is passed as a string.
                    intent.putExtra("CircleName", edt_search.getText().toString());
                    intent.putExtra("from", "0");
                    intent.putExtra("circleId", String.valueOf(response.body().getData().getFamily_circle_id()));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }

            @Override
            public void onFailure(Call<CreateCircleResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }
}
