/*
 * Acts as the launch screen and decides which screen opens next. onCreate resets some stored
 * flags, updates the security provider and, when a device token is stored, registers it with the
 * notification API. onStart opens a Branch session for the launch intent's data. When that session
 * returns link metadata, the callback routes at once to login/signup, home or a dialog, based on
 * the link's first-session marker, the embedded user and the stored login state. Otherwise
 * openActivity waits three seconds and routes by the "intro" flag and login state, and the
 * timerThread field lets onStop cancel that delayed jump.
 */
package com.app.posterity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanviza.LanviZa;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {


    /**
     * SharedPreferences file "MyPref"; its "intro" boolean decides whether openActivity shows
     * IntroActivity, and the link callback sets it true so a handled link also skips the intro on
     * later timed launches.
     */
    SharedPreferences pref;
    /**
     * Filled by the link callback from the "data" metadata: obj is the parsed payload and objUser
     * its nested "user" object, reset to null when parsing fails so the "false" branch is skipped.
     */
    JSONObject obj, objUser;
    /**
     * Token sent to the notification API; set in callGeneralNotificationAPI from preferences or,
     * when none is stored, from Firebase.
     */
    private String deviceToken = "";
    /**
     * Identity marker for the pending delayed navigation: the posted runnable proceeds only while
     * this still points at its own thread, so clearing or replacing it cancels the jump.
     */
    private Thread timerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pref = getApplicationContext().getSharedPreferences("MyPref", 0);

        // When the splash is started from the launcher into a task that already has activities
        // below it, finish at once so the existing task comes back instead of restarting the flow;
        // a launcher start is recognized by the LAUNCHER category plus the MAIN action.
        try {
            if (!isTaskRoot()) {
                if ((getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) && (getIntent().getAction() != null) && (getIntent().getAction().equals(Intent.ACTION_MAIN))) {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status bar colouring needs API 21, and the system-bar-backgrounds flag must be set for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        LogM.e("TOKEN:" + Pref.getValue(getBaseContext(), "device_token", ""));

        try {
            LogM.e("Density:" + getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each launch resets the subscription and skipped flags to false before any routing
        // happens.
        Pref.setValueboolean(activity, PrefKey.SUBSCRIPTIONS, false);

        Pref.setValueboolean(activity, PrefKey.IS_SKIPPED, false);

        Pref.getValueboolean(activity, PrefKey.HOME_REFRESH_FLAG, true);

        // Registers the stored email (empty string when none) as the LanviZa user id; any failure
        // is only printed so startup continues.
        try {
            LanviZa.setUserId(Pref.getValue(activity, PrefKey.USEREMAIL, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get-provider
        installTls12(this);

        // Registration runs only when a device token is already stored, so from here
        // callGeneralNotificationAPI takes its stored-token branch.
        if (!Pref.getValue(getBaseContext(), "device_token", "").equals("")) {
            callGeneralNotificationAPI();
        }
    }

    /**
     * Installs an updated security provider through Google Play services, blocking the calling
     * thread. Both failures are logged and swallowed, so startup always continues; only the
     * repairable one also posts the Play services error notification.
     */
    private void installTls12(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("SecurityException", "GooglePlayServicesRepairableException");
            // Indicates that Google Play services is out of date,
            // disabled, etc.

            // Prompt the user to install/update/enable Google Play
            // services.
            GoogleApiAvailability.getInstance()
                    .showErrorNotification(context, e.getConnectionStatusCode());

            e.printStackTrace();

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "GooglePlayServicesNotAvailableException");
            // Indicates a non-recoverable error; the ProviderInstaller is
            // not able
            // to install an up-to-date Provider.
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Starts a Branch session for the intent's data URI, and the callback picks the next
        // screen. With no link object, or when Branch reports an error, it falls back to the timed
        // openActivity path.
        Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                if (branchUniversalObject == null) {
                    openActivity();
                } else {
                    if (error == null) {
                        // Custom metadata of the link: "data" carries the JSON payload with a
                        // nested "user" string, and "+is_first_session" is compared as the text
                        // "true" or "false".
                        Map<String, String> rsResponseMap = branchUniversalObject.getContentMetadata().getCustomMetadata();
                        LogM.e("yahoo---", "" + rsResponseMap);
                        LogM.e("yahoo---::", "" + branchUniversalObject.getContentMetadata().convertToJson());

                        String rsResponce = rsResponseMap.get("data");
                        String iscall = rsResponseMap.get("+is_first_session");

                        LogM.e("rsResponc---", "" + rsResponce);
                        LogM.e("is_first_session---", "" + iscall);

                        // If "data" is missing or malformed, objUser is cleared and the "false"
                        // case falls back to the default routing below.
                        try {
                            obj = new JSONObject(rsResponce);
                            objUser = new JSONObject(obj.getString("user"));

                        } catch (Throwable t) {
                            objUser = null;
                            t.printStackTrace();
                        }

                        // Marks the intro as seen with commit, which writes synchronously, so any
                        // later openActivity run skips IntroActivity.
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean("intro", true);
                        edit.commit();

                        // If the link omits "+is_first_session", iscall is null and the default
                        // routing below applies.
                        if ("true".equals(iscall)) {

                            // Only a logged-out user is sent on from a first-session link, to
                            // LoginSignupActivity with from = 2 and the raw payload.
                            if (!Pref.getValueboolean(activity, PrefKey.ISLOGIN, false)) {
                                Intent intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
                                intent.putExtra("from", 2);
                                intent.putExtra("branchResponse", rsResponce);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }

                        } else if ("false".equals(iscall) && objUser != null) {
                            try {

                                LogM.e("email:" + objUser.getString("email") + "," + Pref.getValue(activity, PrefKey.USEREMAIL, ""));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {

                                // Logged-in user: the link's email must equal the stored USEREMAIL
                                // to go straight home with from = "1", and a different email opens
                                // the logout-or-continue dialog. Logged-out user: already_user
                                // true gives from = 3, otherwise from = 2, both carrying the
                                // payload. A missing email or already_user key throws and is
                                // swallowed, so no screen is started.
                                if (Pref.getValueboolean(activity, PrefKey.ISLOGIN, false)) {


                                    if (objUser.getString("email").equals(Pref.getValue(activity, PrefKey.USEREMAIL, ""))) {
                                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                        intent.putExtra("from", "1");
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    } else {

                                        showDialog(rsResponce);
                                    }

                                } else {

                                    if (objUser.getBoolean("already_user")) {
                                        Intent intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
                                        intent.putExtra("from", 3);
                                        intent.putExtra("branchResponse", rsResponce);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
                                        intent.putExtra("from", 2);
                                        intent.putExtra("branchResponse", rsResponce);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Any other marker, including null, routes by login state alone:
                            // HomeActivity with from = "1", or LoginSignupActivity with from = 0
                            // and no payload.
                            if (Pref.getValueboolean(activity, PrefKey.ISLOGIN, false)) {
                                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                intent.putExtra("from", "1");
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            } else {

                                Intent intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
                                intent.putExtra("from", 0);
                                startActivity(intent);

                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        }

                    } else {
                        // Branch errors fall back to the same timed routing used when no link is
                        // present.
                        LogM.e("MyApp", error.getMessage());
                        openActivity();
                    }
                }
            }
        }, this.getIntent().getData(), this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the marker makes a pending timer runnable return without navigating, so leaving
        // the screen cancels the jump; the next onStart opens a new session and, if needed, a new
        // timer.
        timerThread = null;
    }

    private void openActivity() {
        // Sleeps 3000 ms on a background thread, then posts the routing to the UI thread. Example:
        // if onStop runs at 2 s, timerThread is null by 3 s and the runnable returns; if
        // openActivity ran twice, only the newest thread still matches and navigates.
        timerThread = new Thread() {
            public void run() {
                SystemClock.sleep(3000);  //Here you can put your time
                final Thread self = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timerThread != self) {
                            return;
                        }


                        // Without the "intro" flag IntroActivity comes first; otherwise login
                        // state picks HomeActivity (from = "2") or LoginSignupActivity (from = 0).
                        if (!pref.getBoolean("intro", false)) {
                            Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {

                            if (Pref.getValueboolean(activity, PrefKey.ISLOGIN, false)) {
                                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                intent.putExtra("from", "2");
                                startActivity(intent);

                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            } else {

                                Intent intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
                                intent.putExtra("from", 0);
                                startActivity(intent);

                                finish();
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        }
                    }
                });
            }
        };
        timerThread.start();
    }


    /**
     * Shown when a logged-in user opens a link for a different email. The dialog cannot be
     * cancelled, so the user must pick logout or continue.
     */
    public void showDialog(final String rsResponce) {

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_logout_branchio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        Button btnLogout = (Button) dialog.findViewById(R.id.btnLogout);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout wipes the Pref store and deletes every object in the default Realm inside
                // one transaction before reading the payload again, so the next screen starts from
                // empty local data.
                dialog.dismiss();

                Pref.setClear(activity);

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.deleteAll();
                realm.commitTransaction();
                realm.close();

                // already_user true restarts at LoginSignupActivity with from = 3; otherwise
                // "MyPref" is also cleared, dropping the intro flag, before from = 2.
                // finishAffinity closes every activity in the task. If the payload does not parse,
                // the error is only printed and nothing starts after the dialog closes.
                try {
                    JSONObject obj = new JSONObject(rsResponce);
                    JSONObject objUser = new JSONObject(obj.getString("user"));

                    if (objUser.getBoolean("already_user")) {
                        startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 3).putExtra("branchResponse", rsResponce));
                        finishAffinity();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    } else {
                        Pref.openPref(activity);
                        pref.edit().clear().apply();
                        startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 2).putExtra("branchResponse", rsResponce));
                        finishAffinity();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    }


                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue keeps the current account and goes home with from = "2", ignoring the
                // link's user.
                dialog.dismiss();

                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                intent.putExtra("from", "2");
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            }
        });


        dialog.show();

    }

    /**
     * Builds a device_token and device_type map for the general_notifications call. When no token
     * is stored, Firebase's current instance token is used, which can be null before registration
     * finishes; an exception there leaves device_token out of the map. Success and failure are
     * only logged.
     */
    public void callGeneralNotificationAPI() {
        HashMap<String, String> map = new HashMap<>();
        try {
            if (Pref.getValue(getBaseContext(), "device_token", "").equals("")) {
                deviceToken = FirebaseInstanceId.getInstance().getToken();
                Log.i("DEVICE_TOKEN_IF", "" + deviceToken);
            } else {
                deviceToken = Pref.getValue(getBaseContext(), "device_token", "");
                Log.i("DEVICE_TOKEN_ELSE", "" + deviceToken);
            }
            map.put("device_token", deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("device_type", "Android");

        ApiClient.getClient().general_notifications(map).enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                Log.i("Success", "1");
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Log.i("Failure", "1");
            }
        });
    }
}
