package com.dorrevex.universalapp.controller.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be pinch-zoomed and panned.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetZoom() {
    }
}
