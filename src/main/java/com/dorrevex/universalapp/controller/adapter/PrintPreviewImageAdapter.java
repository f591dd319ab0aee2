/*
 * Feeds a ViewPager with print-preview pages, one per PrintPreview entry. Each page shows the
 * entry's bitmap, an optional timestamp placed according to the bitmap's orientation, and a shadow
 * layer when more than one copy is set. The update methods change fields on the shared entries and
 * then, except for the timestamp-only update, call notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, that makes the pager rebuild every page from the current data. The view
 * fields hold the views of whichever page was instantiated last, and the LUT color filter is built
 * on first use and then reused.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.lutimagefilter.EasyLUT;
import com.dorrevex.universalapp.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.universalapp.controller.helper.lutimagefilter.lutimage.CoordinateToColor;
import com.dorrevex.universalapp.model.screen.PrintPreview;

import java.util.ArrayList;

public class PrintPreviewImageAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * The caller's list, stored by reference and also returned by getCroppedImageList, so both
     * sides see the same entries.
     */
    private final ArrayList<PrintPreview> cropimageList;
    ImageView imageView;
    Resources resources;
    TextView tvTimeStampLandScape, tvTimeStampPortrait;
    Typeface typeFaceRegular;
    LinearLayout linearMultipleCopyShadow;
    Filter filter;
    public PrintPreviewImageAdapter(Context context, ArrayList<PrintPreview> list) {
        this.mContext = context;
        this.cropimageList = list;
        this.resources=mContext.getResources();
        // Loaded from assets once and applied to the landscape timestamp label on each page.
        typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
    }

    @Override
    public int getCount() {
        return cropimageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.print_pager_image_layout, container, false);
        // Added first, so a page whose binding fails below still takes its place in the pager.
        container.addView(view);
        try {
            // These fields are overwritten every time a page is created.
            imageView = view.findViewById(R.id.imageViewCrop);
            tvTimeStampLandScape = view.findViewById(R.id.tvTimeStampLandScape);
            tvTimeStampPortrait = view.findViewById(R.id.tvTimeStampPortrait);
            linearMultipleCopyShadow = view.findViewById(R.id.linearMultipleCopyShadow);
            tvTimeStampLandScape.setTypeface(typeFaceRegular);

            // A null entry leaves the page's views as they were inflated.
            if (cropimageList.get(position) != null) {
                Bitmap imagebitmap = cropimageList.get(position).getImagebitmap();

                imageView.setImageBitmap(imagebitmap);

                if (cropimageList.get(position).isTimeStampStatus()) {
                    Bitmap bmp = cropimageList.get(position).getImagebitmap();
                    // A bitmap taller than it is wide counts as portrait; a square bitmap gets the
                    // landscape timestamp.
                    if (bmp.getHeight() > bmp.getWidth()) {
                        tvTimeStampPortrait.setVisibility(View.VISIBLE);
                        tvTimeStampPortrait.setText(cropimageList.get(position).getTimeStamp());
                    } else {
                        tvTimeStampLandScape.setVisibility(View.VISIBLE);
                        tvTimeStampLandScape.setText(cropimageList.get(position).getTimeStamp());
                    }
                } else {
                    // With the timestamp off, both labels still receive the text but stay hidden.
                    tvTimeStampLandScape.setText(cropimageList.get(position).getTimeStamp());
                    tvTimeStampLandScape.setVisibility(View.GONE);
                    tvTimeStampPortrait.setText(cropimageList.get(position).getTimeStamp());
                    tvTimeStampPortrait.setVisibility(View.GONE);
                }

                // More than one copy shows the stacked shadow; otherwise INVISIBLE hides it but
                // keeps its layout space.
                if (cropimageList.get(position).getPageCount() > 1) {
                    linearMultipleCopyShadow.setVisibility(View.VISIBLE);
                } else {
                    linearMultipleCopyShadow.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // The error is only logged, and the page is still returned, since it is already
            // attached to the container.
            Log.e("Error : ", String.valueOf(e.getMessage()));
        }
        return view;
    }

    /**
     * Sizes the image view of the last instantiated page, centered, with a 1.5686275 ratio between
     * its sides. In portrait on a 1080 px wide screen, the width is 864 and the height is about
     * 1355. In landscape, the height is 0.6 × 1080 = 648 and the width is about 1016. The int
     * casts truncate.
     */
    private void modifiyCollageDimensions(boolean isPortrait) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        int hight = metrics.heightPixels;
        int width = metrics.widthPixels;
        double width_splash = 0.0;
        double hight_splash = 0.0;
        if (isPortrait) {
            width_splash = (float) (width) * 0.80;
            hight_splash = width_splash * 1.5686275f;
        } else {
            hight_splash = (float) (metrics.widthPixels) * 0.6;
            width_splash = hight_splash * 1.5686275f;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width_splash), (int) (hight_splash));
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
    }

    /**
     * Builds the filter from the pop_screen_lut drawable on the first call and reuses it for every
     * later bitmap.
     */
    private Bitmap prepareLutBitmap(Bitmap bitmap){
        if(filter==null)
            filter = EasyLUT.fromResourceId()
                    .withColorAxes(CoordinateToColor.Type.RGB_TO_ZYX)
                    .withResources(resources)
                    .withLutBitmapId(R.drawable.pop_screen_lut)
                    .createFilter();

       return filter.apply(bitmap);
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so it is removed directly.
        container.removeView((ViewGroup) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every page as changed, so notifyDataSetChanged rebuilds all of them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the view itself.
        return view == o;
    }

    /**
     * Sets the copy count on every entry, or only on the one at position; this count decides
     * whether the shadow layer shows.
     */
    public void updateNumberOfCopy(int position, int correctedCopyCount, boolean applyToAll) {
        if (applyToAll) {
            for (int i = 0; i < cropimageList.size(); i++) {
                cropimageList.get(i).setPageCount(correctedCopyCount);
                notifyDataSetChanged();
            }
        } else {
            cropimageList.get(position).setPageCount(correctedCopyCount);
            notifyDataSetChanged();
        }
    }

    public void updateImageOnColorFilterApplied(ArrayList<PrintPreview> list, int position, Bitmap bmp) {
        // A null bitmap leaves the entry and the pager unchanged.
        if (bmp != null) {
            cropimageList.get(position).setImagebitmap(bmp);
            notifyDataSetChanged();
        }
    }
    /**
     * Does not refresh the pager, so visible pages keep their old timestamp until they are
     * rebuilt. The single-entry update is skipped when the list is empty.
     */
    public void updateTimeStampStatus(int position, boolean isSelctedTimeStamp,String dateString, boolean isAllSelected) {
        if (isAllSelected) {
            for (int i = 0; i < cropimageList.size(); i++) {
                cropimageList.get(i).setTimeStampStatus(isSelctedTimeStamp);
                cropimageList.get(i).setTimeStamp(dateString);
            }
        } else {
            if (cropimageList.size() > 0) {
                cropimageList.get(position).setTimeStampStatus(isSelctedTimeStamp);
                cropimageList.get(position).setTimeStamp(dateString);
            }
        }
    }

    /**
     * Sets the timestamp flag, the timestamp text and the copy count on every entry in one pass.
     */
    public void updateAllTimeStampStatusOnCheck(boolean isSelctedTimeStamp, String dateString,int numOfCopy) {
        for (int i = 0; i < cropimageList.size(); i++) {
            cropimageList.get(i).setTimeStampStatus(isSelctedTimeStamp);
            cropimageList.get(i).setTimeStamp(dateString);
            cropimageList.get(i).setPageCount(numOfCopy);
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the live list, so changes made through it show on rebuilt pages.
     */
    public ArrayList<PrintPreview> getCroppedImageList() {
        return cropimageList;
    }

}
