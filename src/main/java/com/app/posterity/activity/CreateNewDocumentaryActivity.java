/*
 * Shows the documentary categories for a circle in a two-column grid. initView reads
 * family_circle_id from the Intent, sets up the grid and pull-to-refresh, and calls
 * callDocumentaryCategoryListAPI. Each reply rebuilds dataBeans with a local "New Album" tile
 * first. On an HTTP success it appends the server's categories after that tile and attaches a new
 * DocumentaryCategoryListAdapter that also receives the circle id. The close icon just finishes
 * with a slide animation.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.DocumentaryCategoryListAdapter;
import com.app.posterity.responseModel.DocumentaryCategoryResponse;
import com.app.posterity.utils.GridSpacingItemDecoration;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewDocumentaryActivity extends BaseActivity implements View.OnClickListener {

    SwipeRefreshLayout swipeContainer;
    RecyclerView recyclerView;
    DocumentaryCategoryListAdapter documentaryCategoryListAdapter;
    /**
     * Rebuilt on every reply. After a rebuild, index 0 always holds the local New Album tile.
     */
    ArrayList<DocumentaryCategoryResponse.DataBean> dataBeans = new ArrayList<>();
    String family_circle_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_documentary);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();

    }

    private void initView() {

        try {
            // Without extras the id stays null, and that null is what the adapter receives.
            family_circle_id = getIntent().getExtras().getString("family_circle_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager and spacing decoration are set once here. Each reply replaces only
        // the adapter. The decoration's span count of 2 matches the grid's two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 40, true));

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callDocumentaryCategoryListAPI();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        callDocumentaryCategoryListAPI();
    }

    public void callDocumentaryCategoryListAPI() {
        // As in the other list screens, a pull-to-refresh shows only the swipe spinner and no
        // blocking dialog.
        if (!activity.isFinishing() && swipeContainer != null && !swipeContainer.isRefreshing()) {
            progressUtils.showProgressDialog("Please wait...");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        Call<DocumentaryCategoryResponse> call = ApiClient.getClient().list_documentary_categories(params);
        call.enqueue(new Callback<DocumentaryCategoryResponse>() {
            @Override
            public void onResponse(Call<DocumentaryCategoryResponse> call, Response<DocumentaryCategoryResponse> response) {
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                dataBeans.clear();
                // first tile is the "New Album" entry
                DocumentaryCategoryResponse.DataBean dataBean = new DocumentaryCategoryResponse.DataBean();
                // The local tile gets a fixed id, title and icon. None of its fields come from the
                // server.
                dataBean.setCategory_id("A");
                dataBean.setTitle("New Album");
                dataBean.setIcon("https://assets.example/icons/add-new-story.png");

                dataBeans.add(dataBean);

                // Only the HTTP status is checked here. On an error status no adapter is built, so
                // the grid keeps whatever adapter it already had.
                if (response.isSuccessful()) {
                    dataBeans.addAll(response.body().getData());
                    documentaryCategoryListAdapter = new DocumentaryCategoryListAdapter(activity, activity, family_circle_id, dataBeans);
                    recyclerView.setAdapter(documentaryCategoryListAdapter);
                }
            }

            @Override
            public void onFailure(Call<DocumentaryCategoryResponse> call, Throwable t) {
                // Failure logs, dismisses the dialog, stops a refresh spinner and shows a short message.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, "Could not load categories. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled. It finishes the screen with a slide-out animation.
        switch (v.getId()) {
            case R.id.imageViewClose: {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            break;
        }
    }
}
