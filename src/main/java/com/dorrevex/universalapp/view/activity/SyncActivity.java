/*
 * Two-tab screen for picking stickers or frames to sync from the device. selectedSyncTab is the
 * shared state: tab clicks set it, restyle the tabs and swap StickerFragment or FrameFragment into
 * the container. The Select button reads it to open the matching selection activity with that
 * tab's current array. setStickersFromDevice is public and also reads it, storing an incoming
 * array into the tab's array and showing a count note. The activity starts on the stickers tab.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.view.fragment.FrameFragment;
import com.dorrevex.universalapp.view.fragment.StickerFragment;

public class SyncActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linearLayoutBack, linearLayoutSelect, linearLayoutStickers, linearLayoutFrames;
    private TextView textViewTitle, textViewSelect, textViewSticker, textViewFrame, textViewNote;
    /**
     * Five slots, all -1 until setStickersFromDevice replaces the array; this array is what the
     * sticker selection screen receives.
     */
    private int[] selectedStickerArray = new int[]{-1, -1, -1, -1, -1};
    private int[] selectedBorderArray = new int[]{-1, -1, -1, -1, -1};
    /**
     * Decides which array and selection activity are used; every value other than
     * STICKERS_FROM_DEVICE is treated as frames in handleSelectScreen.
     */
    private String selectedSyncTab = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        selectedSyncTab = "STICKERS_FROM_DEVICE"; // by default
        initializeView();
        fontStyle();
        registerEvent();

        selectedSyncTab = "STICKERS_FROM_DEVICE";
        // Shows the stickers fragment at start; the tab colours are not set here, so the layout's
        // defaults apply until a tab is clicked.
        CallFragment(new StickerFragment());

    }

    private void registerEvent() {
        linearLayoutBack.setOnClickListener(this);
        linearLayoutSelect.setOnClickListener(this);
        linearLayoutStickers.setOnClickListener(this);
        linearLayoutFrames.setOnClickListener(this);
    }

    private void fontStyle() {
        // Typefaces are loaded from the bundled assets on each onCreate and applied to all five
        // text views.
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        textViewTitle.setTypeface(fontBold);
        textViewSelect.setTypeface(fontRegular);
        textViewSticker.setTypeface(fontRegular);
        textViewFrame.setTypeface(fontRegular);
        textViewNote.setTypeface(fontRegular);

    }

    private void initializeView() {
        linearLayoutBack = findViewById(R.id.linearLayoutBack);
        linearLayoutSelect = findViewById(R.id.linearLayoutSelect);
        linearLayoutStickers = findViewById(R.id.linearLayoutStickers);
        linearLayoutFrames = findViewById(R.id.linearLayoutFrames);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewSelect = findViewById(R.id.textViewSelect);
        textViewSticker = findViewById(R.id.textViewSticker);
        textViewFrame = findViewById(R.id.textViewFrame);
        textViewNote = findViewById(R.id.textViewNote);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                // The back-slide animation is set after finish() so it applies to this activity's
                // exit.
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;

            case R.id.linearLayoutSelect:
                handleSelectScreen();
                break;

            case R.id.linearLayoutStickers:
                handleStickersClick();
                break;

            case R.id.linearLayoutFrames:
                handleFramesClick();
                break;
        }
    }

    private void handleSelectScreen() {
        // The current tab's array is passed by reference in the extra, letting the selection
        // screen start from what was picked before.
        if (selectedSyncTab.equalsIgnoreCase("STICKERS_FROM_DEVICE")) {
            Intent callSelectSyncStickersActivity = new Intent(this, SelectSyncStickersActivity.class);
            callSelectSyncStickersActivity.putExtra("STICKERS_FROM_DEVICE", selectedStickerArray);
            startActivity(callSelectSyncStickersActivity);
        } else {
            Intent callSelectSyncFramesActivity = new Intent(this, SelectSyncFramesActivity.class);
            callSelectSyncFramesActivity.putExtra("FRAMES_FROM_DEVICE", selectedBorderArray);
            startActivity(callSelectSyncFramesActivity);
        }
    }

    private void handleStickersClick() {
        // The note is hidden on every tab switch, and its text is set to the unformatted string;
        // it only becomes visible once setStickersFromDevice fills in a count.
        textViewNote.setVisibility(View.GONE);
        selectedSyncTab = "STICKERS_FROM_DEVICE";
        linearLayoutStickers.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_selected));
        linearLayoutFrames.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_unselected));
        textViewSticker.setTextColor(getResources().getColor(R.color.colorWhite));
        textViewFrame.setTextColor(getResources().getColor(R.color.textcolorLightGray));
        textViewNote.setText(getString(R.string.syncStickerNote));
        CallFragment(new StickerFragment());
    }

    private void handleFramesClick() {
        textViewNote.setVisibility(View.GONE);
        selectedSyncTab = "FRAMES_FROM_DEVICE";
        linearLayoutStickers.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_unselected));
        linearLayoutFrames.setBackgroundColor(getResources().getColor(R.color.color_sync_tab_selected));
        textViewFrame.setTextColor(getResources().getColor(R.color.colorWhite));
        textViewSticker.setTextColor(getResources().getColor(R.color.textcolorLightGray));
        textViewNote.setText(getString(R.string.syncFramesNote));
        CallFragment(new FrameFragment());
    }

    private void CallFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes the previous tab's fragment and the transaction is not added to the back
        // stack, so Back leaves the activity rather than returning to the earlier tab.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Stores the passed array itself, not a copy, into the current tab's array and formats the
     * note with its length. With the frames tab active and a 3-element array, selectedBorderArray
     * becomes that array and the note shows 3.
     */
    public void setStickersFromDevice(int[] paramSelectedStickerArray) {
        String strNote;
        if (selectedSyncTab.equalsIgnoreCase("FRAMES_FROM_DEVICE")) {
            selectedBorderArray = paramSelectedStickerArray;
            strNote = String.format(getString(R.string.syncFramesNote), selectedBorderArray.length);
        } else {
            selectedStickerArray = paramSelectedStickerArray;
            strNote = String.format(getString(R.string.syncStickerNote), selectedStickerArray.length);
        }

        textViewNote.setText(strNote);

        textViewNote.setVisibility(View.VISIBLE);

    }
}
