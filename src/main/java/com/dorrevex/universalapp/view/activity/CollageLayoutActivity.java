/*
 * Lets the user choose a collage layout for images picked on an earlier screen. onCreate reads the
 * selection and album details from the intent extras, fills a three-column grid with one frame per
 * entry of the collage_layout_new array, and preselects frames based on how many images were
 * chosen. Tapping a frame opens PhotoboothGallaryActivity for a result, forwarding the same extras
 * plus the tapped position, so these fields carry state between the two screens.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.CollageFrameAdapter;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.model.screen.collage.CollageFrame;

import java.util.ArrayList;

public class CollageLayoutActivity extends BaseActivity implements CollageFrameAdapter.CollageFrameClickListener, View.OnClickListener {
    ArrayList<CollageFrame> imageItems = new ArrayList<CollageFrame>();
    private RecyclerView recyclerViewCollageFrame;
    private LinearLayout linearLayoutBack;
    private TextView textViewTitle, textViewSelectLayout;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Starts empty and is replaced from the extras; its size drives the preselection in onCreate.
     */
    private ArrayList<String> selectedImageFilePathList = new ArrayList<>();
    private String selctedBucketName, selectedFaceBookAlbumName = "";
    private boolean isFromCollage = false;
    /**
     * socialMediaAlbumId is -1 only until initializeData reads it, and a missing key there gives
     * 0. The value 98765 switches on the extra list fields below.
     */
    private long socialMediaAlbumId = -1, fbAlbumId;
    private int countNextPage;
    private ArrayList<Gallery> selectedGalleryImagesArrayList = new ArrayList<>();
    long socialMediaAlbumFacebookId = -1;
    ArrayList<Gallery> galleryImagesArrayList = new ArrayList<>();
    private boolean hasMoreFbImage = false;
    CollageFrameAdapter staggeredAdapter;
    /**
     * Static field holding the most recently created instance; it is set in onCreate and never
     * cleared in this class.
     */
    public static Activity clearBackStack;

    /**
     * initializeView must come before fontStyle, registerEvent and setAdapter, which use its
     * views, and setAdapter before adapterClick and the preselection, which use staggeredAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_frame);
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("create_collage"));
        initializeData();
        initializeView();
        fontStyle();
        registerEvent();
        setAdapter();
        adapterClick();
        clearBackStack = this;

        // Preselects by image count: one image passes -2, exactly two (the condition below) pass
        // 0, and three or four call the adapter's multi-position setters. Zero or more than four
        // images leave the adapter's default.
        if (selectedImageFilePathList.size() == 1) {
            staggeredAdapter.setSelectedPosition(-2);
        } else if (selectedImageFilePathList.size() < 3 && selectedImageFilePathList.size() > 1){
            staggeredAdapter.setSelectedPosition(0);
        } else if (selectedImageFilePathList.size() == 3) {
            staggeredAdapter.setPosition(1, 2, 4, 5);
        } else if (selectedImageFilePathList.size() == 4) {
            staggeredAdapter.setPosition4(2, 5, true);
        }
    }

    private void setAdapter() {
        staggeredAdapter = new CollageFrameAdapter(this, getData(), this);
        recyclerViewCollageFrame.setAdapter(staggeredAdapter);
    }

    private void adapterClick() {
        staggeredAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These extras match the ones read in initializeData, so the gallery screen
                // receives the same state; position_selected is the tapped frame's index, equal to
                // its CollageFrame position.
                Intent intent = new Intent(getApplicationContext(), PhotoboothGallaryActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST", selectedImageFilePathList);
                intent.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", selectedGalleryImagesArrayList);
                intent.putExtras(bundle);
                intent.putExtra("isLivePhotobooth", false);
                intent.putExtra("position_selected", position);
                intent.putExtra("SELECTED_BUCKET_NAME", selctedBucketName);
                intent.putExtra("FROM_SAVE_COLLAGE", isFromCollage);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_NAME", selectedFaceBookAlbumName);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
                intent.putExtra("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID", fbAlbumId);
                intent.putExtra("SOCIAL_MEDIA_PAGE_NEXT_COUNT", countNextPage);
                // For this album id the later putExtra replaces the SOCIAL_MEDIA_ALBUM_FACEBOOK_ID
                // value set above with socialMediaAlbumFacebookId.
                if (socialMediaAlbumId == 98765L) {
                    bundle = new Bundle();
                    intent.putExtra("facebook_list", galleryImagesArrayList);
                    intent.putExtras(bundle);
                    intent.putExtra("has_more_fb_img", hasMoreFbImage);
                    intent.putExtra("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID", socialMediaAlbumFacebookId);
                }
                startActivityForResult(intent, Constants.SELECTED_FRAME_ID);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);

            }
        });
    }

    private void registerEvent() {
        linearLayoutBack.setOnClickListener(this);
    }

    private void fontStyle() {
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        textViewTitle.setTypeface(fontBold);
        textViewSelectLayout.setTypeface(fontRegular);
    }

    private void initializeView() {
        recyclerViewCollageFrame = findViewById(R.id.recyclerViewCollageFrame);
        mGridLayoutManager = new GridLayoutManager(this, 3);
        recyclerViewCollageFrame.setLayoutManager(mGridLayoutManager);
        linearLayoutBack = findViewById(R.id. linearLayoutBack);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewSelectLayout = findViewById(R.id.textViewSelectLayout);
    }

    /**
     * With no extras, getExtras returns null, the first read throws and the catch leaves every
     * field at its default. Keys missing from a bundle that is present give null, false or 0.
     */
    @SuppressWarnings("unchecked")
    private void initializeData() {
        try {
            Bundle bundle = getIntent().getExtras();
            selectedImageFilePathList = (ArrayList<String>) bundle.getSerializable("SELECT_IMAGE_FILE_PATH_LIST");
            selectedGalleryImagesArrayList = (ArrayList<Gallery>) bundle.getSerializable("SELECT_IMAGE_FILE_PATH_LIST1");
            selctedBucketName = bundle.getString("SELECTED_BUCKET_NAME");
            isFromCollage = bundle.getBoolean("FROM_SAVE_COLLAGE", false);
            selectedFaceBookAlbumName = bundle.getString("SOCIAL_MEDIA_ALBUM_NAME");
            socialMediaAlbumId = bundle.getLong("SOCIAL_MEDIA_ALBUM_ID");
            fbAlbumId = bundle.getLong("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID");
            countNextPage = bundle.getInt("SOCIAL_MEDIA_PAGE_NEXT_COUNT");
            // The list, the flag and the other album id are read only for this album id, matching
            // the branch in adapterClick.
            if (socialMediaAlbumId == 98765L) {
                galleryImagesArrayList = (ArrayList<Gallery>) bundle.getSerializable("facebook_list");
                hasMoreFbImage = bundle.getBoolean("has_more_fb_img");
                socialMediaAlbumFacebookId = bundle.getLong("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame's position equals its index in the array; it starts unselected and takes the
     * entry's drawable id, or -1 when the entry is not a resource. imageItems is replaced rather
     * than appended to, and the TypedArray is recycled after the loop, as the platform requires.
     */
    private ArrayList<CollageFrame> getData() {
        imageItems = new ArrayList<CollageFrame>();
        TypedArray collageLayouts = getResources().obtainTypedArray(R.array.collage_layout_new);
        for (int i = 0; i < collageLayouts.length(); i++) {
            CollageFrame imageItem = new CollageFrame();
            imageItem.setPosition(i);
            imageItem.setSelectStatus(false);
            imageItem.setLayoutImage(collageLayouts.getResourceId(i, -1));
            imageItems.add(imageItem);
        }
        collageLayouts.recycle();
        return imageItems;
    }

    /**
     * Only the back area is registered; it closes the screen, and overridePendingTransition right
     * after finish gives the backward slide animation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.SELECTED_FRAME_ID:

                break;
        }
    }
}
