/*
 * Describes one sticker within a folder: an int image id, a sticker string, an optional bitmap and
 * the folder name.
 */
package com.dorrevex.universalapp.model.screen.edit;

import android.graphics.Bitmap;

public class StickersByFolder {

    private int stickerImage;
    private Bitmap stickerBitmap;
    private String stickerString;
    private String stickerFolder;

    public StickersByFolder(){

    }
    /**
     * Sets only the image id and string; the bitmap and folder stay null until their setters run.
     * The no-argument constructor leaves all four fields unset.
     */
    public StickersByFolder(int stickerImage, String stickerString) {
        this.stickerImage = stickerImage;
        this.stickerString = stickerString;
    }

    public String getStickerString() {
        return stickerString;
    }

    public void setStickerString(String stickerString) {
        this.stickerString = stickerString;
    }

    public int getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(int stickerImage) {
        this.stickerImage = stickerImage;
    }

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    public void setStickerBitmap(Bitmap stickerBitmap) {
        this.stickerBitmap = stickerBitmap;
    }

    public String getStickerFolder() {
        return stickerFolder;
    }

    public void setStickerFolder(String stickerFolder) {
        this.stickerFolder = stickerFolder;
    }
}
