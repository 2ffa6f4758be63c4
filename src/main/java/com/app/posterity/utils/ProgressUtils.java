package com.app.posterity.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One non-cancelable progress dialog per owner activity. Dismissing is safe at any time, also
 * when nothing is showing or the activity is finishing.
 */
public class ProgressUtils {

    private final Activity activity;
    private ProgressDialog progressDialog;

    public ProgressUtils(Activity activity) {
        this.activity = activity;
    }

    private ProgressDialog getDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    public void showProgressDialog(String message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ProgressDialog dialog = getDialog();
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Changes the text of the dialog; it does not show it.
     */
    public void setMessage(String message) {
        if (activity == null) {
            return;
        }
        getDialog().setMessage(message);
    }

    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void dismissProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached because the activity went away.
            LogM.e("ProgressUtils", "dismiss after window detached");
        }
    }
}
