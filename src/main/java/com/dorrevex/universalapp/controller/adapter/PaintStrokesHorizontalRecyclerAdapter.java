/*
 * Shows a horizontal row of stroke images and keeps one of them marked as selected. globalPosition
 * holds the selected index and starts at 0. Each bind shows the marker only on that row, and a
 * click moves the marker, redraws every row and passes the position to the listener.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.edit.PaintStrokes;

import java.util.ArrayList;

public class PaintStrokesHorizontalRecyclerAdapter extends RecyclerView.Adapter<PaintStrokesHorizontalRecyclerAdapter.PaintStrokesViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference, so the empty list created
     * here is never used.
     */
    private ArrayList<PaintStrokes> horizontalList = new ArrayList<>();
    /**
     * Public, so a caller can set the selection before the first bind; it starts at 0, which marks
     * the first stroke.
     */
    public int globalPosition;
    private final OnPaintStrokesClickListener onPaintStrokesClickListener;
    private final Context context;

    public PaintStrokesHorizontalRecyclerAdapter(ArrayList<PaintStrokes> horizontalList, Context context, OnPaintStrokesClickListener onPaintStrokesClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onPaintStrokesClickListener = onPaintStrokesClickListener;
    }

    @Override
    public PaintStrokesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_paint_srokes, parent, false);
        return new PaintStrokesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaintStrokesViewHolder holder, final int position) {
        if (position == globalPosition) {
            holder.selectedColorImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedColorImageView.setVisibility(View.GONE);
        }
        // getImage supplies a drawable resource id.
        holder.paintStrokesImageView.setImageResource(horizontalList.get(position).getImage());
        holder.paintStrokesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position, and notifyDataSetChanged then rebinds every
                // row so the old marker hides and the new one shows. For example, with row 2
                // selected, a click on row 5 sets globalPosition to 5 and only row 5 shows the
                // marker.
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                // The listener receives the position captured when this row was bound.
                onPaintStrokesClickListener.onPaintStrokesItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class PaintStrokesViewHolder extends RecyclerView.ViewHolder {
        ImageView paintStrokesImageView;
        ImageView selectedColorImageView;
        LinearLayout paintStrokesLinearLayout;

        public PaintStrokesViewHolder(View view) {
            super(view);
            paintStrokesImageView = view.findViewById(R.id.paintStrokesImageView);
            selectedColorImageView = view.findViewById(R.id.selectedColorImageView);
            paintStrokesLinearLayout = view.findViewById(R.id.paintSrokesLinearLayout);
        }
    }

    public interface OnPaintStrokesClickListener {
        /**
         * Called after globalPosition has been updated and a redraw has been requested.
         */
        void onPaintStrokesItemClick(int position);
    }
}
