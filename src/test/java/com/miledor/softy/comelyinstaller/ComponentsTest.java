/*
 * Robolectric tests of the smaller components: the download-complete broadcast handler, the
 * Installing activity, the Dialog and EditDialog views, and the JSON version lookup. Each test
 * drives a component as Android would, then checks the intents, toasts, component states or views
 * it leaves behind. The version test serves a JSON file from a temporary folder and points the
 * shared server URL at it.
 */
package com.miledor.softy.comelyinstaller;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Softy.Launcher2.R;
import com.ellevo.dev.Installer;
import com.sun.net.httpserver.HttpServer;

import example.DownloadServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadCompleteStartsTheInstaller() {
        Application application = RuntimeEnvironment.getApplication();
        // The implicit broadcast reaches receivers registered for the download-complete action.
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Robolectric queues broadcast delivery on the main looper, so it must be idled before the
        // started activity and toast can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A content URI from a file provider is expected here, not a file URI as in the Installing
        // test.
        assertEquals("content://com.Softy.Launcher2.provider/updates/comely_pro.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Installed Comely PRO", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installingStartsTheInstallerAndDisablesItself() {
        // setup() runs create through resume, so the install intent and component disabling must
        // happen during startup.
        Installing activity = Robolectric.buildActivity(Installing.class).setup().get();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/Comely/Updates/comely.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
        // Both components must be left disabled after a single run.
        for (Class<?> component : new Class<?>[]{DownloadDone.class, Installing.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, component)));
        }
    }

    @Test
    public void dialogsShowWhatTheyAreGiven() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setProgressDialogType(android.R.attr.progressBarStyleHorizontal);
        dialog.setProgressMax(10);
        dialog.setCurrentProgress(4);
        dialog.show();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        LinearLayout layout = dialog.findViewById(R.id.dialog);
        // The progress bar is found as the last child of the dialog layout rather than by id.
        ProgressBar bar = (ProgressBar) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(10, bar.getMax());
        assertEquals(4, bar.getProgress());

        dialog = new Dialog(activity);
        // Resource-id overload; the platform ok string resolves to OK in the default locale.
        dialog.setMessage(android.R.string.ok);
        dialog.show();
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        EditDialog editDialog = new EditDialog(activity);
        editDialog.setHint("Hint");
        editDialog.show();
        assertEquals("Hint", editDialog.getEditor().getHint().toString());
        editDialog.getEditor().setText("Typed");
        // Clicking apply should keep the typed text and dismiss the dialog.
        editDialog.findViewById(R.id.apply).performClick();
        assertEquals("Typed", editDialog.getText());
        assertFalse(editDialog.isShowing());
    }

    @Test
    public void versionCodeComesFromTheServer() throws Exception {
        Files.write(folder.newFile("version.json").toPath(), "{\"versionCode\": 42}".getBytes());
        HttpServer server = DownloadServer.start(folder.getRoot(), 0);
        try {
            // SOFTY_URL is static, so later lookups in this JVM use the test server from here on.
            Installer.SOFTY_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(42, JsonRead.getVersionCode(RuntimeEnvironment.getApplication()));
            // Appending a path without version.json makes the server answer 404, which the lookup
            // must report as -1.
            Installer.SOFTY_URL += "/missing";
            assertEquals(-1, JsonRead.getVersionCode(RuntimeEnvironment.getApplication()));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound.
            server.stop(0);
        }
    }
}
