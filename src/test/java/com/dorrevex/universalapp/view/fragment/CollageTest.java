/*
 * Drives the collage flow end to end under Robolectric with native graphics: detail screen, layout
 * grid, photo picker, then the editor that arranges, saves and prints. Each test moves between
 * screens with AppDriver, where open starts a screen and follow returns the one the last screen
 * started. putPhotosOnDevice runs before every test and writes five photos whose left half is
 * coloured and right half white. Results are checked by sampling slot bitmaps at a quarter and
 * three quarters of their width, with a tolerance that absorbs JPEG loss. Waits poll, because
 * images load off the main thread.
 */
package com.dorrevex.universalapp.view.fragment;

import static com.dorrevex.universalapp.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.view.activity.CollageLayoutActivity;
import com.dorrevex.universalapp.view.activity.ImageDetailActivity;
import com.dorrevex.universalapp.view.activity.PhotoboothEditActivity;
import com.dorrevex.universalapp.view.activity.PhotoboothGallaryActivity;
import com.dorrevex.universalapp.view.activity.PrintPreviewActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreStandin;

/**
 * Collage: from a photo's detail screen, choose a layout, pick photos into its slots, arrange
 * them and save or print. The device holds five photos (newest first), each coloured on its
 * left half and white on its right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
    /**
     * Index i is the colour of photo i's left half, and of the photo at picker position i, so
     * waitForColour takes a photo number and looks up its colour here.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN};
    /**
     * Records each screen it opens or follows; follow returns null when nothing was started, which
     * the layout test relies on.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Absolute paths of p0..p4 in creation order, filled by putPhotosOnDevice.
     */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void putPhotosOnDevice() throws Exception {
        // Android starts the manifest's providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The folder name matches the "Camera" album that openCollageFromDetail passes to the
        // detail screen.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            // A 200x200 bitmap whose left 100 px are painted: a sample at x=50 falls in the colour
            // and one at x=150 falls in white, both far from the edge that JPEG blurs.
            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(COLOURS[i]);
            new Canvas(b).drawRect(0, 0, 100, 200, paint);
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Quality 100 keeps the compression error well inside the 24-per-channel margin of
                // close.
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            photos.add(f.getAbsolutePath());
        }
        // Registered under MediaStore.AUTHORITY, so media queries made by the app reach
        // MediaStoreStandin.
        Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY);
        for (int i = 0; i < photos.size(); i++) {
            // Photo i gets date 5 - i, so p0 has 5 and p4 has 1; sorted newest first, the picker
            // shows p0..p4 at positions 0..4.
            MediaStoreStandin.add(photos.get(i), photos.size() - i);
        }
        // The app's media cache outlives a test; the gallery refreshes it from the device.
        Global.setAllImagePath(AndroidUtilities.giveAllMedia());
    }

    @Test
    public void choosingALayoutOpensThePickerWithItsSlots() throws Exception {
        CollageLayoutActivity layouts = (CollageLayoutActivity) openCollageFromDetail();
        RecyclerView grid = layouts.findViewById(R.id.recyclerViewCollageFrame);
        // The layout grid offers six layouts, at adapter positions 0 to 5.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Layout 3 has image1 and image2 but no image3, so it is a two-slot layout.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        PhotoboothGallaryActivity picker = (PhotoboothGallaryActivity) app.follow();
        AppDriver.idle(100);
        assertNotNull(picker.findViewById(R.id.image2));
        assertNull(picker.findViewById(R.id.image3));
        // The first slot comes pre-filled and carries tag 0.
        assertEquals(0, picker.findViewById(R.id.image1).getTag());

        // Four chosen photos only fit the four-slot layouts 2 and 5.
        ArrayList<String> four = new ArrayList<>(photos.subList(0, 4));
        // Opened directly with a list of paths in the intent, this skips the detail screen.
        layouts = app.open(CollageLayoutActivity.class, new Intent().putExtra("SELECT_IMAGE_FILE_PATH_LIST", four));
        grid = layouts.findViewById(R.id.recyclerViewCollageFrame);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Layout 4 refuses the four photos, so no picker is started.
        assertNull(app.follow());
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        picker = (PhotoboothGallaryActivity) app.follow();
        assertNotNull(picker.findViewById(R.id.image4));
    }

    @Test
    public void tappingPhotosFillsAndClearsTheSlots() throws Exception {
        PhotoboothGallaryActivity picker = openPicker(2);
        // The detail photo p0 is already in the first slot before any tap.
        waitForColour(picker, R.id.image1, 0);
        tapPhoto(picker, 1);
        tapPhoto(picker, 2);
        // Taps fill the free slots in order, so photo 2 lands in the third slot.
        waitForColour(picker, R.id.image3, 2);
        assertTrue(checkBox(picker, 2).isChecked());

        // A second tap clears the slot; the next photo goes there.
        tapPhoto(picker, 2);
        assertFalse(checkBox(picker, 2).isChecked());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.linearLayoutThree).getVisibility());
        picker.findViewById(R.id.textViewNext).performClick();
        // Next is refused with this toast while any slot is empty.
        assertEquals(picker.getString(R.string.msg_collage_fill_all_slots), ShadowToast.getTextOfLatestToast());
        // Photo 4 fills the slot that was just cleared, and only then does photo 3 go to the last
        // free slot.
        tapPhoto(picker, 4);
        tapPhoto(picker, 3);
        waitForColour(picker, R.id.image3, 4);
        waitForColour(picker, R.id.image4, 3);

        picker.findViewById(R.id.textViewNext).performClick();
        PhotoboothEditActivity editor = (PhotoboothEditActivity) app.follow();
        ArrayList<String> imgList = editor.getIntent().getStringArrayListExtra("imgList");
        // The editor receives paths in slot order, not tap order: p0, p1, p4, p3.
        assertEquals(List.of(photos.get(0), photos.get(1), photos.get(4), photos.get(3)), imgList);
        waitForColour(editor, R.id.image3, 4);
    }

    @Test
    public void fullLayoutReplacesTheSelectedSlotOrAsksForOne() throws Exception {
        // Layout 0 has two slots, so a single tap fills it.
        PhotoboothGallaryActivity picker = openPicker(0);
        tapPhoto(picker, 1);
        waitForColour(picker, R.id.image2, 1);

        // Full: the photo just placed stays selected and is replaced by the next tap.
        tapPhoto(picker, 3);
        waitForColour(picker, R.id.image2, 3);
        // Replacing unchecks the photo that was taken out and checks the one put in.
        assertFalse(checkBox(picker, 1).isChecked());
        assertTrue(checkBox(picker, 3).isChecked());

        // With no slot selected a full layout refuses more photos.
        picker.findViewById(R.id.image2).performClick();
        tapPhoto(picker, 4);
        assertEquals(picker.getString(R.string.msg_pls_select_atleast_one_frame), ShadowToast.getTextOfLatestToast());
        assertFalse(checkBox(picker, 4).isChecked());

        // Selecting the first slot lets the next photo replace it.
        picker.findViewById(R.id.image1).performClick();
        tapPhoto(picker, 4);
        waitForColour(picker, R.id.image1, 4);
        // p0 left the first slot, so its check mark goes.
        assertFalse(checkBox(picker, 0).isChecked());
    }

    @Test
    public void arrangeSwapsResizesZoomsAndTurnsSlots() throws Exception {
        // Two slots: p0 from the detail screen and p1 from the tap.
        PhotoboothGallaryActivity picker = openPicker(0);
        tapPhoto(picker, 1);
        picker.findViewById(R.id.textViewNext).performClick();
        PhotoboothEditActivity editor = (PhotoboothEditActivity) app.follow();
        waitForColour(editor, R.id.image1, 0);
        waitForColour(editor, R.id.image2, 1);

        swap(editor, R.id.image1, R.id.image2);
        // After the swap each slot shows the other photo's colour at its left quarter.
        assertClose(COLOURS[1], colourAt(editor, R.id.image1, 0.25f));
        assertClose(COLOURS[0], colourAt(editor, R.id.image2, 0.25f));

        // Selecting a slot shows its handle and the rotate, mirror and flip tools.
        View tools = editor.findViewById(R.id.linearLayoutMirrorAndFlip);
        assertEquals(View.GONE, tools.getVisibility());
        ImageView image1 = editor.findViewById(R.id.image1);
        image1.performClick();
        AppDriver.idle(50);
        assertEquals(View.VISIBLE, tools.getVisibility());
        View handle = editor.findViewById(R.id.ivCollageSelector1);
        assertEquals(View.VISIBLE, handle.getVisibility());
        ViewGroup split = editor.findViewById(R.id.collageSplitView);
        // The handle's position relative to collageSplitView, because touches are dispatched to
        // that view in its own coordinates.
        int[] h = offset(handle, split);
        float x = h[0] + handle.getWidth() / 2f, y = h[1] + handle.getHeight() / 2f;
        touch(split, MotionEvent.ACTION_DOWN, x, y);
        touch(split, MotionEvent.ACTION_MOVE, x, y + 60);
        touch(split, MotionEvent.ACTION_UP, x, y + 60);
        AppDriver.idle(100);
        View cell1 = (View) editor.findViewById(R.id.layoutImageContainer1).getParent();
        View cell2 = (View) editor.findViewById(R.id.layoutImageContainer2).getParent();
        // The 60 px drag moves the boundary between the cells; if the cells started equal, each
        // side changes by 60 and their heights differ by about 120, more than the 100 asserted.
        assertTrue(cell1.getHeight() > cell2.getHeight() + 100);

        editor.findViewById(R.id.textViewMirror).performClick();
        // Mirroring puts the white half on the left, so the quarter-width sample of p1 turns
        // white.
        assertClose(Color.WHITE, colourAt(editor, R.id.image1, 0.25f));
        editor.findViewById(R.id.textViewFlip).performClick();
        Bitmap before = ((BitmapDrawable) image1.getDrawable()).getBitmap();
        // The mark is placed after the flip, so only the rotation moves it.
        before.setPixel(0, 0, Color.BLACK);
        editor.findViewById(R.id.textViewRotate).performClick();
        Bitmap after = ((BitmapDrawable) image1.getDrawable()).getBitmap();
        // The top-left mark now sits at the top-right, which is where a quarter turn clockwise
        // takes it.
        assertEquals(Color.BLACK, after.getPixel(after.getWidth() - 1, 0));

        // Pinch to zoom in, then pan; neither counts as a tap on the slot.
        float scale = scale(image1);
        // The fingers spread from 100 to 300 px apart, three times the span, and the check asks
        // only for more than 1.5 times the scale.
        pinch(image1, 100, 300);
        assertTrue(scale(image1) > scale * 1.5f);
        float[] m = new float[9];
        image1.getImageMatrix().getValues(m);
        float tx = m[Matrix.MTRANS_X];
        touch(image1, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image1, MotionEvent.ACTION_MOVE, 90, 50);
        touch(image1, MotionEvent.ACTION_UP, 90, 50);
        image1.getImageMatrix().getValues(m);
        // A one-finger drag of 40 px to the right moves the translation by 40, within 1 px.
        assertEquals(tx + 40, m[Matrix.MTRANS_X], 1);
        assertTrue(image1.isSelected());

        // A second tap on the slot clears the selection and hides the tools.
        image1.performClick();
        assertEquals(View.GONE, tools.getVisibility());
    }

    /**
     * Runs with the MediaStoreStandin.Scanner shadow, and the saved collage is later expected at
     * the head of giveAllMedia.
     */
    @Test
    @Config(shadows = MediaStoreStandin.Scanner.class)
    public void savedCollageKeepsTheArrangementAndGoesToPrint() throws Exception {
        PhotoboothGallaryActivity picker = openPicker(2);
        // Photos 1..3 fill slots 2..4, so slot i+1 holds photo i.
        for (int i = 1; i < 4; i++) tapPhoto(picker, i);
        picker.findViewById(R.id.textViewNext).performClick();
        PhotoboothEditActivity editor = (PhotoboothEditActivity) app.follow();
        for (int i = 0; i < 4; i++) waitForColour(editor, new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}[i], i);

        swap(editor, R.id.image1, R.id.image2);
        editor.findViewById(R.id.textViewBorder).performClick();
        editor.findViewById(R.id.image3).performClick();
        // The third slot is selected and then mirrored, so its colour moves to the right half.
        editor.findViewById(R.id.textViewMirror).performClick();

        // Cleared first, so the later assertion shows that saving set the flag.
        Global.isGallaryNeedRefresh = false;
        editor.findViewById(R.id.textViewSave).performClick();
        // Save writes the file in the background; savedFiles returns an empty array until the
        // folder exists, so the poll does not fail early.
        waitUntil(() -> savedFiles().length == 1);
        AppDriver.idle(100);
        ImageDetailActivity detail = (ImageDetailActivity) app.follow();
        // The detail screen opened after saving shows the saved file.
        assertEquals(savedFiles()[0], detail.getIntent().getSerializableExtra("image"));
        assertTrue(Global.isGallaryNeedRefresh);
        // The new collage becomes the newest entry in the media list.
        waitUntil(() -> AndroidUtilities.giveAllMedia().indexOf(savedFiles()[0].getAbsolutePath()) == 0);

        editor.findViewById(R.id.textViewPrint).performClick();
        // Print saves a second file before it opens the preview.
        waitUntil(() -> savedFiles().length == 2);
        AppDriver.idle(100);
        assertEquals(PrintPreviewActivity.class, app.follow().getClass());

        // Picks whichever of the two files was written last, the one made by print.
        File printed = savedFiles()[0].lastModified() > savedFiles()[1].lastModified() ? savedFiles()[0] : savedFiles()[1];
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(printed)) {
            jpeg = BitmapFactory.decodeStream(in);
        }
        View container = editor.findViewById(R.id.collageContainer);
        // The JPEG is as wide as the container view, so view offsets inside the container map to
        // JPEG pixels one for one.
        assertEquals(container.getWidth(), jpeg.getWidth());
        // With the border on, the corner pixel at (2,2) is white.
        assertClose(Color.WHITE, jpeg.getPixel(2, 2));
        // Left and right quarter colours per slot: swapped p1 and p0, mirrored p2 with its colour
        // on the right, then p3 unchanged.
        int[][] expected = {{COLOURS[1], Color.WHITE}, {COLOURS[0], Color.WHITE}, {Color.WHITE, COLOURS[2]}, {COLOURS[3], Color.WHITE}};
        int[] ids = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < 4; i++) {
            View slot = editor.findViewById(ids[i]);
            int[] o = offset(slot, container);
            // Samples the middle row of each slot, at a quarter and three quarters of its width.
            int y = o[1] + slot.getHeight() / 2;
            assertClose(expected[i][0], jpeg.getPixel(o[0] + slot.getWidth() / 4, y));
            assertClose(expected[i][1], jpeg.getPixel(o[0] + slot.getWidth() * 3 / 4, y));
        }
    }

    @Test
    public void fillingTheSlotsStartsNoImageLoaderPerPhoto() throws Exception {
        // Layout 0 has two slots and layout 2 has four.
        for (int layout : new int[]{0, 2}) {
            PhotoboothGallaryActivity picker = openPicker(layout);
            // A missing image3 tells the two-slot layout apart from the four-slot one.
            int slots = picker.findViewById(R.id.image3) == null ? 2 : 4;
            // Waiting for the first image means any loader the picker starts is already running
            // before the count is taken.
            waitForColour(picker, R.id.image1, 0);
            int loaders = picassoDispatchers();
            for (int i = 1; i < slots; i++) tapPhoto(picker, i);
            picker.findViewById(R.id.textViewNext).performClick();
            PhotoboothEditActivity editor = (PhotoboothEditActivity) app.follow();
            // The last slot holds photo slots - 1, so once it is shown every photo has loaded.
            waitForColour(editor, slots == 2 ? R.id.image2 : R.id.image4, slots - 1);
            // An unchanged thread count shows that filling and editing created no new Picasso
            // instance.
            assertEquals(loaders, picassoDispatchers());
        }
    }

    @Test
    public void leavingWhileAPhotoFailsToLoadDoesNotCrash() throws Exception {
        PhotoboothGallaryActivity picker = openPicker(0);
        // The photo can no longer be read; the user leaves before its load fails.
        new FileOutputStream(photos.get(1)).close();
        // Tapping the emptied photo starts its load, which will fail.
        row(picker, 1).itemView.performClick();
        picker.findViewById(R.id.linearLayoutBack).performClick();
        assertTrue(picker.isFinishing());
        // The picker is the last screen opened; it is destroyed while the load is still pending.
        app.screens.get(app.screens.size() - 1).pause().stop().destroy();
        // The idle gives the failed load time to report back to the destroyed screen; the test
        // passes if nothing throws.
        AppDriver.idle(1000);
    }

    // --- helpers ---

    /** Every Picasso instance starts a dispatcher thread that runs until the instance is shut down. */
    private static int picassoDispatchers() {
        // Counts only live threads whose name is exactly "Picasso-Dispatcher".
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("Picasso-Dispatcher")) n++;
        }
        return n;
    }

    /**
     * Opens the detail screen for p0 at position 0 in the "Camera" album, taps create collage and
     * returns the screen that starts, the layout grid.
     */
    private Activity openCollageFromDetail() throws Exception {
        Gallery photo = new Gallery();
        photo.setFilePath(photos.get(0));
        photo.setPosition(0);
        ImageDetailActivity detail = app.open(ImageDetailActivity.class, new Intent()
                .putExtra("key", "gallery").putExtra("image", photo).putExtra("SELECTED_BUCKET_NAME", "Camera"));
        detail.findViewById(R.id.linearlayout_create_collage).performClick();
        return app.follow();
    }

    private PhotoboothGallaryActivity openPicker(int layout) throws Exception {
        CollageLayoutActivity layouts = (CollageLayoutActivity) openCollageFromDetail();
        RecyclerView grid = layouts.findViewById(R.id.recyclerViewCollageFrame);
        // layout is an adapter position in the layout grid, 0 to 5.
        grid.findViewHolderForAdapterPosition(layout).itemView.performClick();
        PhotoboothGallaryActivity picker = (PhotoboothGallaryActivity) app.follow();
        // Gives the picker time to list the photos and place the first one.
        AppDriver.idle(100);
        return picker;
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for rows that are not
     * laid out.
     */
    private static RecyclerView.ViewHolder row(PhotoboothGallaryActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recyclerViewPhotobooth);
        grid.scrollToPosition(position);
        AppDriver.idle(50);
        return grid.findViewHolderForAdapterPosition(position);
    }

    private static void tapPhoto(PhotoboothGallaryActivity picker, int position) {
        row(picker, position).itemView.performClick();
        // The idle lets the slot update before the next tap or check.
        AppDriver.idle(50);
    }

    private static CheckBox checkBox(PhotoboothGallaryActivity picker, int position) {
        return row(picker, position).itemView.findViewById(R.id.checkBox);
    }

    /**
     * Returns 0 until the slot holds a BitmapDrawable, so the polls in waitForColour keep waiting;
     * it samples the middle row at fraction fx of the width.
     */
    private static int colourAt(Activity a, int id, float fx) {
        ImageView v = a.findViewById(id);
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel((int) (b.getWidth() * fx), b.getHeight() / 2);
    }

    /**
     * Both halves must match, so a mirrored or half-loaded image does not pass.
     */
    private static void waitForColour(Activity a, int id, int photo) {
        waitUntil(() -> close(COLOURS[photo], colourAt(a, id, 0.25f)) && close(Color.WHITE, colourAt(a, id, 0.75f)));
    }

    /**
     * Each RGB channel may differ by at most 23 and alpha is ignored: 0xFFFF0000 against
     * 0xFFF01408 differs by 15, 20 and 8, so it counts as close.
     */
    private static boolean close(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private static void assertClose(int expected, int actual) {
        // The message shows both colours in hex when the check fails.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), close(expected, actual));
    }

    private static File[] savedFiles() {
        // The collage editor saves into this folder under the app's own DCIM directory.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), Constants.IMAGE_DIRECTORY);
        File[] files = dir.listFiles();
        // listFiles returns null while the folder is missing; an empty array lets callers compare
        // lengths.
        return files == null ? new File[0] : files;
    }

    /**
     * Long-press the first slot, which starts a drag, and drop it on the second. The host has no
     * window surface here and refuses the drag, so the drop carries the drag's state itself.
     */
    private static void swap(PhotoboothEditActivity a, int fromId, int toId) {
        View from = a.findViewById(fromId);
        assertTrue(from.performLongClick());
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.collageContainer);
        // PassObject is an inner class, so it needs the fragment that holds the layout; any
        // fragment other than PhotoboothFragment1 is cast to PhotoboothFragment3.
        Object state = f instanceof PhotoboothFragment1 ? ((PhotoboothFragment1) f).new PassObject(from) : ((PhotoboothFragment3) f).new PassObject(from);
        // The drop goes straight to the target slot and carries the same state a real drag would.
        a.findViewById(toId).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(state).build());
    }

    private static int[] offset(View v, View ancestor) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        ancestor.getLocationInWindow(b);
        // The difference of window positions gives v's offset inside ancestor, in pixels.
        return new int[]{a[0] - b[0], a[1] - b[1]};
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event at (x, y) in v's coordinates with down time 0; it is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // Only the x scale is read; the zoom test compares it before and after the pinch.
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers spread from the given distance apart to the other. */
    private static void pinch(View v, float from, float to) {
        // The fingers are centred on the view and lie on its middle row.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pointers(v, t, MotionEvent.ACTION_DOWN, 1, cx, cy, from);
        // The second finger goes down as pointer index 1, encoded into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        pointers(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from);
        // Five steps spread the span evenly; from 100 to 300 that gives 140, 180, 220, 260 and
        // 300.
        for (int i = 1; i <= 5; i++) pointers(v, t + i * 10, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / 5);
        // The second finger lifts first, then the first finger ends the gesture.
        pointers(v, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to);
        pointers(v, t + 60, MotionEvent.ACTION_UP, 1, cx, cy, to);
    }

    private static void pointers(View v, long t, int action, int count, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at cx - span/2 and every other finger at cx + span/2, so two fingers
            // are exactly span apart.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
        }
        // One event for all fingers, with pointer ids 0..count-1, no meta or button state and
        // precision 1.
        MotionEvent e = MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
