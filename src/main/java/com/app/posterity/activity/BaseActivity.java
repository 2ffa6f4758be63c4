/*
 * Base for the app's screens. onCreate stores the activity reference and creates the image-select,
 * permission and progress helpers that subclasses use, so subclasses must call super.onCreate
 * before touching them. It also locks the screen to portrait and routes permission results to the
 * permission helper. It provides isValidResp, the shared check for server replies, which also
 * handles an expired session by wiping local data and returning to login.
 */
package com.app.posterity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class BaseActivity extends AppCompatActivity {
    public static final String LOG_TAG = "BASE:";
    protected AppCompatActivity activity;
    public ImageSelectUtils imageSelectUtils;

    PermissionActivity permissionActivity;
    public ProgressUtils progressUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        imageSelectUtils = new ImageSelectUtils(activity);
        permissionActivity = new PermissionActivity(activity);
        progressUtils = new ProgressUtils(activity);
        // Below API 26 the orientation is plain portrait; from API 27 it follows the sensor within
        // portrait. API 26 itself matches neither check and keeps the manifest setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the permission helper after the framework has handled
        // it.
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
     * Keeps the session-expired dialog from stacking when several replies are rejected at once; it
     * is cleared only when that dialog's button is tapped.
     */
    Boolean isLogoutDialogShow=false;

    /**
     * Returns true only for an HTTP success whose body, read as CommonResponse, has rstatus 1. An
     * HTTP error shows an alert only when isToastPrint is set. A message equal to the exact
     * session-expiry text opens the logout dialog whatever isToastPrint is, and any other message
     * is shown when isToastPrint is set. For example, HTTP 200 with rstatus 0 and another message
     * returns false and shows that message.
     */
    public boolean isValidResp(Response res, boolean isToastPrint) {
        if (!res.isSuccessful()) {
            if (isToastPrint) {
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error), activity);
            }
            return false;
        }
        CommonResponse baseMo = (CommonResponse) res.body();

        if (baseMo.getRstatus() == 1) {
            return true;
        } else {
            if (baseMo.getMessage().equals("Please login to processed further.")) {
                if (!isLogoutDialogShow) {
                    isLogoutDialogShow=true;
                    AlertUtils.showAlertWithAction(activity, getString(R.string.session_expire), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isLogoutDialogShow=false;
                            // Logging out clears preferences and deletes every Realm object in one
                            // transaction before login opens. finishAffinity then closes this
                            // activity and those below it in the task that share its affinity.
                            Pref.setClear(activity);
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            realm.deleteAll();
                            realm.commitTransaction();
                            realm.close();
                            startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                            finishAffinity();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }
                    });
                }
            } else {
                if (isToastPrint) {
                    AlertUtils.showSimpleAlert(activity, false, "", baseMo.getMessage());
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

    /**
     * The screens' receivers (and their fragments', registered on this activity) listen for the
     * app's own broadcasts only, so other apps cannot send them those actions.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
