/*
 * Runs one download of the "comely" package, printing a progress word for every chunk read and a
 * final line when the file is saved.
 */
package com.ellevo.dev;

import java.io.IOException;

public class Main {
    public static void main(String[] args) throws IOException {
        Installer installer = Installer.setInstallerUrl("http://downloads.example/apps/app_data/zapk", "comely");
        installer.setAction(new Action() {
            @Override
            public void onDownloading() {
                System.out.print("Downloading");
            }

            @Override
            public void onDownloaded() {
                System.out.println("Downloaded");
            }
        });
        installer.downloadApk();
    }
}
