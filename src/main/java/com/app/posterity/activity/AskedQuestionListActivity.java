/*
 * Lists the questions returned by the family_circle_unanswered_questions endpoint. They load when
 * the screen is created and again on each pull-to-refresh, and every load replaces the adapter
 * with a new one built from the reply.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.AskedQuestionAdapter;
import com.app.posterity.responseModel.AskedQuestionListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskedQuestionListActivity extends BaseActivity implements View.OnClickListener {
    AskedQuestionAdapter askedQuestionAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asked_question);
        // Forces the window to full width and height, overriding any smaller size the theme gives
        // it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        // A new LinearLayoutManager defaults to vertical, so the dividers match the vertical
        // layout manager set on the next line.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);

        swipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh runs the same request again; the spinner is turned off when the reply
        // arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetStoryAPI();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);

        callGetStoryAPI();

    }


    /**
     * Loads the list. The blocking progress dialog is used only for loads not started by a swipe,
     * so a refresh shows just the swipe spinner. The token goes in the request body under
     * authentication_token and defaults to "0".
     */
    public void callGetStoryAPI() {
        if (!activity.isFinishing()) {
            if (swipeContainer != null && !swipeContainer.isRefreshing()) {
                progressUtils.showProgressDialog("Please wait...");
            }
        }
        HashMap<String, String> m = new HashMap<>();
        m.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        Call<AskedQuestionListResponse> call = ApiClient.getClient().family_circle_unanswered_questions(m);
        call.enqueue(new Callback<AskedQuestionListResponse>() {
            @Override
            public void onResponse(Call<AskedQuestionListResponse> call, Response<AskedQuestionListResponse> response) {
                progressUtils.dismissProgressDialog();

                // Both indicators are cleared before validation, so they stop even when the reply
                // is rejected.
                if (swipeContainer != null) {
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                }

                if (isValidResp(response, true)) {
                    // A new adapter per load replaces the previous list entirely rather than
                    // adding to it.
                    askedQuestionAdapter = new AskedQuestionAdapter(activity, activity, response.body().getData());
                    recyclerView.setAdapter(askedQuestionAdapter);
                }
            }

            @Override
            public void onFailure(Call<AskedQuestionListResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes with the slide_from_left / slide_to_right animation pair.
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }

}
