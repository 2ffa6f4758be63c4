/*
 * Gives landscape-locked activities a common setup. onCreate binds image-selection, permission and
 * progress helpers to the activity, then requests a landscape orientation chosen by API level.
 * Permission results are handed to the permission helper. isValidResp accepts a Retrofit response
 * only when the call succeeded and its CommonResponse body has rstatus 1. One exact server message
 * instead starts a session-expired flow that clears preferences and Realm data and opens the login
 * screen. isLogoutDialogShow links that check to its dialog callback.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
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

public class BaseLandscapActivity extends AppCompatActivity {
    public static final String LOG_TAG = "BASE:";
    protected AppCompatActivity activity;
    public ImageSelectUtils imageSelectUtils;
    PermissionActivity permissionActivity;
    public ProgressUtils progressUtils;
    Boolean isLogoutDialogShow = false;//this is true when session expire alert is show

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Helpers are built after super.onCreate, so subclasses must call it before using
        // imageSelectUtils, permissionActivity or progressUtils.
        super.onCreate(savedInstanceState);
        activity = this;
        imageSelectUtils = new ImageSelectUtils(activity);
        permissionActivity = new PermissionActivity(activity);
        progressUtils = new ProgressUtils(activity);

        // Below API O a fixed landscape is requested, and from O_MR1 up either landscape side
        // follows the sensor. On API O itself neither branch runs, so no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the outcome to the PermissionActivity helper so that requests made through
        // permissionActivity get their answer.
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
     * Casts the body to CommonResponse, so the response must carry that body type. showError
     * affects only the generic and server-message alerts, never the session-expired dialog.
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
            // The comparison is exact and case-sensitive; any other failure message is shown as a
            // plain alert when showError is true.
            if (mResponse.getMessage().equals("Please login to processed further.")) {//auth fail..logout user
                // Only one session dialog is shown even if several requests fail together; the
                // flag clears when its button is tapped.
                if (!isLogoutDialogShow) {
                    isLogoutDialogShow = true;
                    AlertUtils.showAlertWithAction(activity, getString(R.string.session_expire),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isLogoutDialogShow = false;
                                    Pref.setClear(activity);

                                    // All Realm objects are deleted in one transaction before the
                                    // instance is closed.
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    realm.deleteAll();
                                    realm.commitTransaction();
                                    realm.close();


                                    startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                                    // finishAffinity ends this activity and those below it in the
                                    // task, leaving only the login screen.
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
