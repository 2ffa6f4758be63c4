/*
 * Shows who liked a story. The story_id from the launching intent and the stored auth token are
 * posted to likes_list once, when the screen is built. A valid response's likes fill a
 * RecyclerView through a new LikeListAdapter. The close icon finishes the screen with a slide-out
 * animation.
 */
package com.app.posterity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.LikeListAdapter;
import com.app.posterity.responseModel.LikesResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikesActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Holds the likers of the story. It is cleared and refilled only from a valid response.
     */
    ArrayList<LikesResponse.DataBean.LikesBean> dataBeans = new ArrayList<>();
    LikeListAdapter likeListAdapter;
    String story_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        initView();
    }

    private void initView() {
        try {
            // If the extras are missing, the exception is swallowed and story_id stays null. The
            // request is still sent.
            story_id = getIntent().getExtras().getString("story_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        // The list loads once per creation. onResume does not reload it, so returning to this
        // screen shows the earlier result.
        callLikesAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void callLikesAPI() {
            progressUtils.showProgressDialog("Please wait...");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
            hashMap.put("story_id", story_id);

        ApiClient.getClient().likes_list(hashMap).enqueue(new Callback<LikesResponse>() {
                @Override
                public void onResponse(Call<LikesResponse> call, Response<LikesResponse> response) {
                    progressUtils.dismissProgressDialog();
                // On an invalid response the list is left unchanged, which is empty on first load.
                if (isValidResp(response, true)) {
                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData().getLikes());
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    likeListAdapter = new LikeListAdapter(activity, activity, dataBeans);
                    recyclerView.setAdapter(likeListAdapter);
                }
                }

                @Override
                public void onFailure(Call<LikesResponse> call, Throwable t) {
                    LogM.e("errrrrrr" + t.toString());
                    progressUtils.dismissProgressDialog();
                // A failed load leaves the list empty and shows a generic error alert.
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
        }
    }

}
