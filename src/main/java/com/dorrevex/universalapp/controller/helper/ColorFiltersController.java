package com.dorrevex.universalapp.controller.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour and brightness adjustment of a bitmap. Note the argument order red, blue, green.
 */
public class ColorFiltersController {

    /**
     * Scales each colour channel by its factor (1 keeps it) and lightens or darkens by alpha, a
     * dark/light bar position where 128 keeps the brightness. Returns a new mutable bitmap.
     */
    public static Bitmap changeColors(Bitmap src, float red, float blue, float green, float alpha) {
        float light = alpha - 128;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                red, 0, 0, 0, light,
                0, green, 0, 0, light,
                0, 0, blue, 0, light,
                0, 0, 0, 1, 0})));
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(src, 0, 0, paint);
        return bitmap;
    }
}
