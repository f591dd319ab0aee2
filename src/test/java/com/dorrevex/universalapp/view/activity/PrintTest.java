package com.dorrevex.universalapp.view.activity;

import static com.dorrevex.universalapp.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.PrinterTest;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MediaStoreStandin;

/** A photo to the printer: print area, print preview (copies, timestamp, colours) and printing with its progress screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp")
public class PrintTest {
    private static final int RED = Color.rgb(220, 30, 30), BLUE = Color.rgb(30, 60, 160), GREEN = Color.rgb(40, 160, 60);
    /** The printer helper: the stand-in printer, the app driver and the app's services. */
    private final PrinterTest rig = new PrinterTest();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        rig.setUp();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @Test
    public void printAreaFramesEachPhotoInThePrintProportionAndOpensAPagePerPhoto() throws Exception {
        Activity detail = openDetail(photo("IMG_1.jpg", 640, 480, RED, BLUE), photo("IMG_2.jpg", 480, 640, GREEN, GREEN));
        detail.findViewById(R.id.linearlayout_print_preview).performClick();
        Activity area = rig.app.follow();
        AppDriver.idle(100);
        assertEquals("1 of 2", text(area, R.id.text_title));
        View frame = area.findViewById(R.id.viewPrintArea);
        assertEquals(1280f / 816, (float) frame.getWidth() / frame.getHeight(), 0.02);
        // Dragged up as far as it goes: the frame holds the top of the photo, rows 0-408 of 480.
        drag(frame, -2000);
        area.findViewById(R.id.button_next).performClick();
        AppDriver.idle(100);
        assertEquals("2 of 2", text(area, R.id.text_title));
        assertEquals(816f / 1280, (float) frame.getWidth() / frame.getHeight(), 0.02);
        area.findViewById(R.id.button_next).performClick();

        PrintPreviewActivity preview = (PrintPreviewActivity) rig.app.follow();
        assertTrue(area.isFinishing());
        ViewPager pager = waitForPages(preview);
        assertEquals(2, pager.getAdapter().getCount());
        Bitmap first = pageBitmap(pager, 0);
        assertEquals(Arrays.asList(1280, 816), Arrays.asList(first.getWidth(), first.getHeight()));
        // Row 460 of the page is row 230 of the photo, red, above its middle; the centred frame would give blue.
        assertColor(RED, first.getPixel(640, 460));
        assertColor(BLUE, first.getPixel(640, 700));
        pager.setCurrentItem(1);
        AppDriver.idle(100);
        Bitmap second = pageBitmap(pager, 1);
        assertEquals(Arrays.asList(816, 1280), Arrays.asList(second.getWidth(), second.getHeight()));
        assertEquals("2 of 2", text(preview, R.id.textViewSetPageCount));
    }

    @Test
    public void previewSetsCopiesPerPhotoOrForAllAndTheTimestamp() throws Exception {
        PrintPreviewActivity preview = openPreview(photo("IMG_1.jpg", 640, 480, BLUE, BLUE), photo("IMG_2.jpg", 480, 640, GREEN, GREEN));
        ViewPager pager = preview.findViewById(R.id.viewpager_images);
        assertEquals("1 of 2", text(preview, R.id.textViewSetPageCount));
        tap(preview, R.id.textViewAddCopy);
        assertEquals("2", text(preview, R.id.text_noOfcopies));
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.linearMultipleCopyShadow).getVisibility());
        pager.setCurrentItem(1);
        AppDriver.idle(100);
        assertEquals("1", text(preview, R.id.text_noOfcopies));

        // For all: the shown photo's copies go to every photo, and a copy more reaches them all.
        tap(preview, R.id.checkbox);
        tap(preview, R.id.textViewAddCopy);
        pager.setCurrentItem(0);
        AppDriver.idle(100);
        assertEquals("2", text(preview, R.id.text_noOfcopies));

        tap(preview, R.id.buttonTimeStampOn);
        rig.waitFor(() -> page(pager, 0).findViewById(R.id.tvTimeStampLandScape).getVisibility() == View.VISIBLE);
        assertEquals(AppUtil.getTimeStamp(), text(page(pager, 0), R.id.tvTimeStampLandScape));
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.tvTimeStampPortrait).getVisibility());
        tap(preview, R.id.buttonTimeStampOff);
        rig.waitFor(() -> page(pager, 0).findViewById(R.id.tvTimeStampLandScape).getVisibility() == View.GONE);
    }

    @Test
    public void copiesStopAtTenPrintsPerJob() throws Exception {
        PrintPreviewActivity preview = openPreview(photo("IMG_1.jpg", 640, 480, BLUE, BLUE), photo("IMG_2.jpg", 640, 480, RED, RED));
        for (int i = 0; i < 9; i++) tap(preview, R.id.textViewAddCopy);
        // 9 copies of this photo and 1 of the other make 10; the tenth tap is refused.
        assertEquals("9", text(preview, R.id.text_noOfcopies));
        assertEquals(preview.getString(R.string.alert_not_more_than_ten_image), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textViewTitle));
        ShadowDialog.getLatestDialog().dismiss();
        // 9 copies for both photos would be 18.
        tap(preview, R.id.checkbox);
        assertFalse(((CheckBox) preview.findViewById(R.id.checkbox)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen is rotated while the alert is open: the alert the system brings back reads the same and its OK closes it. */
    @Test
    public void tenPrintsAlertOutlivesARotation() throws Exception {
        PrintPreviewActivity preview = openPreview(photo("IMG_1.jpg", 640, 480, BLUE, BLUE), photo("IMG_2.jpg", 640, 480, RED, RED));
        for (int i = 0; i < 9; i++) tap(preview, R.id.textViewAddCopy);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = rig.app.screens.get(rig.app.screens.size() - 1);
        screen.recreate();
        AppDriver.idle(100);
        android.app.DialogFragment alert = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialog");
        assertEquals(List.of(preview.getString(R.string.alert_not_more_than_ten_image), preview.getString(R.string.ok)), AppDriver.texts(alert.getView()));
        alert.getView().findViewById(R.id.textViewOk).performClick();
        AppDriver.idle(100);
        assertEquals(null, screen.get().getFragmentManager().findFragmentByTag("dialog"));
    }

    /** The same photo queued twice and one of them cancelled: the other stays, in the list and in the queue. */
    @Test
    public void cancellingOneOfTwoPrintsOfAPhotoKeepsTheOther() {
        String photo = "/sdcard/DCIM/Camera/IMG_1.jpg";
        // As the print preview queues a job: its totals, then one print per photo.
        BluetoothConnController.setIndividualAndTotalPrintCount(3, 3);
        for (String uri : new String[]{photo, "/sdcard/DCIM/Camera/IMG_2.jpg", photo})
            BluetoothConnController.addOperation(510, 601, "3,1,1,false,," + uri);
        Activity progress = rig.app.open(PrintAlertDiaogActivity.class, new Intent());
        RecyclerView rows = progress.findViewById(R.id.recyclerViewPrintProgress);
        AppDriver.idle(100);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).findViewById(R.id.tvCancelPrint).performClick();
        AppDriver.idle(100);
        assertEquals(2, rows.getChildCount());
        assertEquals(2, BluetoothConnController.OperationQueue.size());
    }

    @Test
    public void adjustedColoursComeBackToThePreviewPage() throws Exception {
        PrintPreviewActivity preview = openPreview(photo("IMG_1.jpg", 640, 480, Color.rgb(100, 80, 60), Color.rgb(100, 80, 60)));
        ViewPager pager = preview.findViewById(R.id.viewpager_images);
        int before = pageBitmap(pager, 0).getPixel(640, 408);
        tap(preview, R.id.adjustColorButton);
        Intent request = shadowOf(context).getNextStartedActivity();
        Activity adjust = rig.app.open(AdjustColorsActivity.class, request);
        // Red 1.5 times, green half, blue kept (bar position / 128), then lighter by 200 - 128.
        ((SeekBar) adjust.findViewById(R.id.cyanAndRedSeekbar)).setProgress(192);
        ((SeekBar) adjust.findViewById(R.id.magentaAndGreenSeekbar)).setProgress(64);
        ((SeekBar) adjust.findViewById(R.id.darkAndLightSeekbar)).setProgress(200);
        adjust.findViewById(R.id.saveColorFilterButton).performClick();
        assertTrue(adjust.isFinishing());
        shadowOf(preview).receiveResult(request, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        AppDriver.idle(100);
        int after = pageBitmap(pager, 0).getPixel(640, 408);
        assertEquals(Color.red(before) * 1.5 + 72, Color.red(after), 3);
        assertEquals(Color.green(before) * 0.5 + 72, Color.green(after), 3);
        assertEquals(Color.blue(before) + 72, Color.blue(after), 3);
    }

    @Test
    public void printWithoutPrinterOpensFindDevice() throws Exception {
        PrintPreviewActivity preview = openPreview(photo("IMG_1.jpg", 640, 480, BLUE, BLUE));
        tap(preview, R.id.button_next);
        assertEquals(FindDeviceActivity.class, rig.app.follow().getClass());
    }

    @Test
    public void galleryPhotoPrintsTwiceWithTheTimestampWhileTheProgressScreenFollowsEachStep() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandin.add(photo("IMG_1.jpg", 640, 480, BLUE, BLUE).getPath(), 1000);
        Activity main = rig.startConnected();

        RecyclerView grid = main.findViewById(R.id.recyclerViewGallery);
        rig.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        rig.app.follow().findViewById(R.id.linearlayout_print_preview).performClick();
        rig.app.follow().findViewById(R.id.button_next).performClick();
        // The connection left "PRINT_CMD_ISSUED" set (the printer's ack of the phone's name), which the
        // preview's onStart takes for a print to resume. On a phone its pages are still being built then,
        // so that print fails and the mark is cleared; here the pages are built after onStart as there.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        PrintPreviewActivity preview = (PrintPreviewActivity) rig.app.follow();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ViewPager pager = waitForPages(preview);
        tap(preview, R.id.textViewAddCopy);
        tap(preview, R.id.buttonTimeStampOn);
        rig.waitFor(() -> page(pager, 0).findViewById(R.id.tvTimeStampLandScape).getVisibility() == View.VISIBLE);
        // What the progress screen shows as the progress broadcasts reach it (each goes out from every
        // screen that took the printer's report; this receiver sees the screen as the one before left it).
        List<String> seen = new ArrayList<>();
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!(BaseActivity.postman instanceof PrintAlertDiaogActivity)) return;
                String state = state((Activity) BaseActivity.postman);
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(state)) seen.add(state);
            }
        }, new IntentFilter("PRINT_PROGRESS_PERCENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        tap(preview, R.id.button_next);

        Activity progress = rig.app.follow();
        assertEquals(PrintAlertDiaogActivity.class, progress.getClass());
        rig.waitFor(() -> AppDriver.texts(progress).contains(context.getString(R.string.printing_completed)));

        // Each copy shows its progress, copy 1 before copy 2, then the completion. Which percentages are
        // seen depends on how the printer's reports and the app's broadcasts interleave.
        int first = -1, second = -1;
        for (int i = 0; i < seen.size(); i++) {
            if (seen.get(i).matches("1 of 2 photos printing \\d+%") && first < 0) first = i;
            if (seen.get(i).matches("2 of 2 photos printing \\d+%")) second = i;
        }
        assertTrue(seen.toString(), first >= 0 && second > first && seen.get(seen.size() - 1).equals("Printing completed"));
        // One JPEG for two copies (copies ride in the print-ready packet), with the timestamp at its lower right.
        assertEquals(2, rig.printer.printCount());
        assertEquals(1, rig.printer.receivedJpegs().size());
        byte[] jpeg = rig.printer.receivedJpegs().get(0);
        Bitmap printed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(1280, 816), Arrays.asList(printed.getWidth(), printed.getHeight()));
        assertTrue(orangePixels(printed, 1000, 700) > 50);
        assertEquals(0, orangePixels(printed, 0, 700));
    }

    @Test
    public void printerErrorShowsItsDialogOnTheProgressScreenAndOkReturnsHome() {
        rig.startConnected();
        Activity progress = rig.app.open(PrintAlertDiaogActivity.class, new Intent());
        rig.printer.raiseError(2);
        rig.waitFor(() -> PrinterTest.alert() != null);
        assertEquals(progress.getString(R.string.err_paper_jam), text(PrinterTest.alert().getWindow().getDecorView(), R.id.textViewMsg));
        PrinterTest.alert().findViewById(R.id.textViewOk).performClick();
        assertTrue(progress.isFinishing());
        Intent home = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    // ---- helpers ----

    /** A JPEG photo on the phone's storage: the upper half in one colour, the lower in another. */
    private static File photo(String name, int width, int height, int top, int bottom) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(bottom);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, width, height / 2);
        c.drawColor(top);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The photo detail as the gallery opens it, for the first photo with all of them selected. */
    private Activity openDetail(File... photos) {
        ArrayList<Gallery> selected = new ArrayList<>();
        for (File f : photos) {
            Gallery g = new Gallery();
            g.setFilePath(f.getPath());
            selected.add(g);
        }
        return rig.app.open(ImageDetailActivity.class, new Intent().putExtra("key", "imagepath").putExtra("image", photos[0])
                .putExtra("SELECTED_IMAGE", selected).putExtra("SELECTED_BUCKET_NAME", "All Photos"));
    }

    /** Detail → print → the print area as it comes for each photo → the preview with its pages. */
    private PrintPreviewActivity openPreview(File... photos) throws Exception {
        openDetail(photos).findViewById(R.id.linearlayout_print_preview).performClick();
        Activity area = rig.app.follow();
        for (File ignored : photos) area.findViewById(R.id.button_next).performClick();
        PrintPreviewActivity preview = (PrintPreviewActivity) rig.app.follow();
        waitForPages(preview);
        return preview;
    }

    private ViewPager waitForPages(PrintPreviewActivity preview) {
        ViewPager pager = preview.findViewById(R.id.viewpager_images);
        rig.waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null);
        return pager;
    }

    /** The page laid out at the given position, or null. */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        return null;
    }

    private static Bitmap pageBitmap(ViewPager pager, int position) {
        return ((BitmapDrawable) ((ImageView) page(pager, position).findViewById(R.id.imageViewCrop)).getDrawable()).getBitmap();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger on the frame, moved vertically by dy pixels. */
    private static void drag(View frame, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = frame.getX() + 10, y = frame.getY() + 10;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.idle(100);
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    /** Pixels near the timestamp colour in the 270 x 110 area from (left, top). */
    private static int orangePixels(Bitmap b, int left, int top) {
        int n = 0;
        for (int x = left; x < left + 270; x++)
            for (int y = top; y < top + 110; y++)
                if (Color.red(b.getPixel(x, y)) > 150 && Color.blue(b.getPixel(x, y)) < 100) n++;
        return n;
    }

    /** What the progress screen shows: the overlay's text and the progress of the row printing. */
    private static String state(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.recyclerViewPrintProgress);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        String overlay = String.join(" ", AppDriver.texts(screen.findViewById(R.id.layout_print_progress_overlay)));
        if (rows.getChildCount() == 0) return overlay;
        return overlay + " " + ((ProgressBar) rows.getChildAt(0).findViewById(R.id.progressbarPrinting)).getProgress() + "%";
    }
}
