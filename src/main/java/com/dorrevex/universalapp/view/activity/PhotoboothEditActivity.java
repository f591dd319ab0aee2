/*
 * Edits a photo collage that arrives as a list of image paths, hosting one of two collage
 * fragments and writing the result to a JPEG file. The fragment hands over the selected slot's
 * image views through setRotateImage and setMirrorImage, and rotate, mirror and flip replace that
 * view's bitmap with a transformed copy. Save and Print first ask the fragment to hide its editing
 * aids and reset margins, passing this activity as the MarginResetListener. onSuccess then renders
 * the container to a bitmap, and SaveCollageTask writes it off the main thread before opening
 * either the print preview or the image detail screen.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.interfaces.MarginResetListener;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.view.fragment.PhotoboothFragment1;
import com.dorrevex.universalapp.view.fragment.PhotoboothFragment3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The collage editor: rotate, mirror and flip the selected slot, then save or print.
 */
public class PhotoboothEditActivity extends BaseActivity implements View.OnClickListener, MarginResetListener {

    /**
     * Set to this instance in onCreate, so code outside this class can reach the collage editor
     * and close it.
     */
    public static Activity clearBackStack;
    /**
     * Only one of these two fragments is created, depending on the image count, and onClick tests
     * photoboothFragment1 for null to decide which one to call.
     */
    private PhotoboothFragment1 photoboothFragment1;
    private PhotoboothFragment3 photoboothFragment3;
    /**
     * Both stay null until the fragment calls the setters below, and until then transform returns
     * without doing anything.
     */
    private ImageView rotateImage, mirrorImage;
    private View collageContainer, linearLayoutMirrorAndFlip;
    /**
     * Kept from the Save or Print click until SaveCollageTask.onPostExecute, which uses it to
     * choose between the print preview and the saved-photo screen.
     */
    private boolean isPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobooth_edit);
        clearBackStack = this;
        ArrayList<String> imgList = getIntent().getStringArrayListExtra("imgList");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgList", imgList);
        // Exactly two paths select PhotoboothFragment1, and any other count, for example four,
        // selects PhotoboothFragment3.
        Fragment fragment = imgList.size() == 2 ? (photoboothFragment1 = new PhotoboothFragment1()) : (photoboothFragment3 = new PhotoboothFragment3());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.collageContainer, fragment).commit();

        collageContainer = findViewById(R.id.collageContainer);
        linearLayoutMirrorAndFlip = findViewById(R.id.linearLayoutMirrorAndFlip);
        // All seven controls share this activity's onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.linearLayoutBack, R.id.textViewSave, R.id.textViewPrint, R.id.textViewBorder,
                R.id.textViewRotate, R.id.textViewMirror, R.id.textViewFlip}) {
            findViewById(id).setOnClickListener(this);
        }
        // The mirror and flip bar starts hidden, and activateMirrorAndFlipTab shows it again.
        deActivateMirrorAndFlipTab();
    }

    public void setRotateImage(ImageView imageView) {
        rotateImage = imageView;
    }

    public void setMirrorImage(ImageView imageView) {
        mirrorImage = imageView;
    }

    public void activateMirrorAndFlipTab() {
        linearLayoutMirrorAndFlip.setVisibility(View.VISIBLE);
    }

    public void deActivateMirrorAndFlipTab() {
        linearLayoutMirrorAndFlip.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutBack:
                finish();
                // Called right after finish so the back slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
            case R.id.textViewBorder:
                if (photoboothFragment1 != null) {
                    photoboothFragment1.showHideBorder();
                } else {
                    photoboothFragment3.showHideBorder();
                }
                break;
            case R.id.textViewRotate:
                // Each tap turns the slot 90 degrees clockwise, so four taps bring it back to its
                // first orientation.
                transform(rotateImage, 90, 1, 1);
                break;
            case R.id.textViewMirror:
                // A scale of -1 on x mirrors left to right, while Flip below uses -1 on y to turn
                // the image upside down; both act on mirrorImage, not rotateImage.
                transform(mirrorImage, 0, -1, 1);
                break;
            case R.id.textViewFlip:
                transform(mirrorImage, 0, 1, -1);
                break;
            case R.id.textViewSave:
            case R.id.textViewPrint:
                // Handles, close icons and selection go before the collage is drawn to a file.
                isPrint = view.getId() == R.id.textViewPrint;
                if (photoboothFragment1 != null) {
                    photoboothFragment1.hideAllCollageResizers();
                    photoboothFragment1.hideReplacement(true);
                    photoboothFragment1.hideSelectionBorder(true);
                    // The save continues only when the fragment reports back through onSuccess or
                    // onFail on this listener.
                    photoboothFragment1.resetAllLayoutMargins(this);
                } else {
                    photoboothFragment3.hideAllCollageResizers();
                    photoboothFragment3.hideReplacement(true);
                    photoboothFragment3.hideSelectionBorder(true);
                    photoboothFragment3.resetAllLayoutMargins(this);
                }
                break;
        }
    }

    private void transform(ImageView imageView, float degrees, float scaleX, float scaleY) {
        // Returns quietly when no slot has been reported yet or the drawable is not a bitmap.
        if (imageView == null || !(imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // postRotate followed by postScale means the rotation is applied first and the scale
        // second.
        matrix.postRotate(degrees);
        matrix.postScale(scaleX, scaleY);
        // createBitmap makes a new bitmap, so a 300x200 image becomes 200x300 after a 90 degree
        // turn; filter true smooths the resampling.
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    @Override
    public void onSuccess() {
        // Lay the collage out now, so the hidden views are gone from the drawing.
        collageContainer.measure(View.MeasureSpec.makeMeasureSpec(collageContainer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(collageContainer.getHeight(), View.MeasureSpec.EXACTLY));
        // Lays the container out again at its current bounds, so only the measure pass above
        // changes anything.
        collageContainer.layout(collageContainer.getLeft(), collageContainer.getTop(), collageContainer.getRight(), collageContainer.getBottom());
        // ARGB_8888 takes four bytes per pixel, so a 1080x1080 container needs about 4.7 MB for
        // this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(collageContainer.getWidth(), collageContainer.getHeight(), Bitmap.Config.ARGB_8888);
        collageContainer.draw(new Canvas(bitmap));
        // JPEG compression and the file write run in the background, leaving the UI thread free.
        new SaveCollageTask().execute(bitmap);
    }

    @Override
    public void onFail() {
        Toast.makeText(this, R.string.msg_collage_save_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * As an inner class it reads isPrint and calls onFail and startActivity on the enclosing
     * activity.
     */
    private class SaveCollageTask extends AsyncTask<Bitmap, Void, File> {
        /**
         * Kept from doInBackground so onPostExecute can hand the in-memory image to the print
         * preview.
         */
        private Bitmap bitmap;

        @Override
        protected File doInBackground(Bitmap... bitmaps) {
            bitmap = bitmaps[0];
            File file = AppUtil.getOutputMediaFile(PhotoboothEditActivity.this, Constants.IMAGE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the top of the JPEG scale, trading file size for the least
                // compression loss.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the write failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                // Reuses the listener's failure path, so a failed write and a failed margin reset
                // show the same toast.
                onFail();
                return;
            }
            Global.isGallaryNeedRefresh = true;
            // Asks the media scanner to index the new JPEG, so it appears in media queries without
            // waiting for a full scan.
            MediaScannerConnection.scanFile(PhotoboothEditActivity.this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            if (isPrint) {
                // The print path returns here, so the saved toast and the detail screen are
                // skipped.
                PrintPreviewActivity.show(PhotoboothEditActivity.this, bitmap, file.getAbsolutePath(), file.getName());
                return;
            }
            // The saved collage opens like any photo; Back there closes the collage screens.
            Toast.makeText(PhotoboothEditActivity.this, R.string.msg_collage_saved, Toast.LENGTH_SHORT).show();
            // The detail screen receives a one-item list that holds only the new file.
            Gallery gallery = new Gallery();
            gallery.setFilePath(file.getAbsolutePath());
            ArrayList<Gallery> pictureList = new ArrayList<>();
            pictureList.add(gallery);
            Intent intent = new Intent(PhotoboothEditActivity.this, ImageDetailActivity.class);
            intent.putExtra("key", "imagepath");
            intent.putExtra("image", file);
            intent.putExtra("SELECTED_IMAGE", pictureList);
            intent.putExtra("SELECTED_BUCKET_NAME", Constants.IMAGE_DIRECTORY);
            intent.putExtra("FROM_SAVE_COLLAGE", true);
            intent.putExtra("FINISH_ACTIVITY_ON_BACK_STACK", "yes");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        }
    }
}
