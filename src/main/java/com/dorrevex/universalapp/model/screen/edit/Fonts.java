/*
 * Wraps a single font string, set and read through one setter and getter.
 */
package com.dorrevex.universalapp.model.screen.edit;

public class Fonts {

    private String fontString;

    public String getFontString() {
        return fontString;
    }

    public void setFontString(String fontString) {
        this.fontString = fontString;
    }
}
