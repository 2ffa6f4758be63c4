/*
 * Gives subclassing activities a common setup. onCreate binds image-selection, permission and
 * progress helpers to the activity, permission results are passed on to the permission helper, and
 * isValidResp judges Retrofit responses. A response passes only if the HTTP call succeeded and its
 * CommonResponse body reports rstatus 1. One specific server message instead starts a
 * session-expired flow that clears stored preferences and Realm data and returns to login.
 * isLogoutDialogShow is the state shared between that check and its dialog callback.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.posterity.R;
import com.app.posterity.permission.PermissionActivity;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.ImageSelectUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.ProgressUtils;

import io.realm.Realm;

import retrofit2.Response;

public class BaseCommanActivity extends AppCompatActivity {
    public static final String LOG_TAG = "BASE:";
    protected AppCompatActivity activity;
    public ImageSelectUtils imageSelectUtils;
    PermissionActivity permissionActivity;
    public ProgressUtils progressUtils;
    Boolean isLogoutDialogShow = false;//this is true when session expire alert is show

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Helpers are created after super.onCreate from the activity reference, so they stay null
        // until a subclass has called super.onCreate.
        super.onCreate(savedInstanceState);
        activity = this;
        imageSelectUtils = new ImageSelectUtils(activity);
        permissionActivity = new PermissionActivity(activity);
        progressUtils = new ProgressUtils(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to the PermissionActivity helper so that requests made through
        // permissionActivity receive it.
        permissionActivity.onPermissionsResult(requestCode, permissions, grantResults);
        LogM.v("OnResult Base");
    }

    public void requestFocus(View view) {
        view.requestFocus();
    }


    @Override
    protected void onResume() {

        LogM.e("Log", "=>Basae_resume");

        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The body is cast to CommonResponse, so callers must pass a response of that body type.
     * showError governs only the generic and server-message alerts; the session-expired dialog
     * appears regardless.
     */
    public boolean isValidResp(Response response, boolean showError) {

        if (!response.isSuccessful()) {
            if (showError)
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            return false;
        }

        CommonResponse mResponse = (CommonResponse) response.body();
        if (mResponse.getRstatus() == 1) {
            return true;
        } else {
            // Only an exact, case-sensitive match on this message counts as a session failure; any
            // other wording goes to the generic alert branch.
            if (mResponse.getMessage().equals("Please login to processed further.")) {//auth fail..logout user
                // Guards against stacking a second session dialog when several responses fail at
                // once; only the dialog's button resets it.
                if (!isLogoutDialogShow) {
                    isLogoutDialogShow = true;
                    AlertUtils.showAlertWithAction(activity, getString(R.string.session_expire),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isLogoutDialogShow = false;
                                    Pref.setClear(activity);

                                    // One transaction deletes every Realm object, then the
                                    // instance is closed, leaving no local data for the signed-out
                                    // user.
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    realm.deleteAll();
                                    realm.commitTransaction();
                                    realm.close();


                                    startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                                    // finishAffinity closes this activity and those beneath it in
                                    // the task, so Back from the login screen cannot return here.
                                    finishAffinity();
                                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                }
                            });

                }
            } else {
                if (showError) {
                    AlertUtils.showSimpleAlert(activity, false, "", mResponse.getMessage());
                }
            }


            return false;
        }

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
