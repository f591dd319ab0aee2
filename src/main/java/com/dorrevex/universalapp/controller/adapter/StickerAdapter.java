/*
 * Shows one row of stickers, each decoded from an asset path and paired with a checkbox. On each
 * bind the sticker image is read from assets, the checkbox is set from the sticker's selected
 * flag, and the row layout gets its position as a tag and a click listener. A click flips the
 * checkbox and reports the sticker's position, the group index, the sticker and the checkbox to
 * stickerListener. The flip is visual only; the selection survives a rebind only once setSelected
 * writes it into the StickerSelector.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows one horizontal row of stickers read from assets. headerPosition is the index of the
 * enclosing group and is passed back with every click.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

    private final Context activityContext;
    private final ArrayList<StickerSelector> stickerList;
    /**
     * Receives every row click, for example StickerHeaderAdapter forwarding it with the group
     * index.
     */
    private final stickerListener clickListener;
    private final int headerPosition;
    /**
     * Applied to every row on bind; GONE removes the checkbox from the layout instead of just
     * hiding it.
     */
    private final boolean isCheckBoxVisible;

    public StickerAdapter(Context activityContext, ArrayList<StickerSelector> stickerList,
                          int headerPosition, stickerListener clickListener, boolean isCheckBoxVisible) {
        this.activityContext = activityContext;
        this.stickerList = stickerList;
        this.clickListener = clickListener;
        this.headerPosition = headerPosition;
        this.isCheckBoxVisible = isCheckBoxVisible;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageSticker;
        CheckBox checkBoxSelectStk;
        LinearLayout layoutSelectStickers;


        public MyViewHolder(View view) {

            super(view);

            imageSticker = view.findViewById(R.id.imageSticker);
            checkBoxSelectStk = view.findViewById(R.id.checkboxSelectStk);
            layoutSelectStickers = view.findViewById(R.id.layoutSelectStickers);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        InputStream is = null;
        // Set before the try so visibility is right even when the asset cannot be read.
        holder.checkBoxSelectStk.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        StickerSelector sticker = stickerList.get(position);

        try {
            is = activityContext.getAssets().open(sticker.getPath());
            Drawable bg = Drawable.createFromStream(is, null);
            is.close();
            holder.imageSticker.setImageDrawable(bg);

            // These steps sit inside the try, so when the asset fails to open the row keeps the
            // checked state, tag and listener from its previous bind.
            holder.checkBoxSelectStk.setChecked(sticker.isSelected());
            holder.layoutSelectStickers.setTag(position);
            holder.layoutSelectStickers.setOnClickListener(new ClickListener());

        } catch (IOException ex) {

            // The failure is only printed; no placeholder image is set.
            ex.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    /**
     * Changes only the model; no notify is sent, so the shown checkbox changes only when the row
     * is next bound.
     */
    public void setSelected(int position, boolean isChecked) {
        StickerSelector stickerSelector = stickerList.get(position);
        stickerSelector.setSelected(isChecked);
    }

    public interface stickerListener {
        void handleImageClick(int position, int headerPosition, StickerSelector selector, CheckBox checkbox);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The listener is attached only to layoutSelectStickers, so clicks on it pass this
            // check.
            if (v.getId() == R.id.layoutSelectStickers) {
                // findViewById searches the clicked layout and its descendants, so this is the
                // checkbox of the same row.
                CheckBox checkbox = v.findViewById(R.id.checkboxSelectStk);
                checkbox.setChecked(!checkbox.isChecked()); //react to change of state
                // Position set as the tag in onBindViewHolder, used to pick the sticker for the
                // callback.
                int position = (Integer) v.getTag();
                StickerSelector sticker = stickerList.get(position);
                clickListener.handleImageClick(position, headerPosition, sticker, checkbox);
            }

        }
    }
}
