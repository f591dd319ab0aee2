/*
 * Item model for the filter picker: a preview bitmap plus a selected flag that the list can
 * toggle.
 */
package com.dorrevex.universalapp.model.screen.edit;

import android.graphics.Bitmap;

/**
 * One filter option: its preview and whether it was picked.
 */
public class Filters {

    /**
     * The filter's rendered thumbnail. This class only holds the reference.
     */
    private Bitmap filterImagePreview;
    private boolean selected;

    public Bitmap getFilterImagePreview() {
        return filterImagePreview;
    }

    public void setFilterImagePreview(Bitmap filterImagePreview) {
        this.filterImagePreview = filterImagePreview;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
