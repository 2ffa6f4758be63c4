/*
 * Shows the story ideas of one category, chosen by the story_idea_category_id extra, in a divided
 * vertical list. initView reads the extra, wires the close icon and loads the list once through
 * the story_idea_list API. The adapter is replaced when isValidResp accepts the response, and a
 * failed call shows an error alert.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.StoryIdeaCategoryListAdapter;
import com.app.posterity.responseModel.StoryIdeaCategoryListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class StoryIdeaListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;

    StoryIdeaCategoryListAdapter storyIdeaCategoryListAdapter;

    String story_idea_category_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_idea_list);


        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {

        // A missing extras bundle throws and is printed, which leaves the id null; the request
        // below is still sent with that value.
        try {
            story_idea_category_id = this.getIntent().getExtras().getString("story_idea_category_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        // for recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Divider orientation comes from a default LinearLayoutManager, which is vertical,
        // matching the list's layout manager.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);

        callGetStoryAPI();
    }

    /**
     * Shows the progress dialog on every call, as this screen has no swipe refresh; the auth token
     * defaults to "0" when none is stored.
     */
    public void callGetStoryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("story_idea_category_id", story_idea_category_id);

        Call<StoryIdeaCategoryListResponse> call = ApiClient.getClient().story_idea_list(map);
        call.enqueue(new retrofit2.Callback<StoryIdeaCategoryListResponse>() {
            @Override
            public void onResponse(Call<StoryIdeaCategoryListResponse> call, Response<StoryIdeaCategoryListResponse> response) {
                // The dialog is dismissed before validation, so it also closes when isValidResp
                // rejects the response.
                progressUtils.dismissProgressDialog();

                if (isValidResp(response, true)) {
                    storyIdeaCategoryListAdapter = new StoryIdeaCategoryListAdapter(activity, activity, response.body().getData().getStory_ideas());
                    recyclerView.setAdapter(storyIdeaCategoryListAdapter);
                }
            }

            @Override
            public void onFailure(Call<StoryIdeaCategoryListResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());

                // On network failure the dialog closes and an error alert appears; the list keeps
                // whatever adapter it had, which is none on the first load.
                progressUtils.dismissProgressDialog();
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
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }

    }

}
