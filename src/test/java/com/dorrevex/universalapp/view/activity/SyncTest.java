/*
 * Robolectric tests of the photo sync screens against the simulated printer in PrinterTest, which
 * starts connected, stores sticker and frame ids and receives uploaded images. The end-to-end
 * tests go Settings → sync → select screen and back, checking what the sync screen shows by
 * comparing pixel colours of its images with those of the bundled assets. The select-screen tests
 * open SelectSyncStickersActivity or SelectSyncFramesActivity directly with the device's ids and
 * read BluetoothConnController.OperationQueue to see which replacements an upload queued. The
 * rig's setUp and tearDown bracket every test.
 */
package com.dorrevex.universalapp.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.Operation;
import com.dorrevex.universalapp.controller.printer.PrinterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics makes bitmaps decode and return real pixels, which colour() needs; the large
 * screen keeps enough rows laid out for the child indexes used below, such as grid position 9.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h1000dp")
public class SyncTest {
    /**
     * Upload index i of a sticker or frame holds the asset with suffix i, for example s6_2 is
     * s6_1024.jpg.
     */
    private static final String[] STICKER_SIZES = {"_160", "_45_160", "_1024", "_45_1024"}, FRAME_SIZES = {"_small", "_large"};
    private final PrinterTest rig = new PrinterTest();
    /**
     * The test drives screens through the rig's own AppDriver, so screens it opens share the rig's
     * printer connection.
     */
    private final AppDriver app = rig.app;

    @Before
    public void setUp() {
        rig.setUp();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @Test
    public void syncShowsTheStickersAndFramesOnThePrinter() throws Exception {
        SyncActivity sync = openSync();
        // The printer's ids are read at comparison time, so the wait also checks that the screen
        // follows the printer's order.
        rig.waitFor(() -> shown(sync).equals(colours("sticker_sync/s", "_160", rig.printer.stickers())));
        sync.findViewById(R.id.linearLayoutFrames).performClick();
        rig.waitFor(() -> shown(sync).equals(colours("border_sync/b", "_small", rig.printer.borders())));
        // The frames tab shows the note built with 5 as its number.
        assertTrue(AppDriver.texts(sync).contains(sync.getString(R.string.syncFramesNote, 5)));
    }

    @Test
    public void replacingTwoStickersAndOneFrameUpdatesThePrinterAndTheTabs() throws Exception {
        SyncActivity sync = openSync();
        // The last controller is the sync screen, kept so select() and upload() can move it to the
        // background and back.
        ActivityController<?> syncScreen = app.screens.get(app.screens.size() - 1);
        // The printer starts with stickers 1 to 5.
        rig.waitFor(() -> shown(sync).equals(colours("sticker_sync/s", "_160", 1, 2, 3, 4, 5)));

        SelectSyncStickersActivity stickers = (SelectSyncStickersActivity) select(syncScreen);
        RecyclerView device = group(stickers, 0), others = group(stickers, 1);
        // Group 0 holds the device's stickers, all ticked on opening; group 1 holds the rest,
        // unticked.
        for (int i = 0; i < 5; i++) assertTrue(box(device, i).isChecked());
        assertEquals("5" + stickers.getString(R.string.stickers_selected), title(stickers));
        // Unticking rows 1 and 3 frees ids 2 and 4; ticking the first two others picks 6 and 7.
        device.getChildAt(1).performClick();
        device.getChildAt(3).performClick();
        others.getChildAt(0).performClick();
        others.getChildAt(1).performClick();
        upload(stickers, syncScreen);
        // Each replacement takes the slot of the id it replaced: 6 goes where 2 was, 7 where 4
        // was.
        int[] newStickers = {1, 6, 3, 7, 5};
        rig.waitFor(() -> shown(sync).equals(colours("sticker_sync/s", "_160", newStickers)));
        assertArrayEquals(newStickers, rig.printer.stickers());
        // Each new sticker is sent in four sizes, checked byte for byte against its assets.
        for (int id : new int[]{6, 7})
            for (int i = 0; i < 4; i++) assertArrayEquals(asset("sticker_sync/s" + id + STICKER_SIZES[i] + ".jpg"), rig.printer.syncImage("s" + id + "_" + i));

        sync.findViewById(R.id.linearLayoutFrames).performClick();
        rig.waitFor(() -> shown(sync).equals(colours("border_sync/b", "_small", 1, 2, 3, 4, 5)));
        SelectSyncFramesActivity frames = (SelectSyncFramesActivity) select(syncScreen);
        RecyclerView grid = frames.findViewById(R.id.recyclerViewFrame);
        // Frame ids run from 1 in grid order, so the first five rows are the device's and start
        // ticked.
        for (int i = 0; i < 15; i++) assertEquals(i < 5, box(grid, i).isChecked());
        // Row 2 is frame 3 and row 8 is frame 9, so 9 takes 3's slot.
        grid.getChildAt(2).performClick();
        grid.getChildAt(8).performClick();
        upload(frames, syncScreen);
        int[] newFrames = {1, 2, 9, 4, 5};
        rig.waitFor(() -> shown(sync).equals(colours("border_sync/b", "_small", newFrames)));
        assertArrayEquals(newFrames, rig.printer.borders());
        // A new frame is sent in two sizes, small and large.
        for (int i = 0; i < 2; i++) assertArrayEquals(asset("border_sync/b9" + FRAME_SIZES[i] + ".jpg"), rig.printer.syncImage("b9_" + i));
    }

    /** Exactly five: a sixth tick is undone, and four are not uploaded. */
    @Test
    public void onlyFiveStickersOrFramesCanBeChosenAndUploaded() {
        // Opened directly with five device ids, the limit is already reached.
        SelectSyncStickersActivity stickers = app.open(SelectSyncStickersActivity.class, new Intent().putExtra("STICKERS_FROM_DEVICE", new int[]{1, 2, 3, 4, 5}));
        RecyclerView others = group(stickers, 1);
        others.getChildAt(0).performClick();
        // The sixth tick is undone at once, not left for upload to reject.
        assertFalse(box(others, 0).isChecked());
        assertEquals(stickers.getString(R.string.select_only_five_stickers), ShadowToast.getTextOfLatestToast());
        group(stickers, 0).getChildAt(0).performClick();
        // The title counts the ticked stickers, here 4 after one untick.
        assertEquals("4" + stickers.getString(R.string.stickers_selected), title(stickers));
        stickers.findViewById(R.id.btnUploadToCamera).performClick();
        assertEquals(stickers.getString(R.string.select_all_stickers), ShadowToast.getTextOfLatestToast());

        SelectSyncFramesActivity frames = app.open(SelectSyncFramesActivity.class, new Intent().putExtra("FRAMES_FROM_DEVICE", new int[]{1, 2, 3, 4, 5}));
        RecyclerView grid = frames.findViewById(R.id.recyclerViewFrame);
        grid.getChildAt(9).performClick();
        assertFalse(box(grid, 9).isChecked());
        assertEquals(frames.getString(R.string.select_only_five_frames), ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).performClick();
        assertEquals("4" + frames.getString(R.string.frames_selected), title(frames));
        frames.findViewById(R.id.btnUploadToCamera).performClick();
        assertEquals(frames.getString(R.string.select_all_frames), ShadowToast.getTextOfLatestToast());
        // Neither rejected upload queued an operation.
        assertEquals(0, BluetoothConnController.OperationQueue.size());
    }

    /** Device ids unticked, in ascending order, are paired in turn with the ids ticked, in the order they were ticked. */
    @Test
    public void eachReplacedIdIsPairedWithItsReplacement() {
        // The ids are given out of order; the screen lists the device group sorted ascending.
        SelectSyncStickersActivity stickers = app.open(SelectSyncStickersActivity.class, new Intent().putExtra("STICKERS_FROM_DEVICE", new int[]{10, 3, 7, 1, 2}));
        RecyclerView device = group(stickers, 0), others = group(stickers, 1); // device: 1, 2, 3, 7, 10; others: 4, 5, 6, 8, 9, 11...
        // Unticks 7 and then 2; ticks 11 and then 6, from the others list shown above.
        device.getChildAt(3).performClick();
        device.getChildAt(1).performClick();
        others.getChildAt(5).performClick();
        others.getChildAt(2).performClick();
        stickers.findViewById(R.id.btnUploadToCamera).performClick();
        List<String> queued = new ArrayList<>();
        for (Operation op : BluetoothConnController.OperationQueue) queued.add(op.getOperationCode() + ":" + op.getOperationParameter());
        // Unticked ids sorted give 2 then 7, and ticked ids in tick order give 11 then 6, so 11
        // replaces 2 and 6 replaces 7; each parameter reads new id, then old id.
        assertEquals(List.of("505:11,2", "505:6,7"), queued);
    }

    /** Stickers, then frames: the loader closed when the printer went away; a second upload queues only its own replacement. */
    @Test
    public void uploadAgainAfterTheLoaderClosedQueuesOnlyTheNewReplacement() {
        SelectSyncStickersActivity stickers = app.open(SelectSyncStickersActivity.class, new Intent().putExtra("STICKERS_FROM_DEVICE", new int[]{1, 2, 3, 4, 5}));
        RecyclerView device = group(stickers, 0), others = group(stickers, 1); // others: 6, 7, ...
        // Unticks 2 and ticks 6, so the first upload queues 6 for 2.
        device.getChildAt(1).performClick();
        others.getChildAt(0).performClick();
        stickers.findViewById(R.id.btnUploadToCamera).performClick();
        AppDriver.idle(0);
        // Simulates the link dropping while the loader is showing; the loader closes but the
        // screen stays.
        BaseActivity.postman.onMessageBTDisconnected();
        AppDriver.idle(0);
        assertFalse(stickers.isFinishing());
        // Unticks 6 and ticks 7; the slot freed by 2 is still the one to fill.
        others.getChildAt(0).performClick();
        others.getChildAt(1).performClick();
        stickers.findViewById(R.id.btnUploadToCamera).performClick();
        List<String> queued = new ArrayList<>();
        for (Operation op : BluetoothConnController.OperationQueue) queued.add(op.getOperationCode() + ":" + op.getOperationParameter());
        // The queue still holds the first operation; the second upload adds only 7 for 2 and does
        // not queue 6 again.
        assertEquals(List.of("505:6,2", "505:7,2"), queued);
        BluetoothConnController.OperationQueue.clear();

        SelectSyncFramesActivity frames = app.open(SelectSyncFramesActivity.class, new Intent().putExtra("FRAMES_FROM_DEVICE", new int[]{1, 2, 3, 4, 5}));
        RecyclerView grid = frames.findViewById(R.id.recyclerViewFrame);
        // Row 2 is frame 3 and row 8 is frame 9, so the first upload queues 9 for 3.
        grid.getChildAt(2).performClick();
        grid.getChildAt(8).performClick();
        frames.findViewById(R.id.btnUploadToCamera).performClick();
        AppDriver.idle(0);
        BaseActivity.postman.onMessageBTDisconnected(); // the link drops: the loader closes, the screen stays
        AppDriver.idle(0);
        assertFalse(frames.isFinishing());
        // Unticks 9 and ticks 10, so the second upload adds only 10 for 3.
        grid.getChildAt(8).performClick();
        grid.getChildAt(9).performClick();
        frames.findViewById(R.id.btnUploadToCamera).performClick();
        queued.clear();
        for (Operation op : BluetoothConnController.OperationQueue) queued.add(op.getOperationCode() + ":" + op.getOperationParameter());
        assertEquals(List.of("512:9,3", "512:10,3"), queued);
    }

    /** Ticking in one group changes that group's sticker, not the one at the same place in the other group. */
    @Test
    public void aTickStaysInItsOwnGroup() {
        SelectSyncStickersActivity stickers = app.open(SelectSyncStickersActivity.class, new Intent().putExtra("STICKERS_FROM_DEVICE", new int[]{1, 2, 3, 4, 5}));
        RecyclerView device = group(stickers, 0), others = group(stickers, 1);
        // Two clicks untick and then re-tick sticker 2 in the device group.
        device.getChildAt(1).performClick();
        device.getChildAt(1).performClick();
        // Scrolling far away and back makes the list draw the visible rows again, so a tick kept
        // by row position rather than by group would show up here.
        others.scrollToPosition(170); // the row is drawn again after scrolling away and back
        AppDriver.idle(100);
        others.scrollToPosition(0);
        AppDriver.idle(100);
        assertFalse(box(others, 1).isChecked());
        assertTrue(box(device, 1).isChecked());
    }

    /** Settings → sync, with the printer connected. */
    private SyncActivity openSync() throws Exception {
        // The rig connects the printer first, so Settings shows the sync row; the assertion fails
        // if it does not.
        rig.startConnected();
        Activity settings = app.open(SettingsActivity.class, new Intent());
        View entry = settings.findViewById(R.id.syncphotoLineaLayout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        return (SyncActivity) app.follow();
    }

    /** Taps Select; the sync screen goes to the background. */
    private Activity select(ActivityController<?> syncScreen) throws Exception {
        // After tapping Select, the sync screen is paused and stopped by hand, so it is later
        // restarted as it would be on returning to the foreground.
        syncScreen.get().findViewById(R.id.linearLayoutSelect).performClick();
        syncScreen.pause().stop();
        return app.follow();
    }

    /** Uploads behind the loader; once the screen closes, the sync screen comes back. */
    private void upload(Activity select, ActivityController<?> syncScreen) {
        // idle(0) runs only pending tasks, enough for the loader dialog to appear before the
        // assertion.
        select.findViewById(R.id.btnUploadToCamera).performClick();
        AppDriver.idle(0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewLoader));
        // The select screen finishes once the upload completes; restarting and resuming the sync
        // screen then makes it show the printer's new ids.
        rig.waitFor(select::isFinishing);
        syncScreen.restart().resume();
    }

    /**
     * Group 0 is the device's stickers and group 1 the others, each in its own inner list under
     * the header list.
     */
    private static RecyclerView group(Activity a, int index) {
        RecyclerView groups = a.findViewById(R.id.recyclerViewStickerHeader);
        return groups.getChildAt(index).findViewById(R.id.recyclerViewSticker);
    }

    private static CheckBox box(RecyclerView list, int index) {
        return list.getChildAt(index).findViewById(R.id.checkboxSelectStk);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** The colours of the stickers or frames the sync screen shows, in order. */
    private static List<Integer> shown(Activity sync) {
        // Only image views inside the container are read, so views elsewhere on the screen never
        // add colours.
        List<Integer> out = new ArrayList<>();
        collect(sync.findViewById(R.id.container), out);
        return out;
    }

    private static void collect(View v, List<Integer> out) {
        // Image views with no drawable yet are skipped, so the list grows as images load and the
        // wait in each test retries until it matches.
        if (v.getId() == R.id.imageSticker && ((ImageView) v).getDrawable() != null) out.add(colour(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()));
        // Children are visited in order, depth first, so the colours come out in the order the
        // screen lays them out.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private List<Integer> colours(String prefix, String suffix, int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) {
            // For example prefix sticker_sync/s, id 6 and suffix _160 read
            // sticker_sync/s6_160.jpg.
            byte[] jpeg = asset(prefix + id + suffix + ".jpg");
            out.add(colour(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
        }
        return out;
    }

    /** A point inside both shapes: a sticker's disc and a frame's band. */
    private static int colour(Bitmap b) {
        // For a 160 by 160 bitmap this reads pixel (20, 80).
        return b.getPixel(b.getWidth() / 8, b.getHeight() / 2);
    }

    private byte[] asset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        } catch (Exception e) {
            // Rethrown unchecked, so the method can be called inside the wait lambdas, which
            // cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
