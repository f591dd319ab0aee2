/*
 * Describes one sticker folder as an int folder image id paired with a folder string, both set
 * after construction and starting at 0 and null.
 */
package com.dorrevex.universalapp.model.screen.edit;

public class StickersFolder {

    private int stickerFolderImage;
    private String stickerFolderString;

    public int getStickerFolderImage() {
        return stickerFolderImage;
    }

    public void setStickerFolderImage(int stickerFolderImage) {
        this.stickerFolderImage = stickerFolderImage;
    }

    public String getStickerFolderString() {
        return stickerFolderString;
    }

    public void setStickerFolderString(String stickerFolderString) {
        this.stickerFolderString = stickerFolderString;
    }
}
