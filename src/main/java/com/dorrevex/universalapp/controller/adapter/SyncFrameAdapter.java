/*
 * Lists frame images from the app's assets, with optional checkboxes. Each bind sets the checkbox
 * from the item's selected flag and decodes its asset. A tap flips the box, lets the
 * FrameItemClickListener inspect or change it, then stores the box's final state back into the
 * item.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of frames (borders) read from assets, with a checkbox per cell when isCheckBoxVisible.
 */
public class SyncFrameAdapter extends RecyclerView.Adapter<SyncFrameAdapter.MyViewHolder> {

    private final Context activityContext;
    private ArrayList<StickerSelector> frameList;
    private final FrameItemClickListener clickListener;
    private final boolean isCheckBoxVisible;

    public SyncFrameAdapter(Context context, ArrayList<StickerSelector> list, FrameItemClickListener listener, boolean isCheckBoxVisible) {
        this.activityContext = context;
        this.frameList = list;
        this.clickListener = listener;
        this.isCheckBoxVisible = isCheckBoxVisible;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageSticker;
        CheckBox checkBoxSelectStk;

        public MyViewHolder(View view) {
            super(view);
            imageSticker = view.findViewById(R.id.imageSticker);
            checkBoxSelectStk = view.findViewById(R.id.checkboxSelectStk);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every cell.
     */
    public void refreshAdapter(ArrayList<StickerSelector> list) {
        frameList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final StickerSelector frame = frameList.get(position);
        holder.checkBoxSelectStk.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        // Set from the model on every bind because holders are reused for other items.
        holder.checkBoxSelectStk.setChecked(frame.isSelected());
        // The asset is opened and decoded again on each bind, on the main thread; the stream
        // closes as soon as decoding ends.
        try (InputStream is = activityContext.getAssets().open(frame.getPath())) {
            holder.imageSticker.setImageDrawable(Drawable.createFromStream(is, null));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is flipped first; the listener reads its new state and may undo it.
                holder.checkBoxSelectStk.setChecked(!holder.checkBoxSelectStk.isChecked());
                // getAdapterPosition gives the current index, which can differ from the bound
                // position after items move, and is -1 (NO_POSITION) when the item is gone.
                clickListener.handleImgCheck(holder.getAdapterPosition(), frame, holder.checkBoxSelectStk);
                // Read after the listener, so a listener that unchecks the box also leaves the
                // item unselected.
                frame.setSelected(holder.checkBoxSelectStk.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return frameList.size();
    }

    public interface FrameItemClickListener {
        /**
         * Receives the checkbox already flipped; whatever checked state it leaves is what the item
         * stores.
         */
        void handleImgCheck(int position, StickerSelector item, CheckBox checkBox);
    }
}
