package com.app.posterity.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.app.posterity.API.ApiClient;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.responseModel.NotificationCountResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Asks the server how many inbox notifications are unread, stores the number in
 * NOTIFICATION_COUNT and shows it on the home screen's inbox badge. Started with no extras by
 * HomeActivity and by incoming pushes.
 */
public class NotificationCountService extends IntentService {

    public NotificationCountService() {
        super("NotificationCountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(this, PrefKey.AUTHTOKEN, "0"));
        try {
            // onHandleIntent already runs on the service's worker thread, so the call is made
            // synchronously.
            Response<NotificationCountResponse> response = ApiClient.getClient().inbox_unread_notifications_count(params).execute();
            if (response.isSuccessful() && response.body() != null && response.body().getRstatus() == 1
                    && response.body().getData() != null) {
                final int count = response.body().getData().getCount();
                Pref.setIntValue(this, PrefKey.NOTIFICATION_COUNT, count);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showCount(count);
                    }
                });
            }
        } catch (IOException e) {
            LogM.e("NotificationCount:", "--" + e.toString());
        }
    }

    /**
     * The badge stays hidden at zero and while the inbox tab (page 1) is open, as the screens
     * that open the inbox hide it themselves.
     */
    private void showCount(int count) {
        if (HomeActivity.textViewNotificationCount == null) {
            return;
        }
        boolean inboxOpen = HomeActivity._viewpager != null && HomeActivity._viewpager.getCurrentItem() == 1;
        if (count > 0 && !inboxOpen) {
            HomeActivity.textViewNotificationCount.setText(String.valueOf(count));
            HomeActivity.textViewNotificationCount.setVisibility(View.VISIBLE);
        } else {
            HomeActivity.textViewNotificationCount.setVisibility(View.GONE);
        }
    }
}
