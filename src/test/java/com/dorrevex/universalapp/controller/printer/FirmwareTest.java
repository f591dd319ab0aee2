/*
 * Checks the printer firmware flow end to end: on connecting, the app reads the printer's
 * versions, fetches a version list from FirmwareServer, marks which parts are newer and offers an
 * update; the device screen shows the versions, the download screen fetches the needed files, and
 * the install sends them to PrinterTest's printer. By default setUp publishes 2.10, 13 and 16
 * against a hardware 1 printer at 2.05, 12 and 15, so all three parts are newer. The helpers
 * connected, downloadScreen and install are chained in that order, each waiting with waitFor
 * because connection and downloads complete asynchronously.
 */
package com.dorrevex.universalapp.controller.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.view.activity.DeviceFirmwareInfoActivity;
import com.dorrevex.universalapp.view.activity.DownloadFirmwareActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FirmwareServer;
import standin.Server;

/** The printer's firmware: device info, the update check on connect and the install, against the printer and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareTest {
    private static final String LIST = "version_file1_N"; // hardware 1, firmware 2.03 or newer
    /**
     * Supplies the printer, connection and polling; its AppDriver is used as app, so screens it
     * connects and screens followed here share one driver.
     */
    private final PrinterTest link = new PrinterTest();
    private final AppDriver app = link.app;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        link.setUp();
        Server.start();
        FirmwareServer.register();
        // The list for hardware 1: firmware 2.10, CNX 13, TMD 15 becomes 16.
        FirmwareServer.publish(LIST, "2.10", "13", "16");
        // Hardware 1, firmware 205 shown as 2.05, CNX 12, TMD 15: each part older than the list.
        link.printer.setVersions(1, 205, 12, 15);
    }

    @After
    public void tearDown() {
        link.tearDown();
        // Removes the published lists and files so the next test publishes its own.
        FirmwareServer.clear();
    }

    @Test
    public void settingsDeviceShowsTheVersionsAndMarksTheNewerOnes() throws Exception {
        Activity main = connected();
        main.findViewById(R.id.imageViewSettings).performClick();
        Activity settings = app.follow();
        // The settings screen flags a new firmware before the device screen is opened.
        assertTrue(AppDriver.texts(settings).contains(context.getString(R.string.new_firmware_available)));
        settings.findViewById(R.id.deviceLineaLayout).performClick();
        Activity info = app.follow();
        assertTrue(info instanceof DeviceFirmwareInfoActivity);
        List<String> texts = AppDriver.texts(info);
        // CNX and TMD show with .0, the firmware with two decimals.
        assertTrue(texts.toString(), texts.containsAll(List.of("v2.10", "v13.0", "v16.0", context.getString(R.string.about_update))));
        assertEquals(View.VISIBLE, info.findViewById(R.id.imgFirmware).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnDownloadFW).getVisibility());
    }

    @Test
    public void connectingAnOlderPrinterOffersTheUpdateOncePerConnection() throws Exception {
        // Counted before connecting, so the later check shows the connection fetched the list
        // once.
        int lists = FirmwareServer.requests(LIST + ".json");
        connected();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.update_available), shadowOf(offer).getMessage().toString());
        // File 3 of DownloadFileFromURL holds the downloaded list with the published firmware
        // version.
        assertTrue(new String(Files.readAllBytes(DownloadFileFromURL.file(context, 3).toPath())).contains("\"version\":2.10"));
        // Stored as a float and compared with zero tolerance.
        assertEquals(2.10f, SharePreference.getFloat(context, "NEW_FW_VERSION"), 0);
        assertTrue(SharePreference.getBoolean(context, "ISFWAVAILABlE") && SharePreference.getBoolean(context, "ISCNXAVAILABLE"));

        // Another version response on this connection (after a battery one) does not fetch the list again.
        List<String> responses = new ArrayList<>();
        // Counts version responses so the wait knows when the queued operations were answered.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                responses.add(intent.getAction());
            }
        }, new IntentFilter("FIRMWARE_TMD_VERSION_RESPONSE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Queued directly on the controller; the broadcast below makes it work through the queue.
        BluetoothConnController.addOperation(502, 601, "");
        BluetoothConnController.addOperation(503, 601, "");
        context.sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
        link.waitFor(() -> responses.size() == 1 && BluetoothConnController.OperationQueue.isEmpty());
        AppDriver.idle(500);
        // Still one more than before connecting: the later version response fetched no list.
        assertEquals(lists + 1, FirmwareServer.requests(LIST + ".json"));

        // Accepting the offer opens the device firmware screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertTrue(app.follow() instanceof DeviceFirmwareInfoActivity);
    }

    @Test
    public void installSendsTheNewerFilesAndThePrinterThenReportsThem() throws Exception {
        connected();
        DownloadFirmwareActivity download = downloadScreen();
        assertTrue(AppDriver.texts(download).containsAll(List.of("Firmware file", "CNX file", "TMD file")));
        // A one-element array, since the anonymous callback cannot assign a local variable.
        TextView[] percent = new TextView[1];
        // Registered before installing, so the loader fragment's percentage view is caught when
        // its view is created.
        download.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment loader, View view, Bundle state) {
                percent[0] = view.findViewById(R.id.tvProgressPercent);
            }
        }, false);
        install(download, download::isFinishing);
        // Two full writes are 8192 of 10000 bytes, 81.92 percent, shown as 81%; the final 1808
        // bytes leave the text unchanged.
        assertEquals("81%", percent[0].getText().toString()); // the last full 4096-byte write of the 10000-byte TMD file
        // The screen finishes with this status in its result Intent.
        assertEquals(403, shadowOf(download).getResultIntent().getIntExtra("FIRMWARE_UPDATE_STATUS", 0));
        assertTrue(FirebaseAnalytics.LAST_EVENTS.stream().anyMatch(e -> e.first.equals("firmware_upgrade_completed")));
        // Kinds 0, 1 and 2 arrive in that order, each byte for byte as published.
        assertEquals(List.of(0, 1, 2), link.printer.receivedFiles());
        for (int kind = 0; kind < 3; kind++) assertArrayEquals(FirmwareServer.file(LIST, kind), link.printer.file(kind));
        // The printer now reports the installed versions 210, 13 and 16.
        assertEquals(List.of(210, 13, 16), List.of(link.printer.firmware(), link.printer.cnx(), link.printer.tmd()));

        // The printer restarts on its new firmware; the check on reconnecting finds nothing newer.
        int lists = FirmwareServer.requests(LIST + ".json");
        // Disconnecting leads to a new connection, which checks the list again.
        link.printer.disconnect();
        // Waits for a new list fetch and for TMD no longer marked newer.
        link.waitFor(() -> FirmwareServer.requests(LIST + ".json") > lists && !SharePreference.getBoolean(context, "ISTMDAVAILABLE"));
        Activity info = app.open(DeviceFirmwareInfoActivity.class, new Intent());
        // Nothing newer, so the download button is gone.
        assertEquals(View.GONE, info.findViewById(R.id.btnDownloadFW).getVisibility());
        String texts = AppDriver.texts(info).toString(); // CNX and TMD read "v13" or "v13.0" after a version response or before it
        assertTrue(texts, texts.contains("v2.10") && texts.contains("v13") && texts.contains("v16"));
    }

    @Test
    public void lowBatteryStopsTheInstall() throws Exception {
        // Battery level 0 before connecting, so the install's battery check fails.
        link.printer.setBattery(0);
        connected();
        DownloadFirmwareActivity download = downloadScreen();
        install(download, () -> PrinterTest.alert() != null);
        assertBatteryLowDialog();
        // The install button is still visible after the dialog is closed.
        assertEquals(View.VISIBLE, download.findViewById(R.id.btnInstallToCamera).getVisibility());

        // The printer itself reports a low battery (error 8) on this screen.
        link.printer.raiseError(8);
        // This time the screen also finishes.
        link.waitFor(() -> PrinterTest.alert() != null && download.isFinishing());
        assertBatteryLowDialog();
        assertEquals(context.getString(R.string.error_while_updating), ShadowToast.getTextOfLatestToast());
        // No file reached the printer in either case.
        assertTrue(link.printer.receivedFiles().isEmpty());
    }

    /** The connection drops as the install screen opens: it asks to retry, and Retry once online downloads every file. */
    @Test
    public void offlineDownloadOffersRetryThenDownloadsOnceOnline() throws Exception {
        connected();
        // Saved so it can be restored before Retry.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Activity info = app.open(DeviceFirmwareInfoActivity.class, new Intent());
        info.findViewById(R.id.btnDownloadFW).performClick();
        // Cleared after the tap but before follow creates the download screen, so that screen
        // starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadFirmwareActivity download = (DownloadFirmwareActivity) app.follow();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.please_connect_to_internet), shadowOf(retry).getMessage().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Retry, with the network back, downloads all three files.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        link.waitFor(() -> download.findViewById(R.id.btnInstallToCamera).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(download).containsAll(List.of("Firmware file", "CNX file", "TMD file", context.getString(R.string.ready_to_install))));
    }

    /** A part counts as newer only when the list's version is strictly greater; on hardware 0 too only that part is installed. */
    @Test
    public void onlyStrictlyNewerPartsAreOfferedAndInstalled() throws Exception {
        // Hardware 0 reads version_file_N, published here with the same versions.
        FirmwareServer.publish("version_file_N", "2.10", "13", "16");
        link.printer.setVersions(0, 210, 12, 16);
        connected();
        assertFalse(SharePreference.getBoolean(context, "ISFWAVAILABlE")); // 2.10 against 2.10
        assertTrue(SharePreference.getBoolean(context, "ISCNXAVAILABLE")); // 13 against 12
        assertFalse(SharePreference.getBoolean(context, "ISTMDAVAILABLE")); // 16 against 16
        DownloadFirmwareActivity download = downloadScreen();
        List<String> texts = AppDriver.texts(download);
        assertTrue(texts.contains("CNX file") && !texts.contains("Firmware file") && !texts.contains("TMD file"));
        // Only CNX, kind 1, is sent.
        install(download, download::isFinishing);
        assertEquals(List.of(1), link.printer.receivedFiles());
    }

    /** Each update type (operation 506 "count,type") sends its files to the printer in its order. */
    @Test
    public void updateTypesSendTheirFilesInOrder() throws Exception {
        // No list or download needed: the three files are written directly where the install reads
        // them.
        link.startConnected();
        for (int kind = 0; kind < 3; kind++) {
            File file = DownloadFileFromURL.file(context, kind);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), FirmwareServer.file(LIST, kind));
        }
        // The index is the update type: 0 to 2 send one file, 3 to 5 two, 6 all three, in
        // ascending kind.
        int[][] files = {{0}, {1}, {2}, {0, 1}, {0, 2}, {1, 2}, {0, 1, 2}};
        List<Integer> sent = new ArrayList<>();
        for (int type = 0; type < files.length; type++) {
            // Parameter is count,type, e.g. type 3 gives 2,3 and sends kinds 0 and 1.
            BluetoothConnController.addOperation(506, 601, files[type].length + "," + type);
            context.sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
            // sent accumulates across types, so after type 3 it is 0, 1, 2, 0, 1.
            for (int kind : files[type]) sent.add(kind);
            // The next type is queued only once the printer has everything so far and no operation
            // is in progress.
            link.waitFor(() -> link.printer.receivedFiles().equals(sent) && BluetoothConnController.OperationInProcess == null);
        }
    }

    /** Connected to the printer, with the version list read and the update offered. */
    private Activity connected() {
        // Granted before connecting, since the connection saves the downloaded list to a file.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = link.startConnected();
        // The offer dialog showing marks that the list was read and compared.
        link.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return main;
    }

    /** From the device screen's download button to the install screen with every needed file downloaded. */
    private DownloadFirmwareActivity downloadScreen() throws Exception {
        Activity info = app.open(DeviceFirmwareInfoActivity.class, new Intent());
        info.findViewById(R.id.btnDownloadFW).performClick();
        DownloadFirmwareActivity download = (DownloadFirmwareActivity) app.follow();
        // The install button appears once every needed file is downloaded.
        link.waitFor(() -> download.findViewById(R.id.btnInstallToCamera).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(download).containsAll(List.of("100%", context.getString(R.string.ready_to_install))));
        return download;
    }

    private void install(DownloadFirmwareActivity download, BooleanSupplier until) {
        download.findViewById(R.id.btnInstallToCamera).performClick();
        // Confirms the install in the dialog the install button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        link.waitFor(until);
    }

    private void assertBatteryLowDialog() {
        // PrinterTest.alert is the app's own dialog, read through its title and message views; the
        // OK tap closes it before the test goes on.
        assertEquals(context.getString(R.string.err_battery_low_msg), ((TextView) PrinterTest.alert().findViewById(R.id.textViewMsg)).getText().toString());
        assertEquals(context.getString(R.string.err_battery_low), ((TextView) PrinterTest.alert().findViewById(R.id.textViewTitle)).getText().toString());
        PrinterTest.alert().findViewById(R.id.textViewOk).performClick();
        AppDriver.idle(100);
    }
}
