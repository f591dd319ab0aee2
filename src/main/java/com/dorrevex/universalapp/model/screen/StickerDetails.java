/*
 * Pairs a sticker Drawable with its name and folder name. Every field starts as null, and each
 * setter stores its argument as given, without checks.
 */
package com.dorrevex.universalapp.model.screen;

import android.graphics.drawable.Drawable;

public class StickerDetails {

    private Drawable sticker;
    private String stickerName;
    private String stickerFolderName;

    public Drawable getSticker() {
        return sticker;
    }

    public void setSticker(Drawable sticker) {
        this.sticker = sticker;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public String getStickerFolderName() {
        return stickerFolderName;
    }

    public void setStickerFolderName(String stickerFolderName) {
        this.stickerFolderName = stickerFolderName;
    }
}
