/*
 * Robolectric tests of the main activity: startup state, the install button's two-step state kept
 * in shared preferences, the navigation drawer, template saving and the options menu. Helpers
 * build the activity through setup, read the stored type preference, reach the shadow
 * DownloadManager and trigger drawer items by id. Views and preferences are read through the
 * activity's static fields.
 */
package com.miledor.softy.comelyinstaller;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Softy.Launcher2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Update file that downloads target and that the uninstall and delete menu actions must
     * remove.
     */
    private final File apk = new File("/sdcard/Comely/Updates/comely_pro.apk");

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String type() {
        // Empty default, so an unset preference fails the equality checks instead of matching a
        // state.
        return MainActivity.mPrefs.getString("type", "");
    }

    private ShadowDownloadManager downloads(MainActivity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Performs the drawer item with the given id as if tapped, with no extra flags.
     */
    private void select(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void mainScreenShowsTheDownloadView() {
        MainActivity activity = start();
        assertEquals("Download & Install", MainActivity.install.getText().toString());
        assertEquals(View.GONE, MainActivity.remove.getVisibility());
        // Startup must already have stored the first state, Install.
        assertEquals("Install", type());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void firstButtonEnqueuesTheDownloadAndMovesTheStateOn() {
        MainActivity activity = start();
        // First click enqueues a download and moves the state to Update; the second click enqueues
        // again but leaves Update in place.
        MainActivity.install.performClick();
        DownloadManager.Request request = downloads(activity).getRequest(0);
        assertEquals("https://www.downloads.example/apps/app_data/zapk/comely_pro.zapk", shadowOf(request).getUri().toString());
        assertEquals("Downloading Comely PRO", shadowOf(request).getTitle());
        assertEquals("file:///sdcard/Comely/Updates/comely_pro.apk", shadowOf(request).getDestination().toString());
        // The update folder must exist after the click, as the request writes into it.
        assertTrue(new File(Softy.COMELY_UPDATE_PATH).isDirectory());
        assertEquals("Update", MainActivity.install.getText().toString());
        assertEquals("Update", type());

        MainActivity.install.performClick();
        assertEquals(2, downloads(activity).getRequestCount());
        assertEquals("Update", MainActivity.install.getText().toString());
        assertEquals("Update", type());
    }

    @Test
    public void drawerSwitchesBetweenTheViews() {
        MainActivity activity = start();
        // The stored type is set directly so the download view is shown to reflect whatever the
        // preference holds.
        MainActivity.mPrefs.edit().putString("type", "Update").commit();
        select(activity, R.id.download);
        assertEquals("Update", MainActivity.install.getText().toString());

        select(activity, R.id.template);
        // The template editor is filled with exactly the text getXmlCode returns.
        assertEquals(activity.getXmlCode(), ((EditText) activity.findViewById(R.id.xml)).getText().toString());
    }

    @Test
    public void createTemplateWritesBothCopies() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.template);
        ((EditText) activity.findViewById(R.id.name)).setText("test");
        LinearLayout layout = activity.findViewById(R.id.template_layout);
        // The create button is the layout's last child.
        View button = layout.getChildAt(layout.getChildCount() - 1);
        // Idling the main looper lets layout run, so the button has a visible, non-zero size
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.getGlobalVisibleRect(new Rect()));
        assertTrue(button.getHeight() > 0);
        // Files go first because File.delete removes only empty directories; with both folders
        // gone the first save must fail with an error toast.
        for (String folder : new String[]{"/sdcard/Comely/Templates/", "/sdcard/Softy/Templates/"}) {
            new File(folder + "test.xml").delete();
            new File(folder).delete();
        }
        button.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Template not saved"));
        for (String folder : new String[]{"/sdcard/Comely/Templates/", "/sdcard/Softy/Templates/"}) {
            // Recreating the folders lets the second click write into both.
            new File(folder).mkdirs();
        }
        button.performClick();
        for (String folder : new String[]{"/sdcard/Comely/Templates/", "/sdcard/Softy/Templates/"}) {
            File template = new File(folder + "test.xml");
            assertEquals(activity.getXmlCode(), new String(Files.readAllBytes(template.toPath())));
            // Parsing proves each copy is well-formed XML; a parse error fails the test.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(template);
            template.delete();
        }
    }

    @Test
    public void optionsMenuDownloadsUpdatesUninstallsAndDeletes() throws Exception {
        MainActivity activity = start();
        MenuBuilder menu = (MenuBuilder) shadowOf(activity).getOptionsMenu();
        // Menu order is fixed, since indices 1, 2 and 3 are used below for update, uninstall and
        // delete.
        String[] titles = {"Download & Install", "Update", "Uninstall", "Delete"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
        }

        // Update enqueues one download and at once starts the install intent for the content URI.
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals(1, downloads(activity).getRequestCount());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.Softy.Launcher2.provider/updates/comely_pro.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The file must exist so the uninstall action can be seen to delete it.
        apk.createNewFile();
        menu.performItemAction(menu.getItem(2), 0);
        // Two uninstall intents are expected, in this order.
        for (String pkg : new String[]{"package:com.Softy.Launcher2", "package:com.Softy.Launcher3"}) {
            Intent uninstall = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            assertEquals(pkg, uninstall.getDataString());
        }
        assertFalse(apk.exists());
        assertEquals("Removing Comely Installer..", ShadowToast.getTextOfLatestToast());

        // Folder and file are recreated so the delete action can be seen to remove the whole
        // update folder.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        menu.performItemAction(menu.getItem(3), 0);
        assertFalse(apk.getParentFile().exists());
    }
}
