/*
 * Checks and requests the runtime permissions that BLE scanning and connecting need, by platform
 * version. The two request codes are what the activity's permission result callback receives. A
 * static flag, shared by the whole process, limits requestLocationPermission to a single prompt
 * until it is reset or the request is forced.
 */
package com.zensavo.modble.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions needed by BLE: scan and connect from Android 12, location from Android 6 to
 * 11. The location permission is asked at most once a session unless the request is forced.
 */
public final class GSPermissionUtils {

    public static final int REQUEST_LOCATION_PERMISSION = 150;
    public static final int REQUEST_BLE_PERMISSION = 151;

    private static boolean sLocationPermissionAsked = false;

    private GSPermissionUtils() {
    }

    public static boolean isBlePermissionGranted(Context context) {
        // Below Android 12 there are no runtime Bluetooth permissions to grant, so this is always
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void forceRequestBlePermission(Activity activity) {
        // Does nothing below Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLE_PERMISSION);
        }
    }

    public static void requestLocationPermission(Activity activity, boolean force) {
        // The flag is set before asking, so the permission counts as asked whatever the user
        // answers; neither the platform version nor a permission already held is checked here.
        if (force || !sLocationPermissionAsked) {
            sLocationPermissionAsked = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /** Lets the next location request of this session ask again. */
    public static void resetSessionRestrictionsPermission() {
        sLocationPermissionAsked = false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
