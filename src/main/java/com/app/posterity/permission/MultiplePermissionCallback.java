package com.app.posterity.permission;

import java.util.List;

/**
 * Result of a request for several permissions. Both methods are called after every request,
 * onPermissionGranted first.
 */
public interface MultiplePermissionCallback {

    void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions);

    void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions);
}
