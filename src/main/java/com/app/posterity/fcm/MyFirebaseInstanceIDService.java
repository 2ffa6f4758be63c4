/*
 * Keeps the backend registration in step with Firebase token rotation. On refresh, the new token
 * is stored in preferences under "device_token". The service then sends that token, with
 * device_type "Android", through the general_notifications call. The registration reads
 * preferences first and asks Firebase directly only when the stored value is an empty string.
 * Because of that, the write in onTokenRefresh must come before the call. The server's reply is
 * only logged.
 */
package com.app.posterity.fcm;

import android.util.Log;

import com.app.posterity.API.ApiClient;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Holds the token most recently put into a registration request.
     */
    String deviceToken = "";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Stored before the API call so that callGeneralNotificationAPI takes the preference
        // branch and sends this same token.
        Pref.setValue(getBaseContext(), "device_token", refreshedToken);
        LogM.e("TOKEN", refreshedToken);
        callGeneralNotificationAPI();
    }

    public void callGeneralNotificationAPI() {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Falls back to asking Firebase only when nothing has been stored yet.
            if (Pref.getValue(getBaseContext(), "device_token", "").equals("")) {
                deviceToken = FirebaseInstanceId.getInstance().getToken();
                Log.i("DEVICE_TOKEN_SER_IF", "" + deviceToken);
            } else {
                deviceToken = Pref.getValue(getBaseContext(), "device_token", "");
                Log.i("DEVICE_TOKEN_SER_ELSE", "" + deviceToken);
            }
            map.put("device_token", deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("device_type", "Android");
        // Asynchronous: enqueue returns at once, and neither callback changes any state.
        ApiClient.getClient().general_notifications(map)
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                        Log.i("Success_SER", "1");
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        Log.i("Failure_SER", "1");

                    }
                });

    }
}
