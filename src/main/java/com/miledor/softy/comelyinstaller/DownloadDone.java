/*
 * Receiver that, on any broadcast it gets, opens the system package installer for comely_pro.apk
 * in the update directory and shows a toast. The context is saved first because install reads it
 * back through getApplicationContext.
 */
package com.miledor.softy.comelyinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class DownloadDone extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        context.startActivity(install(Softy.COMELY_UPDATE_PATH + "/comely_pro.apk"));
        Toast.makeText(context, "Installed Comely PRO", Toast.LENGTH_SHORT).show();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public Intent install(String path) {
        Intent main = new Intent(Intent.ACTION_VIEW);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(path));
            main.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            main.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            main.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        main.setDataAndType(uri, "application/vnd.android.package-archive");
        return main;
    }

    public static class AppFileProvider extends FileProvider {
    }
}
