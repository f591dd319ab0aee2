/*
 * Drives the photo editor activity with native graphics, starting every test from a uniformly
 * coloured 400x300 JPEG written to app storage and handed over in the intent. Tests pick tools by
 * tab and list index, then read pixels from the bitmap the editor's image view currently shows,
 * addressing them as fractions of its size. Colour checks go through assertNear, which tolerates
 * JPEG and blending error of under 16 per channel, while count needs exact matches. Every clicking
 * helper idles the app driver for 100 ms before the next step reads the view. The save test also
 * decodes the JPEG written under DCIM and checks the print preview opened after it.
 */
package com.dorrevex.universalapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.MediaStoreStandin;

/** The photo editor, opened as the photo detail's edit button opens it: each tool, then save and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {
    /**
     * Saved as JPEG, so decoding yields colours near this one but not always equal to it; pixel
     * checks therefore use assertNear.
     */
    private static final int PHOTO = Color.rgb(200, 100, 50);
    private final AppDriver app = new AppDriver();
    /**
     * Opened anew before each test; every helper looks its views up here.
     */
    private DemoEditPhotoActivity editor;

    @Before
    public void openEditor() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        // Written before the intent is built, so the editor can decode the file as soon as it
        // opens.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
        Gallery picture = new Gallery();
        picture.setFilePath(photo.getAbsolutePath());
        ArrayList<Gallery> pictures = new ArrayList<>();
        pictures.add(picture);
        // Same extras the photo detail's edit button sends: the "imageString" key, the path under
        // "image" and a one-element Gallery list under "SELECTED_IMAGE".
        Intent intent = new Intent().putExtra("key", "imageString").putExtra("image", photo.getAbsolutePath())
                .putExtra("SELECTED_IMAGE", pictures);
        editor = app.open(DemoEditPhotoActivity.class, intent);
        // Precondition: the editor shows the photo, centre pixel (200, 150) on 400x300.
        assertNear(PHOTO, pixel(0.5, 0.5));
    }

    @Test
    public void filterRendersThePhotoAgain() {
        tab(0);
        item(1, R.id.filterEditingOptionsLinearLayout);
        int c = pixel(0.5, 0.5);
        // A grey: equal channels between 90 and 140; PHOTO's channel average is about 117 and its
        // luma-weighted grey about 124, both inside the range.
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.red(c) > 90 && Color.red(c) < 140);
        // Choosing the first filter brings back PHOTO, so the unfiltered photo is kept rather than
        // overwritten.
        item(0, R.id.filterEditingOptionsLinearLayout);
        assertNear(PHOTO, pixel(0.5, 0.5));
    }

    @Test
    public void frameGoesOverThePhoto() {
        tab(1);
        item(0, R.id.frameEditingOptionsLinearLayout);
        // 1% of each side is pixel (4, 3) on 400x300, inside the frame border, while the centre
        // stays photo.
        assertNear(Color.rgb(0, 90, 200), pixel(0.01, 0.01));
        assertNear(PHOTO, pixel(0.5, 0.5));
    }

    @Test
    public void stickerOfAFolderIsPlacedOnThePhoto() {
        tab(2);
        item(0, R.id.stickerFolderOptionsFrameLayout);
        item(1, R.id.stickerImageView);
        assertNear(Color.rgb(255, 215, 0), pixel(0.5, 0.5));
        // A point away from the centre proves the sticker covers only part of the photo.
        assertNear(PHOTO, pixel(0.1, 0.1));
        // The most recently logged analytics event, with folder and sticker names as parameters.
        android.util.Pair<String, android.os.Bundle> last = FirebaseAnalytics.LAST_EVENTS.get(FirebaseAnalytics.LAST_EVENTS.size() - 1);
        assertEquals("tap_sticker", last.first);
        assertEquals("MothersDay_2022", last.second.getString("sticker_folder"));
        assertEquals("tulip", last.second.getString("sticker"));
    }

    @Test
    public void typedTextIsDrawnInTheChosenColourAndFont() {
        tab(3);
        ((EditText) editor.findViewById(R.id.editTextAddText)).setText("HELLO");
        // Exact Color.RED counts show the third swatch is pure red and skip anti-aliased edge
        // pixels.
        color(2);
        int regular = count(Color.RED);
        assertTrue(regular > 100);
        item(1, R.id.fontsLinearLayout);
        // Same text and colour, so more fully red pixels means the second font draws heavier
        // glyphs.
        assertTrue(count(Color.RED) > regular);
    }

    @Test
    public void fingerDrawsAStrokeInTheChosenWidthAndColour() {
        tab(4);
        // Third stroke width, second colour, which the checks below expect to be black.
        item(2, R.id.paintSrokesLinearLayout);
        color(1);
        stroke(0.2, 0.3, 0.8, 0.3);
        assertNear(Color.BLACK, pixel(0.5, 0.3));
        // 0.02 x 300 = 6 rows below the line's centre, so the chosen width must reach that far.
        assertNear(Color.BLACK, pixel(0.5, 0.32));
        assertNear(PHOTO, pixel(0.5, 0.6));
    }

    @Test
    @Config(shadows = MediaStoreStandin.Scanner.class)
    public void saveAndPrintWritesTheEditsToTheGalleryAndOpensPrintPreview() throws Exception {
        // MediaStoreStandin answers MediaStore's authority, so the save's inserts and the later
        // giveAllMedia query go to it.
        Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY);
        tab(0);
        item(1, R.id.filterEditingOptionsLinearLayout);
        tab(1);
        item(1, R.id.frameEditingOptionsLinearLayout);
        tab(2);
        item(1, R.id.stickerFolderOptionsFrameLayout);
        item(1, R.id.stickerImageView);
        tab(3);
        ((EditText) editor.findViewById(R.id.editTextAddText)).setText("HELLO");
        color(2);
        tab(4);
        item(2, R.id.paintSrokesLinearLayout);
        stroke(0.2, 0.3, 0.8, 0.3);
        // Where saving writes; print-only must leave it absent or empty.
        File folder = new File(editor.getExternalFilesDir(Environment.DIRECTORY_DCIM), "SnapTouchImages");

        // Cancel only closes the dialog; done() reopens it before each button.
        done().findViewById(R.id.cancelDialogEditingButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Print-only writes nothing yet still opens the print preview.
        done().findViewById(R.id.printOnlyEditingButton).performClick();
        assertFalse(folder.exists() && folder.list().length > 0);
        assertEquals(PrintPreviewActivity.class, app.follow().getClass());

        done().findViewById(R.id.saveAndPrintEditingButton).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // Coordinates in the saved 400x300 image; frame and sticker are the second items, hence
        // colours unlike the earlier tests.
        assertNear(Color.rgb(240, 80, 160), jpeg.getPixel(2, 2));                  // frame
        assertNear(Color.rgb(0, 128, 0), jpeg.getPixel(200, 160));                 // sticker
        int c = jpeg.getPixel(60, 200);                                             // photo, black and white
        // Loose grey check, as JPEG shifts channels slightly apart.
        assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 8);
        // (200, 90) is the stroke's (0.5, 0.3); no colour was picked on the paint tab, so the
        // first one is used.
        assertNear(Color.WHITE, jpeg.getPixel(200, 90));                           // stroke (first colour)
        // JPEG blurs exact red, so text pixels are counted as red exceeding green by more than 80
        // in rows 220 to 269.
        int red = 0;                                                                // text
        for (int x = 40; x < 360; x++)
            for (int y = 220; y < 270; y++) if (Color.red(jpeg.getPixel(x, y)) - Color.green(jpeg.getPixel(x, y)) > 80) red++;
        assertTrue(red > 100);
        // Waits until the saved file heads the app's media list.
        AppDriver.waitUntil(() -> AndroidUtilities.giveAllMedia().indexOf(saved[0].getAbsolutePath()) == 0);
        // The preview shows the edited image, sticker included.
        Bitmap preview = ((BitmapDrawable) ((ImageView) app.follow().findViewById(R.id.imageViewCrop)).getDrawable()).getBitmap();
        assertNear(Color.rgb(0, 128, 0), preview.getPixel(200, 160));
    }

    /**
     * Taps Done and returns the dialog, failing here if none is showing.
     */
    private Dialog done() {
        editor.findViewById(R.id.textViewDone).performClick();
        AppDriver.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Strip children as the tests use them: 0 filter, 1 frame, 2 sticker, 3 text, 4 paint.
     */
    private void tab(int i) {
        ((ViewGroup) editor.findViewById(R.id.editingOptionsLinearLayout)).getChildAt(i).performClick();
        AppDriver.idle(100);
    }

    /**
     * position is the adapter position; id is the clickable view inside that row.
     */
    private void item(int position, int id) {
        RecyclerView list = editor.findViewById(R.id.editingOptionsRecyclerView);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The holder is null when the row isn't laid out; this fails clearly instead of throwing
        // on the click.
        assertNotNull(holder);
        holder.itemView.findViewById(id).performClick();
        AppDriver.idle(100);
    }

    private void color(int i) {
        ((ViewGroup) editor.findViewById(R.id.colorsLinearLayout)).getChildAt(i).performClick();
        AppDriver.idle(100);
    }

    /** Drags a finger across the photo view, between points given as fractions of the photo. */
    private void stroke(double x1, double y1, double x2, double y2) {
        ImageView view = editor.findViewById(R.id.editPhotoImageView);
        Bitmap b = photo();
        // Bitmap coordinates, e.g. (0.2, 0.3) gives (80, 90) on 400x300, mapped through the image
        // matrix into view coordinates, since the view scales its bitmap.
        float[] p = {(float) (x1 * b.getWidth()), (float) (y1 * b.getHeight()), (float) (x2 * b.getWidth()), (float) (y2 * b.getHeight())};
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // The midpoint keeps the start's y, so a horizontal stroke stays on its row.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (p[0] + p[2]) / 2, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, p[2], p[3], 0));
        AppDriver.idle(100);
    }

    /**
     * Edits replace the drawable, so every read fetches it again.
     */
    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editPhotoImageView)).getDrawable()).getBitmap();
    }

    private int pixel(double x, double y) {
        Bitmap b = photo();
        // Fractions are truncated: (0.5, 0.5) gives (200, 150); a fraction of 1.0 would index past
        // the edge.
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    private int count(int color) {
        Bitmap b = photo();
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    /**
     * Each RGB channel must differ by under 16, alpha ignored: (200,100,50) against (214,90,60)
     * passes, against (216,100,50) fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is masked so the message shows only RGB.
        assertTrue(String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), near(expected, actual));
    }
}
