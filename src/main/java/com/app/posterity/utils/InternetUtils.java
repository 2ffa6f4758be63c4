package com.app.posterity.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check made before each server call.
 */
public class InternetUtils {

    /**
     * Returns true when a network is connected; otherwise shows an alert and returns false.
     */
    public static boolean checkAndShowAlert(Activity activity) {
        if (isConnected(activity)) {
            return true;
        }
        AlertUtils.showSimpleAlert(activity, false, "", "No internet connection. Please check your connection and try again.");
        return false;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
