package com.dorrevex.universalapp.controller.helper.lutimagefilter.lutimage;

/**
 * How the axes of a LUT image map to the colour channels.
 */
public interface CoordinateToColor {

    enum Type {
        RGB_TO_ZYX
    }
}
