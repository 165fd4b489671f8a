/*
 * Creates a Reader with the given context, calls execute, then returns its getVersion result.
 */
package com.miledor.softy.comelyinstaller;

import android.content.Context;

public class JsonRead {
    public static int getVersionCode(Context applicationContext) {
        Reader mReader = new Reader();
        mReader.setContext(applicationContext);
        mReader.execute();
        return mReader.getVersion();
    }

}
