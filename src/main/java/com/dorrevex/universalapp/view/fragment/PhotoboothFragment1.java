/*
 * Shows two photos side by side in one layout and lets the user pick, swap, replace and remove
 * them. bindView reads the fragment arguments. An "imgList" argument turns on drag-to-swap mode.
 * Without it the fragment runs in live mode, where tapping a pane selects it for replacement, and
 * the selection is written into the host PhotoboothGallaryActivity or reported to
 * PhotoboothEditActivity. Pane state lives in the shared fields replacePosition and
 * selectedImageView and in each pane's selected flag and tag. A tag holds a gallery position or
 * id, and "" marks an empty pane. setReviewPic and resetCheckImageValues keep those tags
 * consistent as the gallery adds and removes images.
 */
package com.dorrevex.universalapp.view.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.helper.SplitView;
import com.dorrevex.universalapp.controller.interfaces.MarginResetListener;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.controller.utilities.BitmapTransform;
import com.dorrevex.universalapp.controller.utilities.MultiTouchListenerWithGesture;
import com.dorrevex.universalapp.controller.utilities.TouchImageView;
import com.dorrevex.universalapp.view.activity.PhotoboothEditActivity;
import com.dorrevex.universalapp.view.activity.PhotoboothGallaryActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * photobooth main fragment which shows image selected by user in photobooth edit section
 * along with some custom image view selection , swap and touch gesture like rotate , mirror , flip.
 */
public class PhotoboothFragment1 extends Fragment implements View.OnDragListener, View.OnClickListener, MultiTouchListenerWithGesture.OnSingleTapListner {

    /**
     * The two photo panes. Each tag holds the pane's gallery position or image id, and the empty
     * string marks a pane with no photo.
     */
    TouchImageView image1, image2;
    /**
     * 1 means image1, 2 means image2 and -1 means none. loadImg reads it to choose which
     * placeholder to hide, and setReviewPic uses it as the key in the gallery's sequence map.
     */
    public int replacePosition = -1;
    /**
     * The pane chosen in live mode, or null when none is chosen. setReviewPic loads into it when
     * both panes are already filled.
     */
    public TouchImageView selectedImageView;
    /**
     * True while imageViewBorderOne is hidden. It is flipped by showHideBorder, and
     * hideAllCollageResizers hides viewOne only while it is true.
     */
    public boolean borderStat = true;
    private final String TAG = "Photobooth1";
    private final File outputFile = null;
    /**
     * sSize is the side of the square that Picasso resizes to. width and height are the screen
     * width and half the screen height, and they are passed to BitmapTransform.
     */
    private int sW, sH, sSize, width, height, size;
    private View mainView;
    private RelativeLayout layoutImageContainer1, layoutImageContainer2;
    private Context context;
    public ImageView ivClose1, ivClose2;
    /**
     * Filled from the "imgList" argument. When it is non-null the fragment runs in swap mode
     * instead of live mode.
     */
    private ArrayList<String> imgUrlList;

    //collage splitview related code
    public ImageView ivCollageSelector1, ivCollageSelector2;
    private SplitView collageSplitView;
    /**
     * Becomes false once imgList images are shown. selectImageToReplace writes gallery replacement
     * state only while this is true.
     */
    private boolean isLivePhtobooth = true;
    private Dialog dialog_img;
    ImageView imageViewBorderOne;
    View viewOne;
    /**
     * Placeholder containers behind the panes. They are hidden once a photo is loaded, and their
     * background shows which pane is selected.
     */
    private LinearLayout linearLayoutOne, linearLayoutTwo;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        return inflater.inflate(R.layout.photobooth_layout1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view just inflated, so mainView and view are the same object.
        mainView = getView();

        ivClose1 = view.findViewById(R.id.iv1);
        ivClose2 = view.findViewById(R.id.iv2);
        ivCollageSelector1 = view.findViewById(R.id.ivCollageSelector1);
        ivCollageSelector2 = view.findViewById(R.id.ivCollageSelector2);
        linearLayoutOne = view.findViewById(R.id.linearLayoutOne);
        linearLayoutTwo = view.findViewById(R.id.linearLayoutTwo);
        layoutImageContainer1 = view.findViewById(R.id.layoutImageContainer1);
        layoutImageContainer2 = view.findViewById(R.id.layoutImageContainer2);
        collageSplitView = view.findViewById(R.id.collageSplitView);

        // Raised so the close icons draw above the photo panes that share their parent.
        ivClose1.bringToFront();
        ivClose2.bringToFront();

        //bring to front collage resizer
        ivCollageSelector1.bringToFront();
        ivCollageSelector2.bringToFront();


        // Must run before the imgUrlList check, because bindView is where imgUrlList is read from
        // the arguments.
        bindView(mainView);

        // In swap mode both panes get their photos now. Otherwise the click listeners are set
        // again so taps select panes.
        if (imgUrlList != null) {
            setImages(mainView);
            isLivePhtobooth = false;
        } else {
            isLivePhtobooth = true;
            image1.setOnClickListener(this);
            image2.setOnClickListener(this);
        }
    }

    /**
     * Measures the preview sizes, finds the views, gives default tags, loads any argument images,
     * and sets up either swap mode or live mode with image1 preselected.
     */
    private void bindView(View view) {

        sW = (int) getResources().getDimension(R.dimen.preview_photobooth_main);
        sH = (int) getResources().getDimension(R.dimen.preview_photobooth_main);
        // Geometric mean of the two preview dimensions. With both at 300 px this gives sqrt(90000)
        // = 300, so images are resized into a 300x300 box.
        sSize = (int) Math.ceil(Math.sqrt(sW * sH));

        width = AndroidUtilities.displaySize.x;
        // Half the display height is used because each pane takes roughly one half of the screen.
        height = AndroidUtilities.displaySize.y / 2;
        size = (int) Math.ceil(Math.sqrt(width * height));

        // Kept for loadImg's error callback, which may run after the fragment has lost its
        // activity.
        this.context = getActivity().getApplicationContext();
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        imageViewBorderOne = view.findViewById(R.id.imageViewBorderOne);
        viewOne = view.findViewById(R.id.viewOne);

        image1.setOnClickListener(this);
        image2.setOnClickListener(this);

        try {
            // Uses the gallery's first selected position as the tag. If the host is another
            // activity or the list is too short, the cast or get throws and the default tag 0 is
            // used.
            image1.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(0).getPosition());
        } catch (Exception e) {
            image1.setTag(0);
        }
        try {
            // The same rule for the second pane, with default tag 1.
            image2.setTag(((PhotoboothGallaryActivity) getActivity()).selectedGalleryImagesArrayList.get(1).getPosition());
        } catch (Exception e) {
            image2.setTag(1);
        }
        if (getArguments() != null) {
            // "imgList" takes precedence, so the path list is read only when "imgList" is absent.
            if (getArguments().containsKey("imgList")) {
                imgUrlList = getArguments().getStringArrayList("imgList");
            } else if (getArguments().containsKey("SELECT_IMAGE_FILE_PATH_LIST")) {
                try {
                    ArrayList<String> urls = getArguments().getStringArrayList("SELECT_IMAGE_FILE_PATH_LIST");
                    // replacePosition is set before each loadImg because loadImg uses it to hide
                    // the matching placeholder. With two paths, the first call hides
                    // linearLayoutOne and the second hides linearLayoutTwo.
                    if (urls.size() == 1) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                    } else if (urls.size() > 1) {
                        replacePosition = 1;
                        loadImg(urls.get(0), image1);
                        replacePosition = 2;
                        loadImg(urls.get(1), image2);
                    }
                } catch (Exception e) {
                    // A missing list or a failed load is only logged, and the panes keep their
                    // default look.
                    Log.e("Exception", "default image set");
                }
            }
        }

        // Swap mode: the placeholders are hidden, a long press starts a drag, and dropping on the
        // other pane swaps the two photos through onDrag.
        if (imgUrlList != null) {
            linearLayoutOne.setVisibility(View.GONE);
            linearLayoutTwo.setVisibility(View.GONE);
            image1.setOnLongClickListener(new dragTouchListener());
            image2.setOnLongClickListener(new dragTouchListener());
            image1.setOnDragListener(this);
            image2.setOnDragListener(this);
        } else {
            // Live mode starts with image1 selected. Passing -1 to selectImageToReplace skips its
            // own selector toggle, and setCollageResizerFunctionality then shows selector 1 unless
            // the preference hides all resizers.
            replacePosition = 1;
            linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
            linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));

            // image1 has a numeric tag here, so this takes the select branch and, in live mode,
            // tells the gallery activity which position to replace.
            selectImageToReplace(image1, ivClose1, -1);
            setCollageResizerFunctionality(R.id.image1, true);
        }
    }

    /**
     * Raises the close icons and routes their taps to onClick, which turns a tap into
     * replacePosition 1 or 2.
     */
    private void setReplacement() {

        ivClose1.bringToFront();
        ivClose2.bringToFront();

        ivClose1.setOnClickListener(this);
        ivClose2.setOnClickListener(this);
    }


    /**
     * Passing true hides both close icons and false shows them. The null check lets it be called
     * before onViewCreated has found the views.
     */
    public void hideReplacement(boolean hide) {
        if (ivClose1 != null) {

            if (!hide) {
                ivClose1.setVisibility(View.VISIBLE);
                ivClose2.setVisibility(View.VISIBLE);
            } else {
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the same two close icons as hideReplacement, with true meaning hidden.
     */
    public void hideSelectionBorder(boolean hideBorder) {
        if (ivClose1 != null) {
            if (!hideBorder) {
                ivClose1.setVisibility(View.VISIBLE);
                ivClose2.setVisibility(View.VISIBLE);
            } else {
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
            }
        }
    }

    private void setImages(View view) {
        // Loads the first two entries. If the list has only one entry, the first pane still loads
        // and the resulting index error is printed.
        try {
            loadImg(imgUrlList.get(0), image1);
            loadImg(imgUrlList.get(1), image2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            ImageView targetView = (ImageView) view;
            ImageView itemSource = (ImageView) ((PassObject) dragEvent.getLocalState()).view;

            Bitmap sourceBitmap = ((BitmapDrawable) itemSource.getDrawable()).getBitmap();
            Bitmap targetBitmap = ((BitmapDrawable) targetView.getDrawable()).getBitmap();

            itemSource.setImageBitmap(targetBitmap);
            targetView.setImageBitmap(sourceBitmap);

            // After a swap both tags are Strings, even if they were Integers before.
            String sourceTag = String.valueOf(itemSource.getTag());
            String targetTag = String.valueOf(targetView.getTag());

            targetView.setTag(sourceTag);
            itemSource.setTag(targetTag);

        }
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps the view receiving
        // the later drag events up to the drop.
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv1:
                replacePosition = 1;
                break;

            case R.id.iv2:
                replacePosition = 2;
                break;

            case R.id.image1:
                replacePosition = 1;
                linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                if (getActivity() instanceof PhotoboothEditActivity) {
                    ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) view);
                    ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) view);
                    ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                }
                // selectImageToReplace returns false when this tap deselects the pane, and the
                // resizer call then hides both selectors.
                setCollageResizerFunctionality(R.id.image1, selectImageToReplace(image1, ivClose1, 1));
                break;

            case R.id.image2:
                replacePosition = 2;
                linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_selected));
                if (getActivity() instanceof PhotoboothEditActivity) {
                    ((PhotoboothEditActivity) getActivity()).setRotateImage((ImageView) view);
                    ((PhotoboothEditActivity) getActivity()).setMirrorImage((ImageView) view);
                    ((PhotoboothEditActivity) getActivity()).activateMirrorAndFlipTab();
                }
                setCollageResizerFunctionality(R.id.image2, selectImageToReplace(image2, ivClose2, 2));
                break;
        }
    }

    /**
     * Shows the resize handle for the chosen pane only, and tells the split view which handle
     * drives it.
     */
    private void setCollageResizerFunctionality(int imageId, boolean flag) {
        //whether collage resizers should stay hidden
        boolean nonCollage = SharePreference.getBoolean(getActivity(), "HIDE_COLLAGE_RESIZER");

        switch (imageId) {
            case R.id.image1:

                if (nonCollage) {
                    hideAllCollageResizers();
                    // This break leaves the whole switch, so setHandlerOne is skipped for
                    // non-collage layouts.
                    break;
                } else if (!flag) {
                    ivCollageSelector1.setVisibility(View.GONE);
                    ivCollageSelector2.setVisibility(View.GONE);
                } else {
                    ivCollageSelector1.setVisibility(View.VISIBLE);
                    ivCollageSelector2.setVisibility(View.GONE);
                }

                collageSplitView.setHandlerOne(R.id.ivCollageSelector1);
                break;
            case R.id.image2:

                if (nonCollage) {
                    hideAllCollageResizers();
                    break;
                } else if (!flag) {
                    ivCollageSelector1.setVisibility(View.GONE);
                    ivCollageSelector2.setVisibility(View.GONE);
                } else {
                    ivCollageSelector1.setVisibility(View.GONE);
                    ivCollageSelector2.setVisibility(View.VISIBLE);
                }

                collageSplitView.setHandlerOne(R.id.ivCollageSelector2);
                break;

        }

    }

    /**
     * Hides both resize handles. viewOne is also hidden, but only while the border is off.
     */
    public void hideAllCollageResizers() {
        ivCollageSelector1.setVisibility(View.GONE);
        ivCollageSelector2.setVisibility(View.GONE);
        if (borderStat)
            viewOne.setVisibility(View.GONE);
    }


    /**
     * Select image on click
     *
     * @param selectedImageView
     * @param closeIcon
     * @param replacePosition
     * @return true if the image is now selected
     */
    protected boolean selectImageToReplace(TouchImageView selectedImageView, ImageView closeIcon, int replacePosition) {

        // A null pane goes to the last branch, which clears both selections and close icons and
        // turns off replacement in the gallery.
        if (selectedImageView != null) {

            // An empty pane is always selected without touching the gallery's replacement state or
            // the selectedImageView field, and true is returned.
            if (selectedImageView.getTag().equals("")) {
                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);

                image1.setSelected(false);
                image2.setSelected(false);

                closeIcon.setVisibility(View.VISIBLE);
                setCollageSelectorVisibility(replacePosition, true);
                selectedImageView.setSelected(true);
                return true;
            }

            ivClose1.setVisibility(View.GONE);
            ivClose2.setVisibility(View.GONE);

            // Tapping an unselected pane selects it, and tapping the selected pane again deselects
            // it.
            if (!selectedImageView.isSelected()) {

                try {
                    // The numeric tag becomes the gallery's positionTag and is added to
                    // positionHashmap. A non-numeric tag or a host of another type throws, and the
                    // exception is only printed.
                    if (isLivePhtobooth) {
                        ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = true;
                        ((PhotoboothGallaryActivity) getActivity()).positionTag = Integer.parseInt(String.valueOf(selectedImageView.getTag()));
                        ((PhotoboothGallaryActivity) getActivity()).positionHashmap.add(String.valueOf(Integer.parseInt(String.valueOf(selectedImageView.getTag()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                image1.setSelected(false);
                image2.setSelected(false);

                ivClose1.setVisibility(View.GONE);
                ivClose2.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);

                setCollageSelectorVisibility(replacePosition, true);
                selectedImageView.setSelected(true);
                this.selectedImageView = selectedImageView;

                return true;
            } else {
                // Deselect path: replacement is cleared in the gallery, this pane's close icon and
                // selector are hidden, the shared selection is reset to none, and the edit
                // activity disables mirror and flip. The method then returns false.
                try {
                    if (isLivePhtobooth) {
                        ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = false;
                        ((PhotoboothGallaryActivity) getActivity()).positionTag = -1;
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                closeIcon.setVisibility(View.GONE);

                setCollageSelectorVisibility(replacePosition, false);

                selectedImageView.setSelected(false);
                this.selectedImageView = null;
                this.replacePosition = -1;

                if (getActivity() instanceof PhotoboothEditActivity) {
                    ((PhotoboothEditActivity) getActivity()).deActivateMirrorAndFlipTab();
                }
            }
        } else {
            image1.setSelected(false);
            image2.setSelected(false);

            ivClose1.setVisibility(View.GONE);
            ivClose2.setVisibility(View.GONE);

            try {
                ((PhotoboothGallaryActivity) getActivity()).isReplacementEnable = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void setCollageSelectorVisibility(int replacePosition, boolean flag) {

        // Any position other than 1 or 2, such as the -1 passed from bindView, leaves both
        // selectors unchanged.
        if (replacePosition == 1)
            checkVisibility(flag, ivCollageSelector1);
        else if (replacePosition == 2)
            checkVisibility(flag, ivCollageSelector2);
    }

    /**
     * true shows the given selector and false hides it.
     */
    private void checkVisibility(boolean flag, ImageView ivCollageSelector) {
        if (flag)
            ivCollageSelector.setVisibility(View.VISIBLE);
        else
            ivCollageSelector.setVisibility(View.GONE);
    }


    /**
     * Set Image url to image view
     *
     * @param id
     * @param url
     * @param isPlus
     * @param checkTagAvailability
     */
    public void setReviewPic(int id, String url, boolean isPlus, boolean checkTagAvailability) {

        // isPlus true adds image id and false removes it. The sequence map is keyed by
        // replacePosition, and an id already present as a value is not added again.
        if (isPlus) {
            // Both branches cast the host to PhotoboothGallaryActivity, so this method works only
            // under that activity.
            if (!((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.containsValue(id))
                ((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.put(replacePosition, id);

        } else {
            ((PhotoboothGallaryActivity) getActivity()).hashMapImageSequence.values().remove(id);
        }

        // Becomes true once the new image goes into an empty pane, so that at most one empty pane
        // receives it.
        boolean isSelectedImage = false;

        if (isPlus) {
            // An empty image1 that is not the selected pane takes the image first.
            if (image1.getTag().equals("")) {
                if (image1 != selectedImageView) {
                    isSelectedImage = true;
                    linearLayoutOne.setVisibility(View.GONE);
                    loadResizedImg(id, url, image1);
                }
            } else {
                if (checkTagAvailability) {
                    // For a filled pane the numeric tag is shifted up by one when
                    // checkTagAvailability is set, so tag 3 becomes 4.
                    image1.setTag(Integer.parseInt(String.valueOf(image1.getTag())) + 1);
                }
            }

            if (image2.getTag().equals("")) {
                //if isSelectedImage is false then add image to other image view. means there is one image but other is empty
                if (!isSelectedImage) {
                    if (image2 != selectedImageView) {
                        isSelectedImage = true;
                        linearLayoutTwo.setVisibility(View.GONE);
                        loadResizedImg(id, url, image2);
                    }
                }
            } else {
                if (checkTagAvailability) {
                    // The same shift for image2, for example tag 0 becomes 1.
                    image2.setTag(Integer.parseInt(String.valueOf(image2.getTag())) + 1);
                }
            }


            // for restricting overwrite of 3rd image
            if (!isSelectedImage) {
                // Also reached when the only empty pane is the selected one, and the checks below
                // then hide that pane's placeholder. With no selected pane the new image is not
                // shown.
                if (selectedImageView != null) {
                    selectedImageView.resetZoom();
                    if (image1.getTag().equals("")) {
                        linearLayoutOne.setVisibility(View.GONE);
                    } else if (image2.getTag().equals("")) {
                        linearLayoutTwo.setVisibility(View.GONE);
                    }
                    loadResizedImg(id, url, selectedImageView);
                }
            }
        } else {

            // Removal matches the tag text against the id, clears only the first matching pane
            // back to its placeholder, and then resets the tags.
            if (image1.getTag().toString().equals(String.valueOf(id))) {
                this.image1.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutOne.setVisibility(View.VISIBLE);
                linearLayoutOne.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                this.image1.setTag("");
                resetCheckImageValues();
            } else if (image2.getTag().toString().equals(String.valueOf(id))) {
                this.image2.setImageDrawable(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                linearLayoutTwo.setVisibility(View.VISIBLE);
                linearLayoutTwo.setBackground(getResources().getDrawable(R.drawable.drawable_photobooth_border_unselected));
                this.image2.setTag("");
                resetCheckImageValues();
            }
        }
    }


    /**
     * reset tag id and all the important vlaue related to the image and sequence
     * logic suppose to be crucial, please dont mess around this block
     */
    private void resetCheckImageValues() {
        // Both panes empty: default tags 0 and 1 are given back and the gallery resets its adapter
        // data.
        if (image1.getTag() == "" && image2.getTag() == "") {
            image1.setTag(0);
            image2.setTag(1);
            ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValues();
        } else if (image1.getTag() == "") {
            // One pane empty while the other still holds tag 0 or 1: the default tags are restored
            // and only the gallery's replacement state is reset.
            if (image2.getTag().equals(0) || image2.getTag().equals(1)) {
                image1.setTag(0);
                image2.setTag(1);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        } else if (image2.getTag() == "") {
            if (image1.getTag().equals(0) || image1.getTag().equals(1)) {
                image1.setTag(0);
                image2.setTag(1);
                ((PhotoboothGallaryActivity) getActivity()).ResetReplacementValues();
            }
        }

        // One pane filled and the other still empty: the empty pane gets its default tag and the
        // gallery is told both tags. For example, tags 5 and "" become 5 and 1, and the gallery
        // receives ("5", "1").
        if (!image1.getTag().equals("")) {
            if (image2.getTag().equals("")) {
                //image2 is empty: give it the default tag 1
                image2.setTag(1);
                ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString());
            }
        }

        if (!image2.getTag().equals("")) {
            if (image1.getTag().equals("")) {
                //image1 is empty: give it the default tag 0
                image1.setTag(0);
                ((PhotoboothGallaryActivity) getActivity()).ResetAdapterDataValuesAfterRemoveImages(image1.getTag().toString(), image2.getTag().toString());
            }
        }

        // The method always ends with no pane selected and replacePosition at -1.
        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);
        selectedImageView = null;
        replacePosition = -1;

    }


    /**
     * Load image from url
     *
     * @param url
     * @param imageView
     */
    private void loadImg(final String url, final ImageView imageView) {
        // The shared Picasso instance loads, and a callback carries the failure. On failure the url
        // is loaded again as a local file, without the sSize resize. The callback can come after
        // the fragment is detached, so it reads the resources through the application context.
        Picasso picasso = Picasso.get();
        Callback callback = new Callback.EmptyCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Picasso : onImageLoadFailed: " + exception.getMessage());
                Picasso.get().load(new File(url))
                        .transform(new BitmapTransform(width, height))
                        .placeholder(context.getResources().getDrawable(R.drawable.black))
                        .error(context.getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView);
            }
        };

        // A url without "https" is treated as a local file path. The same resize, placeholder and
        // error drawables apply to both branches.
        if (!url.contains("https")) {
            picasso.load(new File(url)).transform(new BitmapTransform(width, height)).resize(sSize, sSize).centerInside().placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView, callback);
        } else {
            picasso.load(url).transform(new BitmapTransform(width, height)).resize(sSize, sSize).centerInside().placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView, callback);
        }

        // Runs as soon as the load is queued, not when it finishes, so the placeholder disappears
        // even if the load fails.
        if (replacePosition == 1) {
            linearLayoutOne.setVisibility(View.GONE);
        } else if (replacePosition == 2) {
            linearLayoutTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Load resized image from url
     *
     * @param id
     * @param url
     * @param imageView
     */
    public void loadResizedImg(final int id, final String url, final TouchImageView imageView) {
        // Loads the same way as loadImg, including the fallback in the error callback, but the
        // placeholder hidden is chosen by the selected state instead.
        Picasso picasso = Picasso.get();
        Callback callback = new Callback.EmptyCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Picasso : onImageLoadFailed: " + exception.getMessage());
                Picasso.get().load(new File(url))
                        .transform(new BitmapTransform(width, height))
                        .placeholder(context.getResources().getDrawable(R.drawable.black))
                        .error(context.getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView);
            }
        };
        if (!url.contains("https")) {
            picasso.load(new File(url)).transform(new BitmapTransform(width, height)).resize(sSize, sSize).centerInside().placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView, callback);

        } else {
            picasso.load(url).transform(new BitmapTransform(width, height)).resize(sSize, sSize).centerInside().placeholder(getResources().getDrawable(R.drawable.black))
                    .error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(imageView, callback);
        }


        // The tag is set at once, so the pane counts as filled for setReviewPic and can be matched
        // for removal before its bitmap arrives.
        imageView.setTag(id);


        // Only the placeholder of the selected pane is hidden, whichever view was loaded. If
        // neither pane is selected, neither is hidden.
        if (image1.isSelected()) {
            linearLayoutOne.setVisibility(View.GONE);
        } else if (image2.isSelected()) {
            linearLayoutTwo.setVisibility(View.GONE);
        }
    }

    /**
     * reset all layout margin from where photobooth created
     *
     * @param marginResetListener
     */
    public void resetAllLayoutMargins(MarginResetListener marginResetListener) {
        // Both containers are reset before onSuccess. Any exception is logged and reported through
        // onFail instead.
        try {
            resetlayoutMargins(layoutImageContainer1);
            resetlayoutMargins(layoutImageContainer2);
            marginResetListener.onSuccess();
        } catch (Exception ex) {
            Log.d("ERROR ", ex.getMessage());
            marginResetListener.onFail();
        }
    }

    private void resetlayoutMargins(RelativeLayout layoutContainer) {
        // New full-size FrameLayout params with zero margins replace the container's current
        // params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        layoutContainer.setLayoutParams(params);
    }


    /**
     * A long press starts a system drag with empty clip data. The pressed view is wrapped in
     * PassObject so onDrag can find the source pane.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, new PassObject(view), 0);
            return true;
        }
    }

    /**
     * Carries the dragged view as the drag's local state.
     */
    class PassObject {
        View view;

        PassObject(View view) {
            this.view = view;
        }
    }

    @Override
    public void onStop() {
        // Only the default behaviour runs here.
        super.onStop();
    }

    @Override
    public void onSingleTap(boolean isSigleTap) {
        // A single tap is only logged.
        Log.d(TAG, "onSingleTap() called with: isSigleTap = [" + isSigleTap + "]");
    }

    /**
     * Each call flips the border. When borderStat was true the border image appears on a white
     * background, and otherwise it is hidden on the normal background. Both close icons, both
     * resizers and both pane selections are cleared in either case.
     */
    public void showHideBorder() {
        if (borderStat) {
            borderStat = false;
            imageViewBorderOne.setVisibility(View.VISIBLE);
            viewOne.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        } else {
            borderStat = true;
            imageViewBorderOne.setVisibility(View.GONE);
            viewOne.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }

        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        ivCollageSelector1.setVisibility(View.GONE);
        ivCollageSelector2.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);
    }

    public void setSelectedTab(int tabId) {
        // Both selections are cleared first, so selectImageToReplace always takes its select path
        // for the chosen pane. A tab id other than 1 or 2 leaves nothing selected and
        // replacePosition unchanged.
        ivClose1.setVisibility(View.GONE);
        ivClose2.setVisibility(View.GONE);
        image1.setSelected(false);
        image2.setSelected(false);

        if (tabId == 1) {
            replacePosition = 1;
            selectImageToReplace(image1, ivClose1, replacePosition);
        } else if (tabId == 2) {
            replacePosition = 2;
            selectImageToReplace(image2, ivClose2, replacePosition);
        }
    }
}
