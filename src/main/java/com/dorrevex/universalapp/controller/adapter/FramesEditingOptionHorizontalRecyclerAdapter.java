/*
 * Shows a horizontal row of frame choices, each row showing both a frame bitmap and the main
 * edited image. One position is marked through the public globalPosition index, which starts at
 * zero. A tap moves that index, rebinds all rows, flags the Frames item as selected and passes its
 * position, name and frame bitmap to OnFrameClickListener.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.edit.Frames;

import java.util.ArrayList;

public class FramesEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<FramesEditingOptionHorizontalRecyclerAdapter.FramesViewHolder> {

    private ArrayList<Frames> horizontalList = new ArrayList<>();
    public int globalPosition;
    private final Context context;
    private final OnFrameClickListener onFrameClickListener;

    public interface OnFrameClickListener {
        void onFrameItemClick(int position, String framesName, Bitmap frameImageBitmap);
    }

    public FramesEditingOptionHorizontalRecyclerAdapter(ArrayList<Frames> horizontalList, Context context, OnFrameClickListener onFrameClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onFrameClickListener = onFrameClickListener;
    }

    /**
     * Using the position as the view type means holders are never shared between positions, so
     * each item gets its own holder.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FramesViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_frames_edit_options, parent, false);

        return new FramesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FramesViewHolder holder, final int position) {

        // Both images are set on every bind, so the rebind after a tap refreshes them from the
        // Frames items.
        holder.frameEditingOptionsImageView.setImageBitmap(horizontalList.get(position).getFrameImageBitmap());
        holder.mainEditedImageView.setImageBitmap(horizontalList.get(position).getMainEditedImage());

        // Both branches run because the rebind after each tap must hide the marker on the
        // previously chosen row.
        if (position == globalPosition) {
            holder.selectedframeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedframeRelativeLayout.setVisibility(View.GONE);
        }

        holder.frameEditingOptionsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The marker index uses the adapter position at tap time; the item lookup and the
                // listener below use the position captured when binding.
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();

                // Only the tapped item's flag is written here.
                horizontalList.get(position).setSelected(true);
                onFrameClickListener.onFrameItemClick(position, horizontalList.get(position).getFramesName(), horizontalList.get(position).getFrameImageBitmap());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    /**
     * Holds the four child views, looked up once when the holder is created and reused on every
     * later bind.
     */
    public class FramesViewHolder extends RecyclerView.ViewHolder {
        ImageView mainEditedImageView;
        ImageView frameEditingOptionsImageView;
        RelativeLayout selectedframeRelativeLayout;
        LinearLayout frameEditingOptionsLinearLayout;

        public FramesViewHolder(View itemView) {
            super(itemView);
            mainEditedImageView = itemView.findViewById(R.id.mainEditedImageView);
            frameEditingOptionsImageView = itemView.findViewById(R.id.frameEditingOptionsImageView);
            selectedframeRelativeLayout = itemView.findViewById(R.id.selectedframeRelativeLayout);
            frameEditingOptionsLinearLayout = itemView.findViewById(R.id.frameEditingOptionsLinearLayout);
        }
    }
}
