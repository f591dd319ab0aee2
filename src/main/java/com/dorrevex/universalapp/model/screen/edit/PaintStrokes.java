package com.dorrevex.universalapp.model.screen.edit;

/**
 * One paint stroke option, shown by its drawable id, with its stroke width in dp.
 */
public class PaintStrokes {

    private int image;
    private int strokeWidth;

    public PaintStrokes(int image, int strokeWidth) {
        this.image = image;
        this.strokeWidth = strokeWidth;
    }

    public int getImage() {
        return image;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
