/*
 * Activity that shows an installing screen, starts the install intent for comely.apk and finishes
 * at once. Finishing disables both the DownloadDone receiver and this activity, without killing
 * the app, so neither runs again until something re-enables them.
 */
package com.miledor.softy.comelyinstaller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.Softy.Launcher2.R;
import com.ellevo.dev.Install;

public class Installing extends Activity {
    public static void disablePackage(ComponentName name, PackageManager mManager) {
        mManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installing);
        startActivity(Install.installApk(Softy.COMELY_UPDATE_PATH + "/comely.apk"));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        disablePackage(new ComponentName(this, DownloadDone.class), getPackageManager());
        disablePackage(new ComponentName(this, Installing.class), getPackageManager());
    }
}
