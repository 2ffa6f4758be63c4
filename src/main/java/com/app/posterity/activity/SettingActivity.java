/*
 * Shows the signed-in user's profile (first and last name, gender, birth date, email, app version)
 * for editing, links to the password, notification, terms and problem-report screens, and handles
 * logout. On creation, callGetUserProfileAPI fetches the profile. The name text watchers are
 * attached only after the fields are filled, so those initial setText calls do not count as edits.
 * Any later edit sets the shared isChanges flag and reveals the Done button. Done, or the save
 * prompt on close, runs settingValidation, which checks both names and then calls
 * callEditProfileAPI. Logout signs out of Google and Facebook and calls the logout endpoint, then
 * clears preferences, notifications, the Realm data and the cache before returning to the login
 * screen.
 */
package com.app.posterity.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.UserDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.MyDatePickerDialog;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ValidationManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import io.realm.Realm;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One watcher instance is shared by both name fields. It is attached only in the profile-fetch
     * success path, so before that, typing does not mark the form as changed.
     */
    TextWatcher textchangelistioner;
    TextView textViewVersion,
            textViewTitle,
            textViewDone,
            textViewDOB,
            textViewEmail;
    Spinner spinnerGender;
    EditText textViewFirstName,
            textViewLastName;

    /**
     * Built once in initView and used only by the logout confirmation to sign out of Google.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by name edits, gender picks and taps on the birth date. It decides whether closing asks
     * to save. It is reset after any edit-profile response.
     */
    boolean isChanges = false;
    /**
     * Holds the save prompt so that its own button listeners can dismiss it. It stays null until
     * close is pressed with unsaved changes.
     */
    Dialog dialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    /**
     * Binds views and click listeners, builds the Google client and the gender adapter, and
     * creates the text watcher without attaching it. The profile fetch is started last, so every
     * view the response fills is already bound.
     */
    private void initView() {
        TextView logout = (TextView) findViewById(R.id.txt_setting_logout);
        logout.setOnClickListener(this);
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;

            // Configure sign-in to request the user's email address in addition to DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.

            if (mGoogleApiClient == null) {
                // enableAutoManage ties connecting and disconnecting the client to this activity's
                // lifecycle. Connection failures are only logged.
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                LogM.e("", "");
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.imageViewClose).setOnClickListener(this);
        textViewVersion = (TextView) findViewById(R.id.textViewVersion);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);
        textViewFirstName = (EditText) findViewById(R.id.textViewFirstName);
        textViewLastName = (EditText) findViewById(R.id.textViewLastName);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        textViewDOB = (TextView) findViewById(R.id.textViewDOB);
        textViewDOB.setOnClickListener(this);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        LinearLayout llChangePassword = (LinearLayout) findViewById(R.id.llChangePassword);
        llChangePassword.setOnClickListener(this);
        // The change-password row is shown only when the stored LOGINWITH value is "0", which is
        // also the default when nothing is stored. Any other value hides it.
        if (Pref.getValue(activity, PrefKey.LOGINWITH, "0").equals("0"))
            llChangePassword.setVisibility(View.VISIBLE);
        else
            llChangePassword.setVisibility(View.GONE);
        findViewById(R.id.llNotification).setOnClickListener(this);
        findViewById(R.id.llTerms).setOnClickListener(this);
        findViewById(R.id.llReportAProblem).setOnClickListener(this);
        // Items come from R.array.gender_array, whose position 0 is the "Gender" placeholder. The
        // profile fetch selects position 1 for "Male" or an unknown value and position 2 for
        // "Female", so the array order must match.
        ArrayAdapter<CharSequence> genderadapter = ArrayAdapter.createFromResource(activity,
                R.array.gender_array, R.layout.simple_spinner_item);
        genderadapter.setDropDownViewResource(R.layout.simple_dropdown_spinner_item);
        spinnerGender.setAdapter(genderadapter);
        // No selection listener exists yet. The real one is set after the profile loads, so the
        // programmatic selection made there is done before it is attached.
        spinnerGender.setOnItemSelectedListener(null);

        textchangelistioner = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to either name marks the form dirty and shows Done.
                isChanges = true;
                textViewDone.setVisibility(View.VISIBLE);

            }
        };


        callGetUserProfileAPI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                // With unsaved changes, the user is asked whether to save. Yes runs
                // settingValidation(1). If the names pass and the request gets a response, a
                // second alert follows whose button closes the screen. No discards the changes and
                // closes at once. If validation fails, the screen stays open showing the field
                // error.
                if (isChanges) {
                    dialog = AlertUtils.showAlertWithAction(this,
                            "Would you like to save your changes?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    settingValidation(1);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                }
                            });
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                break;

            case R.id.llChangePassword:
                startActivity(new Intent(activity, ChangePasswordVerificationActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llNotification:
                startActivity(new Intent(activity, NotificationSettingActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llTerms:
                startActivity(new Intent(activity, TermsOfUseActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llReportAProblem:
                startActivity(new Intent(activity, ReportAProblemActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            // Blank or whitespace-only names are caught here with an alert. settingValidation then
            // checks again with inline field errors, including the full-name format check.
            case R.id.textViewDone:
                if (TextUtils.isEmpty(textViewFirstName.getText().toString().trim())) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_firstname));
                } else if (TextUtils.isEmpty(textViewLastName.getText().toString().trim())) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_lastname));
                } else {
                    settingValidation(0);
                }
                break;

            // A tap alone counts as a change, even if the picker is then dismissed without
            // choosing a date.
            case R.id.textViewDOB:
                isChanges = true;
                textViewDone.setVisibility(View.VISIBLE);
                selectDate(textViewDOB);
                break;

            // After confirmation, and only when the connectivity check passes, the user is signed
            // out of Google and Facebook. Each is in its own try, so a failure in one does not
            // stop the other or the server logout.
            case R.id.txt_setting_logout:
                AlertUtils.showAlertLogout(activity, getString(R.string.logout_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.checkAndShowAlert(activity)) {
                            try {
                                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logout();
                        }
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * Opens a date picker limited to dates from 01/01/1900 up to the latest allowed birth date. It
     * starts at the date currently shown, or at that latest allowed date when the field is empty,
     * and writes the chosen date back into edt.
     */
    private void selectDate(TextView edt) {
        String dateLeft18Yes = "", prevDateToset = "", dobdate = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat oldDateFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
        // Latest selectable birth date: 18 years and one day ago
        calendar.add(Calendar.YEAR, -18);
        // The day is subtracted after the years, so the result is the day before the 18-year
        // anniversary. On the first of a month this rolls back to the last day of the previous
        // month.
        calendar.add(Calendar.DATE, -1);
        Date currentTime2 = calendar.getTime();
        dateLeft18Yes = dateFormat.format(currentTime2);

        Date prevSelectedDate = null;
        // Existing text is parsed with the "MMM dd,yyyy" pattern in the default locale. The text
        // onDateSet writes is a three-letter month, a space, the unpadded day, a comma, a space
        // and the year.
        if (!TextUtils.isEmpty(textViewDOB.getText().toString())) {
            dobdate = textViewDOB.getText().toString();
            try {
                prevSelectedDate = oldDateFormat.parse(dobdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Formatting and re-parsing through "MM/dd/yyyy" drops the time of day. The initial
            // date is therefore midnight of the latest allowed day.
            prevDateToset = dateFormat.format(currentTime2);
            try {
                prevSelectedDate = dateFormat.parse(prevDateToset);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Date d1 = null;
        Date d2 = null;
        try {
            // Both bounds are also parsed from "MM/dd/yyyy" text, so they fall at midnight in the
            // default time zone. The upper bound is the same instant as the empty-field initial
            // date.
            d1 = dateFormat.parse("01/01/1900");
            d2 = dateFormat.parse(dateLeft18Yes);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long start = d1.getTime();
        long end = d2.getTime();

        // The range and the initial date are passed to MyDatePickerDialog as milliseconds since
        // the epoch.
        MyDatePickerDialog datePickerOne = new MyDatePickerDialog(activity, start, end, prevSelectedDate.getTime(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker startview, int startyear,
                                  int startmonth, int startday) {
                SimpleDateFormat oldDateFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());

                // DatePicker reports months zero-based, which matches GregorianCalendar, so
                // startmonth is passed through unchanged.
                GregorianCalendar calender = new GregorianCalendar(startyear,
                        startmonth, startday);
                Date date = calender.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
                String strMonth = sdf.format(calender.getTime());

                String selectedDate = oldDateFormat.format(date);
                // The text is built by hand from the month abbreviation, the unpadded day and the
                // year. The same text is later sent as birth_date by callEditProfileAPI.
                edt.setText(String.valueOf(strMonth + " " + startday + ", " + startyear));
            }
        });
        datePickerOne.show();
    }


    /**
     * from is 0 for the Done button and 1 for save-on-close. The request sends the fields as typed
     * (untrimmed), the gender as the spinner's label text, the birth date as its display text and
     * an empty profile_pic. The token and user id default to "0" when they are not stored.
     */
    public void callEditProfileAPI(final int from) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        param.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        param.put("first_name", textViewFirstName.getText().toString());
        param.put("last_name", textViewLastName.getText().toString());
        param.put("gender", spinnerGender.getSelectedItem().toString());
        param.put("birth_date", textViewDOB.getText().toString());
        param.put("profile_pic", "");

        Call<CommonResponse> call = ApiClient.getClient().edit_profile(param);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // Only a response accepted by isValidResp updates the stored first and last names
                // and sets REFRESHPROFILE. It also hides Done.
                if (isValidResp(response, true)) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.alert_update_profile_success));
                    textViewDone.setVisibility(View.GONE);

                    Pref.setValue(activity, PrefKey.USERFIRSTNAME, textViewFirstName.getText().toString());
                    Pref.setValue(activity, PrefKey.USERLASTNAME, textViewLastName.getText().toString());
                    Pref.setValueboolean(activity, PrefKey.REFRESHPROFILE, true);
                    // This is cleared only for an accepted response, so closing afterwards will
                    // not prompt to save again. With from == 1, the closing alert is also shown only
                    // for an accepted response.
                    isChanges = false;
                    if (from == 1) {
                        AlertUtils.showAlertWithAction(activity, getString(R.string.alert_update_profile_success), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        });
                    }
                }

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure, isChanges and the Done button stay as they were, so the
                // user can retry.
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    /**
     * Fetches the profile with the stored token and user id and fills the form. After a response
     * accepted by isValidResp, it attaches the gender listener and the name watchers, and fills
     * the email and version labels.
     */
    public void callGetUserProfileAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        param.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        Call<UserDetailResponse> call = ApiClient.getClient().get_profile(param);
        call.enqueue(new Callback<UserDetailResponse>() {
            @Override
            public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    textViewFirstName.setText(response.body().getData().getFirst_name());
                    textViewLastName.setText(response.body().getData().getLast_name());
                    // Gender is compared case-insensitively. Any value other than "Male" or
                    // "Female" falls back to position 1. Passing false as the second argument
                    // selects without animation.
                    if (response.body().getData().getGender().equalsIgnoreCase("Male")) {
                        spinnerGender.setSelection(1, false);
                    } else if (response.body().getData().getGender().equalsIgnoreCase("Female")) {
                        spinnerGender.setSelection(2, false);
                    } else {
                        spinnerGender.setSelection(1, false);
                    }
                    // From here on, gender picks mark the form dirty and show Done.
                    spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            isChanges = true;
                            textViewDone.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    textViewFirstName.addTextChangedListener(textchangelistioner);
                    textViewLastName.addTextChangedListener(textchangelistioner);
                    // The birth date is set after the watchers are attached, but the date field
                    // has no watcher, so this does not mark a change.
                    textViewDOB.setText(response.body().getData().getBirth_date());
                    textViewEmail.setText(response.body().getData().getEmail());

                    try {
                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        String version = pInfo.versionName;
                        // The version label is filled only when the profile loads.
                        textViewVersion.setText(version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }


    /**
     * Calls the logout endpoint with the token stored under the literal key "auth_token". Local
     * state is wiped on any HTTP response. On a network failure nothing is cleared and an error
     * alert is shown.
     */
    public void logout() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("authentication_token", Pref.getValue(activity, "auth_token", ""));
        Call<CommonResponse> call = ApiClient.getClient().logout(param);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // Clears all stored preferences, then cancels every notification this app has
                // posted.
                Pref.setClear(activity);

                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Realm realm = Realm.getDefaultInstance();
                // deleteAll runs on a background Realm instance. Its success and error callbacks
                // only log.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm bgRealm) {
                        bgRealm.deleteAll();
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // Transaction was a success.
                        LogM.e("success", "asdas");
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        // Transaction failed and was automatically canceled.
                        LogM.e("success", "asdas");
                    }
                });
                freeMemory();
                deleteCache(activity);
                realm.close();
                // The alert shows the server's message. Confirming opens LoginSignupActivity with
                // from = 0, and finishAffinity closes the activities in this task below it, so
                // Back cannot return to signed-in screens.
                AlertUtils.showAlertWithAction(activity, response.body() != null ? response.body().getMessage() : response.message(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                        activity.finishAffinity();
                    }
                });
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));

            }
        });
    }

    /**
     * Only asks the runtime to run pending finalizers and collect garbage. The runtime may ignore
     * both requests.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Deletes the app's cache directory recursively. Any exception is printed and swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It returns false at
     * the first child that cannot be deleted, leaving later siblings and the parent in place. A
     * null or non-existent path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Checks the first name, then the last name, and stops at the first failure, so only one field
     * error is shown at a time. The request is sent only if the connectivity check passes. from is
     * passed through unchanged to callEditProfileAPI.
     */
    private void settingValidation(int from) {
        if (!validateName(0, textViewFirstName)) {
            return;
        }
        if (!validateName(1, textViewLastName)) {
            return;
        }
        if (InternetUtils.checkAndShowAlert(activity)) {
            callEditProfileAPI(from);
        }

    }

    /**
     * Despite its name, the textViewFirstName parameter receives either field. type 0 selects the
     * first-name empty message, and any other value selects the last-name one. The full-name
     * format check uses one message for both fields. On failure, focus moves to that field.
     */
    private boolean validateName(int type, EditText textViewFirstName) {
        if (!ValidationManager.isEditTextValid(textViewFirstName)) {
            if (type == 0) {
                textViewFirstName.setError(getString(R.string.err_msg_firstname));
            } else {
                textViewFirstName.setError(getString(R.string.err_msg_lastname));
            }
            requestFocus(textViewFirstName);
            return false;
        } else if (!ValidationManager.isValidFullName(textViewFirstName)) {
            textViewFirstName.setError(getString(R.string.err_msg_valid_fullname));
            requestFocus(textViewFirstName);
            return false;
        }

        return true;
    }
}
