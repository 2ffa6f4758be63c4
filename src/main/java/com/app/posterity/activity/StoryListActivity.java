/*
 * Shows the stories filed under one hashtag in a family circle as a pull-to-refresh list. The tag
 * name and circle id come from the launching intent. They are sent with the stored auth token to
 * the hash-tag request, and each successful reply refills the shared dataBeans list and installs a
 * new adapter over it. A receiver registered in initView and unregistered in onDestroy listens for
 * the "updateList" action and bumps one row's comment count in place, so the list and adapter must
 * already exist when such a broadcast arrives.
 */
package com.app.posterity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.StoryListHasTagAdapter;
import com.app.posterity.responseModel.DataBean;
import com.app.posterity.responseModel.StoryResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryListActivity extends BaseActivity implements View.OnClickListener {


    RecyclerView recyclerView;
    StoryListHasTagAdapter storyListHasTagAdapter;
    /**
     * Empty defaults are sent as-is if the launching intent carried no extras bundle at all.
     */
    String tag_name = "";
    String family_circle_id = "";
    SwipeRefreshLayout swipeContainer;
    /**
     * The same list instance is handed to every adapter and indexed by position in the receiver,
     * so it is cleared and refilled rather than replaced.
     */
    List<DataBean> dataBeans = new ArrayList<>();

    MyBroadcastReceiverUpdateList2 myBroadcastReceiverUpdateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }
    private void initView() {
        // If the intent has no extras, getExtras() returns null and the call throws, so both
        // fields keep their empty defaults; a bundle that lacks just one key yields null for that
        // field instead.
        try{
            tag_name = getIntent().getExtras().getString("tag_name");
            family_circle_id = getIntent().getExtras().getString("family_circle_id");
        }catch (Exception e){
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The throwaway LinearLayoutManager defaults to vertical, so the dividers match the
        // vertical manager set on the next lines.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);

        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);

        // This registration is undone in onDestroy; leaving it out there would keep the receiver
        // registered after the screen closes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateList");
        myBroadcastReceiverUpdateList = new MyBroadcastReceiverUpdateList2();
        registerReceiver(myBroadcastReceiverUpdateList,filter);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callGetStoryAPI();

            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);
        // The first load runs after swipeContainer is assigned, so the check in callGetStoryAPI
        // sees it not refreshing and shows the progress dialog.
        callGetStoryAPI();
    }

    public void callGetStoryAPI() {
        // The blocking dialog is shown only for loads not started by a swipe, because during
        // pull-to-refresh the swipe spinner already shows progress.
        if (!activity.isFinishing() && swipeContainer!=null && !swipeContainer.isRefreshing())
            progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // "0" is sent as the token when none has been stored yet.
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("family_circle_id", family_circle_id);
        map.put("tag_name", tag_name);

        ApiClient.getClient().hash_tags_questions(map).enqueue(new Callback<StoryResponse>() {
            @Override
            public void onResponse(Call<StoryResponse> call, Response<StoryResponse> response) {
                progressUtils.dismissProgressDialog();
                // Ends the swipe spinner once a reply arrives, whether or not the reply is valid.
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                if (isValidResp(response, true)) {
                    // Clearing and refilling keeps the list instance the receiver reads, and the
                    // new adapter built next wraps that same list.
                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData());
                    storyListHasTagAdapter = new StoryListHasTagAdapter(activity, activity, dataBeans);
                    recyclerView.setAdapter(storyListHasTagAdapter);
                    storyListHasTagAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<StoryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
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

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reacts only to type 5 by adding one comment to the row at "position" and redrawing that row.
     * For example, position 2 with type 5 turns a count of 3 into 4. A missing position means row
     * 0, and a missing type means 0, so nothing changes.
     */
    private class MyBroadcastReceiverUpdateList2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int pos = intent.getIntExtra("position",0);
            int pos_type = intent.getIntExtra("type",0);
            String questionId = intent.getStringExtra("qustionId");
            if (pos_type == 5){
                dataBeans.get(pos).setComments_count(dataBeans.get(pos).getComments_count()+1);
                storyListHasTagAdapter.notifyItemChanged(pos);
            }
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        activity.unregisterReceiver(myBroadcastReceiverUpdateList);

    }
}
