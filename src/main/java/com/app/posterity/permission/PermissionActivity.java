/*
 * Keeps the state of one outstanding request at a time. requestPermissions or requestPermission
 * records the callback and the manifest names still missing, then sends the system request through
 * request(), and onPermissionsResult sorts the answer and reports it. When nothing is missing, the
 * callback is called at once and no request is sent. PermissionFragment overrides request and
 * shouldShowRationale, so the same bookkeeping works from a fragment. A new request replaces the
 * pending callback and names, so only the latest request is answered.
 */
package com.app.posterity.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests of a screen. The screen passes every
 * onRequestPermissionsResult to onPermissionsResult, which reports to the callback of the latest
 * request. Both MultiplePermissionCallback methods are always called, also when nothing had to
 * be asked (below Android 6.0 or all already granted: everything is reported granted).
 */
public class PermissionActivity {

    /**
     * onPermissionsResult ignores results that carry any other code.
     */
    static final int PERMISSION_REQUEST_CODE = 20;

    protected final Activity activity;

    /**
     * Manifest names of the pending request. They are emptied after results are delivered, so a
     * repeated or stray result finds the list empty and is ignored.
     */
    private final List<String> permissionsToRequest = new ArrayList<>();
    private final List<Permission> grantedPermissions = new ArrayList<>();
    /**
     * Permissions already held when a multiple request started; they are reported as granted
     * together with those granted now.
     */
    private final List<Permission> alreadyGrantedPermissions = new ArrayList<>();
    private final List<Permission> deniedPermissions = new ArrayList<>();
    private final List<Permission> foreverDeniedPermissions = new ArrayList<>();
    /**
     * Set by each request, it picks which callback onPermissionsResult answers.
     */
    private boolean isMultiplePermissionRequested = false;

    private MultiplePermissionCallback multiplePermissionCallback;
    private SinglePermissionCallback singlePermissionCallback;

    public PermissionActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends the system request; PermissionFragment sends it through its fragment.
     */
    protected void request(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    protected boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback multiplePermissionCallback) {
        isMultiplePermissionRequested = true;
        this.multiplePermissionCallback = multiplePermissionCallback;
        permissionsToRequest.clear();
        alreadyGrantedPermissions.clear();
        // Below Android 6.0 nothing is added, so the empty branch below reports every permission
        // granted.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            for (Permission permission : permissions) {
                if (!PermissionUtils.isGranted(activity, permission))
                    permissionsToRequest.add(permission.toString());
                else
                    alreadyGrantedPermissions.add(permission);
            }
        }
        if (permissionsToRequest.isEmpty()) {
            // Nothing to ask: every permission is already held.
            List<Permission> all = new ArrayList<>(Arrays.asList(permissions));
            multiplePermissionCallback.onPermissionGranted(true, all);
            multiplePermissionCallback.onPermissionDenied(new ArrayList<Permission>(), new ArrayList<Permission>());
            return;
        }
        request(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
    }

    public void requestPermission(Permission permission, SinglePermissionCallback singlePermissionCallback) {
        isMultiplePermissionRequested = false;
        this.singlePermissionCallback = singlePermissionCallback;
        permissionsToRequest.clear();
        // A single request answers granted, and not permanently denied, whenever nothing has to be
        // asked.
        if (!PermissionUtils.isMarshmallowOrHigher() || PermissionUtils.isGranted(activity, permission)) {
            singlePermissionCallback.onPermissionResult(true, false);
            return;
        }
        permissionsToRequest.add(permission.toString());
        request(new String[]{permission.toString()}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Sorts the results into granted, denied and forever-denied (denied with no rationale to
     * show, i.e. "don't ask again"). An empty result means the request was interrupted; every
     * requested permission then counts as denied, but not forever.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionsToRequest.isEmpty()) {
            return;
        }
        grantedPermissions.clear();
        deniedPermissions.clear();
        foreverDeniedPermissions.clear();

        if (grantResults == null || grantResults.length == 0) {
            for (String permission : permissionsToRequest) {
                deniedPermissions.add(Permission.stringToPermission(permission));
            }
        } else {
            for (int i = 0; i < grantResults.length; i++) {
                // Only names from the pending request are counted. Each of those came from
                // Permission.toString, so stringToPermission below always finds a constant.
                if (!permissionsToRequest.contains(permissions[i])) {
                    continue;
                }
                Permission permission = Permission.stringToPermission(permissions[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                } else {
                    // A permanently refused permission goes into both lists. Example: CAMERA
                    // granted and RECORD_AUDIO refused with don't ask again gives allGranted
                    // false, denied [RECORD_AUDIO] and foreverDenied [RECORD_AUDIO].
                    if (!shouldShowRationale(permissions[i]))
                        foreverDeniedPermissions.add(permission);
                    deniedPermissions.add(permission);
                }
            }
        }

        boolean allGranted = deniedPermissions.isEmpty();

        if (isMultiplePermissionRequested) {
            MultiplePermissionCallback callback = multiplePermissionCallback;
            // Results are copied and permissionsToRequest is cleared before calling back. A
            // callback that starts a new request therefore neither changes the lists it was given
            // nor has its own pending names wiped.
            List<Permission> granted = new ArrayList<>(alreadyGrantedPermissions);
            granted.addAll(grantedPermissions);
            List<Permission> denied = new ArrayList<>(deniedPermissions);
            List<Permission> foreverDenied = new ArrayList<>(foreverDeniedPermissions);
            permissionsToRequest.clear();
            if (callback != null) {
                callback.onPermissionGranted(allGranted, granted);
                callback.onPermissionDenied(denied, foreverDenied);
            }
        } else {
            // A granted permission is never reported as permanently denied.
            boolean permanentlyDenied = !allGranted && !foreverDeniedPermissions.isEmpty();
            SinglePermissionCallback callback = singlePermissionCallback;
            // Cleared before the callback, for the same reason as in the multiple case.
            permissionsToRequest.clear();
            if (callback != null) {
                callback.onPermissionResult(allGranted, permanentlyDenied);
            }
        }
    }
}
