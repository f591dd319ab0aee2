/*
 * Serializable group of stickers holding a name, a count and a list of StickerSelector entries.
 * The count is stored on its own and not derived from the list size. The getter hands back the
 * list object itself, so a caller's edits to it show here.
 */
package com.dorrevex.universalapp.model.screen.sync;

import java.io.Serializable;
import java.util.ArrayList;

public class Stickers implements Serializable {

    private ArrayList<StickerSelector> arrayListStickerPath;

    private  int stickerCount;

    private String stickerName;

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public ArrayList<StickerSelector> getArrayListStickerPath() {
        return arrayListStickerPath;
    }

    public void setArrayListStickerPath(ArrayList<StickerSelector> arrayListStickerPath) {
        this.arrayListStickerPath = arrayListStickerPath;
    }
}
