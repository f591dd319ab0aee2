/*
 * Holds the screen size read at class load and lists every image in MediaStore's external images,
 * newest first, by file path.
 */
package com.dorrevex.universalapp.controller.utilities;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.provider.MediaStore;

import com.dorrevex.universalapp.controller.application.PolaroidApplication;

import java.util.ArrayList;

/**
 * Display size and the device's photos.
 */
public class AndroidUtilities {

    /**
     * Read once from the system resources when the class loads, so a later rotation or display
     * change does not update it.
     */
    public static Point displaySize = new Point(Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels);

    /**
     * All image paths on the device, newest first.
     */
    public static ArrayList<String> giveAllMedia() {
        ArrayList<String> paths = new ArrayList<>();
        // Needs PolaroidApplication.applicationContext to be set before the call. Only the DATA
        // column is projected, so index 0 below is that path. A null cursor gives an empty list.
        Cursor cursor = PolaroidApplication.applicationContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
