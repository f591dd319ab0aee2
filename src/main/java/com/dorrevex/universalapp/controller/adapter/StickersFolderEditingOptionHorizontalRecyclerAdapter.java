/*
 * Shows a horizontal row of sticker folders, each with an image resource and a label in a font
 * loaded once in the constructor. Tapping a folder stores its adapter position in globalPosition,
 * redraws every row, and calls OnStickerFolderClickListener with the bind-time position and false.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.edit.StickersFolder;

import java.util.ArrayList;

public class StickersFolderEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<StickersFolderEditingOptionHorizontalRecyclerAdapter.StickersFolderViewHolder> {
    /**
     * Replaced by the caller's list in the constructor, so the caller shares it.
     */
    private ArrayList<StickersFolder> horizontalList = new ArrayList<>();
    /**
     * Adapter position of the last tapped folder, visible within the package.
     */
    int globalPosition;
    private final Context context;
    /**
     * Created once and reused on every bind instead of reading assets per row.
     */
    private final Typeface notoSans;

    // The onStickerFolderClickListener variable just taking inject listener method from parent method
    private final OnStickerFolderClickListener onStickerFolderClickListener;

    // The interface is used just to make custom click listener
    public interface OnStickerFolderClickListener {
        /**
         * This adapter always passes false for isAlbumRefresh.
         */
        void onStickerFolderItemClick(int position, boolean isAlbumRefresh);
    }

    public class StickersFolderViewHolder extends RecyclerView.ViewHolder {
        ImageView StickerFolderEditingOptionsImageView;
        FrameLayout stickerFolderOptionsFrameLayout;
        TextView stickerFolderOptionsTextView;

        public StickersFolderViewHolder(View view) {
            super(view);
            StickerFolderEditingOptionsImageView = view.findViewById(R.id.stickerFolderOptionsImageView);
            stickerFolderOptionsFrameLayout = view.findViewById(R.id.stickerFolderOptionsFrameLayout);
            stickerFolderOptionsTextView = view.findViewById(R.id.stickerFolderOptionsTextView);
        }

    }

    public StickersFolderEditingOptionHorizontalRecyclerAdapter(ArrayList<StickersFolder> stickersFolder, Context context, OnStickerFolderClickListener onStickerFolderClickListener) {
        this.horizontalList = stickersFolder;
        this.context = context;
        this.onStickerFolderClickListener = onStickerFolderClickListener;
        // The font is read from assets here, so the context must be usable at construction.
        notoSans = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
    }


    @Override
    public StickersFolderEditingOptionHorizontalRecyclerAdapter.StickersFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_stickers_folder, parent, false);

        return new StickersFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickersFolderViewHolder holder, int position) {
        // getStickerFolderImage is used as a drawable resource id.
        holder.StickerFolderEditingOptionsImageView.setImageResource(horizontalList.get(position).getStickerFolderImage());
        holder.stickerFolderOptionsTextView.setTypeface(notoSans);
        holder.stickerFolderOptionsTextView.setText(horizontalList.get(position).getStickerFolderString());

        // when click in custom folder listener and get the position
        holder.stickerFolderOptionsFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this code portion also used to get clicked position to ui point of view
                globalPosition = holder.getAdapterPosition();
                // Rebinds every row, which also attaches fresh click listeners.
                notifyDataSetChanged();

                // Sends the position captured when the row was bound, not the holder's current
                // adapter position.
                onStickerFolderClickListener.onStickerFolderItemClick(position, false);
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
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }
}
