/*
 * Shows one circle member's profile header, full name and round photo, and lets the user go on to
 * add a story about that member. The user id, name and circle id arrive as intent extras. The id
 * is sent with the auth token to the profile request, and the reply fills the title and image and
 * stores the member's first name and gender. The Add Story button forwards these values to
 * AddStoryUserActivity, so name and gender are null until that reply has arrived.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.UserDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserViewActivity extends BaseActivity implements View.OnClickListener {

    ImageView profile_imageView;
    /**
     * Static, so it refers to the app bar of the most recently created instance until that instance
     * is destroyed, and can be reached from other classes.
     */
    public static AppBarLayout app_bar_layout;
    TextView textViewTitle;
    int SelectedTab = 0;
    Button buttonAskQuestion;
    TextView textView;
    String user_id = "";
    String user_name;
    String family_circle_id;
    String userName;
    String userGender;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView, which onCreate runs before onResume, having assigned app_bar_layout.
        // The listener itself takes no action on offset changes.
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (app_bar_layout == findViewById(R.id.app_bar_layout)) {
            app_bar_layout = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // getStringExtra returns null for a missing key rather than throwing, so absent extras
        // leave these fields null.
        try{
            user_id = getIntent().getStringExtra("user_id");
            user_name = getIntent().getStringExtra("user_name");
            family_circle_id = getIntent().getStringExtra("family_circle_id");
        }catch (Exception e){
            e.printStackTrace();
        }
        app_bar_layout = findViewById(R.id.app_bar_layout);
        textViewTitle = findViewById(R.id.textViewTitle);
        profile_imageView = findViewById(R.id.profile_imageView);
        buttonAskQuestion = findViewById(R.id.buttonAskQuestion);
        buttonAskQuestion.setOnClickListener(this);

        ((Button) findViewById(R.id.buttonAddStory)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);
        callGetUserProfileAPI();

    }

    public void callGetUserProfileAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // "0" is sent when no auth token has been stored.
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", user_id);
        ApiClient.getClient().get_profile(map).enqueue(new Callback<UserDetailResponse>() {
            @Override
            public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // Kept for the Add Story screen; only the first name is stored, while the
                    // title below shows first and last name.
                    userName = response.body().getData().getFirst_name();
                    userGender = response.body().getData().getGender();
                    textViewTitle.setText(response.body().getData().getFirst_name() + " "+ response.body().getData().getLast_name());

                    // A null or empty URL shows the launcher icon directly, and a URL that fails
                    // to load falls back to the same icon through error().
                    if (!TextUtils.isEmpty(response.body().getData().getProfile_pic_url())) {
                        Picasso.with(activity).load(response.body().getData().getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(profile_imageView);
                    }else{
                        profile_imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher_round));
                    }

                }
            }

            @Override
            public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAddStory:
                // Forwards the member under the keys userid, userName, gender and
                // family_circle_id; userName and gender are null if this is tapped before the
                // profile reply.
                Intent i = new Intent(this, AddStoryUserActivity.class);
                i.putExtra("userid", user_id);
                i.putExtra("userName", userName);
                i.putExtra("gender", userGender);
                i.putExtra("family_circle_id", family_circle_id);

                startActivity(i);
                // Forward navigation slides in from the right, the mirror of the animation used
                // when closing.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }
}
