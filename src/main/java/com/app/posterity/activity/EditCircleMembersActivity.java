/*
 * Shows the members of one circle in a full-screen list loaded from the circle-details endpoint,
 * and lets the user close the screen or open the invite screen. initView reads the circle id from
 * the launching intent, wires the click handlers and starts the first load. callCircleDetailAPI
 * refills the shared member list and builds a new adapter on each successful response, and it also
 * keeps the circle name for the invite screen. Opening the invite screen sets a stored preference
 * flag, and onResume reloads the list whenever that flag is true.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.EditCircleMemberAdapter;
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

public class EditCircleMembersActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * Cleared and refilled in place on each successful load, then handed to a newly built adapter.
     */
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans = new ArrayList<>();
    EditCircleMemberAdapter editCircleMemberAdapter;
    /**
     * Stays empty when the intent has no extras, because initView catches that exception, and
     * becomes null when the extras lack the key; either value is sent to the API as is.
     */
    String CircleId = "";
    /**
     * Set only from a successful details response, so the invite screen receives "" if it is
     * opened before the first load returns.
     */
    String CircleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_circle_members);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        try {
            // getExtras() returns null when no extras were passed, and the resulting exception is
            // caught here.
            CircleId = getIntent().getExtras().getString("CircleId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recyclerView);
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        LinearLayout llAddLegacy = findViewById(R.id.llAddLegacy);
        llAddLegacy.setOnClickListener(this);
        LinearLayout llInvitePeople = findViewById(R.id.llInvitePeople);
        llInvitePeople.setOnClickListener(this);

        // The first load always runs here, while onResume reloads only when the refresh flag is
        // set.
        callCircleDetailAPI(CircleId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default of false means no reload happens until the invite click has stored true.
        if (Pref.getValueboolean(activity, PrefKey.REFRESHEDITCIRCLELIST, false)) {
            callCircleDetailAPI(CircleId);
        }
    }

    /**
     * Sends the auth token (or "0" when none is stored) and the circle id asynchronously. The
     * progress dialog opens before enqueue and is closed in both callbacks. On success the name
     * and members are taken from the same response body. On failure the user sees a generic error
     * alert and the old list stays.
     */
    public void callCircleDetailAPI(final String circle_id) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        stringHashMap.put("family_circle_id", circle_id);

        Call<CircleDetailResponse> call = ApiClient.getClient().circle_details(stringHashMap);
        call.enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                // The body is read only after the base-class check passes.
                if (isValidResp(response, true)) {
                    CircleName=response.body().getData().getCircle_name();
                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData().getCircle_members());
                    // A new layout manager and adapter are attached on every load instead of
                    // notifying the existing adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    editCircleMemberAdapter = new EditCircleMemberAdapter(activity, response.body().getData().getCircle_name(), circle_id, dataBeans);
                    recyclerView.setAdapter(editCircleMemberAdapter);
                }

            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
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
            case R.id.llInvitePeople:
                Intent intent = new Intent(activity, InviteMemberActivity.class);
                intent.putExtra("from", "1");
                intent.putExtra("circleId", CircleId);
                intent.putExtra("CircleName",CircleName);
                startActivity(intent);
                // The flag is set here so that onResume reloads the members when the user comes
                // back from inviting.
                Pref.setValueboolean(activity, PrefKey.REFRESHEDITCIRCLELIST, true);

                break;
        }
    }
}
