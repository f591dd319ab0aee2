/*
 * Shows the stickers of one folder in a row, each with its bitmap and label. Tapping a sticker
 * stores its adapter position in globalPosition, sets isNotFirstTimeLaunch, and redraws every row
 * so that only the tapped one shows the selection layout. It then logs a TapStickerAnalyticsEvent
 * whose folder label depends on folderPosition and hands the position and bitmap to the listener.
 * No row is marked before the first tap because the flag starts false even though globalPosition
 * starts at 0.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.TapStickerAnalyticsEvent;
import com.dorrevex.universalapp.model.screen.edit.StickersByFolder;

import java.util.Collections;
import java.util.List;

public class StickerByFolderHorizontalRecyclerAdapter extends RecyclerView.Adapter<StickerByFolderHorizontalRecyclerAdapter.MyViewHolder> {
    /**
     * Empty until the constructor stores the caller's list.
     */
    List<StickersByFolder> horizontalList = Collections.emptyList();
    /**
     * Decides which folder label the tap analytics event uses.
     */
    int folderPosition;
    /**
     * Adapter position of the last tapped sticker; 0 by default.
     */
    int globalPosition;
    Context context;
    /**
     * False until the first tap, so row 0 is not shown as selected at start.
     */
    private boolean isNotFirstTimeLaunch;
    // The onStickerByFolderClickListener variable just taking inject listener method from parent method
    OnStickerByFolderClickListener onStickerByFolderClickListener;

    // The interface is used just to make custom click listener
    public interface OnStickerByFolderClickListener {
        /**
         * This adapter always passes false for isAlbumRefresh.
         */
        void onStickerByFolderItemClick(int position, boolean isAlbumRefresh, Bitmap bitmap);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtview;
        RelativeLayout selectedStickerRelativeLayout;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.stickerImageView);
            txtview = view.findViewById(R.id.stickerTextView);
            selectedStickerRelativeLayout = view.findViewById(R.id.selectedStickerRelativeLayout);
        }

    }

    public StickerByFolderHorizontalRecyclerAdapter(List<StickersByFolder> horizontalList, int folderPosition, Context context, OnStickerByFolderClickListener onStickerByFolderClickListener) {
        this.horizontalList = horizontalList;
        this.folderPosition = folderPosition;
        this.context = context;
        this.onStickerByFolderClickListener = onStickerByFolderClickListener;
    }


    @Override
    public StickerByFolderHorizontalRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_sticker, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For example, after a tap on row 3, globalPosition is 3 and the flag is true, so on
        // rebind only row 3 shows the selection layout and every other row hides it.
        if (position == globalPosition && isNotFirstTimeLaunch) {
            holder.selectedStickerRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedStickerRelativeLayout.setVisibility(View.GONE);

        }

        // The bitmap and label come from the list each time a row is bound.
        holder.imageView.setImageBitmap(horizontalList.get(position).getStickerBitmap());
        holder.txtview.setText(horizontalList.get(position).getStickerString());

        // when click in custom folder listener and get the position
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this code portion also used to get clicked position to ui point of view

                globalPosition = holder.getAdapterPosition();
                // Redrawing is requested before the flag is set, but rows rebind on a later layout
                // pass, so they already see the flag as true.
                notifyDataSetChanged();
                isNotFirstTimeLaunch = true;

                // this code portion also used to get clicked position to backend point of view
                if (folderPosition == 0) {
                    // Folder positions 0 and 1 log under fixed labels; any other position logs the
                    // sticker's own folder string. The event and the callback use the position
                    // captured at bind time, while the highlight uses getAdapterPosition().
                    Copilot.getInstance().Report.logEvent(new TapStickerAnalyticsEvent("MothersDay_2022", horizontalList.get(position).getStickerString()));
                } else if (folderPosition == 1) {
                    Copilot.getInstance().Report.logEvent(new TapStickerAnalyticsEvent("Holiday_2021", horizontalList.get(position).getStickerString()));
                } else {
                    Copilot.getInstance().Report.logEvent(new TapStickerAnalyticsEvent(horizontalList.get(position).getStickerFolder(), horizontalList.get(position).getStickerString()));
                }

                // Passes the tapped sticker's bitmap so the receiver needs no lookup of its own.
                onStickerByFolderClickListener.onStickerByFolderItemClick(position, false, horizontalList.get(position).getStickerBitmap());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }
}
