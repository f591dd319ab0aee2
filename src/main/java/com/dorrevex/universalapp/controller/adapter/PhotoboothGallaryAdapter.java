/*
 * Shows gallery images in a RecyclerView and lets the user pick up to the activity's numPhoto of
 * them for a photobooth layout. Each row loads its image with Picasso, as a local file path or as
 * an https URL, sized either for a staggered two-column layout or for a fixed 300 by 300 grid, as
 * chosen by a stored preference. Selection state lives on each Images item and in shared fields of
 * PhotoboothGallaryActivity: counter, positionList, positionHashmap, hashMap, hashMapImageSequence
 * and isReplacementEnable. The row click handler updates these, calls back into the activity and
 * then refreshes every row. The adapter keeps the caller's list object rather than a copy, so
 * clear() empties that list too.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.collage.Images;
import com.dorrevex.universalapp.view.activity.PhotoboothGallaryActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoboothGallaryAdapter extends RecyclerView.Adapter<PhotoboothGallaryAdapter.ViewHolder> {

    private final String TAG = "PB_GallaryAdapter";
    Context mContext;
    /**
     * Same list object the constructor receives; each item carries the URL, the staggered flag and
     * the checked flag that binding reads.
     */
    public ArrayList<Images> imageList = new ArrayList<>();
    /**
     * Full display width in pixels, read once at construction; staggered images are resized to
     * half of it.
     */
    private final int screenWidth;
    PhotoboothGallaryActivity photoboothGallaryActivity;

    /**
     * Reads the default display size only here, so a later rotation does not change the half-width
     * used for staggered images.
     */
    public PhotoboothGallaryAdapter(Context context, ArrayList<Images> imagesMain, PhotoboothGallaryActivity activity) {
        this.mContext = context;
        this.imageList = imagesMain;
        photoboothGallaryActivity = activity;
        // Serializes the whole list with Gson for the debug log, so this costs more as the gallery
        // grows.
        Log.d(TAG, "PhotoboothGallaryAdapter: Image Item :"+new Gson().toJson(this.imageList));
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photobooth_gallery_3, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any exception while loading the image returns early, so that row skips the selection
        // styling and the click listener bound below.
        try {
            boolean isPortrait;
            // With the preference off, images use staggered sizing; with it on, they use the fixed
            // square grid.
            if (!SharePreference.getBoolean(mContext, "three_grid_view_collage")) {
                // The first item, the last item and staggered-flagged items get the shorter 350 px
                // height, and all others get 550 px. On a 1080 px wide screen, a middle unflagged
                // item is resized to 540 by 550 and center-cropped.
                isPortrait = (position == 0 || imageList.get(position).isStaggeredStatus() || position == imageList.size() - 1);
                int staggeredHeight = isPortrait ? 350 : 550;
                // A URL that does not contain "https" is loaded as a local file path instead of
                // over the network.
                if (!imageList.get(position).getImage_url().contains("https")) {
                    File file = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                    Picasso.get().load(file).resize(screenWidth / 2, (staggeredHeight)).error(R.drawable.galleryimg_bg)
                            .placeholder(R.drawable.galleryimg_bg).centerCrop().into(holder.imageView);

                } else {

                    Picasso.get().load(imageList.get(position).getImage_url()).resize(screenWidth / 2, (staggeredHeight)).error(R.drawable.galleryimg_bg)
                            .placeholder(R.drawable.galleryimg_bg).centerCrop().into(holder.imageView);
                }
            } else {
                try {

                    if (!imageList.get(position).getImage_url().contains("https")) {
                        File file = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                        // Grid mode uses a fixed 300 by 300 target, whatever the screen width.
                        Picasso.get().load(file).resize(300, 300).error(R.drawable.galleryimg_bg)
                                .placeholder(R.drawable.galleryimg_bg).centerCrop().into(holder.imageView);

                    } else {

                        Picasso.get().load(imageList.get(position).getImage_url()).resize(300, 300).error(R.drawable.galleryimg_bg)
                                .placeholder(R.drawable.galleryimg_bg).centerCrop().into(holder.imageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Log.d(TAG, "onBindViewHolder: called ");
            // Checked items are dimmed to 30 percent opacity; imgSelect is hidden in both states.
            if (imageList.get(position).is_checked()) {
                holder.imageView.setAlpha(0.3f);
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                holder.imageView.setAlpha(1.0f);
                holder.imgSelect.setVisibility(View.GONE);
            }
            // The checkbox only mirrors the item's checked flag and is not clickable, so selection
            // changes go through the row click listener instead.
            holder.checkBox.setTag(imageList.get(position));
            holder.checkBox.setChecked(imageList.get(position).is_checked());
            holder.checkBox.setClickable(false);

            // Every bind writes its position here, so the activity's positionTag holds whichever
            // row was bound most recently.
            photoboothGallaryActivity.positionTag = position;

            // An item with an empty URL is hidden entirely, and the click handler ignores it too.
            if (imageList.get(position).getImage_url().equals("")) {
                holder.linearLayoutGridItem.setVisibility(View.GONE);
                holder.card_view.setVisibility(View.GONE);
            } else {
                File mediaStorageDir = new File(AppUtil.isStringNull(imageList.get(position).getImage_url()));
                holder.linearLayoutGridItem.setVisibility(View.VISIBLE);
                holder.card_view.setVisibility(View.VISIBLE);
            }
            // The listener captures the position from bind time; each click reads the item at that
            // index again.
            holder.llMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!imageList.get(position).getImage_url().equalsIgnoreCase("")) {
                        // Tapping a checked item deselects it. The counter drops, the position
                        // string leaves positionList and positionHashmap, one sequence entry whose
                        // value is this position is removed, and the position key leaves hashMap.
                        if (imageList.get(position).is_checked()) {
                            photoboothGallaryActivity.counter--;
                            if (photoboothGallaryActivity.positionHashmap.contains(String.valueOf(position))) {
                                // inflatPictureReview is passed false here, and true when an item
                                // is selected.
                                photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), false, false);
                                photoboothGallaryActivity.positionList.remove("" +position);
                                photoboothGallaryActivity.positionHashmap.remove("" +position);

                            }
                            if (photoboothGallaryActivity.hashMapImageSequence.containsValue(position)) {
                                // values().remove drops only the first mapping found with this
                                // value.
                                photoboothGallaryActivity.hashMapImageSequence.values().remove(position);
                            }
                            photoboothGallaryActivity.hashMap.remove(position);
                            imageList.get(position).setIs_checked(false);
                            // Refreshing every row reapplies the dimmed alpha and the checkbox
                            // state.
                            notifyDataSetChanged();

                            // Any deselection ends replacement mode.
                            if (photoboothGallaryActivity.isReplacementEnable) {
                                photoboothGallaryActivity.isReplacementEnable = false;
                            }
                        } else {
                            if (photoboothGallaryActivity.isReplacementEnable) {
                                // At the limit in replacement mode, the last recorded selection is
                                // swapped for this one, and counter stays at numPhoto. For
                                // example, with numPhoto 3 and picks 2, 5 and 7, tapping 9
                                // unchecks item 7, drops 7 from hashMap, passes "7" to
                                // updateAdapter and appends "9".
                                if (photoboothGallaryActivity.counter == photoboothGallaryActivity.numPhoto) {
                                    try {
                                        if (photoboothGallaryActivity.positionHashmap.size() > 0 && photoboothGallaryActivity.positionTag != -1) {
                                            // positionHashmap stores positions as strings, so they
                                            // are parsed back to int for the list and map lookups.
                                            imageList.get(Integer.parseInt(photoboothGallaryActivity.positionHashmap.get(photoboothGallaryActivity.positionHashmap.size() -1))).setIs_checked(false);
                                            photoboothGallaryActivity.hashMap.remove(Integer.parseInt(photoboothGallaryActivity.positionHashmap.get(photoboothGallaryActivity.positionHashmap.size() -1)));
                                        }
                                        imageList.get(position).setIs_checked(true);
                                        // updateAdapter receives the replaced position string
                                        // before the new one is appended.
                                        photoboothGallaryActivity.updateAdapter(position, imageList.get(position), photoboothGallaryActivity.positionHashmap.get(photoboothGallaryActivity.positionHashmap.size() -1));
                                        photoboothGallaryActivity.positionHashmap.add("" +position);
                                        photoboothGallaryActivity.positionTag = position;
                                        photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true, false);
                                        Log.d(TAG, "updateAdapter:  imageSequence"+new Gson().toJson(photoboothGallaryActivity.hashMapImageSequence));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (photoboothGallaryActivity.counter < photoboothGallaryActivity.numPhoto) {
                                    photoboothGallaryActivity.counter = photoboothGallaryActivity.counter + 1;
                                    imageList.get(position).setIs_checked(true);
                                    photoboothGallaryActivity.hashMap.put(position, imageList.get(position).getImage_url());
                                    photoboothGallaryActivity.positionList.add(""+position);
                                    photoboothGallaryActivity.positionHashmap.add(""+position);
                                    photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true,  false);
                                    notifyDataSetChanged();
                                } else {
                                    // Reached only when counter is already above numPhoto.
                                    Toast.makeText(mContext, R.string.msg_photobooth_num_validation, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Outside replacement mode, an item is picked only while counter
                                // is under numPhoto; otherwise a message shows and nothing
                                // changes.
                                if (photoboothGallaryActivity.counter < photoboothGallaryActivity.numPhoto) {
                                    photoboothGallaryActivity.counter = photoboothGallaryActivity.counter + 1;
                                    imageList.get(position).setIs_checked(true);
                                    photoboothGallaryActivity.hashMap.put(position, imageList.get(position).getImage_url());
                                    photoboothGallaryActivity.positionList.add(""+position);
                                    photoboothGallaryActivity.positionHashmap.add(""+position);
                                    photoboothGallaryActivity.inflatPictureReview(position, imageList.get(position).getImage_url(), true,  false);
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, R.string.msg_pls_select_atleast_one_frame, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Empties the shared list, which also empties the activity's list, then refreshes.
     */
    public void clear() {
        imageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the views of row_photobooth_gallery_3 once per holder, and binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, imgSelect;
        private final CheckBox checkBox;
        public LinearLayout llMainView;
        private final CardView card_view;
        public FrameLayout linearLayoutGridItem;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
            llMainView = v.findViewById(R.id.ll_main_view);
            imgSelect = v.findViewById(R.id.img_right_mark);
            checkBox = v.findViewById(R.id.checkBox);
            card_view = v.findViewById(R.id.card_view);
            linearLayoutGridItem = v.findViewById(R.id.linearLayoutGridItem);
        }
    }

    public interface OnItemClickedListener {
        /**
         * Callback shape carrying the clicked position, its item and a map from positions to URLs.
         */
        void onItemClickedListener(int position, Images item,HashMap<Integer,String> hashMap);
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the item id.
        return position;
    }
}
