/*
 * Fetches the version code from a JSON file on the update server on a background thread, then lets
 * callers block for it; both steps give -1 on failure.
 */
package com.miledor.softy.comelyinstaller;

import android.content.Context;
import android.os.AsyncTask;

import com.ellevo.dev.Installer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

public class Reader extends AsyncTask<Void, Void, Integer> {
    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try (InputStream is = new URL(Installer.SOFTY_URL + "/version.json").openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token, which is parsed
            // as JSON for its versionCode field.
            return new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next()).getInt("versionCode");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getVersion() {
        try {
            // get() blocks the calling thread until doInBackground has finished, so execute() must
            // come first.
            return get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
