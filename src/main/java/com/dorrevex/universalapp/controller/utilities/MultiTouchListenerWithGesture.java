package com.dorrevex.universalapp.controller.utilities;

/**
 * Touch handling for collage cells.
 */
public class MultiTouchListenerWithGesture {

    public interface OnSingleTapListner {
        void onSingleTap(boolean isSingleTap);
    }
}
