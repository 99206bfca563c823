/*
 * Checks the camera permission and, when it is missing, asks for it with request code 5003, so the
 * answer arrives later in the Activity's onRequestPermissionsResult under that code.
 */
package com.melvabex.dualapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions.
 */
public class PermissionUtils {
    public static final int REQUEST_CAMERA_PERMISSION = 5003;

    /** True when the camera may be used; otherwise asks the user for it and returns false. */
    public static boolean checkCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A false return means only that the request was started, not that it was refused.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        return false;
    }
}
