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
     * Walks the view tree recursively and sets a font on every TextView leaf. ViewGroups get no
     * typeface themselves. A view tag must be a String or the cast throws. A tag picks the font
     * through setFontFromTag; without a tag, graphic_regular is used. BOLD is kept only when the
     * current typeface is bold.
     */
    public static void setGraphic_regularr_Font(Context context, View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                setGraphic_regularr_Font(context, child);
            }
        } else if (v instanceof TextView) {
            // A null typeface and a non-bold typeface are handled the same way.
            if (((TextView) v).getTypeface() == null) {
                if (v.getTag() != null) {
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
     * Roman. When c is true the BOLD style is applied.
     */
    private static void setFontFromTag(String fontId, TextView textView, boolean c) {
        switch (fontId) {
            case "1":
                if (c) {
                    textView.setTypeface(GetDense_Regular(), Typeface.BOLD);
                } else {
                    textView.setTypeface(GetDense_Regular());
                }
                break;
            case "2":
                if (c) {
                    textView.setTypeface(Getmuseo(), Typeface.BOLD);
                } else {
                    textView.setTypeface(Getmuseo());
                }
                break;
            case "3":
                if (c) {
                    textView.setTypeface(getOpenSans_Regular(), Typeface.BOLD);
                } else {
                    textView.setTypeface(getOpenSans_Regular());
                }
                break;
            default:
                if (c) {
                    textView.setTypeface(GetAvenirRoman(), Typeface.BOLD);
                } else {
                    textView.setTypeface(GetAvenirRoman());
                }
                break;
        }

    }

    /**
     * Every getter reads through FontCache with PolaroidApplication.applicationContext, so that
     * context must be set before first use. A missing asset makes the getter return null.
     */
    public static Typeface getOpenSans_Regular() {
        Typeface font = FontCache.getTypeface("font/OpenSans-Regular.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface Getmuseo() {
        Typeface font = FontCache.getTypeface("font/museo_300_regular.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetHelvetica() {
        Typeface font = FontCache.getTypeface("font/Helvetica.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetNexaLight() {
        Typeface font = FontCache.getTypeface("font/nexalight.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetFFF_Tusj() {
        Typeface font = FontCache.getTypeface("font/FFF_Tusj.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface Getblack_jack() {
        Typeface font = FontCache.getTypeface("font/black_jack.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetCapture_it() {
        Typeface font = FontCache.getTypeface("font/Capture_it.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetGoodDog() {
        Typeface font = FontCache.getTypeface("font/GoodDog.otf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetGraphicRegular() {
        Typeface font = FontCache.getTypeface("font/graphic_regular.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetAvenirRoman() {
        Typeface font = FontCache.getTypeface("font/Avenir_Roman.ttf", PolaroidApplication.applicationContext);
        return font;
    }

    public static Typeface GetDense_Regular() {
        Typeface font = FontCache.getTypeface("font/Dense_Regular.ttf", PolaroidApplication.applicationContext);
        return font;
    }


}
