package com.dorrevex.universalapp.model.screen.edit;

/**
 * One paint stroke option, shown by its drawable id.
 */
public class PaintStrokes {

    private int image;

    public int getImage() {
        return image;
    }
}
