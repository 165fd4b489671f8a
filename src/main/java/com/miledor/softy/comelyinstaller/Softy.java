/*
 * Holds the external-storage folder for downloaded updates and asks the user for storage read and
 * write permission with request code 0.
 */
package com.miledor.softy.comelyinstaller;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class Softy {
    public static final String COMELY_UPDATE_PATH = "/sdcard/Comely/Updates";

    public static void getPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
}
