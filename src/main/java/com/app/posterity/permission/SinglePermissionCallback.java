package com.app.posterity.permission;

/**
 * Result of a request for one permission.
 */
public interface SinglePermissionCallback {

    void onPermissionResult(boolean granted, boolean isPermanentlyDenied);
}
