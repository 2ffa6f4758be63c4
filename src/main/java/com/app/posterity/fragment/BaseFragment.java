/*
 * Base fragment that builds shared helpers when it is created, runs runtime-permission requests
 * and checks server responses for its subclasses. onCreate must run before any other member is
 * used, because it takes the host activity as a BaseActivity and builds the image, progress,
 * permission and analytics helpers from it. A permission request fills permissionsToRequest and
 * stores one callback; onPermissionsResult sorts the answers into granted, denied and
 * forever-denied lists, reports them to the stored callback and then empties permissionsToRequest.
 * Both isValidResp overloads treat rstatus 1 as success and show the server message otherwise. On
 * a session-expired message they offer an action that wipes local data and opens the login screen.
 */
package com.app.posterity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.posterity.R;
import com.app.posterity.activity.BaseActivity;
import com.app.posterity.activity.LoginSignupActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.permission.PermissionFragment;
import com.app.posterity.permission.PermissionUtils;
import com.app.posterity.permission.SinglePermissionCallback;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.ImageSelectUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.ProgressUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

public class BaseFragment extends Fragment {

    /**
     * Host activity, cached in onCreate and null until then.
     */
    public BaseActivity activity;
    View rootview;
    public ImageSelectUtils imageSelectUtils;
    public ProgressUtils progressUtils;
    /**
     * Receives the framework's permission results in onRequestPermissionsResult.
     */
    public PermissionFragment permissionFragment;
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Both request methods use this code, and onPermissionsResult acts only on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 20;
    /**
     * Permission strings of the request in progress. The request methods fill it, and only the end
     * of onPermissionsResult clears it.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private List<Permission> grantedPermissions = new ArrayList<>();
    private List<Permission> deniedPermissions = new ArrayList<>();
    private List<Permission> foreverDeniedPermissions = new ArrayList<>();
    /**
     * Chooses which of the two stored callbacks onPermissionsResult reports to.
     */
    private boolean isMultiplePermissionRequested = false;

    private MultiplePermissionCallback multiplePermissionCallback;
    private SinglePermissionCallback singlePermissionCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        activity = getParentActivity();
        imageSelectUtils = new ImageSelectUtils(activity);
        progressUtils = new ProgressUtils(activity);
        permissionFragment = new PermissionFragment(this, activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    }

    /**
     * Returns null while the fragment is not attached.
     */
    public BaseActivity getParentActivity() {
        return ((BaseActivity) getActivity());
    }

    /**
     * Asks only for the permissions not yet granted, passing their string forms to the framework's
     * requestPermissions(String[], int). Below Marshmallow nothing happens and the callback is not
     * called.
     */
    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback multiplePermissionCallback) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = true;
            this.multiplePermissionCallback = multiplePermissionCallback;
            for (Permission permission : permissions) {
                if (!PermissionUtils.isGranted(getActivity(), permission))
                    permissionsToRequest.add(permission.toString());
            }
            // If every permission is already granted no request is made and the callback hears
            // at once that all are granted.
            if (!permissionsToRequest.isEmpty())
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
            else {
                // Both callback methods are called, with empty denied and forever-denied lists, in
                // the same order used after a real request.
                multiplePermissionCallback.onPermissionGranted(true, new ArrayList<>(Arrays.asList(permissions)));
                multiplePermissionCallback.onPermissionDenied(new ArrayList<Permission>(), new ArrayList<Permission>());
            }
        }
    }

    /**
     * On Marshmallow or higher the framework is asked even if the permission is already granted.
     * Below Marshmallow nothing happens and the callback is not called.
     */
    public void requestPermission(Permission permission, SinglePermissionCallback singlePermissionCallback) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = false;
            this.singlePermissionCallback = singlePermissionCallback;
            permissionsToRequest.add(permission.toString());
            if (!permissionsToRequest.isEmpty())
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Sorts the framework's answer to a request made with PERMISSION_REQUEST_CODE and ignores
     * other codes. Only entries whose string is in permissionsToRequest are counted.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean showRationale = false;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                grantedPermissions.clear();
                deniedPermissions.clear();
                foreverDeniedPermissions.clear();

                // Example with two permissions: the first is granted and the second is refused
                // while shouldShowRequestPermissionRationale returns false. Then granted holds the
                // first, denied and foreverDenied both hold the second, and allGranted is false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissionsToRequest.contains(permissions[i])) {
                            grantedPermissions.add(Permission.stringToPermission(permissions[i]));
                        }
                    } else {
                        if (PermissionUtils.isMarshmallowOrHigher())
                            showRationale = shouldShowRequestPermissionRationale(permissions[i]);

                        if (permissionsToRequest.contains(permissions[i])) {
                            // A refusal with no rationale to show is counted as forever denied,
                            // and the next line also adds it to denied.
                            if (!showRationale)
                                foreverDeniedPermissions.add(Permission.stringToPermission(permissions[i]));
                            deniedPermissions.add(Permission.stringToPermission(permissions[i]));
                        }
                    }
                }

                // Only denials are counted, so this is also true when no entry matched
                // permissionsToRequest.
                boolean allGranted = deniedPermissions.isEmpty();

                if (isMultiplePermissionRequested) {
                    multiplePermissionCallback.onPermissionGranted(allGranted, grantedPermissions);
                    multiplePermissionCallback.onPermissionDenied(deniedPermissions, foreverDeniedPermissions);
                } else {
                    // For a single request the rationale is checked again for the first requested
                    // permission. A grant forces showRationale to true, so the second argument is
                    // true only for a denial whose rationale is no longer shown. A plain denial
                    // gives (false, true) and a grant gives (true, false).
                    if (PermissionUtils.isMarshmallowOrHigher())
                        showRationale = shouldShowRequestPermissionRationale(permissionsToRequest.get(0));

                    if (allGranted) {
                        showRationale = true;
                    }

                    singlePermissionCallback.onPermissionResult(allGranted, !showRationale);
                }
                // Emptied so that the next request starts from an empty list.
                permissionsToRequest.clear();
                break;


        }
    }

    /**
     * Framework results are passed to permissionFragment, not to this class's own
     * onPermissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionFragment.onPermissionsResult(requestCode, permissions, grantResults);
        LogM.v("OnResult");
    }

    /**
     * Returns true only for an HTTP success whose body, cast to CommonResponse, has rstatus 1. The
     * body's type must extend CommonResponse, or the cast throws.
     */
    public boolean isValidResp(Response response, boolean isShowAlert) {

        if (!response.isSuccessful()) {
            // isAdded guards getString, which needs the fragment to be attached.
            if (isShowAlert && isAdded())
                AlertUtils.showSimpleAlert(activity, true,
                        "Error", getString(R.string.response_error));
            return false;
        }

        CommonResponse commonResponse = (CommonResponse) response.body();
        if (commonResponse.getRstatus() != 1) {
            // The message is matched exactly, and the session-expired dialog is shown whatever
            // isShowAlert says.
            if (commonResponse.getMessage().equals("Please login to processed further.")) {
                // An exception while showing the dialog is printed, and the method still returns
                // false.
                try {
                    AlertUtils.showAlertWithAction(activity,
                            getString(R.string.session_expire),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Preferences and every Realm object are cleared, the objects
                                    // in one transaction, before the login screen opens.
                                    Pref.setClear(activity);

                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    realm.deleteAll();
                                    realm.commitTransaction();
                                    realm.close();

                                    startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                                    // finishAffinity finishes this activity and those below it in
                                    // the task with the same affinity, so back does not return to
                                    // them.
                                    getActivity().finishAffinity();
                                    getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else {

                if (isShowAlert)
                    AlertUtils.showSimpleAlert(activity,
                            false,
                            "", commonResponse.getMessage());
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Same checks for a body that is already unwrapped. Here too the session-expired action
     * clears local data and opens the login screen.
     */
    public boolean isValidResp(CommonResponse commonResponse, boolean isShowAlert) {

        // Unlike the Response overload, there is no HTTP check, no isAdded check and no try block
        // around the dialog, so an exception from it reaches the caller.
        if (commonResponse.getRstatus() != 1) {
            if (commonResponse.getMessage().equals("Please login to processed further.")) {

                AlertUtils.showAlertWithAction(activity,
                        getString(R.string.session_expire),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pref.setClear(activity);
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                realm.deleteAll();
                                realm.commitTransaction();
                                realm.close();

                                startActivity(new Intent(activity, LoginSignupActivity.class).putExtra("from", 0));
                                getActivity().finishAffinity();
                                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        });

                return false;
            } else {

                if (isShowAlert)
                    AlertUtils.showSimpleAlert(activity,
                            false,
                            "", commonResponse.getMessage());
                return false;
            }
        } else {
            return true;
        }

    }

}
