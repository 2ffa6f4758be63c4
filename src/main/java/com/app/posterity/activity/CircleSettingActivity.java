/*
 * Shows a circle's settings: its name plus separate lists of admins and members loaded from the
 * circle details API. The rows for adding an admin, inviting a member and editing the name each
 * open another screen. Before opening one, the shared preference flag REFRESHECIRCLEMEMBERLIST is
 * set to true. onResume reloads the details while that flag is set, and a successful load clears
 * it. A name edited through the result screen updates the title at once.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.SettingCircleAdminAdapter;
import com.app.posterity.adapter.SettingCircleMemberAdapter;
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

public class CircleSettingActivity extends BaseActivity implements View.OnClickListener {

    TextView textViewCircleName;
    RecyclerView recyclerViewMember, recyclerViewAdmin;
    /**
     * Member and admin lists handed to the adapters; both are cleared and refilled on each
     * successful load.
     */
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans = new ArrayList<>();
    ArrayList<CircleDetailResponse.DataBean.CircleAdminsBean> dataBeansAdmin = new ArrayList<>();
    SettingCircleMemberAdapter settingCircleMemberAdapter;
    SettingCircleAdminAdapter settingCircleAdminAdapter;
    /**
     * Set once both lists have their divider, so later reloads do not add another.
     */
    private boolean dividersAdded = false;


    /**
     * The id comes from the intent; the name comes from the last successful load and is passed on
     * to the child screens.
     */
    String selectedCircleId, selectedCircleName;
    /**
     * Request code used to recognise the name editor's result in onActivityResult.
     */
    private final static int EDITCIRCLENAME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();
    }


    //Called when this activity comes in focus.
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only when the refresh flag is true, which a child screen launch sets before
        // leaving this screen.
        if (Pref.getValueboolean(activity, PrefKey.REFRESHECIRCLEMEMBERLIST, false)) {
            callCircleDetailAPI(selectedCircleId);
        }
    }


    private void initView() {

        try {
            Bundle bundle = this.getIntent().getExtras();
            // If the intent has no extras, getExtras returns null and the exception is caught,
            // leaving the circle id null.
            selectedCircleId = bundle.getString("selectedCircleId");
        } catch (Exception e) {
            e.printStackTrace();
        }


        recyclerViewMember = (RecyclerView) findViewById(R.id.recyclerViewMember);
        recyclerViewAdmin = (RecyclerView) findViewById(R.id.recyclerViewAdmin);
        textViewCircleName = (TextView) findViewById(R.id.textViewString);

        findViewById(R.id.llAddAdmin).setOnClickListener(this);
        findViewById(R.id.llCircleName).setOnClickListener(this);
        findViewById(R.id.llAddFamilyMember).setOnClickListener(this);
        findViewById(R.id.imageViewClose).setOnClickListener(this);
        findViewById(R.id.llEditName).setOnClickListener(this);

        // The first load runs here regardless of the refresh flag.
        callCircleDetailAPI(selectedCircleId);
    }


    public void callCircleDetailAPI(final String circle_id) {

        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("family_circle_id", circle_id);
        ApiClient.getClient().circle_details(params).enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {

                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {


                    dataBeans.clear();
                    dataBeansAdmin.clear();

                    // Clearing the flag after a valid load stops later resumes from reloading
                    // until another child screen is launched.
                    Pref.setValueboolean(activity, PrefKey.REFRESHECIRCLEMEMBERLIST, false);

                    selectedCircleName = response.body().getData().getCircle_name();

                    textViewCircleName.setText(response.body().getData().getCircle_name() + " Settings");

                    dataBeansAdmin.addAll(response.body().getData().getCircle_admins());

                    recyclerViewAdmin.setLayoutManager(new LinearLayoutManager(activity));
                    settingCircleAdminAdapter = new SettingCircleAdminAdapter(activity, circle_id, 0, dataBeansAdmin);
                    recyclerViewAdmin.setAdapter(settingCircleAdminAdapter);
                    // One decoration instance, with a gray drawable, is added to both the admin
                    // and the member list.
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewAdmin.getContext(),
                            DividerItemDecoration.VERTICAL);
                    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.vertical_divider_gray));
                    // The divider is added only on the first load, so reloads do not stack
                    // decorations.
                    if (!dividersAdded) {
                        recyclerViewAdmin.addItemDecoration(dividerItemDecoration);
                    }


                    dataBeans.addAll(response.body().getData().getCircle_members());
                    recyclerViewMember.setLayoutManager(new LinearLayoutManager(activity));
                    // The member adapter also receives the circle name and id from this response.
                    settingCircleMemberAdapter = new SettingCircleMemberAdapter(activity, response.body().getData().getCircle_name(), circle_id, 0, dataBeans);
                    recyclerViewMember.setAdapter(settingCircleMemberAdapter);
                    // The flag is set only here, after the member list has its divider, so both
                    // lists get exactly one decoration on the first successful load.
                    if (!dividersAdded) {
                        recyclerViewMember.addItemDecoration(dividerItemDecoration);
                        dividersAdded = true;
                    }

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is handled; other result codes leave the screen unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == EDITCIRCLENAME) {
                    Bundle bundle = data.getExtras();
                    // Only the title is updated here; selectedCircleName is refreshed when
                    // onResume, which Android runs after this callback, reloads the details
                    // because the flag was set before the editor opened.
                    textViewCircleName.setText(bundle.getString("circleName") + " Settings");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose: {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            break;
            case R.id.llAddAdmin: {
                // Setting the flag before launch makes the details reload when the user returns to
                // this screen.
                Pref.setValueboolean(activity, PrefKey.REFRESHECIRCLEMEMBERLIST, true);

                Intent i = new Intent(activity, AddAdminActivity.class);
                i.putExtra("CircleId", selectedCircleId);
                i.putExtra("CircleName", selectedCircleName);
                startActivity(i);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
            case R.id.llAddFamilyMember: {
                Pref.setValueboolean(activity, PrefKey.REFRESHECIRCLEMEMBERLIST, true);

                Intent i = new Intent(activity, InviteMemberActivity.class);
                i.putExtra("from", "1");
                i.putExtra("circleId", selectedCircleId);
                i.putExtra("CircleName", selectedCircleName);
                startActivity(i);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
            case R.id.llCircleName:
            // Both the name row and the edit row open the same name editor.
            case R.id.llEditName: {
                // Stores this circle as the last selected one, and raises both the member-list and
                // circle-list refresh flags before the editor opens.
                Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, selectedCircleId);

                Pref.setValueboolean(activity, PrefKey.REFRESHECIRCLEMEMBERLIST, true);

                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);

                Intent i = new Intent(activity, EditCircleNameActivity.class);
                i.putExtra("name", selectedCircleName);
                i.putExtra("circleId", selectedCircleId);
                // Started for a result so the new name can update the title on return.
                startActivityForResult(i, EDITCIRCLENAME);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
        }
    }
}
