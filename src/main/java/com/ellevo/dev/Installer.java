/*
 * Downloads one package file over HTTP into a local file and reports progress through an Action
 * callback. Every setting lives in a static field, so all Installer objects share one URL, name,
 * directory and callback, and the latest setter call wins. The expected order is setInstallerUrl,
 * setAction, optionally setDownloadDirectoryPath, then downloadApk.
 */
package com.ellevo.dev;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Installer {
    public static String SOFTY_URL = "http://downloads.example/apps/app_data/zapk";
    public static String DOWNLOAD_PATH = "";
    private static String ZAPK_NAME;
    private static boolean isDownloaded;
    private static String INSTALLER_URL;
    private static int SIZE = 0;
    private static Action mAction;

    public static Installer setInstallerUrl(String url) {
        return setInstallerUrl(url, "main");
    }

    public static Installer setInstallerUrl(String url, String zapkName) {
        Installer mInstaller = new Installer();
        INSTALLER_URL = url;
        mInstaller.setZAPK(zapkName);
        return mInstaller;
    }

    public void setDownloadDirectoryPath(String downloadPath) {
        DOWNLOAD_PATH = downloadPath;
    }

    public String getDownloadDirectoryPath() {
        return DOWNLOAD_PATH;
    }

    public void setZAPK(String zapkName) {
        ZAPK_NAME = zapkName;
    }

    public void setSize(int apkSize) {
        SIZE = apkSize;
    }

    public void setAction(Action mAction) {
        Installer.mAction = mAction;
    }

    /**
     * Fetches INSTALLER_URL/ZAPK_NAME.zapk and writes DOWNLOAD_PATH + ZAPK_NAME + ".apk" with no
     * separator added, so a directory path needs a trailing one; for "comely" and an empty path
     * the file is comely.apk in the working directory.
     */
    public void downloadApk() throws IOException {
        isDownloaded = false;
        int length;
        byte[] buffer;
        DataInputStream dis;
        URL url = new URL(INSTALLER_URL + "/" + ZAPK_NAME + ".zapk");
        try (InputStream is = url.openStream();
             FileOutputStream mOut = new FileOutputStream(new File(DOWNLOAD_PATH + ZAPK_NAME + ".apk"))) {
            dis = new DataInputStream(is);
            buffer = new byte[1024];

            while ((length = dis.read(buffer)) > 0) {
                mOut.write(buffer, 0, length);
                // Called once per chunk of up to 1024 bytes, so the callback must be set before
                // downloading.
                mAction.onDownloading();
            }
            //flush the buffer
            mOut.flush();
            mOut.close();
        }
        // Only reached when the copy threw nothing; after a failure isDownloaded stays false.
        isDownloaded = true;
        mAction.onDownloaded();
    }

    /**
     * Sends a HEAD request and returns the Content-Length header, or -1 when the header is missing
     * or an IOException occurs.
     */
    public int getSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.getInputStream();
            return conn.getContentLength();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return -1;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }
}
