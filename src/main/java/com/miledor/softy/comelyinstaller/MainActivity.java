/*
 * Screen for downloading a launcher package and writing template files. The navigation drawer
 * switches between the download view, whose main button label and action follow the "type" entry
 * in the "data" preferences, and the template view, which prefills an editor with a default XML
 * template and saves it to the sdcard. The options menu adds download, update, uninstall and
 * delete entries. Downloads run in the system DownloadManager and installs through ACTION_VIEW
 * intents, both outside this activity.
 */
package com.miledor.softy.comelyinstaller;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Softy.Launcher2.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so every instance shares the buttons; getDownloadView assigns them and refresh needs
     * them set before it runs.
     */
    public static Button install;
    public static Button remove;
    /**
     * Handle on the "data" preferences, whose "type" key is read as "", "Install" or "Update".
     */
    public static SharedPreferences mPrefs;
    String mB, mF, mT, mW, mM, mI, mMP, mS, mWN;
    int serviceRanNum;
    private String RESULT = "";
    /**
     * Layout id last chosen by getDownloadView or getTemplateView.
     */
    private int contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getNavBar only attaches the listener; getDownloadView then binds the buttons to the
        // views of activity_main.
        getNavBar();
        getDownloadView();
    }

    public void getNavBar() {
        NavigationView mView = findViewById(R.id.navigationView);
        mView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.download:
                        getDownloadView();
                        break;
                    case R.id.template:
                        getTemplateView();
                        break;
                }
                // Returning false tells NavigationView not to show the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * Sets the button labels from the stored "type" and turns an empty value into "Install", so
     * after one call the stored type is no longer empty.
     */
    void refresh() {
        String type = getSharedPreferences("data", MODE_PRIVATE).getString("type", "");
        // Map the stored state to a short key; unknown states match no case below
        switch (type) {
            case "":
                type = "n";
                break;
            case "Update":
                type = "u";
                break;
            case "Install":
                type = "i";
                break;
            default:
                type = "other";
                break;
        }
        switch (type) {
            case "i":
                install.setText("Download & Install");
                remove.setText("Cancel");
                break;
            case "u":
                install.setText("Update");
                remove.setText("Delete & Uninstall");
                break;
            case "n":
                install.setText("Download & Install");
                remove.setText("Cancel");
                // commit writes synchronously, so the next read in the click handler already sees
                // "Install".
                mPrefs.edit().putString("type", "Install").commit();

                break;
        }
    }

    /**
     * Binds to views of whatever layout is currently set; it does not call setContentView itself.
     */
    public void getDownloadView() {
        contentView = R.layout.activity_main;
        install = findViewById(R.id.install_update);
        remove = findViewById(R.id.uninstall_cancel);
        mPrefs = getSharedPreferences("data", MODE_PRIVATE);
        mPrefs.getString("type", "");
        // Three-letter ISO country of the configuration locale, such as "GBR" for the United
        // Kingdom, which shows a toast.
        String country = getResources().getConfiguration().locale.getISO3Country();
        switch (country) {
            case "GBR":
                Toast.makeText(MainActivity.this, "Britain > everyone else", Toast.LENGTH_SHORT).show();
                break;
        }
        Softy.getPermissions(MainActivity.this);
        refresh();
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running refresh first means an empty type is already stored as "Install" when it
                // is read below. From a fresh install: refresh stores "Install", the switch picks
                // "i", download starts, "Update" is stored and the label becomes Update; each
                // later tap takes the "u" branch and downloads again.
                refresh();
                String type = getSharedPreferences("data", MODE_PRIVATE).getString("type", "");
                switch (type) {
                    case "":
                        type = "n";
                        break;
                    case "Update":
                        type = "u";
                        break;
                    case "Install":
                        type = "i";
                        break;
                    default:
                        type = "other";
                        break;
                }
                switch (type) {
                    case "i":
                        download();
                        mPrefs.edit().putString("type", "Update").commit();
                        install.setText("Update");
                        break;

                    case "n":
                        download();
                        mPrefs.edit().putString("type", "Install").commit();
                        install.setText("Update");
                        break;

                    case "u":
                        download();
                        mPrefs.edit().putString("type", "Update").commit();
                        install.setText("Update");
                        break;
                }
            }
        });
        // The second button is hidden, so the labels refresh gives it are not shown here.
        remove.setVisibility(View.GONE);

    }

    /**
     * Builds a system uninstall request for the package, for example "package:com.example.app".
     */
    public Intent uninstall(String packageName) {
        Intent main = new Intent(Intent.ACTION_DELETE);
        main.setData(Uri.parse("package:" + packageName));
        return main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean findFile(String path) {
        return new File(path).exists();
    }

    /**
     * Linear scan of installed applications, stopping at the first matching package name; false
     * when none match or the list is empty.
     */
    public boolean doesPackageExist(String targetPackage) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean exist = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public void download() {
        // Creates the update directory and any missing parents; the mkdirs result is not checked.
        if (!new File(Softy.COMELY_UPDATE_PATH).exists()) {
            new File(Softy.COMELY_UPDATE_PATH).mkdirs();

        }
        DownloadManager mManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request mRequest = new DownloadManager.Request(
                Uri.parse("https://www.downloads.example/apps/app_data/zapk/comely_pro.zapk"));

        mRequest.setTitle("Downloading Comely PRO");
        mRequest.setDescription("Downloading Comely PRO from servers");
        // The file lands at a fixed sdcard path as comely_pro.apk, whatever the file is called on
        // the server.
        mRequest.setDestinationUri(Uri.parse("file:///sdcard/Comely/Updates/comely_pro.apk"));

        // enqueue returns at once while the system service downloads; the returned id is not kept,
        // so completion is not tracked here.
        mManager.enqueue(mRequest);
    }

    /**
     * Same intent as DownloadDone.install, but resolved against this activity as context.
     */
    public Intent install(String path) {
        Intent main = new Intent(Intent.ACTION_VIEW);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
            main.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            main.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            main.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        main.setDataAndType(uri, "application/vnd.android.package-archive");
        return main;
    }

    public void getTemplateView() {
        // setContentView replaces the whole layout, so the button added below appears once per
        // call rather than piling up.
        setContentView(R.layout.template_main);
        contentView = R.layout.template_main;
        final EditText name = findViewById(R.id.name);
        final EditText xmlCode = findViewById(R.id.xml);
        xmlCode.setText(getXmlCode());
        LinearLayout mTemplateLayout = findViewById(R.id.template_layout);
        Button makeTemplate = new Button(MainActivity.this);
        makeTemplate.setBackgroundColor(Color.GREEN);
        makeTemplate.setTextColor(Color.WHITE);
        makeTemplate.setText("Create a template");
        makeTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true also writes the legacy copy under /sdcard/Softy/Templates.
                createTemplate(name, xmlCode, true);
            }
        });
        mTemplateLayout.addView(makeTemplate);
    }

    private Button findButton(int resId) {
        return findViewById(resId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // addMenuForTemplate adds nothing, so the menu holds only the four download entries.
        addMenuForTemplate(menu);
        addMenuForDownload(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void addMenuForTemplate(Menu menu) {

    }

    public void update() {
        download();
        // download only enqueues, so the installer opens whatever file exists at the path when
        // startActivity runs, not necessarily the one just requested.
        startActivity(install(Softy.COMELY_UPDATE_PATH + "/comely_pro.apk"));
    }

    public void addMenuForDownload(Menu menu) {

        // Items are added by title only, with no ids, so each gets its own listener below.
        MenuItem mDownload = menu.add("Download & Install");

        MenuItem mUpdate = menu.add("Update");
        MenuItem mUninstall = menu.add("Uninstall");
        MenuItem mDelete = menu.add("Delete");
        mDownload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                download();
                // Returning false lets normal menu handling continue after the listener.
                return false;
            }
        });
        mUpdate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                update();
                return false;
            }
        });

        mUninstall.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Starts two separate system uninstall dialogs back to back, one per package,
                // deleting the downloaded file in between.
                Uri appUri = Uri.parse("package:com.Softy.Launcher3");
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, appUri);
                startActivity(uninstallIntent);
                new File("/sdcard/Comely/Updates/comely_pro.apk").delete();
                // File.delete removes a directory only when it is empty, so the apk is deleted
                // first.
                new File("/sdcard/Comely/Updates").delete();
                Toast.makeText(MainActivity.this, "Removing Comely Installer..", Toast.LENGTH_SHORT).show();
                appUri = Uri.parse("package:com.Softy.Launcher2");
                uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, appUri);
                startActivity(uninstallIntent);

                return false;
            }
        });

        mDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The apk goes before its directory so the directory can be removed; both results
                // are ignored.
                new File("/sdcard/Comely/Updates/comely_pro.apk").delete();
                new File("/sdcard/Comely/Updates").delete();

                return false;
            }
        });
    }

    /**
     * Writes the editor text to /sdcard/Comely/Templates/<name>.xml, and with legacySupport a
     * second copy under /sdcard/Softy/Templates; for name "dark" each folder gets dark.xml.
     * FileWriter does not create folders, so a missing directory raises IOException and shows the
     * toast.
     */
    void createTemplate(EditText name, EditText xmlCode, boolean legacySupport) {
        File mFile = new File("/sdcard/Comely/Templates/" + name.getText().toString() + ".xml");

        try (FileWriter mWriter = new FileWriter(mFile)) {
            mWriter.write(xmlCode.getText().toString());
            mWriter.flush();
            mWriter.close();
            // The legacy write runs after the main file is closed, so a failure here leaves the
            // main file saved while the toast still reports an error.
            if (legacySupport){
                try (FileWriter mLegacyWriter = new FileWriter(new File("/sdcard/Softy/Templates/" + name.getText().toString() + ".xml"))) {
                    mLegacyWriter.write(xmlCode.getText().toString());
                    mLegacyWriter.flush();
                    mLegacyWriter.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Toast.makeText(MainActivity.this, "Template not saved: " + ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default template shown in the editor; its inline XML comments describe each field.
     */
    public String getXmlCode() {
        return("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "   <Softy>\n" +
                "       <Info type=\"Template\">\n" +
                "           <Softy.NAME>Comely</Softy.NAME><!--Name of the template-->\n" +
                "           <Softy.BACK>#282828</Softy.BACK><!--Drawer background-->\n" +
                "           <Softy.FORE>#282828</Softy.FORE><!--Foreground color of the app drawer -->\n" +
                "           <Softy.SUMMARY>This is Comely </Softy.SUMMARY><!--Summary of the template -->\n" +
                "           <Softy.MIN_VERSION>1</Softy.MIN_VERSION><!-- Minimum version of Comely supported -->\n" +
                "           <Softy.MIN_PRO>1</Softy.MIN_PRO> <!-- Minimum version of Comely PRO supported -->\n" +
                "           <Softy.WALLPAPER_PATH>no-wall</Softy.WALLPAPER_PATH> <!-- Use no-wall for no wallpaper, path: for on  sdcard, and url: for from site -->\n" +
                "           <Softy.WALLPAPER_NAME>no-wall</Softy.WALLPAPER_NAME><!-- Add custom name for wallpaper or use no-wall -->\n" +
                "           <Softy.ICON_PACK>com.example.linesfree</Softy.ICON_PACK> <!-- Package name for icon pack. Use none for no icon pack -->\n" +
                "           <Softy.THEME>dark </Softy.THEME><!--Comely theme (light/dark no caps) -->\n" +
                "       </Info>\n" +
                "   </Softy>");
    }
}
