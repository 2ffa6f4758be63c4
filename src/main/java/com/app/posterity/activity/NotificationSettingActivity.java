/*
 * Shows and edits the user's push-notification preferences as nine switches. onCreate builds the
 * views and loads the settings; the reply sets every switch while the listeners are detached, then
 * attaches them. From then on each change calls callUpdateNotificationSettingsAPI, which sends the
 * full state of all nine switches, not just the changed one. Until a load succeeds no listener is
 * attached, so switch changes before then send nothing.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.NotificationResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One switch per kind of push notification. The screen loads the user's settings with
 * notification_settings, and every switch change sends all nine flags back with
 * update_notification_settings. Opened from SettingActivity with no extras.
 */
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    SwitchCompat switchAcceptCircleRequest, switchCircleAdminInvite, switchCircleMemberInvite, switchJoinCircleRequest,
            switchComment, switchStoryLike, switchStoryCreation, switchStoryRequest, switchVideoTranscoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        // Runs after initView because the reply writes into the switch fields it sets.
        callNotificationSettingsAPI();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);
        switchAcceptCircleRequest = findViewById(R.id.switchAcceptCircleRequest);
        switchCircleAdminInvite = findViewById(R.id.switchCircleAdminInvite);
        switchCircleMemberInvite = findViewById(R.id.switchCircleMemberInvite);
        switchJoinCircleRequest = findViewById(R.id.switchJoinCircleRequest);
        switchComment = findViewById(R.id.switchComment);
        switchStoryLike = findViewById(R.id.switchStoryLike);
        switchStoryCreation = findViewById(R.id.switchStoryCreation);
        switchStoryRequest = findViewById(R.id.switchStoryRequest);
        switchVideoTranscoded = findViewById(R.id.switchVideoTranscoded);
    }

    /**
     * Built fresh from the fields on each call; only setListeners uses it.
     */
    private SwitchCompat[] allSwitches() {
        return new SwitchCompat[]{switchAcceptCircleRequest, switchCircleAdminInvite, switchCircleMemberInvite, switchJoinCircleRequest,
                switchComment, switchStoryLike, switchStoryCreation, switchStoryRequest, switchVideoTranscoded};
    }

    /**
     * Listeners are detached while the switches are set from the server, so filling them sends
     * no update.
     */
    private void setListeners(boolean attach) {
        for (SwitchCompat switchCompat : allSwitches()) {
            switchCompat.setOnCheckedChangeListener(attach ? this : null);
        }
    }

    public void callNotificationSettingsAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        ApiClient.getClient().notification_settings(params).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    NotificationResponse.DataBean data = response.body().getData();
                    // setChecked fires the listener whenever the value changes, so without
                    // detaching, filling nine switches could send up to nine updates.
                    setListeners(false);
                    switchAcceptCircleRequest.setChecked(data.isAccept_circle_request());
                    switchCircleAdminInvite.setChecked(data.isNotify_circle_admin_invite());
                    switchCircleMemberInvite.setChecked(data.isNotify_circle_member_invite());
                    switchJoinCircleRequest.setChecked(data.isNotify_join_circle_request());
                    switchComment.setChecked(data.isNotify_comment());
                    switchStoryLike.setChecked(data.isNotify_story_like());
                    switchStoryCreation.setChecked(data.isNotify_story_creation());
                    switchStoryRequest.setChecked(data.isNotify_story_request());
                    switchVideoTranscoded.setChecked(data.isNotify_video_transcoded());
                    // Reattached only after all nine are set, so the first update sends a
                    // consistent, fully loaded state.
                    setListeners(true);
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends the state of every switch, as "true"/"false" under the setting's own name. A rejected
     * update reloads the settings, so the switches show what the server holds.
     */
    public void callUpdateNotificationSettingsAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("accept_circle_request", String.valueOf(switchAcceptCircleRequest.isChecked()));
        params.put("notify_circle_admin_invite", String.valueOf(switchCircleAdminInvite.isChecked()));
        params.put("notify_circle_member_invite", String.valueOf(switchCircleMemberInvite.isChecked()));
        params.put("notify_join_circle_request", String.valueOf(switchJoinCircleRequest.isChecked()));
        params.put("notify_comment", String.valueOf(switchComment.isChecked()));
        params.put("notify_story_like", String.valueOf(switchStoryLike.isChecked()));
        params.put("notify_story_creation", String.valueOf(switchStoryCreation.isChecked()));
        params.put("notify_story_request", String.valueOf(switchStoryRequest.isChecked()));
        params.put("notify_video_transcoded", String.valueOf(switchVideoTranscoded.isChecked()));
        ApiClient.getClient().update_notification_settings(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The reload fills the switches with listeners detached again, so it sends no
                // further update; on a network failure (onFailure) there is no reload and the
                // switch keeps the user's change.
                if (!isValidResp(response, true)) {
                    callNotificationSettingsAPI();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One request per change carrying the state at that moment; quick toggles send several
        // requests, each with the full set.
        callUpdateNotificationSettingsAPI();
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
