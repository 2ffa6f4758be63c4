/*
 * Shows, in a two-column grid, the members of one family circle who are accepted, not already
 * admins and not legacy profiles. initView reads CircleId and CircleName from the intent and calls
 * callCircleDetailAPI. That method fetches the circle details with the stored auth token, filters
 * the members and hands them to AddAdminListAdapter along with the circle id and name. Done and
 * close both just finish the screen with a slide-back animation.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.AddAdminListAdapter;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAdminActivity extends BaseActivity implements View.OnClickListener {

    String CircleId;
    String CircleName;

    RecyclerView recyclerView;
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_admin);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        try {
            CircleId = getIntent().getExtras().getString("CircleId");
            CircleName = getIntent().getExtras().getString("CircleName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView textViewLabel = (TextView) findViewById(R.id.textViewLabel);

        // The label is formatted with CircleName from the intent, not with the name returned by
        // the server.
        textViewLabel.setText(getResources().getString(R.string.add_admin_label, CircleName));

        callCircleDetailAPI(CircleId);
    }

    /**
     * Posts authentication_token and family_circle_id and dismisses the progress dialog in both
     * callbacks. A missing token is sent as 0. When isValidResp rejects the response, the method
     * returns before the list is touched, so the old contents stay.
     */
    public void callCircleDetailAPI(final String circle_id) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("family_circle_id", circle_id);
        ApiClient.getClient().circle_details(params).enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                if (!isValidResp(response, true)) {
                    return;
                }
                // The list is cleared first so a repeated call replaces the entries rather than
                // appending to them. Example: members [admin, accepted A, pending B, accepted
                // legacy C] leave only A. The status is compared case-sensitively with Accepted.
                dataBeans.clear();
                for (int i = 0; i < response.body().getData().getCircle_members().size(); i++) {
                    if (!response.body().getData().getCircle_members().get(i).isCircle_admin() && response.body().getData().getCircle_members().get(i).getStatus().equals("Accepted") && !response.body().getData().getCircle_members().get(i).isIs_legacy_profile()) {
                        dataBeans.add(response.body().getData().getCircle_members().get(i));
                    }
                }
                // A new layout manager and adapter are built on each response, and the adapter
                // receives the circle name from the response body.
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                addAdminListAdapter = new AddAdminListAdapter(activity, circle_id, response.body().getData().getCircle_name(), dataBeans);
                recyclerView.setAdapter(addAdminListAdapter);
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // A network failure only shows an alert; the grid keeps whatever it showed before.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewDone:

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.imageViewClose:

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }

    /**
     * Assigned on each successful response, and null until the first one arrives.
     */
    AddAdminListAdapter addAdminListAdapter;
}
