/*
 * Searches circles by text and lists the matches. Typing toggles the search button and the clear
 * icon. The search button posts the text with the stored auth token to search_circle, and a valid
 * response replaces the list contents and attaches a new JoinCircleSearchAdapter to the
 * RecyclerView. Emptying the text hides the results until the next search.
 */
package com.app.posterity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.JoinCircleSearchAdapter;
import com.app.posterity.responseModel.JoinCircleSearchResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinCircleActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    EditText edt_search;
    /**
     * This is the backing list handed to the adapter. It is cleared and refilled on every valid
     * search response.
     */
    ArrayList<JoinCircleSearchResponse.DataBean> dataBeans = new ArrayList<>();
    JoinCircleSearchAdapter joinCircleSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_join_circle);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        findViewById();
    }

    /**
     * This no-argument overload is distinct from the Activity's findViewById(int), which it calls
     * to wire the buttons, the text watcher and the list divider.
     */
    void findViewById() {
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(this);
        ImageView clear_edt = (ImageView) findViewById(R.id.clear_edt);
        clear_edt.setOnClickListener(this);
        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    buttonSearch.setVisibility(View.VISIBLE);
                    clear_edt.setVisibility(View.VISIBLE);
                } else {
                    buttonSearch.setVisibility(View.GONE);
                    clear_edt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Puts the vertical_divider drawable between rows in place of the default divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSearch:
                callSearchCircleAPI();
                break;
            case R.id.clear_edt:
                // setText("") fires afterTextChanged with empty text, which hides the button, the
                // clear icon and the results.
                edt_search.setText("");
                break;
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

        }
    }

    public void callSearchCircleAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        // The auth token falls back to "0" when none is stored.
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("search_text", edt_search.getText().toString());

        ApiClient.getClient().search_circle(hashMap).enqueue(new Callback<JoinCircleSearchResponse>() {
            @Override
            public void onResponse(Call<JoinCircleSearchResponse> call, Response<JoinCircleSearchResponse> response) {
                progressUtils.dismissProgressDialog();
                // Old results are cleared only after a valid response, so a failed search leaves
                // the previous list on screen. Each success hides the keyboard and sets a new
                // layout manager and adapter.
                if (isValidResp(response, true)) {
                    recyclerView.setVisibility(View.VISIBLE);
                    dataBeans.clear();
                    KeyboardUtils.hideKeyboard(activity);
                    dataBeans.addAll(response.body().getData());
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    joinCircleSearchAdapter = new JoinCircleSearchAdapter(activity, activity, dataBeans);
                    recyclerView.setAdapter(joinCircleSearchAdapter);
                }


            }

            @Override
            public void onFailure(Call<JoinCircleSearchResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
