package com.dorrevex.universalapp.view.activity;

import android.app.Activity;

import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.model.screen.collage.Images;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks the gallery photos for the slots of a collage, with a live preview of the collage.
 */
public class PhotoboothGallaryActivity extends BaseActivity {

    public static Activity clearBackStack;
    public ArrayList<Gallery> selectedGalleryImagesArrayList1 = new ArrayList<>();
    public HashMap<Integer, Integer> hashMapImageSequence = new HashMap<>();
    public HashMap<Integer, String> hashMap = new HashMap<>();
    public ArrayList<String> tagList = new ArrayList<>();
    public ArrayList<String> positionHashmap = new ArrayList<>();
    public ArrayList<String> positionList = new ArrayList<>();
    public boolean isReplacementEnable;
    public int positionTag;
    public int counter;
    public int numPhoto;

    public void ResetAdapterDataValues() {
    }

    public void ResetAdapterDataValues1() {
    }

    public void ResetAdapterDataValuesAfterRemoveImages(String tag1, String tag2) {
    }

    public void ResetAdapterDataValuesAfterRemoveImages(String tag1, String tag2, String tag3, String tag4) {
    }

    public void inflatPictureReview(int position, String url, boolean isPlus, boolean isFromAnotherTab) {
    }

    public void updateAdapter(int position, Images item, String replacedPosition) {
    }
}
