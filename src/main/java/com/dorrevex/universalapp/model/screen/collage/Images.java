/*
 * Serializable record for one image entry: a URL string, flags for checked, loaded, multi-select
 * and staggered state, an int type, and a display X and Y. The three constructors differ only in
 * how much they fill in. Everything else is set through plain accessors, none of which check their
 * input.
 */
package com.dorrevex.universalapp.model.screen.collage;

import java.io.Serializable;

public class Images implements Serializable {
    String image_url;
    boolean is_checked;
    boolean is_Loaded = false;
    int type = 0;
    /**
     * Both display coordinates start at -1 rather than 0, and no constructor takes them, so every
     * new entry keeps -1 until setDisplayX or setDisplayY is called.
     */
    int displayX = -1, displayY = -1;

    boolean isMultiSelectEnable = false;
    boolean staggeredStatus;

    public Images() {

    }

    public boolean isStaggeredStatus() {
        return staggeredStatus;
    }

    public void setStaggeredStatus(boolean staggeredStatus) {
        this.staggeredStatus = staggeredStatus;
    }

    public Images(String url) {
        this.image_url = url;
    }

    /**
     * Fills every field except the display coordinates; the fifth argument sets
     * isMultiSelectEnable.
     */
    public Images(String url, boolean checked, boolean loaded, int type, boolean enbleCheck,boolean staggeredStatus) {
        this.image_url = url;
        this.is_checked = checked;
        this.is_Loaded = loaded;
        this.type = type;
        this.isMultiSelectEnable = enbleCheck;
        this.staggeredStatus=staggeredStatus;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public boolean is_Loaded() {
        return is_Loaded;
    }

    public void setIs_Loaded(boolean is_Loaded) {
        this.is_Loaded = is_Loaded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisplayX() {
        return displayX;
    }

    public void setDisplayX(int displayX) {
        this.displayX = displayX;
    }

    public int getDisplayY() {
        return displayY;
    }

    public void setDisplayY(int displayY) {
        this.displayY = displayY;
    }

    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    public void setMultiSelectEnable(boolean multiSelectEnable) {
        isMultiSelectEnable = multiSelectEnable;
    }
}
