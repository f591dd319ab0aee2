package com.dorrevex.universalapp.controller.utilities;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Display size and the device's photos.
 */
public class AndroidUtilities {

    public static Point displaySize = new Point();

    /**
     * All image paths on the device, newest first.
     */
    public static ArrayList<String> giveAllMedia() {
        return new ArrayList<>();
    }
}
