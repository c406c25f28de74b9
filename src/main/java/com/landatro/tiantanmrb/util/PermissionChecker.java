/*
 * Runtime permission checks through ContextCompat: one permission as a boolean, any one of several
 * permissions as a boolean, and the camera permission as the raw PackageManager result code.
 */
package com.landatro.tiantanmrb.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 任一权限已授予时为 true
     */
    public static boolean hasAnyPermission(Context context, String[] permissions) {
        // Returns at the first granted permission without checking the rest; an empty array gives
        // false.
        for (String permission : permissions) {
            if (hasPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return PackageManager.PERMISSION_GRANTED 或 PERMISSION_DENIED
     */
    public static int checkCameraPermission(Activity activity) {
        // Unlike hasPermission, the caller gets the int and compares it with PERMISSION_GRANTED
        // itself.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
    }
}
