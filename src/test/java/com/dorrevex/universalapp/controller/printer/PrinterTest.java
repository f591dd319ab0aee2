/*
 * Tests the app's printer features end to end under Robolectric against a Printer object bonded at
 * a fixed Bluetooth address. Each test opens real screens through AppDriver, lets the Printer
 * answer over the app's socket, and then checks screens, broadcasts, preferences and the SQLite
 * records. waitFor is the main wait loop, and on every poll it calls runServices, which plays the
 * system's part: it creates each service the app starts, once per class, and destroys the ones it
 * stops. startConnected brings the app to a connected, greeted printer and is the usual first
 * step, after which feed pushes raw bytes through the link's socket. tearDown closes the printer,
 * removes and destroys the services, and clears the static connection state so the next test
 * starts from nothing.
 */
package com.dorrevex.universalapp.controller.printer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.database.SQLiteHelper;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.receivers.BtAutoConnect;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.RewardUtils;
import com.dorrevex.universalapp.model.screen.CameraManager;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.ConnectToCameraActivity;
import com.dorrevex.universalapp.view.activity.DeviceFirmwareInfoActivity;
import com.dorrevex.universalapp.view.activity.FindDeviceActivity;
import com.dorrevex.universalapp.view.activity.MainActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.AppApiPrintCount;
import standin.MediaStoreStandin;
import standin.Printer;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {
    /**
     * Address given to the Printer in setUp; the connection checks compare the app's recorded
     * address and the result extra against it.
     */
    private static final String ADDRESS = "5C:F3:70:8A:21:C4";
    public final AppDriver app = new AppDriver();
    /**
     * Services the app has started, keyed by class name, so a second start reaches the same
     * instance and tearDown can end every one still running.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Built anew in setUp for each test; tests set its versions, battery, print count or bond
     * state before startConnected so the handshake already sees them.
     */
    public Printer printer;

    @Before
    public void setUp() {
        // Nearby-devices access (the app never asks for it) and location switched on (Play services' own check never answers here).
        shadowOf(context).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        printer = new Printer(ADDRESS);
    }

    @After
    public void tearDown() {
        // The printer goes off, then the user swipes the app away: the system removes its task and stops its services.
        printer.close();
        AppDriver.idle(300);
        // Each service gets onTaskRemoved before destroy, the order the system uses when the task
        // is swiped away.
        for (ServiceController<?> service : services.values()) {
            service.get().onTaskRemoved(null);
            service.destroy();
        }
        // What else the process held dies with it.
        BaseActivity.postman = null;
        // These statics outlive a test in the shared JVM, so each is reset to its empty value;
        // otherwise the next test would begin already connected or mid-image.
        BluetoothConnController.isReceivingImageData = false;
        BluetoothConnController.clearAllOperation();
        BluetoothConn.MainSocket = null;
        BluetoothConn.MainConnectedBluetoothDeviceAddress = "";
        // CameraManager keeps its single instance in a private static field, which is cleared by
        // reflection so the next test builds a new one.
        ReflectionHelpers.setStaticField(CameraManager.class, "ourInstance", null);
    }

    @Test
    public void findDeviceListsThePrinterAndConnectsTheTappedOne() throws Exception {
        MainActivity main = app.open(MainActivity.class, new Intent());
        FindDeviceActivity find = app.open(FindDeviceActivity.class, new Intent(main, FindDeviceActivity.class));
        // Tapping the overlay starts the search, which first needs location access.
        find.findViewById(R.id.relative_find_device_overlay).performClick();
        // It explains location, asks for it, and the user allows it in the system's prompt.
        assertEquals(find.getString(R.string.location_permission_desc), ((TextView) alert().findViewById(R.id.textViewMsg)).getText().toString());
        alert().findViewById(R.id.textViewOk).performClick();
        // The app's own alert is followed by a standard AlertDialog, and its positive button leads
        // to the permission request checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(find).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the grant is recorded and the
        // result is delivered by hand with the request code the activity uses.
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION);
        find.onRequestPermissionsResult(FindDeviceActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView list = find.findViewById(R.id.recyclerViewDeviceList);
        // The Printer is the only device found, so the list settles at one row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(printer.device.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.textViewDeviceName)).getText().toString());
        assertTrue(AppDriver.texts(find).contains("1 " + find.getString(R.string.deviceFound)));

        list.getChildAt(0).performClick();
        // Tapping the row connects and finishes the screen with the chosen address as its result.
        waitFor(find::isFinishing);
        assertTrue(printer.isConnected());
        assertTrue(BaseActivity.isPrinterConnected());
        assertEquals(ADDRESS, shadowOf(find).getResultIntent().getStringExtra("device_address"));
    }

    @Test
    public void autoConnectConnectsThePrinterBondedBefore() {
        startConnected();
        assertEquals(ADDRESS, BluetoothConn.MainConnectedBluetoothDeviceAddress);
    }

    @Test
    public void handshakeReadsTheVersionsAndTellsThePhoneName() {
        // Values the Printer reports in the handshake; the firmware screen must then list v2.07,
        // v16.0 and v13.0.
        printer.setVersions(1, 207, 13, 16);
        startConnected();
        // The app sends its Bluetooth device name during the handshake, and the Printer keeps the
        // name it received.
        assertEquals(BluetoothConn.DeviceName, printer.phoneName());
        Activity firmware = app.open(DeviceFirmwareInfoActivity.class, new Intent());
        List<String> texts = AppDriver.texts(firmware);
        assertTrue(texts.toString(), texts.contains("v2.07") && texts.contains("v16.0") && texts.contains("v13.0"));
    }

    @Test
    public void batteryRequestRecordsTheLevel() {
        printer.setBattery(1);
        BaseActivity screen = startConnected();
        screen.getPrinterBatteryStatus();
        // Level 1 from the Printer is stored as "20%" in the printer table; polling continues
        // until the battery reply has been written there.
        waitFor(() -> "20%".equals(printerRecord("battery_level")));
    }

    @Test
    public void printCountIsRecordedAwardedAndSentToTheServer() throws Exception {
        Server.start();
        // AppApiPrintCount records, per printer address, the counts the server receives.
        AppApiPrintCount.register();
        printer.setPrintCount(41);
        startConnected();
        // What BaseActivity asks after every print finish (the print tests run whole prints).
        BluetoothConnController.addOperation(509, 601, "");
        // The broadcast tells the app that an operation is queued, so it sends the print-count
        // request to the printer.
        context.sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
        waitFor(() -> "41".equals(AppApiPrintCount.count(ADDRESS)));
        assertEquals("41", printerRecord("print_count"));
        // One print-count reply gives one award row for AWARD_PRINT, with times 1 and the count
        // 41.
        try (SQLiteHelper db = new SQLiteHelper(context); Cursor c = db.getReadableDatabase().rawQuery("SELECT times, print_count FROM award WHERE award_id = ?", new String[]{"" + RewardUtils.AWARD_PRINT})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(41, c.getInt(1));
        }
    }

    @Test
    public void printerErrorShowsItsDialogOnTheCurrentScreen() {
        Activity screen = startConnected();
        // Error id 3 is the out-of-paper message, the same as index 3 in
        // errorIdsMapToTheirMessages.
        printer.raiseError(3);
        waitFor(() -> alert() != null);
        assertEquals(screen.getString(R.string.err_out_of_paper), ((TextView) alert().findViewById(R.id.textViewMsg)).getText().toString());
        alert().findViewById(R.id.textViewOk).performClick();
    }

    @Test
    @Config(shadows = MediaStoreStandin.Scanner.class)
    public void photosFromTheCameraAreSavedAndListedByTheGalleryNewestFirst() throws Exception {
        // The media store provider and Picasso's provider are registered so that saving photos and
        // loading the gallery's thumbnails have content providers to use.
        Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(context).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE); // allowed on an earlier run
        BaseActivity main = startConnected();
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), Constants.IMAGE_DIRECTORY);
        byte[] red = jpeg(Color.RED), blue = jpeg(Color.BLUE);
        printer.sendPhoto(red);
        // Both conditions must hold, because the toast alone does not show that the gallery has
        // picked up the file.
        waitFor(() -> "Image Saved".equals(ShadowToast.getTextOfLatestToast()) && gallery(main).size() == 1);
        // The receiving dialog is still in the shown-dialog list after it closes, so it is found
        // there and then checked as dismissed.
        ProgressDialog receiving = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("Receiving Image..", shadowOf(receiving).getMessage().toString());
        assertTrue(!receiving.isShowing());
        Thread.sleep(1100); // the media store dates its rows in seconds
        printer.sendPhoto(blue);
        waitFor(() -> gallery(main).size() == 2);
        List<String> shown = gallery(main);
        // Newest first: the blue photo, sent second, heads the grid. File contents are compared
        // byte for byte, which works because each colour gives a different JPEG.
        assertArrayEquals(blue, Files.readAllBytes(Paths.get(shown.get(0))));
        assertArrayEquals(red, Files.readAllBytes(Paths.get(shown.get(1))));
        assertEquals(folder.getPath(), new File(shown.get(0)).getParent());
        main.findViewById(R.id.textViewSelectedAlbum).performClick();
        AppDriver.idle(100);
        // The album list starts with All Photos and the camera folder, each with 2 photos, so row
        // 1 is the folder.
        assertEquals(List.of("All Photos", "2", folder.getName(), "2"), AppDriver.texts(main.findViewById(R.id.listViewAlbums)).subList(0, 4));
        ((ListView) main.findViewById(R.id.listViewAlbums)).getChildAt(1).performClick();
        AppDriver.idle(100);
        assertEquals(folder.getName(), ((TextView) main.findViewById(R.id.textViewSelectedAlbum)).getText().toString());
        // Choosing the folder shows the same two paths in the same order, since every photo is in
        // it.
        assertEquals(shown, gallery(main));
    }

    @Test
    public void findDeviceWhileConnectedShowsTheConnectedPrinter() throws Exception {
        SharePreference.putBoolean(context, "find_device_overlay", true); // seen on the first connection
        shadowOf(context).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        BaseActivity main = startConnected();
        main.findViewById(R.id.imageViewPrinter).performClick();
        // The tap launches FindDeviceActivity, which shows the connected printer's name, its
        // address and the connected layout instead of a search.
        Activity find = app.follow();
        assertEquals(FindDeviceActivity.class, find.getClass());
        assertEquals(printer.device.getName(), ((TextView) find.findViewById(R.id.textViewDeviceName)).getText().toString());
        assertEquals(ADDRESS, ((TextView) find.findViewById(R.id.textViewDeviceIdCount)).getText().toString());
        assertEquals(View.VISIBLE, find.findViewById(R.id.linearLayoutConnected).getVisibility());
    }

    /** The printer is off; back on the search's loader closes it and leaves no print marked as issued, which the print preview would take up. */
    @Test
    public void backOnTheSearchLoaderLeavesNoPrintIssued() {
        // With the printer closed, the search keeps its loader dialog up, so back is sent to the
        // loader itself as a down and up pair.
        printer.close();
        SharePreference.putBoolean(context, "find_device_overlay", true); // seen on the first connection
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION);
        app.open(FindDeviceActivity.class, new Intent());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing() && loader.findViewById(R.id.imageViewLoader) != null);
        loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(100);
        assertFalse(loader.isShowing());
        assertFalse(SharePreference.getBoolean(context, "PRINT_CMD_ISSUED"));
    }

    /** The pairing screen opened without an address says so; losing the printer then shows its retry row. */
    @Test
    public void connectScreenWithoutAnAddressSaysSoThenShowsRetryWhenThePrinterIsLost() {
        startConnected();
        // An empty device_address extra brings the not-found toast, while the progress row still
        // shows.
        Activity connect = app.open(ConnectToCameraActivity.class, new Intent().putExtra("device_address", ""));
        assertEquals(connect.getString(R.string.device_address_not), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.llProgress).getVisibility());
        printer.disconnect();
        // Losing the link swaps the progress row for the retry row.
        waitFor(() -> connect.findViewById(R.id.llRetry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, connect.findViewById(R.id.llProgress).getVisibility());
    }

    /** The photos of the gallery's grid, as the paths of their files. */
    private static List<String> gallery(Activity main) {
        return AppDriver.gallery(main).stream().map(Gallery::getFilePath).collect(Collectors.toList());
    }

    /**
     * Solid-colour 320×240 JPEG at quality 90. Different colours give different byte arrays, which
     * lets the gallery test tell the two files apart.
     */
    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** MESSAGE_READ takes 34 bytes or multiples of it, or a head of 8/16/24/32 joined to the next tail; other reads, and a tail with no head of its own, are dropped. */
    @Test
    public void readsAreSplitIntoPackets() throws Exception {
        startConnected();
        List<Integer> levels = batteryLevels();
        byte[] two = new byte[68];
        System.arraycopy(battery(1), 0, two, 0, 34);
        System.arraycopy(battery(2), 0, two, 34, 34);
        // Read by read: this 2-byte tail has no head and is dropped; battery(0) gives 0; the
        // 68-byte read gives 1 and 2; the 8-byte head joins the 26-byte tail for 3; the 32-byte
        // head joins the 2-byte tail for 2; the next lone 2-byte tail is dropped; the 20-byte head
        // is not 8, 16, 24 or 32 and is dropped; and the last battery(0) gives 0, six levels in
        // all.
        feed(Arrays.copyOfRange(battery(1), 32, 34));
        feed(battery(0));
        feed(two);
        feed(Arrays.copyOfRange(battery(3), 0, 8));
        feed(Arrays.copyOfRange(battery(3), 8, 34));
        feed(Arrays.copyOfRange(battery(2), 0, 32));
        feed(Arrays.copyOfRange(battery(2), 32, 34));
        feed(Arrays.copyOfRange(battery(1), 32, 34));
        // This 20-byte read is dropped on its own, and the full packet after it is read alone
        // rather than joined to it.
        feed(Arrays.copyOfRange(battery(1), 0, 20));
        feed(battery(0));
        waitFor(() -> levels.size() == 6);
        assertEquals(List.of(0, 1, 2, 3, 2, 0), levels);
    }

    /** More bytes than the camera announced: the photo is refused, its progress closes and packets are read again. */
    @Test
    public void anUploadLongerThanAnnouncedIsRefusedAndReadingGoesOn() throws Exception {
        startConnected();
        List<Integer> levels = batteryLevels();
        // Announces 10 bytes. The 20 zero bytes fed next exceed that, so the upload is refused and
        // the battery packet after them is read as a packet again.
        feed(uploadReady(10));
        waitFor(() -> receiving() != null && receiving().isShowing());
        feed(new byte[20]);
        feed(battery(2));
        waitFor(() -> levels.size() == 1);
        assertEquals(List.of(2), levels);
        assertTrue(!receiving().isShowing());
    }

    /** However often the app starts the connection service, one watchdog runs: a stalled upload is reported about once a second. */
    @Test
    public void oneWatchdogRunsHoweverOftenTheServiceStarts() throws Exception {
        startConnected();
        // Announces 100 bytes and never sends them, so the upload stalls and the watchdog has
        // something to report.
        feed(uploadReady(100));
        List<String> stops = new ArrayList<>();
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                stops.add(intent.getAction());
            }
        }, new IntentFilter("STOP_PROGRESS_DIALOG"), ContextCompat.RECEIVER_NOT_EXPORTED);
        waitFor(() -> !stops.isEmpty()); // 5 s after the last byte
        stops.clear();
        // Four seconds of idling; at about one report a second, between 3 and 5 stops allows for
        // timing jitter, while a second watchdog would roughly double the count.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            AppDriver.idle(50);
            Thread.sleep(50);
        }
        assertTrue(stops.toString(), stops.size() >= 3 && stops.size() <= 5);
    }

    /** A connect request while the printer's pairing is still under way waits for the bond, then connects. */
    @Test
    public void autoConnectWaitsForAPairingStillUnderWay() {
        // The device is still pairing when the request comes, so the connection can only follow
        // the printer.bond() call below.
        shadowOf(printer.device).setBondState(BluetoothDevice.BOND_BONDING);
        app.open(MainActivity.class, new Intent()); // no scan runs (no Bluetooth access recorded), so only the request can connect
        waitFor(() -> services.containsKey(BtAutoConnect.class.getName()));
        ((BtAutoConnect) services.get(BtAutoConnect.class.getName()).get()).connectDevice(ADDRESS);
        AppDriver.idle(500);
        // Completing the bond lets the waiting request go on to connect.
        printer.bond();
        waitFor(() -> printer.isConnected() && BaseActivity.isPrinterConnected());
    }

    /** The camera's photo upload progress dialog, or null. */
    private static ProgressDialog receiving() {
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().orElse(null);
    }

    /** The battery levels the app reads from here on, in order. */
    private List<Integer> batteryLevels() {
        List<Integer> levels = new ArrayList<>();
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each response carries the raw packet, and byte 8 is the level, where
                // battery(level) placed it.
                levels.add((int) intent.getByteArrayExtra("RECIEVED_BYTEDATA")[8]);
            }
        }, new IntentFilter("GET_BATTERY_LEVEL_RESPONSE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        return levels;
    }

    /** The camera announces a photo of that many bytes. */
    private static byte[] uploadReady(int size) {
        // The size goes in bytes 9 to 11, high byte first: 10 gives 0, 0, 10, and 70000 gives 1,
        // 17, 112. The packet is then padded with zeros to 34 bytes.
        byte[] p = {0x1B, 0x2A, 0x43, 0x41, 0, 0, 0x11, 0x00, 0, (byte) (size >> 16), (byte) (size >> 8), (byte) size};
        return Arrays.copyOf(p, 34);
    }

    @Test
    public void errorIdsMapToTheirMessages() {
        int[] messages = {R.string.err_img_processing_error, R.string.err_printer_busy, R.string.err_paper_jam,
                R.string.err_out_of_paper, R.string.err_paper_mismatch, R.string.err_data_error, R.string.err_door_open,
                R.string.err_system_err, R.string.err_battery_low, R.string.err_battery_fault, R.string.err_high_temp,
                R.string.err_low_temp, R.string.err_cooling_mode, R.string.err_transfer_cancel, R.string.err_wromg_customer,
                R.string.printing_error};
        // The array index is the error id: ids 0 to 15 each map to their string, with 15 the
        // generic printing error that -1 also falls back to.
        for (int id = 0; id < messages.length; id++) {
            assertEquals("id " + id, context.getString(messages[id]), BluetoothConn.getPrintError(id, context));
        }
        assertEquals(context.getString(R.string.printing_error), BluetoothConn.getPrintError(-1, context));
    }

    /** The app's next start with the printer bonded on an earlier run, where location access was allowed; returns once connected and greeted. */
    public BaseActivity startConnected() {
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION);
        printer.bond();
        // With this flag, the app treats Bluetooth access as recorded on an earlier run, unlike
        // autoConnectWaitsForAPairingStillUnderWay, where no scan runs.
        SharePreference.putBoolean(context, "IS_BT_ACCESS", true);
        MainActivity main = app.open(MainActivity.class, new Intent());
        // The printer must be connected on both ends and have received the phone name, which marks
        // the handshake as done.
        waitFor(() -> printer.isConnected() && BaseActivity.isPrinterConnected() && printer.phoneName() != null);
        return main;
    }

    /** The app's alert dialog (print_alert_dialog) now showing, or null. */
    public static Dialog alert() {
        // Only dialogs built from the alert layout have textViewMsg. The first one still showing
        // is returned, so a dismissed earlier alert is skipped.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.textViewMsg) != null).findFirst().orElse(null);
    }

    private String printerRecord(String column) {
        // The column name is joined into the query text and the address is bound as an argument;
        // with no row for the printer the result is null.
        try (SQLiteHelper db = new SQLiteHelper(context); Cursor c = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM printer WHERE address = ?", new String[]{ADDRESS})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static byte[] battery(int level) {
        // The level goes at byte 8, the byte batteryLevels reads back, and the packet is padded
        // with zeros to the 34-byte length.
        byte[] p = {0x1B, 0x2A, 0x43, 0x41, 0, 0, 0x0F, 0, (byte) level};
        return Arrays.copyOf(p, 34);
    }

    /** Writes bytes to the phone as one read of the app's link. */
    private void feed(byte[] bytes) throws Exception {
        // The feeder writes into the stream the app reads from MainSocket, so the bytes arrive as
        // data from the printer.
        OutputStream toPhone = shadowOf(BluetoothConn.MainSocket).getInputStreamFeeder();
        toPhone.write(bytes);
        toPhone.flush();
        // Waits until the app's reader has taken every byte; an exception while checking counts as
        // not yet.
        waitFor(() -> {
            try {
                return BluetoothConn.MainSocket.getInputStream().available() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        // A further 30 ms lets this read's handling get under way before the next feed writes.
        Thread.sleep(30);
    }

    /** Idles the app until the condition holds, doing the system's part for the services the app starts and stops. */
    public void waitFor(BooleanSupplier condition) {
        // runServices goes first on each poll, so a service started while the app idles is created
        // and started before the condition is checked again.
        AppDriver.waitUntil(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        try {
            Intent intent;
            // Drains every start the app queued. The first start of a class builds and creates the
            // service, and later ones reach the same instance through startCommand, as on a
            // device.
            while ((intent = shadowOf(context).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<?> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                // Every start uses flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
            // Stops are handled after starts, and a stop for a service never started here is
            // ignored.
            while ((intent = shadowOf(context).getNextStoppedService()) != null) {
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test at once instead of being skipped.
            throw new IllegalStateException(e);
        }
    }
}
