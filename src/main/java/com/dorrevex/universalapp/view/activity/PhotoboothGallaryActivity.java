package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.PhotoboothGallaryAdapter;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.model.screen.collage.Images;
import com.dorrevex.universalapp.view.fragment.PhotoboothFragment1;
import com.dorrevex.universalapp.view.fragment.PhotoboothFragment3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Picks the gallery photos for the slots of a collage, with a live preview of the collage.
 * tagList holds, per slot, the grid position of its photo or "" while the slot is free; the
 * fragment's own tags cannot tell a free slot once it has renumbered them.
 */
public class PhotoboothGallaryActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] SLOT_IDS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
    public static Activity clearBackStack;
    public ArrayList<Gallery> selectedGalleryImagesArrayList = new ArrayList<>();
    public HashMap<Integer, Integer> hashMapImageSequence = new HashMap<>();
    public HashMap<Integer, String> hashMap = new HashMap<>();
    public ArrayList<String> tagList = new ArrayList<>();
    public ArrayList<String> positionHashmap = new ArrayList<>();
    public ArrayList<String> positionList = new ArrayList<>();
    public boolean isReplacementEnable;
    public int positionTag;
    public int counter;
    public int numPhoto;
    private final ArrayList<Images> imageList = new ArrayList<>();
    private PhotoboothGallaryAdapter adapter;
    private PhotoboothFragment1 photoboothFragment1;
    private PhotoboothFragment3 photoboothFragment3;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobooth_gallary);
        clearBackStack = this;
        // Layouts 0 and 3 have two slots; the others take the four-slot collage.
        numPhoto = getIntent().getIntExtra("position_selected", 0) % 3 == 0 ? 2 : 4;
        ArrayList<String> paths = Global.getAllImagePath();
        for (String path : paths) {
            imageList.add(new Images(path));
        }
        for (int i = 0; i < numPhoto; i++) {
            tagList.add("");
        }

        // The photos chosen before fill the first slots; their positions become this grid's.
        ArrayList<Gallery> chosen = (ArrayList<Gallery>) getIntent().getSerializableExtra("SELECT_IMAGE_FILE_PATH_LIST1");
        for (int i = 0; chosen != null && i < chosen.size() && i < numPhoto; i++) {
            Gallery gallery = chosen.get(i);
            int position = paths.indexOf(gallery.getFilePath());
            if (position < 0) {
                imageList.add(new Images(gallery.getFilePath()));
                position = imageList.size() - 1;
            }
            gallery.setPosition(position);
            selectedGalleryImagesArrayList.add(gallery);
            imageList.get(position).setIs_checked(true);
            positionHashmap.add("" + position);
            hashMapImageSequence.put(i + 1, position);
            tagList.set(i, "" + position);
            counter++;
        }

        Fragment fragment = numPhoto == 2 ? (photoboothFragment1 = new PhotoboothFragment1()) : (photoboothFragment3 = new PhotoboothFragment3());
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.collageContainer, fragment).commit();

        RecyclerView recyclerView = findViewById(R.id.recyclerViewPhotobooth);
        recyclerView.setLayoutManager(SharePreference.getBoolean(this, "three_grid_view_collage")
                ? new GridLayoutManager(this, 3) : new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new PhotoboothGallaryAdapter(this, imageList, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.linearLayoutBack).setOnClickListener(this);
        findViewById(R.id.textViewNext).setOnClickListener(this);
    }

    /**
     * Every slot is empty: nothing is chosen any more.
     */
    public void ResetAdapterDataValues() {
        counter = 0;
        hashMapImageSequence.clear();
        positionHashmap.clear();
        Collections.fill(tagList, "");
        for (Images images : imageList) {
            images.setIs_checked(false);
        }
        ResetReplacementValues();
    }

    /**
     * A removal left the collage with no slot selected, so nothing is being replaced.
     */
    public void ResetReplacementValues() {
        isReplacementEnable = false;
        positionTag = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * The tags name free slots by their index, so tagList stays the record of the slots.
     */
    public void ResetAdapterDataValuesAfterRemoveImages(String... tags) {
        ResetReplacementValues();
    }

    /**
     * Shows a picked photo in the collage, or takes a removed one out. A new photo goes to the first
     * free slot, which is selected for it as a tap would (that tap is not a replacement, so its
     * entry in positionHashmap is dropped); with no free slot it replaces the selected one.
     */
    public void inflatPictureReview(int position, String url, boolean isPlus, boolean isFromAnotherTab) {
        if (isPlus) {
            int free = tagList.indexOf("");
            if (free >= 0) {
                View slot = findViewById(SLOT_IDS[free]);
                int entries = positionHashmap.size();
                if (!slot.isSelected()) {
                    slot.performClick();
                }
                positionHashmap.subList(entries, positionHashmap.size()).clear();
                tagList.set(free, "" + position);
            }
            positionTag = position;
        } else if (tagList.contains("" + position)) {
            tagList.set(tagList.indexOf("" + position), "");
        }
        if (photoboothFragment1 != null) {
            photoboothFragment1.setReviewPic(position, url, isPlus, isFromAnotherTab);
        } else {
            photoboothFragment3.setReviewPic(position, url, isPlus, isFromAnotherTab);
        }
    }

    /**
     * The photo at position replaces the one at replacedPosition in the selected slot.
     */
    public void updateAdapter(int position, Images item, String replacedPosition) {
        if (tagList.contains(replacedPosition)) {
            tagList.set(tagList.indexOf(replacedPosition), "" + position);
        }
        positionHashmap.removeAll(Collections.singleton(replacedPosition));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
            case R.id.textViewNext:
                if (tagList.contains("")) {
                    Toast.makeText(this, R.string.msg_collage_fill_all_slots, Toast.LENGTH_LONG).show();
                    break;
                }
                ArrayList<String> imgList = new ArrayList<>();
                for (String tag : tagList) {
                    imgList.add(imageList.get(Integer.parseInt(tag)).getImage_url());
                }
                Intent intent = new Intent(this, PhotoboothEditActivity.class);
                intent.putExtra("imgList", imgList);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
                break;
        }
    }
}
