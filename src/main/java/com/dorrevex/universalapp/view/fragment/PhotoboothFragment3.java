/*
 * Builds a four-slot photo collage screen where each slot holds one picture chosen from the
 * gallery, taken with the camera, or passed in as a list of paths. Each slot's view tag records
 * which gallery position fills it, and an empty string marks an empty slot. The host activity
 * reads and writes that state through shared fields and reset callbacks. A tap selects a slot and
 * sets replacePosition, which later gallery or camera results use to decide where the next picture
 * goes. A long press on a filled collage starts a drag that swaps two slots. Per-slot resize
 * handles, close icons and an outer border are shown or hidden around the selection.
 */
package com.dorrevex.universalapp.view.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.helper.SplitView;
import com.dorrevex.universalapp.controller.interfaces.MarginResetListener;
import com.dorrevex.universalapp.controller.util.FontUtils;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.controller.utilities.BitmapTransform;
import com.dorrevex.universalapp.controller.utilities.MultiTouchListenerWithGesture;
import com.dorrevex.universalapp.controller.utilities.TouchImageView;
import com.dorrevex.universalapp.view.activity.PhotoboothEditActivity;
import com.dorrevex.universalapp.view.activity.PhotoboothGallaryActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the drag target for every slot, the click handler for slots and close icons, and a
 * single-tap listener whose callback does nothing. Slot state lives in the view tags and selected
 * flags of image1 to image4 rather than in a separate model, so any change must keep those in step
 * with replacePosition and selectedImageView.
 */
public class PhotoboothFragment3 extends Fragment implements View.OnDragListener, View.OnClickListener, MultiTouchListenerWithGesture.OnSingleTapListner {
    private final String TAG = "Photobooth3";
    private final Dialog dialog_img = null;
    private View mainView;
    /**
     * Holds the slot, 1 to 4, that the next camera or gallery picture replaces, or -1 when no slot
     * is chosen. loadImg also reads it to know which placeholder layout to hide, so callers set it
     * just before each load.
     */
    public int replacePosition = -1;
    /**
     * borderStat is true while the outer border image is hidden and false while it shows, as
     * showHideBorder toggles it. isToShowCollageResizer is public state that no method here reads.
     */
    public boolean borderStat = true, isToShowCollageResizer = false;
    /**
     * Points to the slot currently marked selected, or null. setReviewPic skips this slot when
     * looking for an empty one and falls back to it when no empty slot is free.
     */
    public TouchImageView selectedImageView;
    /**
     * Each slot's tag is either a gallery position, usually an Integer but a String after a drag
     * swap, or the empty string when the slot has no picture.
     */
    TouchImageView image1;
    TouchImageView image2;
    TouchImageView image3;
    TouchImageView image4;
    /**
     * Each close icon ivCloseN belongs to slot N, and the eight selectors form four pairs of
     * resize handles: 1 and 2 for slot 1, 3 and 4 for slot 2, 5 and 6 for slot 3, 7 and 8 for slot
     * 4.
     */
    public ImageView ivClose1, ivClose2, ivClose3, ivClose4, ivCollageSelector1, ivCollageSelector2, ivCollageSelector3, ivCollageSelector4, ivCollageSelector5, ivCollageSelector6, ivCollageSelector7, ivCollageSelector8;
    ImageView imageViewBorderMain;

    /**
     * The dividers between slots are coloured by showHideBorder and hidden by
     * hideAllCollageResizers while borderStat is true.
     */
    View viewOne, viewTwo, viewThree;
    /**
     * These are preview dimensions taken from a resource; sSize is their geometric mean.
     */
    private int sW, sH, sSize;
    private Context context;
    /**
     * Holds the camera output file. A code-2 call to replacePhotoboth sets it, and later calls
     * re-encode and load the same file.
     */
    private File outputFile = null;
    /**
     * width and height are the full screen width and half the screen height, and they bound every
     * BitmapTransform. size is the square side that Picasso resizes to before centerInside.
     */
    private int height, width, size;
    /**
     * Becomes false once a fixed list of image paths is shown. While it stays true, slot changes
     * are mirrored into the gallery activity's tagList and replacement fields.
     */
    private boolean isLivePhtobooth = true;
    /**
     * These two split views receive the ids of the selected slot's resize handles in
     * setCollageResizerFunctionality.
     */
    private SplitView collageSplitView1, collageSplitView2;
    /**
     * Each LinearLayout is slot N's empty placeholder frame. Its background marks selection, and
     * it is hidden once a picture loads into that slot.
     */
    private LinearLayout linearLayoutOne, linearLayoutTwo, linearLayoutThree, linearLayoutFour;
    /**
     * These containers are reset to full size with zero margins by resetAllLayoutMargins.
     */
    private RelativeLayout layoutImageContainer1, layoutImageContainer2, layoutImageContainer3, layoutImageContainer4;


    /**
     * Set only from the imgList argument in bindView. When it is non-null the fragment shows a
     * fixed set of four pictures that can be reordered by dragging.
     */
    private ArrayList<String> imgUrlList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.photobooth_layout3, container, false);
    }

    /**
     * bindView must run before the imgUrlList check, because bindView is what reads the arguments
     * and fills imgUrlList.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the view that onCreateView inflated, which is the same object as the
        // view parameter.
        mainView = getView();
        FontUtils.setGraphic_regularr_Font(getActivity(),
                mainView);
        // The close icons are bound here rather than in bindView. hideReplacement and
        // hideSelectionBorder test ivClose1 for null so they do nothing if called before this
        // point.
        ivClose1 = view.findViewById(R.id.iv1);
        ivClose2 = view.findViewById(R.id.iv2);
        ivClose3 = view.findViewById(R.id.iv3);
        ivClose4 = view.findViewById(R.id.iv4);
        bindView(mainView);

        // A non-null list means preset pictures: they are loaded into the four slots and live mode
        // is turned off. Otherwise the fragment stays live and feeds choices back to the gallery
        // activity.
        if (imgUrlList != null) {
            setImages(mainView);
            isLivePhtobooth = false;
        } else {
            isLivePhtobooth = true;
        }
    }

    /**
     * Reads dimensions, binds every view, seeds the slot tags, reads the arguments, and then
     * configures one of two modes. With an imgList argument, placeholders are hidden and slots can
     * be dragged. Without it, slot 1 is selected and its resize handles are set up. The try blocks
     * around the tags and paths let the fragment run under hosts other than
     * PhotoboothGallaryActivity.
     */
    private void bindView(View view) {


        sW = (int) getResources().getDimension(R.dimen.preview_photobooth_main);
        sH = (int) getResources().getDimension(R.dimen.preview_photobooth_main);
        // Since sW and sH come from the same dimension, sSize equals sW after rounding; for
        // example, 300 by 300 gives sqrt(90000) = 300.
        sSize = (int) Math.ceil(Math.sqrt(sW * sH));

        width = AndroidUtilities.displaySize.x;
        height = (AndroidUtilities.displaySize.y / 2);
        // For example, a 1080 by 1920 screen gives height 960, and sqrt(1080 * 960) =
        // sqrt(1036800) ≈ 1018.2, which ceil turns into 1019.
        size = (int) Math.ceil(Math.sqrt(width * height));


        // The application context outlives the fragment, and Picasso's retry callbacks read
        // resources through it.
        context = getActivity().getApplicationContext();
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);
        linearLayoutOne = view.findViewById(R.id.linearLayoutOne);
        linearLayoutTwo = view.findViewById(R.id.linearLayoutTwo);
        linearLayoutThree = view.findViewById(R.id.linearLayoutThree);
        linearLayoutFour = view.findViewById(R.id.linearLayoutFour);

        ivCollageSelector1 = view.findViewById(R.id.ivCollageSelector1);
        ivCollageSelector2 = view.findViewById(R.id.ivCollageSelector2);
        ivCollageSelector3 = view.findViewById(R.id.ivCollageSelector3);
        ivCollageSelector4 = view.findViewById(R.id.ivCollageSelector4);
        ivCollageSelector5 = view.findViewById(R.id.ivCollageSelector5);
        ivCollageSelector6 = view.findViewById(R.id.ivCollageSelector6);
        ivCollageSelector7 = view.findViewById(R.id.ivCollageSelector7);
        ivCollageSelector8 = view.findViewById(R.id.ivCollageSelector8);
        collageSplitView1 = view.findViewById(R.id.collageSplitView1);
        collageSplitView2 = view.findViewById(R.id.collageSplitView2);
        layoutImageContainer1 = view.findViewById(R.id.layoutImageContainer1);
        layoutImageContainer2 = view.findViewById(R.id.layoutImageContainer2);
        layoutImageContainer3 = view.findViewById(R.id.layoutImageContainer3);
        layoutImageContainer4 = view.findViewById(R.id.layoutImageContainer4);

        // The resize handles are raised above the slot images so they stay touchable when visible.
        ivCollageSelector1.bringToFront();
        ivCollageSelector2.bringToFront();
        ivCollageSelector3.bringToFront();
        ivCollageSelector4.bringToFront();
        ivCollageSelector5.bringToFront();
        ivCollageSelector6.bringToFront();
        ivCollageSelector7.bringToFront();
        ivCollageSelector8.bringToFront();

        imageViewBorderMain = view.findViewById(R.id.imageViewBorderMain);
        viewOne = view.findViewById(R.id.viewOne);
        viewTwo = view.findViewById(R.id.viewTwo);
        viewThree = view.findViewById(R.id.viewThree);

        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);


        // Each slot's tag starts as the gallery position of the matching selected item. If the
        // host is not the gallery activity, or it has fewer selected items, the catch falls back
        // to index 0 to 3.
        try {
            image1.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(0).getPosition());
        } catch (Exception e) {
            image1.setTag(0);
        }
        try {
            image2.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(1).getPosition());
        } catch (Exception e) {
            image2.setTag(1);
        }
        try {
            image3.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(2).getPosition());
        } catch (Exception e) {
            image3.setTag(2);
        }
        try {
            image4.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(3).getPosition());
        } catch (Exception e) {
            image4.setTag(3);
        }

        // imgList takes priority over SELECT_IMAGE_FILE_PATH_LIST, and only one of the two is ever
        // read.
        if (getArguments() != null) {
            if (getArguments().containsKey("imgList")) {
                imgUrlList = getArguments().getStringArrayList("imgList");
            } else if (getArguments().containsKey("SELECT_IMAGE_FILE_PATH_LIST")) {
                try {
                    ArrayList<String> urls = getArguments().getStringArrayList("SELECT_IMAGE_FILE_PATH_LIST");
                    // replacePosition is set before each loadImg so that the right placeholder is
                    // hidden. With 1 to 4 paths, that many slots fill in order. With zero or more
                    // than four paths, nothing loads. A missing list throws, and the catch only
                    // logs it.
                    if (urls.size() == 1) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                    } else if (urls.size() == 2) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                        replacePosition = 2;
                        loadImg(urls.get(1), image2);
                    } else if (urls.size() == 3) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                        replacePosition = 2;
                        loadImg(urls.get(1), image2);
                        replacePosition = 3;
                        loadImg(urls.get(2), image3);
                    } else if (urls.size() == 4) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                        replacePosition = 2;
                        loadImg(urls.get(1), image2);
                        replacePosition = 3;
                        loadImg(urls.get(2), image3);
                        replacePosition = 4;
                        loadImg(urls.get(3), image4);
                    }

                } catch (Exception e) {
                    Log.e("Exception", "default image set");
                }
            }
        }

        // In preset mode no placeholders are needed and each slot is both a drag source and a drop
        // target. Selection and resize handles are not set up here.
        if (imgUrlList != null) {
            linearLayoutOne.setVisibility(View.GONE);
            linearLayoutTwo.setVisibility(View.GONE);
            linearLayoutThree.setVisibility(View.GONE);
            linearLayoutFour.setVisibility(View.GONE);
            // A long press starts a drag that carries the pressed view, and onDrag swaps it with
            // whichever slot it is dropped on.
            image1.setOnLongClickListener(new dragTouchListener());
            image2.setOnLongClickListener(new dragTouchListener());
            image3.setOnLongClickListener(new dragTouchListener());
            image4.setOnLongClickListener(new dragTouchListener());
            image1.setOnDragListener(this);
            image2.setOnDragListener(this);
            image3.setOnDragListener(this);
            image4.setOnDragListener(this);
        } else {
            // In live mode slot 1 starts selected: its placeholder gets the selected border and
            // the other three get the unselected border.
            replacePosition = 1;
            linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
            linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
            linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
            linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));

            // The -1 id leaves every resize pair alone in selectImageToReplace. The next call then
            // decides the slot 1 handles from the preference and the returned selection.
            selectImageToReplace(image1, ivClose1, -1);
            setCollageResizerFunctionality(R.id.image1, true);
        }
    }

    /**
     * Raises the close icons and routes their taps to onClick, where each sets replacePosition to
     * its own slot.
     */
    private void setReplacement() {
        ivClose1.bringToFront();
        ivClose2.bringToFront();
        ivClose3.bringToFront();
        ivClose4.bringToFront();
        ivClose1.setOnClickListener(this);
        ivClose2.setOnClickListener(this);
        ivClose3.setOnClickListener(this);
        ivClose4.setOnClickListener(this);
    }

    /**
     * Passing false shows all four close icons and passing true hides them, without changing any
     * slot's selected state.
     */
    public void hideReplacement(boolean isHide) {
        if (ivClose1 != null) {
            if (isHide == false) {
                ivClose1.setVisibility(View.VISIBLE);
                ivClose2.setVisibility(View.VISIBLE);
                ivClose3.setVisibility(View.VISIBLE);
                ivClose4.setVisibility(View.VISIBLE);
            } else {
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
                ivClose3.setVisibility(View.GONE);
                ivClose4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts on the same four close icons, with the same true-hides and false-shows rule as
     * hideReplacement.
     */
    public void hideSelectionBorder(boolean isHide) {
        if (ivClose1 != null) {
            if (isHide == false) {
                ivClose1.setVisibility(View.VISIBLE);
                ivClose2.setVisibility(View.VISIBLE);
                ivClose3.setVisibility(View.VISIBLE);
                ivClose4.setVisibility(View.VISIBLE);
            } else {
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
                ivClose3.setVisibility(View.GONE);
                ivClose4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the first four paths in order. With a shorter list, the slots that have paths still
     * load before the index error is caught and printed; for example, two paths fill slots 1 and 2
     * only.
     */
    private void setImages(View view) {
        try {
            loadImg(imgUrlList.get(0), image1);
            loadImg(imgUrlList.get(1), image2);
            loadImg(imgUrlList.get(2), image3);
            loadImg(imgUrlList.get(3), image4);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true for every event so each slot keeps receiving the drag, but acts only on the
     * drop. The source and target swap their bitmaps and their tags, so dropping a slot onto
     * itself changes nothing. Both views must hold a BitmapDrawable at the time of the drop.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            ImageView targetView = (ImageView) view;
            // PassObject is the local state given to startDrag in dragTouchListener, and it is how
            // the drop learns which slot was dragged.
            ImageView sourceView = (ImageView) ((PassObject) dragEvent.getLocalState()).view;
            Bitmap sourceBitmap = ((BitmapDrawable) sourceView.getDrawable()).getBitmap();
            sourceView.setImageBitmap((((BitmapDrawable) (targetView.getDrawable())).getBitmap()));
            targetView.setImageBitmap(sourceBitmap);
            // Both tags are turned into Strings before the swap. A slot tagged Integer 2 becomes
            // "2" afterwards, which matters wherever tags are later compared with equals.
            String sourceTag = String.valueOf(sourceView.getTag());
            String targetTag = String.valueOf(targetView.getTag());
            targetView.setTag(sourceTag);
            sourceView.setTag(targetTag);
        }

        return true;
    }

    /**
     * Close icons only record their slot in replacePosition. Slot taps work only when the slot is
     * not already selected, so tapping the selected slot again does nothing here. All errors are
     * caught and printed, which keeps a bad cast from crashing the tap.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv1:
                    replacePosition = 1;
                    break;
                case R.id.iv2:
                    replacePosition = 2;
                    break;
                case R.id.iv3:
                    replacePosition = 3;
                    break;
                case R.id.iv4:
                    replacePosition = 4;
                    break;
                case R.id.image1:
                    Log.d(TAG, "onClick: imag1");
                    // The placeholder borders are repainted so that only the tapped slot's frame
                    // shows the selected drawable.
                    if (!image1.isSelected()) {
                        replacePosition = 1;
                        linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                        linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        // Under the edit activity, the tapped view becomes the target of rotate
                        // and mirror, and those tools are turned on.
                        if (getActivity() instanceof PhotoboothEditActivity) {
                            ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                        }
                        // selectImageToReplace runs first and its result decides whether the
                        // resize pair for this slot is shown. A true HIDE_COLLAGE_RESIZER
                        // preference then hides every handle regardless.
                        setCollageResizerFunctionality(R.id.image1, selectImageToReplace(image1, ivClose1, 1));
                    }
                    break;
                case R.id.image2:
                    Log.d(TAG, "onClick: imag2");
                    if (!image2.isSelected()) {
                        replacePosition = 2;
                        linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                        linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        if (getActivity() instanceof PhotoboothEditActivity) {
                            ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                        }
                        setCollageResizerFunctionality(R.id.image2, selectImageToReplace(image2, ivClose2, 2));
                    }
                    break;
                case R.id.image3:
                    Log.d(TAG, "onClick: imag3");
                    if (!image3.isSelected()) {
                        replacePosition = 3;
                        linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                        linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        if (getActivity() instanceof PhotoboothEditActivity) {
                            ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                        }
                        setCollageResizerFunctionality(R.id.image3, selectImageToReplace(image3, ivClose3, 3));
                    }
                    break;
                case R.id.image4:
                    Log.d(TAG, "onClick: imag4");
                    if (!image4.isSelected()) {
                        replacePosition = 4;
                        linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                        linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                        if (getActivity() instanceof PhotoboothEditActivity) {
                            ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) v);
                            ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                        }
                        setCollageResizerFunctionality(R.id.image4, selectImageToReplace(image4, ivClose4, 4));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows only the resize pair that belongs to imageId when the slot is selected, and hides all
     * eight handles when it is not. It also passes that pair's ids to the two split views. An id
     * other than the four slot ids does nothing.
     */
    private void setCollageResizerFunctionality(int imageId, boolean isSelected) {
        // When the stored flag is true, every handle is hidden and the split view handlers are
        // left unchanged.
        final boolean isCollageResizerHidden = SharePreference.getBoolean(getActivity(), "HIDE_COLLAGE_RESIZER");
        switch (imageId) {
            case R.id.image1:
                if (isCollageResizerHidden) {
                    hideAllCollageResizers();
                } else {
                    if (!isSelected) {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    } else {
                        ivCollageSelector1.setVisibility(View.VISIBLE);
                        ivCollageSelector2.setVisibility(View.VISIBLE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    }

                    // Each slot case passes its first handle to collageSplitView1 and its second
                    // to collageSplitView2, so dragging those handles acts on the selected slot.
                    collageSplitView1.setHandlerThree(R.id.ivCollageSelector1);
                    collageSplitView2.setHandlerOne(R.id.ivCollageSelector2);
                }
                break;
            case R.id.image2:
                if (isCollageResizerHidden) {
                    hideAllCollageResizers();
                } else {
                    if (!isSelected) {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    } else {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.VISIBLE);
                        ivCollageSelector4.setVisibility(View.VISIBLE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    }

                    collageSplitView1.setHandlerThree(R.id.ivCollageSelector3);
                    collageSplitView2.setHandlerOne(R.id.ivCollageSelector4);
                }
                break;
            case R.id.image3:
                if (isCollageResizerHidden) {
                    hideAllCollageResizers();
                } else {
                    if (!isSelected) {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    } else {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.VISIBLE);
                        ivCollageSelector6.setVisibility(View.VISIBLE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    }

                    collageSplitView1.setHandlerThree(R.id.ivCollageSelector5);
                    collageSplitView2.setHandlerOne(R.id.ivCollageSelector6);
                }
                break;
            case R.id.image4:
                if (isCollageResizerHidden) {
                    hideAllCollageResizers();
                } else {
                    if (!isSelected) {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.GONE);
                        ivCollageSelector8.setVisibility(View.GONE);
                    } else {
                        ivCollageSelector1.setVisibility(View.GONE);
                        ivCollageSelector2.setVisibility(View.GONE);
                        ivCollageSelector3.setVisibility(View.GONE);
                        ivCollageSelector4.setVisibility(View.GONE);
                        ivCollageSelector5.setVisibility(View.GONE);
                        ivCollageSelector6.setVisibility(View.GONE);
                        ivCollageSelector7.setVisibility(View.VISIBLE);
                        ivCollageSelector8.setVisibility(View.VISIBLE);
                    }

                    collageSplitView1.setHandlerThree(R.id.ivCollageSelector7);
                    collageSplitView2.setHandlerOne(R.id.ivCollageSelector8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides all eight resize handles. It also hides the three dividers, but only while borderStat
     * is true, meaning the outer border is not shown.
     */
    public void hideAllCollageResizers() {
        ivCollageSelector1.setVisibility(View.GONE);
        ivCollageSelector2.setVisibility(View.GONE);
        ivCollageSelector3.setVisibility(View.GONE);
        ivCollageSelector4.setVisibility(View.GONE);
        ivCollageSelector5.setVisibility(View.GONE);
        ivCollageSelector6.setVisibility(View.GONE);
        ivCollageSelector7.setVisibility(View.GONE);
        ivCollageSelector8.setVisibility(View.GONE);
        if (borderStat == true) {
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.GONE);
            viewThree.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the layout params of all four containers with zero-margin full-size params. Exactly
     * one of onSuccess or onFail reaches the listener: any exception on the way goes to onFail
     * instead.
     */
    public void resetAllLayoutMargins(MarginResetListener listener) {
        try {
            resetlayoutMargins(layoutImageContainer1);
            resetlayoutMargins(layoutImageContainer2);
            resetlayoutMargins(layoutImageContainer3);
            resetlayoutMargins(layoutImageContainer4);
            Log.d("&&", " " +
                    layoutImageContainer1 + "\n" +
                    layoutImageContainer2 + "\n" +
                    layoutImageContainer3 + "\n" +
                    layoutImageContainer4);
            listener.onSuccess();
        } catch (Exception e) {
            listener.onFail();
        }
    }

    /**
     * The new FrameLayout params are built from scratch, so only size and zero margins carry over
     * to the container, not any other settings it had.
     */
    private void resetlayoutMargins(RelativeLayout layout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(params);
    }

    /**
     * Set images on click of gallery Item
     */

    public void setReviewPic(int positionValue, String filePath, boolean isPlus, boolean isFromAnotherTab) {

        // When isPlus is true, the picture at positionValue goes into the first empty slot that is
        // not selected, or into the selected slot if no such slot exists. When isPlus is false,
        // the first slot whose tag matches positionValue is emptied. Every branch casts the host
        // to PhotoboothGallaryActivity, so this method needs that activity.
        if (isPlus) {
            // Adding maps replacePosition to positionValue only if that position is not already
            // mapped. Removing deletes one entry whose value equals positionValue.
            if (!((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.containsValue(positionValue)) {
                ((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.put(replacePosition, positionValue);
            }
        } else {
            ((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.values().remove(positionValue);
        }
        // isImageLoaded makes sure that at most one empty slot receives the picture during the
        // four checks below.
        boolean isImageLoaded = false;
        if (isPlus) {

            // An empty tag marks a free slot. The selected slot is skipped even when empty, so the
            // fallback below can place the picture there instead.
            if (image1.getTag().equals("")) {
                if (image1 != selectedImageView) {

                    linearLayoutOne.setVisibility(View.GONE);
                    loadResizedImg(positionValue, filePath, image1);

                    try {
                        // tagList index 0 to 3 mirrors slots 1 to 4 in the gallery activity, and
                        // only live mode writes it.
                        if (isLivePhtobooth) {
                            ((PhotoboothGallaryActivity) getActivity()).tagList.set(0, String.valueOf(positionValue));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isImageLoaded = true;
                }

            } else {
                // When the choice comes from another tab, every filled slot's numeric tag rises by
                // one; for example, 2 becomes 3. This also happens to slots checked after the one
                // that just loaded.
                if (isFromAnotherTab) {
                    image1.setTag(Integer.parseInt(String.valueOf(image1.getTag())) + 1);
                }

            }


            if (image2.getTag().equals("")) {
                if (!isImageLoaded) {
                    if (image2 != selectedImageView) {
                        linearLayoutTwo.setVisibility(View.GONE);
                        loadResizedImg(positionValue, filePath, image2);

                        try {
                            if (isLivePhtobooth) {
                                ((PhotoboothGallaryActivity) getActivity()).tagList.set(1, String.valueOf(positionValue));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isImageLoaded = true;
                    }
                }

            } else {
                if (isFromAnotherTab) {

                    image2.setTag(Integer.parseInt(String.valueOf(image2.getTag())) + 1);
                }

            }

            if (image3.getTag().equals("")) {
                if (!isImageLoaded) {
                    if (image3 != selectedImageView) {
                        linearLayoutThree.setVisibility(View.GONE);
                        loadResizedImg(positionValue, filePath, image3);

                        try {
                            if (isLivePhtobooth) {
                                ((PhotoboothGallaryActivity) getActivity()).tagList.set(2, String.valueOf(positionValue));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isImageLoaded = true;
                    }
                }
            } else {
                if (isFromAnotherTab) {
                    image3.setTag(Integer.parseInt(String.valueOf(image3.getTag())) + 1);
                }

            }
            if (image4.getTag().equals("")) {
                if (!isImageLoaded) {
                    if (image4 != selectedImageView) {
                        linearLayoutFour.setVisibility(View.GONE);
                        loadResizedImg(positionValue, filePath, image4);

                        try {
                            if (isLivePhtobooth) {
                                ((PhotoboothGallaryActivity) getActivity()).tagList.set(3, String.valueOf(positionValue));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isImageLoaded = true;

                    }
                }
            } else {
                if (isFromAnotherTab) {
                    image4.setTag(Integer.parseInt(String.valueOf(image4.getTag())) + 1);
                }

            }
            // With no free unselected slot, the picture replaces the selected slot after its zoom
            // is reset. The first empty slot's placeholder is hidden, because the selected slot
            // may be that empty slot. Without a selection, nothing loads.
            if (!isImageLoaded) {
                if (selectedImageView != null) {
                    selectedImageView.resetZoom();
                    if (image1.getTag().equals("")) {
                        linearLayoutOne.setVisibility(View.GONE);
                    } else if (image2.getTag().equals("")) {
                        linearLayoutTwo.setVisibility(View.GONE);
                    } else if (image3.getTag().equals("")) {
                        linearLayoutThree.setVisibility(View.GONE);
                    } else if (image4.getTag().equals("")) {
                        linearLayoutFour.setVisibility(View.GONE);
                    }
                    loadResizedImg(positionValue, filePath, selectedImageView);


                }
            }
        } else {
            // Tags are compared as strings, so both Integer and String tags match; for example,
            // Integer 5 and "5" both match positionValue 5. The emptied slot shows the unselected
            // border drawable, its placeholder returns, and the selection is cleared before the
            // tags are normalised.
            if ((image1.getTag()).toString().equals(String.valueOf(positionValue))) {
                image1.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutOne.setVisibility(View.VISIBLE);
                linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                selectedImageView = null;
                hideReplacement(true);
                image1.setTag("");
                resetCheckImageValues();

            } else if ((image2.getTag()).toString().equals(String.valueOf(positionValue))) {
                image2.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutTwo.setVisibility(View.VISIBLE);
                linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                selectedImageView = null;
                hideReplacement(true);
                image2.setTag("");
                resetCheckImageValues();

            } else if ((image3.getTag()).toString().equals(String.valueOf(positionValue))) {
                image3.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutThree.setVisibility(View.VISIBLE);
                linearLayoutThree.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                selectedImageView = null;
                hideReplacement(true);
                image3.setTag("");
                resetCheckImageValues();

            } else if ((image4.getTag()).toString().equals(String.valueOf(positionValue))) {
                image4.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutFour.setVisibility(View.VISIBLE);
                linearLayoutFour.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                selectedImageView = null;
                hideReplacement(true);
                image4.setTag("");
                resetCheckImageValues();

            }


        }

    }

    /**
     * Normalises the tags after a slot is emptied and tells the gallery activity what happened.
     * All empty resets to 0 to 3 and calls ResetAdapterDataValues. If the filled slots still hold
     * their default index, slot N with N-1, all tags return to default and ResetReplacementValues
     * runs. Otherwise, when one or two slots are empty, only those get their default index and
     * ResetAdapterDataValuesAfterRemoveImages receives all four tags. The selection is cleared at
     * the end in every case.
     */
    private void resetCheckImageValues() {
        // For example, tags "", 1, 2, 3 take the slot 1 branch below: all four return to 0, 1, 2,
        // 3 and ResetReplacementValues runs. No later block fires, because no tag is empty any
        // more.
        if (image1.getTag() == "" && image2.getTag() == "" && image3.getTag() == "" && image4.getTag() == "") {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValues();
        } else if (image1.getTag() == "") {
            if (image2.getTag().equals(1) && image3.getTag().equals(2) && image4.getTag().equals(3)) {
                image1.setTag(0);
                image2.setTag(1);
                image3.setTag(2);
                image4.setTag(3);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        } else if (image2.getTag() == "") {
            if (image1.getTag().equals(0) && image3.getTag().equals(2) && image4.getTag().equals(3)) {
                image1.setTag(0);
                image2.setTag(1);
                image3.setTag(2);
                image4.setTag(3);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        } else if (image3.getTag() == "") {
            if (image1.getTag().equals(0) && image2.getTag().equals(1) && image4.getTag().equals(3)) {
                image1.setTag(0);
                image2.setTag(1);
                image3.setTag(2);
                image4.setTag(3);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        } else if (image4.getTag() == "") {
            if (image1.getTag().equals(0) && image2.getTag().equals(1) && image3.getTag().equals(2)) {
                image1.setTag(0);
                image2.setTag(1);
                image3.setTag(2);
                image4.setTag(3);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        }

        // Each of these blocks covers three or two empty slots where the filled slots keep their
        // default index. Every block writes all four defaults, so once one fires, none of the
        // later blocks match.
        if (image1.getTag().equals("") && image2.getTag().equals("") && image3.getTag().equals("") && image4.getTag().equals(3)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image1.getTag().equals("") && image2.getTag().equals("") && image4.getTag().equals("") && image3.getTag().equals(2)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image1.getTag().equals("") && image3.getTag().equals("") && image4.getTag().equals("") && image2.getTag().equals(1)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image2.getTag().equals("") && image3.getTag().equals("") && image4.getTag().equals("") && image1.getTag().equals(0)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image1.getTag().equals("") && image2.getTag().equals("") && image3.getTag().equals(2) && image4.getTag().equals(3)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image1.getTag().equals("") && image3.getTag().equals("") && image2.getTag().equals(1) && image4.getTag().equals(3)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }


        if (image1.getTag().equals("") && image4.getTag().equals("") && image2.getTag().equals(1) && image3.getTag().equals(2)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }


        if (image2.getTag().equals("") && image3.getTag().equals("") && image1.getTag().equals(0) && image4.getTag().equals(3)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        if (image2.getTag().equals("") && image4.getTag().equals("") && image1.getTag().equals(0) && image3.getTag().equals(2)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }


        if (image3.getTag().equals("") && image4.getTag().equals("") && image1.getTag().equals(0) && image2.getTag().equals(1)) {
            image1.setTag(0);
            image2.setTag(1);
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
        }

        // These blocks handle one or two empty slots whose neighbours hold non-default positions.
        // For example, tags 5, "", 2, 3 skip every block above, then slot 2 gets 1 and the
        // activity receives "5", "1", "2", "3". Since each block fills every empty tag, at most
        // one of them fires.
        if (!image2.getTag().equals("") && !image3.getTag().equals("") && !image4.getTag().equals("") && image1.getTag().equals("")) {
            image1.setTag(0);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }
        if (!image1.getTag().equals("") && !image3.getTag().equals("") && !image4.getTag().equals("") && image2.getTag().equals("")) {
            image2.setTag(1);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }


        if (!image1.getTag().equals("") && !image2.getTag().equals("") && !image4.getTag().equals("") && image3.getTag().equals("")) {
            image3.setTag(2);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }

        if (!image1.getTag().equals("") && !image2.getTag().equals("") && !image3.getTag().equals("") && image4.getTag().equals("")) {
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }
        // Three empty slots with a non-default survivor, such as "", "", "", 7, match no block,
        // and their tags stay as they are.
        if (!image1.getTag().equals("") && !image2.getTag().equals("") && image3.getTag().equals("") && image4.getTag().equals("")) {
            image3.setTag(2);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }

        if (!image1.getTag().equals("") && !image3.getTag().equals("") && image2.getTag().equals("") && image4.getTag().equals("")) {
            image2.setTag(1);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }
        if (!image1.getTag().equals("") && !image4.getTag().equals("") && image2.getTag().equals("") && image3.getTag().equals("")) {
            image2.setTag(1);
            image3.setTag(2);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }

        if (!image2.getTag().equals("") && !image3.getTag().equals("") && image1.getTag().equals("") && image4.getTag().equals("")) {
            image1.setTag(0);
            image4.setTag(3);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }

        if (!image2.getTag().equals("") && !image4.getTag().equals("") && image1.getTag().equals("") && image3.getTag().equals("")) {
            image1.setTag(0);
            image3.setTag(2);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }

        if (!image3.getTag().equals("") && !image4.getTag().equals("") && image1.getTag().equals("") && image2.getTag().equals("")) {
            image1.setTag(0);
            image2.setTag(1);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString(), image3.getTag().toString(), image4.getTag().toString());
        }


        // Whatever happened above, nothing is left selected and no replacement target remains.
        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        ivClose3.setVisibility(View.GONE);
        ivClose4.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);
        image3.setSelected(false);
        image4.setSelected(false);
        selectedImageView = null;
        replacePosition = -1;

    }

    /**
     * Set Image on click of Camera Funtion
     */

    /* Show bitmap on image view after photo take */
    public void replacePhotoboth(int code, String path) {

        // Code 2 only records path as the camera output file and loads it unchanged. Any other
        // code re-encodes the file set by an earlier code-2 call and then loads it. The picture
        // lands in slot replacePosition, and a value outside 1 to 4 loads nothing.
        if (code == 2) {
            if (path != null)
                outputFile = new File(path);
        } else {
            try {
                // The gallery refresh flag is set before decoding, so it stays set even if the
                // re-encode below fails.
                Global.isGallaryNeedRefresh = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = 1080;
                options.outWidth = 720;
                // inSampleSize asks the decoder to subsample, giving a bitmap roughly a third of
                // the size per side or smaller. The outHeight and outWidth fields set above are
                // outputs of decoding, not limits on it.
                options.inSampleSize = 3;
                Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The bitmap is compressed as JPEG at quality 40 and written back over the same
                // file, so the original full-size capture is replaced.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

                FileOutputStream fos = new FileOutputStream(outputFile);
                fos.write(bytes.toByteArray());
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (replacePosition) {
            case 1:
                loadImg(outputFile.getAbsolutePath(), image1);
                break;
            case 2:
                loadImg(outputFile.getAbsolutePath(), image2);
                break;
            case 3:
                loadImg(outputFile.getAbsolutePath(), image3);
                break;
            case 4:
                loadImg(outputFile.getAbsolutePath(), image4);
                break;
        }

    }

    /**
     * Set the ImageView from Path
     */
    private void loadImg(final String path, final ImageView imageView) {
        // The shared Picasso instance loads. If a load fails, the callback retries once, reading the
        // path as a file and skipping the resize. The callback can come after the fragment is
        // detached, so it reads the resources through the application context.
        Picasso picasso = Picasso.get();
        Callback callback = new Callback.EmptyCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Picasso : onImageLoadFailed: " + exception.getMessage());
                Log.e(TAG, "Picasso : onImageLoadFailed: " + path);
                Picasso.get()
                        .load(new File(path))
                        .transform(new BitmapTransform(width, height))
                        .placeholder(context.getResources().getDrawable(R.drawable.black))
                        .error(context.getResources().getDrawable(R.drawable.galleryimg_bg))
                        .into(imageView);
            }
        };

        // Any path containing the text https goes to Picasso as a URL string, and every other path
        // is wrapped in a File. Both branches share the same transform, square resize and
        // centerInside.
        if (!path.contains("https")) {
            picasso.load(new File(path))
                    .transform(new BitmapTransform(width, height))
                    .resize(size, size)
                    .centerInside()
                    .placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                    .into(imageView, callback);
        } else {
            picasso.load(path)
                    .transform(new BitmapTransform(width, height))
                    .resize(size, size)
                    .centerInside()
                    .placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                    .into(imageView, callback);
        }

        // The placeholder hidden is picked from replacePosition, not from the imageView argument,
        // which is why callers set replacePosition before each load. With -1, no placeholder
        // changes.
        if (replacePosition == 1) {
            linearLayoutOne.setVisibility(View.GONE);
        } else if (replacePosition == 2) {
            linearLayoutTwo.setVisibility(View.GONE);
        } else if (replacePosition == 3) {
            linearLayoutThree.setVisibility(View.GONE);
        } else if (replacePosition == 4) {
            linearLayoutFour.setVisibility(View.GONE);
        }
    }

    /**
     * Set the ImageView from Path (with Resize)
     */
    private void loadResizedImg(int position, final String path, final ImageView imageView) {
        // Works like loadImg, but it also writes position into the slot's tag and chooses the
        // placeholder to hide from the selected flags, not from replacePosition.
        Picasso picasso = Picasso.get();
        // If the first load fails, it is retried as a file, without the resize but with the same
        // transform. The retry reads resources through the application context because it may run
        // after the fragment is gone.
        Callback callback = new Callback.EmptyCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Picasso : onImageLoadFailed: " + exception.getMessage());
                Picasso.get()
                        .load(new File(path))
                        .transform(new BitmapTransform(width, height))
                        .placeholder(context.getResources().getDrawable(R.drawable.black))
                        .error(context.getResources().getDrawable(R.drawable.galleryimg_bg))
                        .into(imageView);
            }
        };

        if (!path.contains("https")) {
            picasso.load(new File(path))
                    .transform(new BitmapTransform(width, height))
                    .resize(size, size)
                    .centerInside()
                    .placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                    .into(imageView, callback);
        } else {
            picasso.load(path)
                    .transform(new BitmapTransform(width, height))
                    .resize(size, size)
                    .centerInside()
                    .placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg))
                    .into(imageView, callback);
        }
        // The tag is written right after the load request, before Picasso finishes. The slot
        // therefore counts as filled even if the load later fails.
        imageView.setTag(position);

        // Only the first selected slot's placeholder is hidden. When no slot is selected, none
        // changes here, and the callers hide the target's placeholder themselves.
        if (image1.isSelected()) {
            linearLayoutOne.setVisibility(View.GONE);
        } else if (image2.isSelected()) {
            linearLayoutTwo.setVisibility(View.GONE);
        } else if (image3.isSelected()) {
            linearLayoutThree.setVisibility(View.GONE);
        } else if (image4.isSelected()) {
            linearLayoutFour.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when imageView becomes the selected slot, and false when it is deselected or
     * imageView is null. imageId 1–4 picks the resizer pair to show or hide; other values, such as
     * the -1 from bindView, touch none.
     */
    protected boolean selectImageToReplace(TouchImageView imageView, ImageView closeIcon, int imageId) {


        // There are three cases for a non-null view. An empty slot becomes selected. A filled but
        // unselected slot becomes selected and is reported to the gallery activity as the
        // replacement target. A filled slot that is already selected is deselected and clears
        // replacePosition.
        if (imageView != null) {
            // An empty slot becomes selected without telling the gallery activity, so a later
            // gallery pick fills it through the fallback in setReviewPic.
            if (imageView.getTag().equals("")) {
                image1.setSelected(false);
                image2.setSelected(false);
                image3.setSelected(false);
                image4.setSelected(false);
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
                ivClose3.setVisibility(View.GONE);
                ivClose4.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                setCollageSelectorVisibility(imageId, true);
                closeIcon.bringToFront();
                imageView.setSelected(true);
                selectedImageView = imageView;
                return true;

            } else {

                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
                ivClose3.setVisibility(View.GONE);
                ivClose4.setVisibility(View.GONE);
                // In live mode the filled slot's numeric tag becomes the activity's positionTag
                // and is appended to positionHashmap. A non-numeric tag throws here, which the
                // catch prints, and the selection still goes ahead.
                if (!imageView.isSelected()) {

                    try {
                        if (isLivePhtobooth) {
                            ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = true;
                            ((PhotoboothGallaryActivity) getActivity()).positionTag = Integer.parseInt(String.valueOf(imageView.getTag()));
                            ((PhotoboothGallaryActivity) getActivity()).positionHashmap.add(String.valueOf(Integer.parseInt(String.valueOf(imageView.getTag()))));
                            Log.d(TAG, "selectImageToReplace: " + Integer.parseInt(String.valueOf(imageView.getTag())));
                            Log.d(TAG, "selectImageToReplace: " + new Gson().toJson(((PhotoboothGallaryActivity) getActivity()).positionHashmap));

                            Log.d(TAG, "selectImageToReplace:positionTag  " + ((PhotoboothGallaryActivity) getActivity()).positionTag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    image1.setSelected(false);
                    image2.setSelected(false);
                    image3.setSelected(false);
                    image4.setSelected(false);
                    ivClose1.setVisibility(View.GONE);
                    ivClose2.setVisibility(View.GONE);
                    ivClose3.setVisibility(View.GONE);
                    ivClose4.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    setCollageSelectorVisibility(imageId, true);
                    closeIcon.bringToFront();
                    imageView.setSelected(true);
                    selectedImageView = imageView;
                    return true;

                } else {
                    // Deselecting turns replacement off in the gallery activity, and positionTag
                    // goes back to -1.
                    if (isLivePhtobooth) {
                        ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = false;
                        ((PhotoboothGallaryActivity) getActivity()).positionTag = -1;
                    }

                    closeIcon.setVisibility(View.GONE);
                    setCollageSelectorVisibility(imageId, false);
                    imageView.setSelected(false);
                    imageView.bringToFront();
                    selectedImageView = null;
                    // The slot is raised above its siblings, and under the edit activity the
                    // mirror and flip tools are switched off.
                    replacePosition = -1;
                    if (getActivity() instanceof PhotoboothEditActivity) {
                        ((PhotoboothEditActivity) getActivity()).deActivateMirrorAndFlipTab();
                    }
                }

            }

        } else {
            // A null view clears every selection and close icon and turns replacement off. The
            // catch covers hosts that are not the gallery activity.
            image1.setSelected(false);
            image2.setSelected(false);
            image3.setSelected(false);
            image4.setSelected(false);
            ivClose1.setVisibility(View.GONE);
            ivClose2.setVisibility(View.GONE);
            ivClose3.setVisibility(View.GONE);
            ivClose4.setVisibility(View.GONE);
            try {
                ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Shows or hides the handle pair for slot 1 to 4, and any other id changes nothing.
     */
    private void setCollageSelectorVisibility(int imageId, boolean isVisible) {
        if (imageId == 1) {
            checkVisibility(isVisible, ivCollageSelector1);
            checkVisibility(isVisible, ivCollageSelector2);
        } else if (imageId == 2) {
            checkVisibility(isVisible, ivCollageSelector3);
            checkVisibility(isVisible, ivCollageSelector4);
        } else if (imageId == 3) {
            checkVisibility(isVisible, ivCollageSelector5);
            checkVisibility(isVisible, ivCollageSelector6);
        } else if (imageId == 4) {
            checkVisibility(isVisible, ivCollageSelector7);
            checkVisibility(isVisible, ivCollageSelector8);
        }
    }

    private void checkVisibility(boolean isVisible, ImageView imageView) {
        if (isVisible) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);

        }
    }

    /**
     * Each call flips the border. With the border showing, the dividers turn white; with it
     * hidden, they take the background colour. Every close icon, handle and selected flag is then
     * cleared, while selectedImageView and replacePosition keep their values.
     */
    public void showHideBorder() {

        if (borderStat == true) {
            borderStat = false;
            imageViewBorderMain.setVisibility(View.VISIBLE);
            viewOne.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            viewTwo.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            viewThree.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        } else {
            borderStat = true;
            imageViewBorderMain.setVisibility(View.GONE);
            viewOne.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            viewTwo.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            viewThree.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        ivClose3.setVisibility(View.GONE);
        ivClose4.setVisibility(View.GONE);

        ivCollageSelector1.setVisibility(View.GONE);
        ivCollageSelector2.setVisibility(View.GONE);
        ivCollageSelector3.setVisibility(View.GONE);
        ivCollageSelector4.setVisibility(View.GONE);
        ivCollageSelector5.setVisibility(View.GONE);
        ivCollageSelector6.setVisibility(View.GONE);
        ivCollageSelector7.setVisibility(View.GONE);
        ivCollageSelector8.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);
        image3.setSelected(false);
        image4.setSelected(false);
    }

    /**
     * Clears every selected flag before selecting, so selectImageToReplace never takes its
     * deselect branch from here. A filled slot is always reported as the replacement target. A
     * position outside 1 to 4 leaves everything deselected and replacePosition unchanged.
     */
    public void setSelectedTab(int position) {
        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        ivClose3.setVisibility(View.GONE);
        ivClose4.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);
        image3.setSelected(false);
        image4.setSelected(false);

        if (position == 1) {
            replacePosition = 1;
            selectImageToReplace(image1, ivClose1, 1);
        } else if (position == 2) {
            replacePosition = 2;
            selectImageToReplace(image2, ivClose2, 2);
        } else if (position == 3) {
            replacePosition = 3;
            selectImageToReplace(image3, ivClose3, 3);
        } else if (position == 4) {
            replacePosition = 4;
            selectImageToReplace(image4, ivClose4, 4);
        }

    }

    @Override
    public void onSingleTap(boolean isSingleTap) {

    }

    /**
     * Carries the dragged view as the drag's local state, so onDrag can find the source without
     * reading ClipData.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            this.view = v;
        }
    }

    /**
     * Attached only in preset mode. A long press on any slot starts a drag that onDrag completes
     * on the drop target.
     */
    private final class dragTouchListener implements View.OnLongClickListener {

        @Override

        public boolean onLongClick(View v) {
            // The clip data is empty because the drop reads only the local state. Returning true
            // consumes the long press so no click follows it.
            ClipData clipData = ClipData.newPlainText("", "");
            v.startDrag(clipData, new View.DragShadowBuilder(v), new PassObject(v), 0);
            return true;

        }
    }
}
