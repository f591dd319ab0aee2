/*
 * Holds one frame option: an int frame image id, a name, a selected flag, and two bitmaps, the
 * edited main image and the frame image. The setters store the Bitmap references as given, so the
 * caller and this object share the same bitmap objects; nothing here copies or recycles them.
 */
package com.dorrevex.universalapp.model.screen.edit;

import android.graphics.Bitmap;

public class Frames {
    private int framesImage;
    private String framesName;
    private boolean isSelected;
    private Bitmap mainEditedImage;
    private Bitmap frameImageBitmap;

    public int getFramesImage() {
        return framesImage;
    }

    public void setFramesImage(int framesImage) {
        this.framesImage = framesImage;
    }

    public String getFramesName() {
        return framesName;
    }

    public void setFramesName(String framesName) {
        this.framesName = framesName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Bitmap getMainEditedImage() {
        return mainEditedImage;
    }

    public void setMainEditedImage(Bitmap mainEditedImage) {
        this.mainEditedImage = mainEditedImage;
    }

    public Bitmap getFrameImageBitmap() {
        return frameImageBitmap;
    }

    public void setFrameImageBitmap(Bitmap frameImageBitmap) {
        this.frameImageBitmap = frameImageBitmap;
    }
}
