package com.dorrevex.universalapp.controller.manager;

import android.content.Context;

import ly.kite.socialmedia.common.DeviceManager;

/**
 * Media files kept by the app.
 */
public class MediaManager {

    /**
     * Deletes a folder given relative to the external storage root, with everything in it.
     */
    public static void deleteTempFolder(Context context, String relativePath) {
        DeviceManager.deleteFileAndFolderFromInternalStorage(context, relativePath);
    }
}
