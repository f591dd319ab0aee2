package com.dorrevex.universalapp.controller.helper.lutimagefilter.lutimage;

/**
 * How the axes of a LUT image map to the colour channels.
 */
public interface CoordinateToColor {

    /**
     * The bit shift, within an ARGB colour, of the channel read along x, y and z (the tile index).
     */
    enum Type {
        RGB_TO_ZYX(0, 8, 16);

        public final int xShift, yShift, zShift;

        Type(int xShift, int yShift, int zShift) {
            this.xShift = xShift;
            this.yShift = yShift;
            this.zShift = zShift;
        }
    }
}
