package com.dorrevex.universalapp.controller.manager;

import android.content.Context;

/**
 * Media files kept by the app.
 */
public class MediaManager {

    /**
     * Deletes a folder given relative to the external storage root.
     */
    public static void deleteTempFolder(Context context, String relativePath) {
    }
}
