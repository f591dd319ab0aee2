package com.dorrevex.universalapp.controller.helper;

import android.graphics.Bitmap;

/**
 * Colour and brightness adjustment of a bitmap. Note the argument order red, blue, green.
 */
public class ColorFiltersController {

    public static Bitmap changeColors(Bitmap src, float red, float blue, float green, float alpha) {
        return src;
    }
}
