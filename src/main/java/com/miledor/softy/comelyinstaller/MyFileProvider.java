/*
 * Adds nothing to FileProvider, so it behaves exactly like its parent.
 */
package com.miledor.softy.comelyinstaller;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
