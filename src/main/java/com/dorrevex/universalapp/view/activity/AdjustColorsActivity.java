/*
 * Lets the user tint one image from a list of print previews, then hands the list back with that
 * entry replaced. show stores the list and position in static fields, and setData reads them when
 * the screen starts. Three seek bars go to seekBarChange, which redraws the base image through a
 * color matrix into afterBitmap. The dark and light bar goes to the activity's own
 * onProgressChanged, which goes through ColorFiltersController. Save, cancel and back all end in
 * returnBitmap.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.ColorFiltersController;
import com.dorrevex.universalapp.model.screen.PrintPreview;

import java.io.File;
import java.util.ArrayList;

public class AdjustColorsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    Bitmap bitmap, redBitmap, magentaBitmap, yellowBitmap, darkBitmap, finalbitmap, originalbitmap;
    PrintPreview printPreview;
    File imgFile;
    private Button saveColorFilterButton;
    boolean isFilterApplied = false;
    /**
     * Static, so the list is shared by show, setData and returnBitmap across instances.
     */
    private static ArrayList<PrintPreview> previewList;

    float red = 1, blue = 1, green = 1, alpha = 1;
    /**
     * The channel factors start at 1. onProgressChanged sets a factor to min plus step times
     * progress, so with these values the factor equals the bar's progress.
     */
    int step = 1, max = 254, min = 0;

    public static void show(Activity from, ArrayList<PrintPreview> previews, Intent intent) {
        previewList = previews;
        from.startActivityForResult(intent, PrintPreviewActivity.ADJUST_COLOR_REQUEST_CODE);
        getDataFromBundle(intent);
        for (PrintPreview preview : previewList) {
            Log.d(">>>>printPreviewBef", preview.getImageUrl());
        }
    }

    private static void getDataFromBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // Needs the BUNDLE extra: without it, bundle is null and this call throws a
        // NullPointerException. The list read here replaces the one passed to show.
        previewList = (ArrayList<PrintPreview>) bundle.getSerializable("ARRAYLIST");
        position = bundle.getInt("POSITION");
    }

    private Bitmap theBitmap;
    private SeekBar cyanAndRedSeekbar;
    private SeekBar magentaAndGreenSeekbar;
    private SeekBar yellowAndBlueSeekbar;
    private SeekBar darkAndLightSeekbar;
    private ImageView cancelColorFilterImageView;
    private ImageView colorFilterImageView;
    private Bitmap afterBitmap;
    private Bitmap baseBitmap;
    private Canvas canvas;
    private Paint paint;
    private View cancelColorFilterButton;
    private boolean isColorFilterApplied = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_colors);

        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("adjust_colors"));

        initializeViews();
        registerEvents();
        setData();
    }

    @Override
    public void onBackPressed() {

        // Back discards any tint: the original bitmap goes back and the color-filter flag ends
        // false.
        returnBitmap(originalbitmap);


    }

    private void returnBitmap(Bitmap returnBitmap) {

        // Replace the edited entry in the list with the chosen bitmap
        previewList.remove(position);
        printPreview.setImagebitmap(returnBitmap);
        // The flag compares references, so it is true only when a different bitmap object comes
        // back, such as afterBitmap after a save.
        printPreview.setColorFilterApplied(returnBitmap != originalbitmap);
        // Reinserting at the same index keeps every other entry in place; position must lie within
        // the list, or remove throws.
        previewList.add(position, printPreview);
        // With a null bitmap no result is set, yet the screen still finishes below.
        if (returnBitmap != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PrintPreviewActivity.UPDATED_ARRAYLIST, previewList);
            intent.putExtra(PrintPreviewActivity.CURRENT_POSITION, position);
            intent.putExtras(bundle);
            // Result code 1001 carries the whole updated list and the edited position back to the
            // caller.
            setResult(1001, intent);
        }
        AdjustColorsActivity.this.finish();
    }

    private void initializeViews() {
        cancelColorFilterImageView = findViewById(R.id.cancelColorFilterImageView);
        colorFilterImageView = findViewById(R.id.colorFilterImageView);
        cyanAndRedSeekbar = findViewById(R.id.cyanAndRedSeekbar);
        magentaAndGreenSeekbar = findViewById(R.id.magentaAndGreenSeekbar);
        yellowAndBlueSeekbar = findViewById(R.id.yellowAndBlueSeekbar);
        darkAndLightSeekbar = findViewById(R.id.darkAndLightSeekbar);
        cancelColorFilterButton = findViewById(R.id.cancelColorFilterButton);
        saveColorFilterButton = findViewById(R.id.saveColorFilterButton);
    }

    /**
     * Needs previewList and position already filled by show. afterBitmap takes the base image's
     * size and config so seekBarChange can draw into it. With a null base it stays null.
     */
    private void setData() {

        printPreview = previewList.get(position);
        originalbitmap = printPreview.getImagebitmap();
        bitmap = originalbitmap;
        finalbitmap = originalbitmap;
        colorFilterImageView.setImageBitmap(printPreview.getImagebitmap());
        // Only these three bars get seekBarChange; the dark and light bar already received the
        // activity listener in registerEvents, which onCreate runs first.
        cyanAndRedSeekbar.setOnSeekBarChangeListener(seekBarChange);
        magentaAndGreenSeekbar.setOnSeekBarChangeListener(seekBarChange);
        yellowAndBlueSeekbar.setOnSeekBarChangeListener(seekBarChange);
        baseBitmap = printPreview.getImagebitmap();
        if (baseBitmap != null) {
            afterBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        }
        // seekBarChange gives the canvas afterBitmap before each draw.
        canvas = new Canvas();
        paint = new Paint();
    }

    private void registerEvents() {
        darkAndLightSeekbar.setOnSeekBarChangeListener(this);
        cancelColorFilterButton.setOnClickListener(this);
        saveColorFilterButton.setOnClickListener(this);

    }

    private static int position;
    /**
     * Rebuilds the image from baseBitmap on each change and reads all four bars at once, so moving
     * one bar applies every current setting rather than stacking on the last result.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is divided by 128, so 128 leaves a channel unchanged, 64 halves it and 0
            // removes it.
            float red = cyanAndRedSeekbar.getProgress() / 128F;
            float green = magentaAndGreenSeekbar.getProgress() / 128F;
            float blue = yellowAndBlueSeekbar.getProgress() / 128F;
            float alpha = darkAndLightSeekbar.getProgress() / 128F;
            isColorFilterApplied = true;
            Log.i("main", "R: G: B: A =" + red + ": " + green + ": " + blue + ": " + alpha);

            // A 4x5 color matrix with the factors on the diagonal and no offsets scales each
            // channel of every pixel independently.
            float[] colorTransform = {
                    red, 0, 0, 0, 0, //R
                    0, green, 0, 0, 0, //G
                    0, 0, blue, 0, 0, //B
                    0, 0, 0, alpha, 0};//A

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.set(colorTransform);
            paint.setColorFilter(new ColorMatrixColorFilter(colorTransform));
            // Drawing into afterBitmap replaces its pixels in place, and finalbitmap then points
            // at that same object.
            canvas.setBitmap(AdjustColorsActivity.this.afterBitmap);
            canvas.drawBitmap(AdjustColorsActivity.this.baseBitmap, new Matrix(), paint);
            colorFilterImageView.setImageBitmap(afterBitmap);
            finalbitmap = afterBitmap;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        redBitmap = bitmap;
        if (seekBar == cyanAndRedSeekbar) {
            red = min + (step * progress);

            redBitmap = ColorFiltersController.changeColors(bitmap, red, blue, green, alpha);
            colorFilterImageView.setImageBitmap(redBitmap);
        }
        if (seekBar == magentaAndGreenSeekbar) {
            blue = min + (step * progress);
            redBitmap = ColorFiltersController.changeColors(bitmap, red, blue, green, alpha);
            colorFilterImageView.setImageBitmap(redBitmap);
        }
        if (seekBar == yellowAndBlueSeekbar) {
            green = min + (step * progress);
            redBitmap = ColorFiltersController.changeColors(bitmap, red, blue, green, alpha);
            colorFilterImageView.setImageBitmap(redBitmap);
        }

        if (seekBar == darkAndLightSeekbar) {
            // Only progress 41 to 219 takes effect; with min 0 and step 1, progress 100 sets alpha
            // to 100. Outside that band, alpha and the shown image stay as they were.
            if (progress < 220 && progress > 40) {
                alpha = min + (step * progress);

                isColorFilterApplied = true;
                afterBitmap = ColorFiltersController.changeColors(finalbitmap, red, blue, green, alpha);
                colorFilterImageView.setImageBitmap(afterBitmap);
            }
        }

        Log.d(">>>>red", String.valueOf(red));
        Log.d(">>>>green", String.valueOf(green));
        Log.d(">>>>blue", String.valueOf(blue));
        Log.d(">>>>alpha", alpha + "\n");

        // Values near the middle of the range fall back to the neutral factor
        if (red < 160 && red > 110) {
            // For example, red 130 becomes 1 here, but the filtering in this call has already used
            // 130, so the reset affects only later calls.
            red = 1;
        }
        if (green < 160 && green > 110) {
            green = 1;
        }
        if (blue < 160 && blue > 110) {
            blue = 1;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isFilterApplied = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveColorFilterButton:
                // If no bar has changed, the original bitmap goes back and the color-filter flag
                // stays false. Otherwise afterBitmap is returned, whichever listener last produced
                // it.
                if (!isColorFilterApplied)
                    returnBitmap(originalbitmap);
                else
                    returnBitmap(afterBitmap);
                break;
            case R.id.cancelColorFilterButton:
                returnBitmap(originalbitmap);
                break;
        }
    }

    private void startActivity() {
    }
}
