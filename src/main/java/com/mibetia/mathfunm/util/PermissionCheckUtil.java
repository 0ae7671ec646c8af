package com.mibetia.mathfunm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * The storage permission an update download needs, asked with request code 1, and the update
 * waiting for it.
 */
public class PermissionCheckUtil {
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String downloadUrl;
    public static boolean isForce;

    /**
     * Returns true when the update can download now; otherwise it asks with request code 1. From
     * API 33 storage is not granted to this app any more, and the download, into the app's own
     * files, goes ahead without it.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
            return false;
        }
        return true;
    }
}
