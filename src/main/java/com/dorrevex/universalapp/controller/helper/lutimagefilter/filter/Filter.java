/*
 * Turns a source bitmap into a new one; EasyLUT builds the colour-table kind.
 */
package com.dorrevex.universalapp.controller.helper.lutimagefilter.filter;

import android.graphics.Bitmap;

public interface Filter {
    Bitmap apply(Bitmap src);
}
