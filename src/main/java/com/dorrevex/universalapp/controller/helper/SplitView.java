/*
 * Touch handling runs in two stages. On a press inside the handle, onInterceptTouchEvent picks the
 * cell and its neighbour and records the start point and sizes. onTouchEvent then rewrites the two
 * weights on each move and ends the drag on release or cancel. The shared fields hold that drag
 * and are reset on the next press.
 */
package com.dorrevex.universalapp.controller.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Collage resizer: dragging the handle view resizes the neighbouring cells. The cell is the
 * weighted child, along this view's orientation, of the nearest linear layout holding the handle;
 * the neighbour is the weighted cell on the side the handle sits on.
 */
public class SplitView extends LinearLayout {

    /**
     * With NO_ID, findViewById finds nothing, so no drag starts until a handle id is set.
     */
    private int handleId = View.NO_ID;
    private View cell, neighbour;
    private boolean neighbourAfter;
    /**
     * The start coordinate along this view's axis, and the cell's and the pair's pixel sizes, all
     * taken at the press.
     */
    private float startPosition;
    private int cellSize, bothSize;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandlerOne(int handleId) {
        this.handleId = handleId;
    }

    public void setHandlerThree(int handleId) {
        setHandlerOne(handleId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Later events are taken from the children only while a drag is active.
            return cell != null;
        }
        cell = null;
        View handle = findViewById(handleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = bounds(handle);
        if (!r.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Walks up from the handle; the first view that is a weighted child of a linear layout
        // with this orientation becomes the cell.
        for (View child = handle; child != this; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == getOrientation()
                    && ((LayoutParams) child.getLayoutParams()).weight > 0) {
                // Example: a cell spanning x 0 to 300 (centre 150) with its handle at 280 to 300
                // (centre 290) means the neighbour comes after it.
                neighbourAfter = along(r) > along(bounds(child));
                int step = neighbourAfter ? 1 : -1;
                // Children without weight are skipped.
                for (int i = parent.indexOfChild(child) + step; i >= 0 && i < parent.getChildCount(); i += step) {
                    if (((LayoutParams) parent.getChildAt(i).getLayoutParams()).weight > 0) {
                        cell = child;
                        neighbour = parent.getChildAt(i);
                        startPosition = along(event);
                        cellSize = size(cell);
                        bothSize = cellSize + size(neighbour);
                        return true;
                    }
                }
                // If there is no weighted sibling on that side, no drag starts and higher
                // ancestors are not tried.
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cell == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging towards the neighbour grows the cell; each cell keeps at least a fifth.
            float moved = (along(event) - startPosition) * (neighbourAfter ? 1 : -1);
            // Example: cellSize 300, bothSize 600 and a 60-pixel drag towards the neighbour give
            // share 0.6.
            float share = Math.max(0.2f, Math.min(0.8f, (cellSize + moved) / bothSize));
            LayoutParams cellParams = (LayoutParams) cell.getLayoutParams(),
                    neighbourParams = (LayoutParams) neighbour.getLayoutParams();
            // The pair's total weight is kept, so other siblings keep their space: weights 1 and 1
            // become 1.2 and 0.8.
            float total = cellParams.weight + neighbourParams.weight;
            cellParams.weight = total * share;
            neighbourParams.weight = total - cellParams.weight;
            cell.setLayoutParams(cellParams);
            neighbour.setLayoutParams(neighbourParams);
        } else if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Release or cancel ends the drag, so the next press starts fresh.
            cell = null;
        }
        return true;
    }

    private Rect bounds(View descendant) {
        Rect r = new Rect(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRectToMyCoords(descendant, r);
        return r;
    }

    private float along(Rect r) {
        return getOrientation() == VERTICAL ? r.exactCenterY() : r.exactCenterX();
    }

    private float along(MotionEvent event) {
        return getOrientation() == VERTICAL ? event.getY() : event.getX();
    }

    private int size(View v) {
        return getOrientation() == VERTICAL ? v.getHeight() : v.getWidth();
    }
}
