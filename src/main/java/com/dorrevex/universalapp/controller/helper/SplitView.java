package com.dorrevex.universalapp.controller.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Collage resizer: dragging the handle view resizes the neighbouring cells.
 */
public class SplitView extends LinearLayout {

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandlerOne(int handleId) {
    }

    public void setHandlerThree(int handleId) {
    }
}
