package com.dorrevex.universalapp.controller.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Media files kept by the app.
 */
public class MediaManager {

    /**
     * Deletes a folder given relative to the external storage root, with everything in it.
     */
    public static void deleteTempFolder(Context context, String relativePath) {
        delete(new File(Environment.getExternalStorageDirectory(), relativePath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
