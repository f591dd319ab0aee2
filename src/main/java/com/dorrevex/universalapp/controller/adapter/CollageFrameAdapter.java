/*
 * Shows the collage layouts as image cells and controls which of them can be tapped.
 * setSelectedPosition highlights one layout and enables every cell, while setPosition and
 * setPosition4 replace the set of enabled layout positions. Each setter redraws all cells, and
 * onBindViewHolder dims disabled cells and gives only enabled ones a click handler that reports
 * the layout's own position.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.collage.CollageFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of collage layouts; the ones that fit the number of chosen photos are enabled.
 */
public class CollageFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<CollageFrame> items;
    /**
     * Receives taps on enabled cells; while it is null, taps do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Positions that can be chosen; null means all.
     */
    private List<Integer> enabledPositions;

    public CollageFrameAdapter(Context context, ArrayList<CollageFrame> items, CollageFrameClickListener listener) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Highlights one layout (none for a position outside the list); all stay enabled.
     */
    public void setSelectedPosition(int position) {
        // Matching is by each item's own position value, not by its index in the list.
        for (CollageFrame item : items) {
            item.setSelectStatus(item.getPosition() == position);
        }
        enabledPositions = null;
        notifyDataSetChanged();
    }

    public void setPosition(int position1, int position2, int position3, int position4) {
        // Exactly these four layout positions become enabled; the selection highlight is left as
        // it was.
        enabledPositions = Arrays.asList(position1, position2, position3, position4);
        notifyDataSetChanged();
    }

    /**
     * With status true only the two layouts are enabled; with false all but them.
     */
    public void setPosition4(int position1, int position2, boolean status) {
        // Example: positions 2 and 5 with status true enable only 2 and 5; with false they enable
        // every layout except 2 and 5.
        enabledPositions = new ArrayList<>();
        for (CollageFrame item : items) {
            if ((item.getPosition() == position1 || item.getPosition() == position2) == status) {
                enabledPositions.add(item.getPosition());
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; the row layout's root
        // must be an ImageView for the cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_collage_frame, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final CollageFrame item = items.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(item.getLayoutImage());
        imageView.setBackgroundResource(item.isSelectStatus() ? R.color.colorBlueGalleryOverlay : 0);
        // Recomputed on every bind, so a recycled cell never keeps an earlier cell's dimming or
        // click handler.
        boolean enabled = enabledPositions == null || enabledPositions.contains(item.getPosition());
        imageView.setAlpha(enabled ? 1f : 0.3f);
        imageView.setOnClickListener(!enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The parent is null, and the item's position value serves as both position
                    // and id.
                    onItemClickListener.onItemClick(null, v, item.getPosition(), item.getPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CollageFrameClickListener {
    }
}
