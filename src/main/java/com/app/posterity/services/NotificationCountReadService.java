package com.app.posterity.services;

import android.app.IntentService;
import android.content.Intent;

import com.app.posterity.API.ApiClient;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Marks every inbox notification as read on the server and resets NOTIFICATION_COUNT to 0.
 * Started with no extras whenever the inbox is shown; the callers hide the badge themselves.
 */
public class NotificationCountReadService extends IntentService {

    public NotificationCountReadService() {
        super("NotificationCountReadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(this, PrefKey.AUTHTOKEN, "0"));
        try {
            Response<CommonResponse> response = ApiClient.getClient().all_notification_read(params).execute();
            if (response.isSuccessful() && response.body() != null && response.body().getRstatus() == 1) {
                Pref.setIntValue(this, PrefKey.NOTIFICATION_COUNT, 0);
            }
        } catch (IOException e) {
            LogM.e("NotificationRead:", "--" + e.toString());
        }
    }
}
