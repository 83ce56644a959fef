/*
 * Deletes locally stored app data: a named database file, or every file directly inside the
 * shared_prefs directory.
 */
package com.eltetec.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class ProgramDataClearUtil {
    private Context context;

    public ProgramDataClearUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns false for an empty name or a missing file, otherwise the result of the delete.
     */
    public boolean deleteDatabase(String dbName) {
        if (!TextUtils.isEmpty(dbName)) {
            File file = context.getApplicationContext().getDatabasePath(dbName);
            if (file != null && file.exists()) {
                return file.delete();
            }
        }

        return false;
    }

    public boolean deleteSharePref() {
        File dir = new File(context.getApplicationInfo().dataDir + File.separator + "shared_prefs");
        File[] files = dir.listFiles();

        // The result reports only that the directory could be listed; individual delete failures
        // are ignored, and a missing directory gives false.
        boolean isok = false;
        if (files != null) {
            isok = true;
            for (File sf : files) {
                if (sf != null && sf.exists()) {
                    sf.delete();
                }
            }
        }

        return isok;
    }
}
