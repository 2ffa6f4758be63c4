package com.app.posterity.permission;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * PermissionActivity for a fragment: the request goes through Fragment.requestPermissions, so
 * the result arrives in the fragment's onRequestPermissionsResult, which passes it to
 * onPermissionsResult.
 */
public class PermissionFragment extends PermissionActivity {

    private final Fragment fragment;

    public PermissionFragment(Fragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void request(String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    protected boolean shouldShowRationale(String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
