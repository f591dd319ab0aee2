/*
 * Shows a vertical list of sticker groups, each row with the group name, a sticker count and a
 * nested horizontal list. The nested list is backed by a new StickerAdapter made on each bind and
 * given this adapter as its listener. This class then passes sticker clicks, tagged with their
 * group index, up to StickerHeaderListener. Selection lives in the StickerSelector objects:
 * setSelected writes into them and the nested adapters read them when they rebind.
 * setStickerArrayList refills the shared list in place and redraws all groups.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;
import com.dorrevex.universalapp.model.screen.sync.Stickers;

import java.util.ArrayList;

public class StickerHeaderAdapter extends RecyclerView.Adapter<StickerHeaderAdapter.MyViewHolder> implements StickerAdapter.stickerListener {

    /**
     * Holds only the nested adapter from the latest bind; earlier rows keep their own.
     */
    private StickerAdapter itemListDataAdapter;
    private final Context activityContext;
    private final StickerHeaderListener stickerHeaderClickListener;
    /**
     * The caller's list, cleared and refilled by setStickerArrayList.
     */
    private final ArrayList<Stickers> stickerArrayList;
    /**
     * Passed unchanged to every nested StickerAdapter to show or hide its checkboxes.
     */
    private final boolean isCheckboxVisible;


    public StickerHeaderAdapter(Context activityContext, ArrayList<Stickers> stickerArrayList,
                                StickerHeaderListener stickerHeaderClickListener, boolean isCheckboxVisible) {

        this.activityContext = activityContext;
        this.stickerHeaderClickListener = stickerHeaderClickListener;
        this.stickerArrayList = stickerArrayList;
        this.isCheckboxVisible = isCheckboxVisible;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerViewSticker;
        TextView textViewHeaderName;
        TextView textViewStickerCount;

        public MyViewHolder(View view) {
            super(view);
            recyclerViewSticker = view.findViewById(R.id.recyclerViewSticker);
            textViewHeaderName = view.findViewById(R.id.textViewHeaderName);
            textViewStickerCount = view.findViewById(R.id.textViewStickerCount);

            fontStyle();
        }

        /**
         * Loaded once per holder; the group name gets the bold face and the count the regular one.
         */
        private void fontStyle() {
            Typeface notoSansBold = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface notoSansRegular = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Regular.ttf");
            textViewHeaderName.setTypeface(notoSansBold);
            textViewStickerCount.setTypeface(notoSansRegular);

        }
    }

    private class AdapterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {


            }

        }

    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_header, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Stickers stickers = stickerArrayList.get(position);

        // A null group or null sticker list skips all updates, so a recycled row keeps the
        // previous group's text and nested list.
        if (stickers != null) {

            ArrayList<StickerSelector> stickerList = stickers.getArrayListStickerPath();

            if (stickerList != null) {

                holder.textViewHeaderName.setText(stickers.getStickerName());

                int numberOfStickers = stickers.getStickerCount();
                // Any count of 1 or more gives the number, a space and str_stickers (3 gives "3 "
                // plus that string); 0 or below leaves the label empty.
                String stickers_count ="";
                if(numberOfStickers > 1){
                    stickers_count = numberOfStickers + " "+activityContext.getString(R.string.str_stickers);
                }else if(numberOfStickers == 1){
                    stickers_count = numberOfStickers + " "+activityContext.getString(R.string.str_stickers);
                }

                holder.textViewStickerCount.setText(stickers_count);
                // Each bind creates a fresh nested adapter. The row position is passed as
                // headerPosition so sticker clicks identify their group.
                itemListDataAdapter = new StickerAdapter(activityContext, stickerList, position, this, isCheckboxVisible);
                // The nested list's own size is fixed by the layout, not by its items.
                holder.recyclerViewSticker.setHasFixedSize(true);
                // Horizontal and not reversed, so stickers run left to right from index 0.
                holder.recyclerViewSticker.setLayoutManager(new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false));
                holder.recyclerViewSticker.setAdapter(itemListDataAdapter);
                // Stops the inner list from joining nested scrolling with the outer list.
                holder.recyclerViewSticker.setNestedScrollingEnabled(false);
            }

        }

    }

    @Override
    public int getItemCount() {
        // One row per group, counting null entries too.
        return stickerArrayList.size();
    }

    /**
     * Forwarded unchanged: position is the sticker index within the group, and headerPosition is
     * the group index.
     */
    @Override
    public void handleImageClick(int position, int headerPosition, StickerSelector selector, CheckBox checkbox) {
        stickerHeaderClickListener.handleImgCheckboxClick(position, headerPosition, selector, checkbox);
    }

    public void setStickerArrayList(ArrayList<Stickers> stickerArrayList) {

        // The field is final and set only in the constructor, so this is null only if the
        // constructor got null. Passing the same list object empties it, since clear() runs before
        // addAll().
        if (this.stickerArrayList != null) {
            this.stickerArrayList.clear();
            this.stickerArrayList.addAll(stickerArrayList);
            notifyDataSetChanged();

        }
    }

    /**
     * position is an index into the sticker list of group headerPosition.
     */
    public void setSelected(int headerPosition, int position, boolean isChecked) {
        // No notify is sent; the shown checkbox follows only when that group's row is rebound.
        // Out-of-range indices throw.
        stickerArrayList.get(headerPosition).getArrayListStickerPath().get(position).setSelected(isChecked);
    }

    public interface StickerHeaderListener {
        /**
         * Implemented by the owning screen to get each sticker click with its group index.
         */
        void handleImgCheckboxClick(int position, int headerPosition, StickerSelector selector, CheckBox checkbox);
    }
}
