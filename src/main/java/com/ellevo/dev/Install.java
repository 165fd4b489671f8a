/*
 * Builds an ACTION_VIEW intent that opens the file at the given path as an APK package archive in
 * a new task.
 */
package com.ellevo.dev;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Install {
    public static Intent installApk(String path) {
        Intent main = new Intent(Intent.ACTION_VIEW);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        return main;
    }
}
