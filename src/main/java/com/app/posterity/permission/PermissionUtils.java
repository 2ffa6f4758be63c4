/*
 * Version and grant checks that PermissionActivity uses to decide whether a permission must still
 * be asked.
 */
package com.app.posterity.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Runtime permissions exist from Android 6.0 (API 23).
     */
    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isGranted(Context context, Permission permission) {
        // Checks the manifest name from Permission.toString against PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
