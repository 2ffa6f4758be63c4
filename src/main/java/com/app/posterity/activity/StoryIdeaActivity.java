/*
 * Shows story-idea categories fetched from the category_list API, plus a banner counting questions
 * from the user's circle. initView wires the views and starts the first load, and pull-to-refresh
 * calls the same loader. The loader's callback stops the spinner, toggles the banner and swaps in
 * a new adapter. The close icon finishes the screen, and the banner opens
 * AskedQuestionListActivity.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.StoryIdeaCategoryAdapter;
import com.app.posterity.responseModel.StoryIdeaCategoryResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class StoryIdeaActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView family_question;
    LinearLayout llQuestion;
    SwipeRefreshLayout swipeContainer;
    StoryIdeaCategoryAdapter storyIdeaCategoryAdapter;
    ArrayList<StoryIdeaCategoryResponse.DataBean.CategoryListBean> categoryListBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_idea);


        // Stretches the window to full width and height whatever the theme's default window size
        // is.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        family_question = (TextView) findViewById(R.id.family_question);
        llQuestion = (LinearLayout) findViewById(R.id.llQuestion);
        llQuestion.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The divider orientation comes from a throwaway LinearLayoutManager, which is vertical by
        // default and so matches the layout manager set next.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);

        // Pull to refresh reloads the categories
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetStoryAPI();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        callGetStoryAPI();
    }

    /**
     * The blocking progress dialog appears only for non-swipe loads, since a pull-to-refresh
     * already shows its spinner, and is skipped when the activity is finishing. The token falls
     * back to "0" when none is stored.
     */
    public void callGetStoryAPI() {
        if (!activity.isFinishing() && swipeContainer != null) {
            if (!swipeContainer.isRefreshing()) {
                progressUtils.showProgressDialog("Please wait...");
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        Call<StoryIdeaCategoryResponse> call = ApiClient.getClient().category_list(map);

        call.enqueue(new retrofit2.Callback<StoryIdeaCategoryResponse>() {
            @Override
            public void onResponse(Call<StoryIdeaCategoryResponse> call, Response<StoryIdeaCategoryResponse> response) {
                // Dialog and spinner are cleared before validation, so they stop even when
                // isValidResp rejects the response.
                progressUtils.dismissProgressDialog();

                if (swipeContainer != null) {
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                }
                if (isValidResp(response, true)) {
                    // Banner text switches between singular and plural on the count: 1 gives
                    // "Question from your Circle(1)", 3 gives "Questions from your Circle(3)", and
                    // zero or less hides the banner.
                    if (response.body().getData().getCircle_question_count() > 0) {
                        llQuestion.setVisibility(View.VISIBLE);

                        if (response.body().getData().getCircle_question_count() == 1) {
                            family_question.setText("Question from your Circle(" + String.valueOf(response.body().getData().getCircle_question_count()) + ")");
                        } else {
                            family_question.setText("Questions from your Circle(" + String.valueOf(response.body().getData().getCircle_question_count()) + ")");
                        }

                    } else {
                        llQuestion.setVisibility(View.GONE);
                    }

                    // A fresh adapter replaces the previous one on each accepted load, so a
                    // refresh shows only the newest list.
                    storyIdeaCategoryAdapter = new StoryIdeaCategoryAdapter(activity, activity, response.body().getData().getCategory_list());
                    recyclerView.setAdapter(storyIdeaCategoryAdapter);
                }
            }

            // The swipe spinner is also stopped on failure, so a failed refresh can be pulled
            // again.
            @Override
            public void onFailure(Call<StoryIdeaCategoryResponse> call, Throwable t) {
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

        // The close icon slides this screen out to the right, and the banner opens the circle
        // question list on top without finishing this screen.
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.llQuestion:
                startActivity(new Intent(activity, AskedQuestionListActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }

    }

}
