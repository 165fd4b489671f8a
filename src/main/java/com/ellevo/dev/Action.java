/*
 * Callback pair a downloader invokes during and after a download.
 */
package com.ellevo.dev;

public interface Action {
    void onDownloading();

    void onDownloaded();
}
