/*
 * Applies the app's custom fonts to a view tree: setGraphic_regularr_Font visits every descendant,
 * and each TextView gets a font chosen by its tag, or the graphic regular font when it has no tag.
 * Each getter loads its font through FontCache using the application context held by
 * PolaroidApplication, so that context must be set before any font is requested.
 */
package com.dorrevex.universalapp.controller.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevex.universalapp.controller.application.PolaroidApplication;

/**
 * Handles fonts
 */

public class FontUtils {
    /**
     * Recurses depth first through ViewGroups and leaves views that are not TextViews, such as
     * ImageViews, untouched; TextView subclasses such as Button and EditText are styled too.
     */
    public static void setGraphic_regularr_Font(Context context, View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                setGraphic_regularr_Font(context, child);
            }
        } else if (v instanceof TextView) {
            // A null typeface and a non-bold one take the same path; only a typeface that already
            // reports bold keeps BOLD style after replacement, and other styles such as italic are
            // not carried over.
            if (((TextView) v).getTypeface() == null) {
                if (v.getTag() != null) {
                    // The tag is cast to String, so a tagged TextView needs a String tag, e.g.
                    // android:tag="2" to get museo.
                    setFontFromTag((String) v.getTag(), ((TextView) v), false);
                } else {
                    ((TextView) v).setTypeface(GetGraphicRegular());
                }
            } else if (((TextView) v).getTypeface().isBold()) {
                if (v.getTag() != null) {
                    setFontFromTag((String) v.getTag(), ((TextView) v), true);
                } else {
                    ((TextView) v).setTypeface(GetGraphicRegular(), Typeface.BOLD);
                }
            } else {
                if (v.getTag() != null) {
                    setFontFromTag((String) v.getTag(), ((TextView) v), false);
                } else {
                    ((TextView) v).setTypeface(GetGraphicRegular());
                }
            }
        }
    }

    /**
     * Tag "1" gives Dense, "2" gives museo, "3" gives OpenSans, and any other string gives Avenir
     * Roman. When bold is true the BOLD style is applied.
     */
    private static void setFontFromTag(String fontId, TextView textView, boolean bold) {
        // Matching is on the exact string, so a tag of "01" or " 1" falls to the default branch.
        switch (fontId) {
            case "1":
                if (bold) {
                    textView.setTypeface(GetDense_Regular(), Typeface.BOLD);
                } else {
                    textView.setTypeface(GetDense_Regular());
                }
                break;
            case "2":
                if (bold) {
                    textView.setTypeface(Getmuseo(), Typeface.BOLD);
                } else {
                    textView.setTypeface(Getmuseo());
                }
                break;
            case "3":
                if (bold) {
                    textView.setTypeface(getOpenSans_Regular(), Typeface.BOLD);
                } else {
                    textView.setTypeface(getOpenSans_Regular());
                }
                break;
            default:
                if (bold) {
                    textView.setTypeface(GetAvenirRoman(), Typeface.BOLD);
                } else {
                    textView.setTypeface(GetAvenirRoman());
                }
                break;
        }

    }

    /**
     * Each getter below passes a fixed asset path under font/ to FontCache, so repeated calls
     * return the same cached instance, or null when the asset cannot be loaded.
     */
    public static Typeface getOpenSans_Regular() {
        return FontCache.getTypeface("font/OpenSans-Regular.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface Getmuseo() {
        return FontCache.getTypeface("font/museo_300_regular.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetHelvetica() {
        return FontCache.getTypeface("font/Helvetica.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetNexaLight() {
        return FontCache.getTypeface("font/nexalight.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetFFF_Tusj() {
        return FontCache.getTypeface("font/FFF_Tusj.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface Getblack_jack() {
        return FontCache.getTypeface("font/black_jack.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetCapture_it() {
        return FontCache.getTypeface("font/Capture_it.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetGoodDog() {
        return FontCache.getTypeface("font/GoodDog.otf", PolaroidApplication.applicationContext);
    }

    /**
     * Default font for untagged TextViews in setGraphic_regularr_Font.
     */
    public static Typeface GetGraphicRegular() {
        return FontCache.getTypeface("font/graphic_regular.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetAvenirRoman() {
        return FontCache.getTypeface("font/Avenir_Roman.ttf", PolaroidApplication.applicationContext);
    }

    public static Typeface GetDense_Regular() {
        return FontCache.getTypeface("font/Dense_Regular.ttf", PolaroidApplication.applicationContext);
    }


}
