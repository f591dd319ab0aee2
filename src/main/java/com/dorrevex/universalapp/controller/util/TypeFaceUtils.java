/*
 * Static helpers that set a TextView's typeface from two font files under the app's assets, loaded
 * through FontCache by path relative to the assets folder.
 */
package com.dorrevex.universalapp.controller.util;

import android.content.Context;
import android.widget.TextView;

/**
 * Applies the Noto Sans fonts from assets/fonts.
 */
public class TypeFaceUtils {

    public static void setNotoSansBoldFont(Context context, TextView textView) {
        textView.setTypeface(FontCache.getTypeface("fonts/NotoSans-Bold.ttf", context));
    }

    public static void setNotoSansRegularFont(Context context, TextView textView) {
        textView.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", context));
    }
}
