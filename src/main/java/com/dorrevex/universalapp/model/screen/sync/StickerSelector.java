package com.dorrevex.universalapp.model.screen.sync;

import java.io.Serializable;

/**
 * One sticker or frame: its asset path, its id on the printer and whether it is selected.
 */
public class StickerSelector implements Serializable {

    private String path;
    private int stickerId;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
