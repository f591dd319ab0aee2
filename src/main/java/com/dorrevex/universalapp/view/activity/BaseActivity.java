/*
 * Shared activity base that ties screens to a Bluetooth printer through broadcasts. The connection
 * layer sends app-wide actions, and NotificationReceiver dispatches on the action string. It
 * updates the static state in Global and BluetoothConnController, the SQLite store, preferences
 * and analytics, redraws the print overlay through changePrinterStatus, and forwards numeric codes
 * to the static postman listener. A version response starts the firmware check: the version bytes
 * are parsed, a version file for the hardware model is downloaded and compared, and an update
 * dialog appears when any component is newer. Network changes start an app version check, and a
 * declined recommended-update dialog stays hidden for the rest of that day. Because postman, the
 * print guard flags and the print path are static, every instance shares them.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.analytics.predifined.ConsumableUsageAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingConnectionFailedAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.system.model.AppVersionStatusModel;
import com.cyvotia.system.model.enums.CheckAppVersionStatusError;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.WebAPI.UpdatePrintCountAPI;
import com.dorrevex.universalapp.controller.analytics.BatteryFaultAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.BatteryLevelEvent;
import com.dorrevex.universalapp.controller.analytics.BatteryLowAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.CoolingModeAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.CoverOpenAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.DataErrorAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.analytics.HighTempAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.LowTempAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.MisfeedAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.NoPaperAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.PaperJamAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.PaperMismatchAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.PrintCountEvent;
import com.dorrevex.universalapp.controller.analytics.PrintFailedEvent;
import com.dorrevex.universalapp.controller.analytics.PrinterIsBusyAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.SystemErrorAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.TransferCancelAnalyticsEvent;
import com.dorrevex.universalapp.controller.analytics.WrongCustomerAnalyticsEvent;
import com.dorrevex.universalapp.controller.database.SQLiteHelper;
import com.dorrevex.universalapp.controller.dialog.VersionAlertDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.DownloadFileFromURL;
import com.dorrevex.universalapp.controller.printer.InterfaceDownloadStatus;
import com.dorrevex.universalapp.controller.receivers.BtAutoConnect;
import com.dorrevex.universalapp.controller.util.AppConstant;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.RewardUtils;
import com.dorrevex.universalapp.model.screen.CameraManager;
import com.dorrevex.universalapp.view.fragment.MainGalleryFragment;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import io.shipbook.shipbooksdk.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Implements two dialog listeners: onPositiveButtonClicked, onNegativeButtonClicked and
 * onNeutralButtonClicked serve the rating dialog, and onPositiveButtonClick and
 * onNegativeButtonClick serve the version dialog.
 */
public class BaseActivity extends FragmentActivity implements RatingDialogListener, VersionAlertDialog.VersionAlertDialogActionListener {
    /**
     * Request code checked in onActivityResult; an OK result for it becomes a connection attempt
     * on the returned device_address extra.
     */
    public final static int SNAP_NOT_CONNECTED = 796;
    /**
     * Static, so one listener is shared by every BaseActivity instance; setPostman from any
     * instance replaces it for all of them, and most handlers skip their callback while it is
     * null.
     */
    public static Messanger postman;
    private static String imageId;
    /**
     * These two static flags pair up to drop repeated print start and finish alerts: a start sets
     * the first and clears the second, a finish does the reverse, and an error acknowledgement
     * clears both.
     */
    private static boolean isPrintStartResponseAlreadyCheck;
    private static boolean isPrintFinishResponseAlreadyCheck;
    /**
     * Image path from the latest print start or progress broadcast, echoed in every
     * PRINT_PROGRESS_PERCENT broadcast; it is static, so it carries over between activities.
     */
    private static String printFilePath;
    public LinearLayout layoutPrintProgress;
    public View printingStatusOverlay;
    public SQLiteHelper sqLiteHelper;
    public TextView tvNumPrintOverlay, tvNumPrintStatus;
    protected ProgressDialog progressDialog;
    private final String TAG = "BaseActivity";
    /**
     * Order of components for a firmware update, filled by getFirmwareUpdateType: 0 is firmware, 1
     * is CNX and 2 is TMD, with -1 marking empty slots.
     */
    private final int[] intArrayFirmwareToSend = new int[]{-1, -1, -1};
    /**
     * Guards the connected handler so it runs once per connection; ACL disconnect events and
     * PrinterDisconnected clear it.
     */
    public boolean isDeviceConnectedChecked = false;
    public Intent startIntent = null;
    /**
     * Progress step from the printer, not a percent: broadcasts multiply it by 25, and the finish
     * handler sets it to 4, which gives 100.
     */
    public int printingpercentage = 0;
    private Typeface typeFaceBold, typeFaceRegular;
    /**
     * Versions reported by the connected device, set by getFwAndTmdVersion and compared against
     * the downloaded version file.
     */
    private float fwVersion;
    private int cnxVersion, tmdVersion;
    /**
     * Byte 5 of the version response; downloadFirmware picks the model string and the version file
     * from it.
     */
    private int hardwareversion;
    private String firmware_url, cnx_urls, tmd_url;
    private NetworkStateReceiver mNetworkReceiver;
    private Activity childActivity;
    private Timer refreshTimer;
    /**
     * Latest values parsed from the downloaded version file; saveFirmwareData persists them
     * together with the three availability flags.
     */
    private float newFwVersion, newCnxVersion, newTmdVersion;
    private boolean isFWAvailable, isCNXAvalable, isTMDAvaialble;
    /**
     * Counts print-count responses while the award type is 1, separately for each activity
     * instance; addAward grants the mosaic award when it reaches exactly 4 or 9.
     */
    private int mosaicPrintCount = 0;
    /* firmware update related variable */
    private int type = -1, numFirmware = -1;
    /**
     * Last action NotificationReceiver processed, used to drop back-to-back repeats of the same
     * action.
     */
    private String alertShowingActionResponse = "";
    /**
     * The msgType argument is a numeric event code, and payload carries the raw payload or null.
     */
    public interface Messanger {
        /**
         * Receivers call this to forward connection, print, firmware and query results to
         * whichever screen is registered.
         */
        void onMessageReceived(int msgType, byte[] payload);

        /**
         * Called by stopBluetoothService after the shared connection fields have been cleared.
         */
        void onMessageBTDisconnected();
    }

    /**
     * Treats the printer as connected whenever Bluetooth is on and the shared status is anything
     * other than not-connected or connecting, so printing, finished and error states all return
     * true.
     */
    public static boolean isPrinterConnected() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled()
                && Global.printerStatus != Constants.PRINTER_NOT_CONNECTED
                && Global.printerStatus != Constants.PRINTER_CONNECTING;
    }

    /**
     * Plays the backward slide after the default back handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * Every start goes through here, including the store intents opened by the rating and version
     * dialogs, so each one gets the forward slide.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Runs for every subclass instance: it points Global.mGlobalContext at the newest activity and
     * calls Copilot.setup again with a one-entry provider list.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.mGlobalContext = this;

        List<EventLogProvider> provider = new ArrayList<EventLogProvider>();
        provider.add(new FirebaseAnalyticsEventLogProvider(this));
        Copilot.setup(getApplication(), provider);

        Copilot.getInstance().InAppMessages.enable();

        // A NullPointerException from any step skips the steps after it, so a failure before
        // registerBrodcastRecievers leaves receivers unregistered and progressDialog null.
        try {
            typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");  // for loading bold font
            typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");  // for loading regular font
            // Must exist before registerBrodcastRecievers, which registers it for connectivity
            // changes.
            mNetworkReceiver = new NetworkStateReceiver();
            sqLiteHelper = new SQLiteHelper(BaseActivity.this);
            // Registers the receivers and runs a first changePrinterStatus; if the layout is not
            // set yet, the overlay lookup inside finds nothing and is retried on later calls.
            registerBrodcastRecievers();
            progressDialog = new ProgressDialog(BaseActivity.this);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        Log.e("BaseActivity", "onStop: ");
        super.onStop();
    }

    /**
     * Undoes the registrations from onCreate so a destroyed instance stops reacting to broadcasts.
     */
    @Override
    protected void onDestroy() {
        Log.e("BaseActivity", "onDestroy: ");
        // Resets both shared GPS flags whenever any instance is destroyed.
        AppConstant.IS_GPS_POPUP_HANDLE = AppConstant.IS_GPS_CHECKED = false;
        // The local printer-status receiver is removed outside the try; unregistering a receiver
        // removes every filter it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(printerStatusChange);
        if (refreshTimer != null)
            refreshTimer.cancel();
        // The three removals share one catch, so if one throws IllegalArgumentException, the ones
        // after it are skipped.
        try {
            if (mNotiReceiver != null) {
                unregisterReceiver(mNotiReceiver);
            }
            if (mNetworkReceiver != null) {
                unregisterReceiver(mNetworkReceiver);
            }
            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
            }
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
        super.onDestroy();
    }

    /**
     * Reads the static field, so every instance returns the same listener.
     */
    public Messanger getPostman() {
        return postman;
    }

    /**
     * Writes the static field, so the new listener takes effect for all instances, including ones
     * in the back stack.
     */
    public void setPostman(Messanger postman) {
        BaseActivity.postman = postman;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the SNAP_NOT_CONNECTED request is handled, and its data must carry
        // device_address.
        if (resultCode == RESULT_OK && requestCode == SNAP_NOT_CONNECTED) {
            Log.e(TAG, "onActivityResult: SNAP_NOT_CONNECTED");
            final String deviceAddress = data.getStringExtra("device_address");
            // The connecting state goes out first because connectDevice can spin for up to 10
            // seconds while bonding; postman has no null check here, so a listener must be set
            // before this result arrives.
            postman.onMessageReceived(Constants.PRINTER_CONNECTING, null);
            connectDevice(deviceAddress);
            Log.d(TAG, "onCreate: got deviceAddress" + deviceAddress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the rating dialog with five note labels from very bad to excellent, three stars
     * preselected and outside touches disabled; its buttons call back into the
     * RatingDialogListener methods below, and any exception is only printed.
     */
    private void showAppRatingDialog() {
        try {
            new AppRatingDialog.Builder()
                    .setHintTextColor(R.color.grey_color)
                    .setCommentTextColor(R.color.colorWhite)
                    .setCommentBackgroundColor(R.color.grey_color)
                    .setPositiveButtonText(getString(R.string.str_submit))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setNoteDescriptions(Arrays.asList(getString(R.string.str_very_bad), getString(R.string.str_not_good), getString(R.string.str_quite_ok), getString(R.string.str_very_good), getString(R.string.str_excellent)))
                    .setDefaultRating(3)
                    .setTitle(getString(R.string.str_enjoying_the_app))
                    .setDescription(getString(R.string.str_feedback))
                    .setStarColor(R.color.colorBlueGalleryOverlay)
                    .setNoteDescriptionTextColor(R.color.colorBlueGalleryOverlay)
                    .setTitleTextColor(R.color.colorBlack)
                    .setDescriptionTextColor(R.color.colorBlack)
                    .setWindowAnimation(R.style.MyDialogFadeAnimation)
                    .setCanceledOnTouchOutside(false)
                    .create(BaseActivity.this)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the print overlay each time the activity returns to the foreground; an error
     * deferred in the background through Global.isErrorPopTobeShown gets its dialog on this call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changePrinterStatus();
        Log.e(TAG, "BaseActivity Register Service");
    }

    /**
     * Created in registerBrodcastRecievers; onDestroy unregisters it only when it is non-null.
     */
    private NotificationReceiver mNotiReceiver;

    /**
     * Registers bluetoothReceiver for adapter state, ACL connect, disconnect-requested,
     * disconnected and location provider changes, each with its own filter; then the notification
     * receiver for 28 app actions, the connectivity receiver and the local printer-status
     * receiver.
     */
    private void registerBrodcastRecievers() {

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(bluetoothReceiver, intentFilter);

        intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnectRequestedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        IntentFilter disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(bluetoothReceiver, intentFilter);
        registerReceiver(bluetoothReceiver, disconnectRequestedFilter);
        registerReceiver(bluetoothReceiver, disconnectedFilter);
        registerReceiver(bluetoothReceiver, providersChangedFilter);

        // Must be created before the registerNotificationReceiver calls below, which all pass this
        // instance.
        mNotiReceiver = new NotificationReceiver();

        // Each action gets a separate registration of the same receiver, and onReceive dispatches
        // on the action string, so a new action needs both a line here and a branch there.
        registerNotificationReceiver("INCOMING_MSG");
        registerNotificationReceiver("OUTGOING_MSG");
        registerNotificationReceiver("ALERT_MSG");
        registerNotificationReceiver("GET_SERIVICE_STATUS_EVENT");
        registerNotificationReceiver("ALERT_DEVICE_CONNECTED");
        registerNotificationReceiver("ALERT_DEVICE_DISCONNECTED");
        registerNotificationReceiver("ALERT_PRINT_START");
        registerNotificationReceiver("ALERT_PRINT_FINISH");
        registerNotificationReceiver("ALERT_PRINT_PROGRESS_PERCENTAGE");
        registerNotificationReceiver("FIRMWARE_TMD_VERSION_RESPONSE");
        registerNotificationReceiver("ENTER_FIRMWARE_UPDATE_PAGE");
        registerNotificationReceiver("ERROR_MESSAGE_ACKNOWLEDGEMENT");
        registerNotificationReceiver("FIRMWARE_UPGRADE_CANCEL");
        registerNotificationReceiver("GET_STICKER_RESPONSE");
        registerNotificationReceiver("GET_BATTERY_LEVEL_RESPONSE");
        registerNotificationReceiver("GET_PAGE_TYPE_RESPONSE");
        registerNotificationReceiver("GET_AUTO_POWER_OFF_RESPONSE");
        registerNotificationReceiver("GET_PRINT_COUNT_RESPONSE");
        registerNotificationReceiver("ALERT_STICKER_UPLOAD_COMPLETE");
        registerNotificationReceiver("ALERT_STICKER_UPLOAD_IN_COMPLETE");
        registerNotificationReceiver("ALERT_BORDER_UPLOAD_COMPLETE");
        registerNotificationReceiver("GET_BORDER_RESPONSE");
        registerNotificationReceiver("GET_IMAGE_FROM_SNAP_RESPONSE");
        registerNotificationReceiver("START_PROGRESS_DIALOG");
        registerNotificationReceiver("STOP_PROGRESS_DIALOG");
        registerNotificationReceiver("DEVICE_CONNECT");
        registerNotificationReceiver("DEVICE_CONNECT_FAILED");
        registerNotificationReceiver("FIRMWARE_UPDATE_PROGRESS");

        /*  Register Network Update Receiver*/
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        /* Register printer status change broadcast */
        LocalBroadcastManager.getInstance(this).registerReceiver(printerStatusChange, new IntentFilter(Constants.PRINTER_BROADCAST));

        // Runs once the receivers are in place so the overlay shows the shared print state from
        // the start.
        changePrinterStatus();
    }

    /**
     * Registers mNotiReceiver for one action as not exported, so broadcasts of that action from
     * other apps are not delivered to it.
     */
    private void registerNotificationReceiver(String action) {
        ContextCompat.registerReceiver(this, mNotiReceiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handler for PrinterStatus change
     */
    public void changePrinterStatus() {
        // Drives the print overlay from Global.printerStatus and the BluetoothConnController
        // counters. A printing state shows "n of m"; a finished batch shows completion; a single
        // finish inside a batch or an error sends refresh broadcasts; errors also log analytics
        // and may show the error dialog. Any exception is printed and dropped, so the view can be
        // left half-updated.
        try {
            // Views are looked up lazily: while the current layout lacks the overlay, each call
            // retries the lookup and the whole status update is skipped.
            if (printingStatusOverlay == null) {
                printingStatusOverlay = findViewById(R.id.layout_print_progress_overlay);
                layoutPrintProgress = findViewById(R.id.layout_print_progress);
                tvNumPrintOverlay = findViewById(R.id.textview_print_progress);
                if (tvNumPrintOverlay != null) {
                    tvNumPrintOverlay.setTypeface(typeFaceBold);
                }
            }
            Log.d("****", " " + BluetoothConnController.finishedPrints + ", " + BluetoothConnController.totalCountOfPrints);
            if (printingStatusOverlay != null) {
                // Example: currentPrintCount 2 and totalCountOfPrints 3 give "2" + of_string + "3"
                // + the plural suffix; a total of exactly 1 picks the singular suffix instead.
                if (Global.printerStatus == Constants.PRINTER_PRINTING) {
                    printingStatusOverlay.setVisibility(View.VISIBLE);
                    String printCounts;
                    if (BluetoothConnController.totalCountOfPrints == 1) {
                        printCounts = BluetoothConnController.currentPrintCount + getString(R.string.of_string) + BluetoothConnController.totalCountOfPrints + getString(R.string.msg_num_print_progress_one);
                    } else {
                        printCounts = BluetoothConnController.currentPrintCount + getString(R.string.of_string) + BluetoothConnController.totalCountOfPrints + getString(R.string.msg_num_print_progress_two);
                    }
                    tvNumPrintOverlay.setText(printCounts);
                    layoutPrintProgress.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
                    /* broadcast the current print progress percentage */
                    Intent i = new Intent();
                    // Sent on every printing refresh; message is the step times 25, so step 2
                    // reports 50.
                    i.setAction("PRINT_PROGRESS_PERCENT");
                    i.putExtra("message", (printingpercentage * 25));
                    i.putExtra("SELECTED_IMAGE_LIST", printFilePath);
                    sendBroadcast(i);
                } else {
                    // A total of zero means no batch is tracked: the overlay is hidden and the
                    // count and operation queue are reset.
                    if (BluetoothConnController.totalCountOfPrints == 0) {
                        if (printingStatusOverlay != null) {
                            printingStatusOverlay.setVisibility(View.GONE);
                        }
                        BluetoothConnController.resetCurrentPrintCount();
                        BluetoothConnController.removeAllOperation();
                    } else {
                        // Every print of the batch is done: the completion banner stays only while
                        // the app is in the foreground, where the operation queue is also emptied.
                        if (BluetoothConnController.finishedPrints == BluetoothConnController.totalCountOfPrints) {
                            Log.d(TAG, "printCompleted");

                            SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
                            // The counters are left for printCompleted, which compares and resets them.
                            if (AppUtil.isAppOnForeground(this)) {
                                printingStatusOverlay.setVisibility(View.VISIBLE);
                                tvNumPrintOverlay.setText(getString(R.string.printing_completed));
                                layoutPrintProgress.setBackgroundColor(getResources().getColor(R.color.progress_bar_completed));
                                BluetoothConnController.removeAllOperation();
                            } else {
                                printingStatusOverlay.setVisibility(View.GONE);
                                Log.e(TAG, "changePrinterStatus: printingStatusOverlay gone else printFinish = totalCount");
                            }

                        } else {
                            // Prints remain, so a finish here is one print of several: the command
                            // flag is cleared and isPrintingCompleted set false, keeping the
                            // overlay for the next print.
                            if (Global.printerStatus == Constants.PRINTER_FINISH) {
                                Log.e(TAG, " Global.printerStatus == Constants.PRINTER_FINISH");
                                SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
                                BluetoothConnController.isPrintingCompleted = false;
                                sendBroadcast(new Intent("REFRESH_PRINT_UI"));
                            } else if (Global.printerStatus == Constants.PRINTING_ERROR) {
                                Log.e(TAG, "handlePrintersError: context " + postman);
                                switch (Global.errorCode) {
                                    case 0:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Image Processing Error", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new PrinterIsBusyAnalyticsEvent("Image_Processing_Error"));
                                        break;
                                    case 1:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Printer is Busy", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new PrinterIsBusyAnalyticsEvent("Printer_is_Busy"));
                                        break;
                                    case 2:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Paper Jam", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new PaperJamAnalyticsEvent("Paper_Jam"));
                                        break;
                                    case 3:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Paper Empty", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new NoPaperAnalyticsEvent("Paper_Empty"));
                                        break;
                                    case 4:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Paper Mismatch", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new PaperMismatchAnalyticsEvent("Paper_Mismatch"));
                                        break;
                                    case 5:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Data Error", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new DataErrorAnalyticsEvent("Data_Error_Please_Resend_again"));
                                        break;
                                    case 6:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Cover Open", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new CoverOpenAnalyticsEvent("Cover_open"));
                                        break;
                                    case 7:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("System Error", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new SystemErrorAnalyticsEvent("System_Error_Please_reboot"));
                                        break;
                                    case 8:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Battery Low", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new BatteryLowAnalyticsEvent("Battery_Low"));
                                        break;
                                    case 9:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Battery Fault", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new BatteryFaultAnalyticsEvent("Battery_Fault"));
                                        break;
                                    case 10:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("High Temperature", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new HighTempAnalyticsEvent("High_Temperature"));
                                        break;
                                    case 11:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Low Temperature", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new LowTempAnalyticsEvent("Low_Temperature"));
                                        break;
                                    case 12:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Cooling Mode", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new CoolingModeAnalyticsEvent("Cooling_Mode"));
                                        break;
                                    case 13:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Transfer Cancel", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new TransferCancelAnalyticsEvent("Transfer_Cancel"));
                                        break;
                                    case 14:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Wrong Customer", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new WrongCustomerAnalyticsEvent("Wrong_Customer"));
                                        break;
                                    case 15:
                                        Copilot.getInstance().Report.logEvent(new PrintFailedEvent("Misfeed", CameraManager.deviceAddress));
                                        Copilot.getInstance().Report.logEvent(new MisfeedAnalyticsEvent("Paper_Feeding_failure"));
                                        break;
                                }
                                // The dialog needs Global.isErrorPopTobeShown, which the error
                                // acknowledgement sets while the app is in the background;
                                // clearing it first keeps later refreshes from showing it again.
                                if (postman != null) {
                                    if (Global.isErrorPopTobeShown && (!(postman instanceof PrintAlertDiaogActivity) || !(postman instanceof MainActivity))) {
                                        Log.e(TAG, "changePrinterStatus: isErrorPopTobeShown ");
                                        Global.isErrorPopTobeShown = false;
                                        // Misfeed, code 15, keeps the count and queued operations;
                                        // every other code clears them.
                                        if (Global.errorCode != 15) {
                                            BluetoothConnController.resetCurrentPrintCount();
                                            BluetoothConnController.removeAllOperation();
                                        }
                                        // Setting this makes the refresh check at the end
                                        // broadcast REFRESH_PRINT_UI.
                                        BluetoothConnController.isPrintingCompleted = true;
                                        Global.alertShowingErrorCode = -1;
                                        if (printingStatusOverlay != null) {
                                            printingStatusOverlay.setVisibility(View.GONE);
                                        }
                                        Global.showCustomDialog(Global.mGlobalContext, BluetoothConn.getPrintError(Global.errorCode, BaseActivity.this), getString(R.string.printing_error) , Global.errorCode);
                                    } else {
                                        if (printingStatusOverlay != null) {
                                            Log.e(TAG, "changePrinterStatus: printingStatusOverlay gone PRINTING_ERROR ");
                                            printingStatusOverlay.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs after every branch while the overlay exists: a completed batch or a
                // disconnected printer asks listeners to refresh.
                if (BluetoothConnController.isPrintingCompleted || Global.printerStatus == Constants.PRINTER_NOT_CONNECTED) {
                    sendBroadcast(new Intent("REFRESH_PRINT_UI"));
                }
            }
        } catch (Exception e) {
            // Even the stack trace print is guarded, so no exception leaves this method.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Hides the overlay 3 seconds later when no print error is pending and the rating was
     * submitted or cancelled; the no-argument Handler binds to the calling thread's looper, so
     * this must run on a thread that has one, such as the main thread.
     */
    private void startTimerToRefreshUI() {
        boolean btnLaterClicked = SharePreference.getBoolean(this, "ISLATERCLICKED");
        boolean isCommentSubmitted = SharePreference.getBoolean(this, "ISRATINGSUBMITTED");
        boolean isRatingCancelled = SharePreference.getBoolean(getBaseContext(), "IS_RATING_CANCEL");
        if (Global.printerStatus != Constants.PRINTING_ERROR && (isCommentSubmitted || isRatingCancelled)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d("BaseActivity", "printCompletedGone");
                    printingStatusOverlay.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * Cancels refreshTimer when one exists, or otherwise creates a new Timer with nothing
     * scheduled, so the field is non-null after the first call.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        else
            refreshTimer = new Timer();
    }

    // Receiver for local printer status change broadcasts; no action is taken
    private final BroadcastReceiver printerStatusChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * connects to the bluetooth device.
     *
     * @param deviceAddress device address of the device to connect to.
     */
    public void connectDevice(String deviceAddress) {
        Log.e(TAG, "connectDevice: ");
        // A null or empty address only shows the device_address_not toast.
        if (deviceAddress != null && !deviceAddress.equals("")) {
            try {
                // getRemoteDevice rejects a malformed address with IllegalArgumentException, which
                // the catch reports as a bonding exception.
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                // An unbonded device starts pairing; a device that is already bonding or bonded
                // goes straight to the wait.
                if (device.getBondState() == BluetoothDevice.BOND_NONE)
                    BluetoothConn.pairDevice(device);
                // The loop re-reads the bond state without sleeping and holds the calling thread
                // until bonding completes or the deadline passes.
                long timeoutTime = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < timeoutTime && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // waits up to 10 seconds for the bonding to finish
                }
                // Only a bonded device is recorded as the main device and handed to the connection
                // layer through CONNECT_REQUEST_ACTION with its address.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BluetoothConn.MainConnectedBluetoothDeviceAddress = deviceAddress;
                    BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();
                    Intent bindingIntent = new Intent("CONNECT_REQUEST_ACTION");
                    bindingIntent.putExtra("device_address", deviceAddress);
                    sendBroadcast(bindingIntent);
                } else {
                    // Reported to CameraManager as a connection failure with a short reason
                    // string, next to the toast the user sees.
                    CameraManager.getInstance().thingConnectionFailure("Device not bonded");
                    Toast.makeText(BaseActivity.this, R.string.device_not_paired, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                CameraManager.getInstance().thingConnectionFailure("Bonding exception");
                e.printStackTrace();
            }
            Log.d(TAG, "onCreate: got deviceAddress" + deviceAddress);
        } else {
            Toast.makeText(BaseActivity.this, R.string.device_address_not, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * starts bluetooth service which will be responsible for connecting to the device and recieving and
     * sending requests and response.
     */
    public void startBluetoothService() {
        Log.e(TAG, "startBluetoothService: ");
        // This is the phone adapter's own name, not the printer's, with "Unknown" as fallback; the
        // connected handler later queues it as the device-name operation.
        BluetoothConn.DeviceName = BluetoothAdapter.getDefaultAdapter().getName();
        BluetoothConn.DeviceName = (BluetoothConn.DeviceName != null ? BluetoothConn.DeviceName : "Unknown");
        // The matching GET_SERIVICE_STATUS_EVENT arrives in NotificationReceiver, which takes no
        // action on it.
        sendBroadcast(new Intent("GET_SERIVICE_STATUS_ACTION"));
    }

    /**
     * stops bluetooth service which is responsible for connecting to the device and sending and receiving requests
     * and response.
     */
    public void stopBluetoothService() {
        Log.e(TAG, "stopBluetoothService: ");
        // Clears the same shared connection fields that PrinterDisconnected clears, then tells
        // postman, which has no null check here.
        BluetoothConn.MainConnectedBluetoothDeviceAddress = "";
        BluetoothConn.MainConnectedBluetoothDeviceName = "";
        BluetoothConn.MainSocket = null;
        BluetoothConn.DeviceName = "";
        postman.onMessageBTDisconnected();
    }

    /**
     * saves the print count of the connected camera and updates the awards for the current award type
     */
    private void addAward(byte[] bytes) {
        // Stores the device's print count, or -1 when the response is shorter than 34 bytes, then
        // grants awards by RewardUtils.typeOfAward: type 1 only at the fourth or ninth mosaic
        // print, and every other type on each call, with the same count passed to updateAward.
        try {
            Log.e(TAG, "addAward: type : " + RewardUtils.typeOfAward);
            int printCount = -1;
            if (bytes.length >= 34) {
                printCount = getPrintCount(bytes);
            }
            sqLiteHelper.updatePrintCount(BluetoothConn.MainConnectedBluetoothDeviceAddress, "" + printCount);
            Log.e(TAG, "addAward: printcount: " + printCount);
            // Only the response that brings mosaicPrintCount to exactly 4 (4-grid) or 9 (9-grid)
            // grants the award, and the 9-grid case is checked only when the 4-grid flag is false.
            if (RewardUtils.typeOfAward == 1) {
                mosaicPrintCount++;
                if (RewardUtils.isMosaic4Grid) {
                    if (mosaicPrintCount == 4) {
                        ArrayList<Integer> rewardIds = new RewardUtils(this).getRewardIds(RewardUtils.typeOfAward);
                        sqLiteHelper.updateAward(rewardIds, printCount);
                    }
                } else if (RewardUtils.isMosaic9Grid && mosaicPrintCount == 9) {
                    ArrayList<Integer> rewardIds = new RewardUtils(this).getRewardIds(RewardUtils.typeOfAward);
                    sqLiteHelper.updateAward(rewardIds, printCount);
                }
            } else if (RewardUtils.typeOfAward == 2) {
                ArrayList<Integer> rewardIds = new RewardUtils(this).getRewardIds(RewardUtils.typeOfAward);
                sqLiteHelper.updateAward(rewardIds, printCount);
            } else if (RewardUtils.typeOfAward == 3) {
                ArrayList<Integer> rewardIds = new RewardUtils(this).getRewardIds(RewardUtils.typeOfAward);
                sqLiteHelper.updateAward(rewardIds, printCount);
            } else {
                ArrayList<Integer> rewardIds = new RewardUtils(this).getRewardIds(RewardUtils.typeOfAward);
                sqLiteHelper.updateAward(rewardIds, printCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param bytes byte array containing the print count on byte 8,9,10
     * @return the print count, or -1 when the data is too short
     */
    private int getPrintCount(byte[] bytes) {
        // Bytes 8 to 10 hold the count, and a zero byte placed in front makes the four bytes
        // byteArrayToInt1 takes; a short array or any exception returns -1.
        int printCount = -1;
        try {
            if (bytes.length >= 34) {
                printCount = BluetoothConnController.byteArrayToInt1(new byte[]{0, bytes[8], bytes[9], bytes[10]});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printCount;
    }

    /**
     * Fills the fields downloadFirmware compares. Example: bytes 8, 9 and 10 of 2, 0, 3 give
     * firmware 2 + 0/10 + 3/100 = 2.03; bytes 11 and 12 of 1, 5 give CNX 1*10 + 5 = 15; bytes 13
     * and 14 give TMD the same way. Arrays under 34 bytes change nothing.
     */
    private void getFwAndTmdVersion(byte[] bytedata) {
        if (bytedata.length >= 34) {
            hardwareversion = bytedata[5];
            fwVersion = bytedata[8];
            fwVersion = fwVersion + bytedata[9] / 10.0f + bytedata[10] / 100.0f;
            cnxVersion = bytedata[11] * 10;
            cnxVersion = cnxVersion + bytedata[12];
            tmdVersion = bytedata[13] * 10;
            tmdVersion = tmdVersion + bytedata[14];
            Log.d("TAG", "setFirmwareTMDVersion: CNX Version:" + cnxVersion);
            CameraManager.getInstance().setFirmware(fwVersion);
            // Only CNX is stored here; firmware and TMD preferences are written by
            // getFirmwareTMDVersion.
            SharePreference.putFloat(BaseActivity.this, "CURRENT_CNX_VERSION", cnxVersion);
        } else {
            Log.d("TAG", "setFirmwareTMDVersion: bytes null");
        }
    }

    /**
     * @param bytes is the byte array containing the firmware version data on byte 8,9,10, the CNX version data
     *              on byte 11,12 and the TMD version data on byte 13,14. this function will retrieve this data
     *              from the array and return it in the string and save the values in shared preferences
     * @return string array containing firmware, tmd and cnx version
     */
    private String[] getFirmwareTMDVersion(byte[] bytes) {
        // The slots stay null when the array is shorter than 34 bytes, and the caller passes those
        // nulls on to the database.
        final String[] versionStrings = new String[3];
        try {
            if (bytes.length >= 34) {
                float firmwareVersion = bytes[8];
                firmwareVersion = firmwareVersion + bytes[9] / 10.0f + bytes[10] / 100.0f;

                float cnxVersion = bytes[11] * 10;
                cnxVersion = cnxVersion + bytes[12];

                float tmdVersion = bytes[13] * 10;
                tmdVersion = tmdVersion + bytes[14];

                Log.d("TAG", "setFirmwareTMDVersion: TMD Version:" + tmdVersion);
                Log.d("TAG", "setFirmwareTMDVersion: Firmware Version:" + firmwareVersion);
                // Example: firmware 2.03 becomes "v2.03", while TMD and CNX are floats and print
                // with one decimal, so 15 becomes "v15.0"; index 1 is TMD and index 2 is CNX.
                versionStrings[0] = "v" + String.format("%.02f", firmwareVersion);
                versionStrings[1] = "v" + tmdVersion;
                versionStrings[2] = "v" + cnxVersion;
                SharePreference.putFloat(BaseActivity.this, "CURRENT_FIRMWARE_VERSION", firmwareVersion);
                SharePreference.putFloat(BaseActivity.this, "CURRENT_TMD_VERSION", tmdVersion);
            } else {
                Log.d("TAG", "setFirmwareTMDVersion: bytes null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionStrings;
    }


    /**
     * Logs one paper consumable event for each finished print. When the finished count equals the
     * total, it resets the count, marks printing completed and sends code 404 to postman; the
     * finish handler calls it after changePrinterStatus, which reads the same counters first.
     */
    protected void printCompleted() {
        android.util.Log.d(TAG, "printCompleted: ConsumableUsageAnalyticsEvent ScreenName consumableType paper ThinkId: " + CameraManager.getInstance().getThingId());
        Copilot.getInstance().Report.logEvent(new ConsumableUsageAnalyticsEvent("", "paper", CameraManager.getInstance().getThingId()));

        if (BluetoothConnController.finishedPrints == BluetoothConnController.totalCountOfPrints) {
            BluetoothConnController.resetCurrentPrintCount();
            BluetoothConnController.isPrintingCompleted = true;
            if (postman != null) {
                Log.d("INDIVIDUAL_PRINT_FINISH", "");
                postman.onMessageReceived(404, null);
            }
        }
    }

    /**
     * gets the firmware and tmd version of the camera from the camera
     */
    public void getFirmwareAndTMDVersion() {
        // Adds the request to the shared operation queue and announces it with
        // ITEM_ADDED_IN_QUEUE; with no connected socket nothing is queued.
        if (BluetoothConn.MainSocket != null && BluetoothConn.MainSocket.isConnected()) {
            BluetoothConnController.addOperation(Constants.OPERATION_GET_FIRMWARE_TMD_VERSION, Constants.OPERATION_NOT_STARTED, "");
            sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
        } else {
            Log.d("BaseActivity", "onCreate: BluetoothConn.MainSocket is not connected");
        }
    }

    /**
     * requests the battery status of the printer
     */
    public void getPrinterBatteryStatus() {
        // Uses isPrinterConnected rather than the socket check, so it queues whenever Bluetooth is
        // on and the status is past connecting.
        if (BaseActivity.isPrinterConnected()) {
            BluetoothConnController.addOperation(Constants.OPERATION_GET_BATTERY_LEVEL, Constants.OPERATION_NOT_STARTED, "");
            sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
        } else {
            Log.d("BaseActivity", "onCreate: BluetoothConn.MainSocket is not connected");
        }
    }

    /**
     * Rating submit hides the overlay and opens the store page; both preference flags are set only
     * after startActivity returns, so a missing store app leaves them unset and shows a toast
     * instead.
     */
    @Override
    public void onPositiveButtonClicked(int type, String comments) {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            printingStatusOverlay.setVisibility(View.GONE);
            startActivity(goToMarket);
            SharePreference.putBoolean(getBaseContext(), "IS_RATING_CANCEL", true);
            SharePreference.putBoolean(BaseActivity.this, "ISRATINGSUBMITTED", true);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Rating cancel hides the overlay and sets IS_RATING_CANCEL, which startTimerToRefreshUI also
     * accepts for hiding the overlay.
     */
    @Override
    public void onNegativeButtonClicked() {
        printingStatusOverlay.setVisibility(View.GONE);
        SharePreference.putBoolean(getBaseContext(), "IS_RATING_CANCEL", true);

    }

    /**
     * Rating "later" only records ISLATERCLICKED and leaves the overlay as it is.
     */
    @Override
    public void onNeutralButtonClicked() {
        SharePreference.putBoolean(BaseActivity.this, "ISLATERCLICKED", true);
    }

    /**
     * Handles system Bluetooth and location broadcasts; every action is compared with
     * String.matches, and any exception is printed and dropped.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "onReceive: bluetoothReceiver");
                String action = intent.getAction();
                if (action.matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only STATE_OFF changes state: it clears isFWAvailableChecked so the next
                    // version response can start a firmware check again.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Global.isFWAvailableChecked = false;
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:

                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_TURNING_ON");
                            break;

                    }
                }
                // The state check above is a separate if, so a state change also runs through this
                // chain and matches none of its branches.
                if (action.matches(BluetoothDevice.ACTION_FOUND)) {
                    Log.d("Found", "Found");
                } else if (action.matches(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_CONNECTED");
                } else if (action.matches(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    // nothing to do when discovery finishes
                } else if (action.matches(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                    // Clearing this lets the next ALERT_DEVICE_CONNECTED run its connection steps
                    // again.
                    isDeviceConnectedChecked = false;
                    Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
                } else if (action.matches(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    isDeviceConnectedChecked = false;
                    // On an ACL disconnect the CameraManager association is dropped, an open alert
                    // is dismissed only when the shared status no longer counts as connected, and
                    // the auto-connect scan is restarted by cancelling it first.
                    CameraManager.getInstance().unAssociate();
                    if (!isPrinterConnected()) {
                        Global.dismissAlertDialog();
                    }
                    BtAutoConnect.cancelDeviceScanning();
                    BtAutoConnect.startDeviceScanning(context);
                    Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_DISCONNECTED");
                } else if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION) && (postman instanceof MainGalleryFragment || postman instanceof SettingsActivity)) {
                    BtAutoConnect.cancelDeviceScanning();
                    BtAutoConnect.startDeviceScanning(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * broadcast receiver to handle all the type of broadcasts from bluetooth and perform some operation on receiving it.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        /**
         * Handles the app actions registered in registerBrodcastRecievers, updating shared state,
         * storage and analytics before forwarding codes to postman.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.d("NotificationReceiver Base", action);
            // Drops an action equal to the previous one, unless the previous one is one of four
            // streaming actions. Example: two ALERT_DEVICE_CONNECTED in a row run once, progress
            // updates always run, and any different action in between lets a repeat through.
            if (!alertShowingActionResponse.equals(action) || alertShowingActionResponse.equals("ALERT_PRINT_PROGRESS_PERCENTAGE") || alertShowingActionResponse.equals("FIRMWARE_UPDATE_PROGRESS") || alertShowingActionResponse.equals("GET_STICKER_RESPONSE") || alertShowingActionResponse.equals("GET_BORDER_RESPONSE")) {
                alertShowingActionResponse = action;
                Log.e(TAG, "** ON RECEIVE ** " + action);
                if (action.equals("INCOMING_MSG")) {
                    intent.getExtras().getString("STR");
                } else if (action.equals("OUTGOING_MSG") || action.equals("ALERT_MSG")
                        || action.equals("GET_SERIVICE_STATUS_EVENT")) {
                    // nothing to do for these actions
                } else if (action.equals("ALERT_PRINT_START")) {
                    if (!isPrintStartResponseAlreadyCheck) {
                        try {
                            isPrintStartResponseAlreadyCheck = true;
                            isPrintFinishResponseAlreadyCheck = false;

                            // A new print starts at step 0, which postman receives as a single
                            // byte with RESPONSE_PRINT_PERCENTAGE.
                            printingpercentage =0;
                            Global.timeSinceLastPrintSuccess = 0;
                            Log.e(TAG, "onReceive: ALERT_PRINT_START");
                            // The status must be PRINTER_PRINTING before changePrinterStatus runs,
                            // so the overlay takes its printing branch.
                            Global.printerStatus = Constants.PRINTER_PRINTING;
                            printFilePath = (String) intent.getSerializableExtra("SELECTED_IMAGE_LIST");
                            changePrinterStatus();
                            sendBroadcast(new Intent("PRINTING_STARTED"));
                            if (postman != null) {
                                postman.onMessageReceived(Constants.RESPONSE_PRINT_PERCENTAGE, new byte[]{(byte) printingpercentage});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals("ALERT_PRINT_FINISH")) {
                    if (!isPrintFinishResponseAlreadyCheck) {
                        try {
                            isPrintStartResponseAlreadyCheck = false;
                            isPrintFinishResponseAlreadyCheck = true;
                            Log.e(TAG, "onReceive: ALERT_PRINT_FINISH");
                            if (postman != null) {
                                Log.e(TAG, "onReceive: BluetoothConnController.isPrinting : false");
                                postman.onMessageReceived(Constants.RESPONSE_PRINT_FINISH, null);
                            }
                            // Queues a print-count request after every finished print and wakes
                            // the queue with ITEM_ADDED_IN_QUEUE.
                            BluetoothConnController.addOperation(Constants.OPERATION_GET_PRINT_COUNT, Constants.OPERATION_NOT_STARTED, "");
                            sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
                            // Status and step 4 are set before changePrinterStatus, and
                            // printCompleted comes after it because it resets the counters that
                            // changePrinterStatus compares.
                            Global.printerStatus = Constants.PRINTER_FINISH;
                            printingpercentage = 4;

                            changePrinterStatus();
                            printCompleted();

                            // Reports 4 × 25 = 100 percent for the finished image.
                            Intent completedprintIntent = new Intent();
                            completedprintIntent.setAction("PRINT_PROGRESS_PERCENT");
                            completedprintIntent.putExtra("message", (printingpercentage*25));
                            completedprintIntent.putExtra("SELECTED_IMAGE_LIST", printFilePath);
                            sendBroadcast(completedprintIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals("ALERT_PRINT_PROGRESS_PERCENTAGE")) {
                    try {
                        // Clearing the finish guard lets the next finish alert through; the start
                        // guard is left as it is.
                        isPrintFinishResponseAlreadyCheck = false;
                        Global.printerStatus = Constants.PRINTER_PRINTING;
                        // A missing extra reads as step 0.
                        printingpercentage = intent.getByteExtra(Constants.INTENT_PER_DATA, (byte) 0x00);
                        printFilePath = (String) intent.getSerializableExtra("SELECTED_IMAGE_LIST");
                        Log.e(TAG, "onReceive: ALERT_PRINT_PROGRESS_PERCENTAGE : " + printingpercentage);
                        changePrinterStatus();

                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_PRINT_PERCENTAGE, new byte[]{(byte) printingpercentage});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (action.equals("ALERT_DEVICE_CONNECTED")) {
                    try {
                        // Runs once per connection; disconnect events clear
                        // isDeviceConnectedChecked again.
                        if (!isDeviceConnectedChecked) {
                            Log.d(TAG, "onReceive: Device Connected :-" + BluetoothConn.DeviceName);
                            isDeviceConnectedChecked = true;
                            // Clearing this lets the coming version response start a firmware
                            // check for this connection.
                            Global.isFWAvailableChecked = false;
                            Global.printerStatus = Constants.PRINTER_CONNECTED;
                            // Versions are requested before postman hears of the connection; this
                            // queues nothing unless the shared socket is already connected.
                            getFirmwareAndTMDVersion();
                            if (postman != null)
                                postman.onMessageReceived(Constants.PRINTER_CONNECTED, null);

                            // The device name is sent only when the alert is for the recorded main
                            // device; MainConnectedBluetoothDeviceAddress must be non-null here,
                            // since equals is called on it.
                            if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                                Log.d(TAG, "onReceive: Sent ITEM_ADDED_IN_QUEUE");
                                BluetoothConnController.addOperation(Constants.OPERATION_SEND_DEVICE_NAME, Constants.OPERATION_NOT_STARTED, BluetoothConn.DeviceName);
                                sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ALERT_DEVICE_DISCONNECTED")) {
                    PrinterDisconnected(context, intent);
                } else if (action.equals("FIRMWARE_UPGRADE_CANCEL")) {
                    Log.d(TAG, "FIRMWARE_UPGRADE_CANCEL: T");
                    // Forwarded only when the controller has marked the upgrade as cancelled.
                    if (BluetoothConnController.isUpgradeCancel) {
                        if (postman != null) {
                            Log.d(TAG, "FIRMWARE_UPGRADE_CANCEL: T2");
                            postman.onMessageReceived(Constants.FIRMWARE_UPDATE_CANCEL, null);
                        }
                    }
                } else if (action.equals("ERROR_MESSAGE_ACKNOWLEDGEMENT")) {
                    // A missing error extra reads as (byte) 0xff, which is -1 and matches no
                    // analytics case; the code is stored even when the alert is for another
                    // device.
                    Global.errorCode = intent.getByteExtra("error", (byte) 0xff);
                    try {
                        Log.d(TAG, "onReceive: ERROR_MESSAGE_ACKNOWLEDGEMENT");
                        if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                            Global.errorCode = intent.getByteExtra("error", (byte) 0xff);

                            SharePreference.putBoolean(BaseActivity.this, "PRINT_CMD_ISSUED", false);
                            Global.printerStatus = Constants.PRINTING_ERROR;
                            BluetoothConnController.isPrintingCompleted = false;
                            isPrintStartResponseAlreadyCheck = false;
                            isPrintFinishResponseAlreadyCheck = false;

                            // In the foreground, clearing isErrorPopTobeShown before
                            // changePrinterStatus keeps that method from showing its own dialog,
                            // and the dialog is shown here. In the background, the flag is set so
                            // the next changePrinterStatus, such as the one in onResume, shows it.
                            if (AppUtil.isAppOnForeground(BaseActivity.this)) {
                                Global.isErrorPopTobeShown = false;
                                changePrinterStatus();
                                // On the firmware download screen, a battery-low code first shows
                                // the battery dialog, and the firmware-failed dialog follows for
                                // every code.
                                if (Global.mGlobalContext instanceof DownloadFirmwareActivity ) {

                                    if (Global.errorCode == 8) {
                                        Global.showCustomDialog(Global.mGlobalContext, getString(R.string.err_battery_low_msg), getString(R.string.err_battery_low), Global.errorCode);
                                    } else {
                                        android.util.Log.d(TAG, "onReceive: str_firmware_install_failed");
                                    }
                                    // error message for firmware update failed
                                    Global.showCustomDialog(Global.mGlobalContext, getString(R.string.str_firmware_install_failed), getString(R.string.str_firmware_install_error), Global.errorCode);
                                } else {
                                    // As in changePrinterStatus, misfeed 15 keeps the count and
                                    // queued operations.
                                    if (Global.errorCode != 15) {
                                        BluetoothConnController.resetCurrentPrintCount();
                                        BluetoothConnController.removeAllOperation();
                                    }
                                    Global.showCustomDialog(Global.mGlobalContext, BluetoothConn.getPrintError(Global.errorCode, BaseActivity.this), getString(R.string.printing_error), Global.errorCode);
                                }
                            } else {
                                Global.isErrorPopTobeShown = true;
                            }

                            if (postman != null) {
                                postman.onMessageReceived(Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT, null);
                            }

                            stopRefreshTimer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("FIRMWARE_TMD_VERSION_RESPONSE")) {
                    try {
                        Log.d(TAG, "onReceive: Firmware TMD version response");
                        // Order matters: the strings go to the database, postman gets the raw
                        // bytes, then getFwAndTmdVersion fills the fields that downloadFirmware
                        // reads.
                        byte[] receivedFirmwareVersion = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                        String[] versionStrings = getFirmwareTMDVersion(receivedFirmwareVersion);
                        // Versions are stored under the recorded main device's address, before the
                        // device_address check below.
                        sqLiteHelper.updateFirmwareAndTMD(BluetoothConn.MainConnectedBluetoothDeviceAddress, versionStrings[0], versionStrings[1]);
                        if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                            if (postman != null) {
                                postman.onMessageReceived(Constants.FIRMWARE_TMD_RESPONSE, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                            }
                        }
                        // Colons are stripped for CameraManager, e.g. "00:11:22:33:44:55" becomes
                        // "001122334455". A missing extra throws here, after the database and
                        // postman steps have already run.
                        String deviceAddress = intent.getStringExtra("device_address");
                        getFwAndTmdVersion(intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        // isFWAvailableChecked limits this to one download per connection; the
                        // download methods set it, and the connected handler and Bluetooth turning
                        // off clear it.
                        if (NetworkUtils.isInternetAvailable(BaseActivity.this) && (!Global.isFWAvailableChecked))
                            downloadFirmware(deviceAddress);
                        CameraManager.getInstance().setMacAddress(deviceAddress.replace(":", ""));
                        CameraManager.getInstance().thingConnected(deviceAddress.replace(":", ""));
                        CameraManager.getInstance().tryAssociate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ENTER_FIRMWARE_UPDATE_PAGE")) {
                    try {
                        Log.d(TAG, "onReceive: Firmware Update Page");
                        // Forwarded as FIRMWARE_UPGRADE_COMPLETE only for the recorded main
                        // device.
                        if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                            if (postman != null) {
                                postman.onMessageReceived(Constants.FIRMWARE_UPGRADE_COMPLETE, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_STICKER_RESPONSE")) {
                    try {
                        if (postman != null) {

                            postman.onMessageReceived(Constants.RESPONSE_GET_STICKER, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_BORDER_RESPONSE")) {
                    try {
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_GET_BORDER, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_PAGE_TYPE_RESPONSE")) {
                    try {
                        Log.e(TAG, "onReceive: GET_PAGE_TYPE_RESPONSE");
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_PAGE_TYPE, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_BATTERY_LEVEL_RESPONSE")) {
                    try {
                        // The battery code is byte 8; each known code maps to a percentage logged
                        // to analytics, the database and CameraManager, while any other code
                        // updates nothing but still reaches postman as raw bytes.
                        byte[] bytes = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                        switch (bytes[8]) {
                            case 0x00: { // 5%
                                Copilot.getInstance().Report.logEvent(new BatteryLevelEvent(5));
                                sqLiteHelper.updateBatteryLevel(BluetoothConn.MainConnectedBluetoothDeviceAddress, "5%");
                                CameraManager.getInstance().setBatteryStatus("5");
                                break;
                            }
                            case 0x01: { // 20%
                                Copilot.getInstance().Report.logEvent(new BatteryLevelEvent(20));
                                sqLiteHelper.updateBatteryLevel(BluetoothConn.MainConnectedBluetoothDeviceAddress, "20%");
                                CameraManager.getInstance().setBatteryStatus("20");
                                break;
                            }
                            case 0x02: { //60%
                                Copilot.getInstance().Report.logEvent(new BatteryLevelEvent(60));
                                sqLiteHelper.updateBatteryLevel(BluetoothConn.MainConnectedBluetoothDeviceAddress, "60%");
                                CameraManager.getInstance().setBatteryStatus("60");
                                break;
                            }
                            case 0x03: { // 100%
                                Copilot.getInstance().Report.logEvent(new BatteryLevelEvent(100));
                                sqLiteHelper.updateBatteryLevel(BluetoothConn.MainConnectedBluetoothDeviceAddress, "100%");
                                CameraManager.getInstance().setBatteryStatus("100");
                                break;

                            }
                        }
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_GET_BATTERY_LEVEL, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_IMAGE_FROM_SNAP_RESPONSE")) {
                    try {
                        Log.e(TAG, "onReceive: GET_IMAGE_FROM_SNAP_RESPONSE");
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_GET_IMAGE_FROM_SNAP, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_AUTO_POWER_OFF_RESPONSE")) {
                    try {
                        byte[] bytes = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                        // Codes 0 to 2 store 3, 5 and 10 minutes, and other values store nothing.
                        // Postman receives RESPONSE_AUTO_POWER_OFF, apart from the border list's 407.
                        switch (bytes[8]) {
                            case 0x00:
                                sqLiteHelper.updateAutoPowerOffTime(BluetoothConn.MainConnectedBluetoothDeviceAddress, "3 min");
                                break;
                            case 0x01:
                                sqLiteHelper.updateAutoPowerOffTime(BluetoothConn.MainConnectedBluetoothDeviceAddress, "5 min");
                                break;
                            case 0x02:
                                sqLiteHelper.updateAutoPowerOffTime(BluetoothConn.MainConnectedBluetoothDeviceAddress, "10 min");
                                break;
                        }
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_AUTO_POWER_OFF, intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("GET_PRINT_COUNT_RESPONSE")) {
                    try {
                        Log.e(TAG, "onReceive: GET_PRINT_COUNT_RESPONSE");
                        // addAward runs before postman hears of the count, so the database already
                        // holds it; getPrintCount then re-reads the same bytes, giving -1 for
                        // short arrays, and that value goes to analytics and UpdatePrintCountAPI.
                        byte[] bytes = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                        addAward(bytes);
                        if (postman != null) {
                            postman.onMessageReceived(Constants.RESPONSE_GET_PRINT_COUNT, bytes);
                        }
                        int printCount = getPrintCount(bytes);
                        Copilot.getInstance().Report.logEvent(new PrintCountEvent(printCount));
                        UpdatePrintCountAPI.updatePrintCount(BluetoothConn.MainConnectedBluetoothDeviceAddress, Integer.toString(printCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ALERT_STICKER_UPLOAD_COMPLETE")) {
                    try {
                        Log.d("BaseActivity", "jdoe");

                        // Complete and incomplete sticker uploads are handled alike: both update
                        // the swap award and send RESPONSE_ADD_STICKER.
                        sqLiteHelper.updateSwapExtraAward();
                        if (postman != null)
                            postman.onMessageReceived(Constants.RESPONSE_ADD_STICKER, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ALERT_STICKER_UPLOAD_IN_COMPLETE")) {
                    try {
                        Log.d("BaseActivity", "jdoe");

                        sqLiteHelper.updateSwapExtraAward();
                        if (postman != null)
                            postman.onMessageReceived(Constants.RESPONSE_ADD_STICKER, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ALERT_BORDER_UPLOAD_COMPLETE")) {
                    try {
                        // Border uploads update the award but tell postman nothing.
                        sqLiteHelper.updateSwapExtraAward();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("START_PROGRESS_DIALOG")) {
                    try {
                        // The message comes from the RECIEVED_BYTEDATA extra read as a string; the
                        // user cannot cancel the dialog, and a second start while it is showing
                        // only replaces the message.
                        progressDialog.setMessage(intent.getStringExtra("RECIEVED_BYTEDATA"));
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        if (progressDialog != null && !progressDialog.isShowing())
                            progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("STOP_PROGRESS_DIALOG")) {
                    try {
                        // Only a dialog that is showing is cancelled, so a stop without a start
                        // does nothing.
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("DEVICE_CONNECT")) {
                    try {
                        // Auto-connect grants the connect award before postman is told.
                        sqLiteHelper.updateUPAConnectAward();
                        if (postman != null) {
                            postman.onMessageReceived(Constants.PRINTER_AUTO_CONNECTED, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("DEVICE_CONNECT_FAILED")) {
                    Log.e(TAG, "onReceive: Action: DEVICE_CONNECT_FAILED");
                    if (postman != null) {
                        // A null toast extra, or one containing was_disconnected, counts as a
                        // disconnect, and any other text as a failed connection; all three log the
                        // same analytics event, and PrinterDisconnected follows, all only while
                        // postman is set.
                        if (intent.getStringExtra("toast") == null) {
                            postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
                            Copilot.getInstance().Report.logEvent(new ThingConnectionFailedAnalyticsEvent("printer disconnected"));
                        } else if (intent.getStringExtra("toast").contains(getString(R.string.was_disconnected))) {
                            postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
                            Copilot.getInstance().Report.logEvent(new ThingConnectionFailedAnalyticsEvent("printer disconnected"));
                        } else {
                            postman.onMessageReceived(Constants.PRINTER_CONNECTION_FAILED, null);
                            Copilot.getInstance().Report.logEvent(new ThingConnectionFailedAnalyticsEvent("printer disconnected"));
                        }
                        PrinterDisconnected(context, intent);
                    }
                } else if (action.equals("FIRMWARE_UPDATE_PROGRESS")) {
                    try {
                        // The default is 10 when the extra is missing; the float is cut to a byte,
                        // so 45.7 becomes 45, and postman gets it with code 500.
                        float status = intent.getFloatExtra("FIRMWARE_UPDATE_STATUS", 10);
                        byte[] byteArray = {(byte) status};
                        Log.e(TAG, "BaseActivity :- FIRMWARE_UPDATE_PERCENTAGE " + status + " In Byte " + byteArray);
                        if (postman != null) {
                            postman.onMessageReceived(500, byteArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "another action: " + action);
                }
            }
        }
    }

    /**
     * Clears the shared connection, print flag, operation queue and update flag only when the
     * event is for the recorded main device; the alert dismissal, scan restart and postman notice
     * happen for any device.
     */
    private void PrinterDisconnected(Context context, Intent intent) {
        try {
            Log.d(TAG, "onReceive: Device Disconnected");
            if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                BluetoothConn.MainConnectedBluetoothDeviceAddress = "";
                BluetoothConn.MainConnectedBluetoothDeviceName = "";
                BluetoothConn.MainSocket = null;
                BluetoothConn.DeviceName = "";
                isDeviceConnectedChecked = false;
                // Setting not-connected before changePrinterStatus makes its refresh check
                // broadcast REFRESH_PRINT_UI.
                Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                changePrinterStatus();
                SharePreference.putBoolean(BaseActivity.this, "PRINT_CMD_ISSUED", false);
                // The in-process operation and the queue are cleared, so pending requests for the
                // lost device are dropped.
                BluetoothConnController.OperationInProcess = null;
                BluetoothConnController.OperationQueue.clear();
                SharePreference.putBoolean(BaseActivity.this, getString(R.string.update_available), false);
            }
            Global.dismissAlertDialog();
            BtAutoConnect.cancelDeviceScanning();
            BtAutoConnect.startDeviceScanning(context);
            if (postman != null)
                postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * downloads the firmware version file matching the camera's hardware version and compares it with the
     * versions installed on the camera
     */
    private void downloadFirmware(final String deviceaddress) {
        // hardware version 0: camera model 1.0
        if (hardwareversion == 0x00) {
            // Firmware 2.03 or newer reads the _N version file resource, and older firmware reads
            // the plain one; hardware values other than 0, 1 and 2 start no download, so
            // isFWAvailableChecked stays false.
            if (fwVersion >= 2.03f) {
                CameraManager.getInstance().setCameraModel("1.0");
                downloadFirmwareJSONOnePointZerro(getString(R.string.version_file_N), deviceaddress);
            } else {
                CameraManager.getInstance().setCameraModel("1.0");
                downloadFirmwareJSONOnePointZerro(getString(R.string.version_file), deviceaddress);
            }
        }
        // hardware version 1: camera model 1.1
        else if (hardwareversion == 0x01) {

            // Models 1.1 and 1.2 share the OnePointTwo download and the same two resources; only
            // the model string differs.
            if (fwVersion >= 2.03f) {
                CameraManager.getInstance().setCameraModel("1.1");
                downloadFirmwareJSONOnePointTwo(getString(R.string.version_file1_N), deviceaddress);
            } else {
                CameraManager.getInstance().setCameraModel("1.1");
                downloadFirmwareJSONOnePointTwo(getString(R.string.version_file1), deviceaddress);
            }
        }
        // hardware version 2: camera model 1.2
        else if (hardwareversion == 0x02) {

            if (fwVersion >= 2.03f) {
                CameraManager.getInstance().setCameraModel("1.2");
                downloadFirmwareJSONOnePointTwo(getString(R.string.version_file1_N), deviceaddress);
            } else {
                CameraManager.getInstance().setCameraModel("1.2");
                downloadFirmwareJSONOnePointTwo(getString(R.string.version_file1), deviceaddress);
            }

        }

    }

    /**
     * Marks the check as done before downloading, so repeated version responses do not start a
     * second download; when offline it clears the flag so the next response retries. On status 1
     * it reads the downloaded JSON, compares each component with the installed version and saves
     * the result; when an update exists it shows the update dialog.
     */
    private void downloadFirmwareJSONOnePointZerro(String url, final String deviceaddress) {
        Log.e(TAG, "downloadFile: url : " + url);
        if (NetworkUtils.isInternetAvailable(this)) {
            Global.isFWAvailableChecked = true;
            new DownloadFileFromURL(getApplicationContext(), null, new InterfaceDownloadStatus() {

                @Override
                public void onDownloadFinish(int status, String message) {
                    Log.e(TAG, "onDownloadFinish: status : " + status);
                    if (status == 1) {
                        try {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File directory;

                            directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                            File f = new File(directory, "SnapTouch" + File.separator + "FirmwareVersion.json"); // the downloaded version file
                            FileInputStream stream = new FileInputStream(f);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            String line;
                            String jsonString = "";
                            // Lines are joined without separators, which JSON parsing does not
                            // need.
                            while ((line = reader.readLine()) != null) {
                                jsonString += line;
                            }
                            reader.close();
                            Log.e(TAG, "onDownloadJSONFinish: " + jsonString);
                            // Expected shape: data.firmware, data.cnx and data.tmd, each with a
                            // numeric version and a string url; a missing key throws before
                            // saveFirmwareData, so the stored data stays as it was.
                            JSONObject object = new JSONObject(jsonString);
                            JSONObject data = object.getJSONObject("data");
                            JSONObject finwareJsonObject = data.getJSONObject("firmware");
                            JSONObject cnxJsonObject = data.getJSONObject("cnx");
                            JSONObject tmdJsonObject = data.getJSONObject("tmd");
                            newCnxVersion = (float) cnxJsonObject.getDouble("version");
                            newTmdVersion = (float) tmdJsonObject.getDouble("version");
                            newFwVersion = (float) finwareJsonObject.getDouble("version");

                            cnx_urls = cnxJsonObject.getString("url");
                            tmd_url = tmdJsonObject.getString("url");
                            firmware_url = finwareJsonObject.getString("url");
                            // Only strictly newer counts: file firmware 2.05 against installed
                            // 2.03 sets isFWAvailable, while equal versions do not.
                            isFWAvailable = (newFwVersion) > fwVersion;
                            isCNXAvalable = (newCnxVersion) > cnxVersion;
                            isTMDAvaialble = (newTmdVersion) > tmdVersion;
                            type = getFirmwareUpdateType();
                            // Saved whether or not an update exists, so the stored flags follow
                            // the latest file.
                            saveFirmwareData();
                            Log.e(TAG, "getFirmwareUpdateType : " + type);
                            if (type != -1) {
                                Global.showUpdateAvailableDialog(BaseActivity.this, getString(R.string.update_available), getString(R.string.app_name));
                                // The dialog shows regardless, but postman receives 101 only while
                                // the main device is still the one this download was started for.
                                if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(deviceaddress)) {
                                    if (postman != null) {
                                        postman.onMessageReceived(101, new byte[]{});
                                    }
                                }
                            } else {
                                SharePreference.putBoolean(BaseActivity.this, "ISFWAVAILABlE", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "onDownloadFinish with error: " + message);
                    }
                }
            }, 3).execute(url);
        } else {
            Global.isFWAvailableChecked = false;
        }
    }

    /**
     * Persists the last parsed URLs, availability flags and new versions under fixed preference
     * keys for use outside this class.
     */
    private void saveFirmwareData() {
        SharePreference.putdata(BaseActivity.this, "FIRMWARE_URL", firmware_url);
        SharePreference.putdata(BaseActivity.this, "CNX_URL", cnx_urls);
        SharePreference.putdata(BaseActivity.this, "TMD_URL", tmd_url);
        SharePreference.putBoolean(BaseActivity.this, "ISFWAVAILABlE", isFWAvailable);
        SharePreference.putBoolean(BaseActivity.this, "ISCNXAVAILABLE", isCNXAvalable);
        SharePreference.putBoolean(BaseActivity.this, "ISTMDAVAILABLE", isTMDAvaialble);
        SharePreference.putFloat(BaseActivity.this, "NEW_FW_VERSION", newFwVersion);
        SharePreference.putFloat(BaseActivity.this, "NEW_CNX_VERSION", newCnxVersion);
        SharePreference.putFloat(BaseActivity.this, "NEW_TMD_VERSION", newTmdVersion);
    }

    /**
     * Same flow as downloadFirmwareJSONOnePointZerro, except that being offline leaves
     * isFWAvailableChecked unchanged, and when no update exists the firmware flag stays as
     * saveFirmwareData wrote it.
     */
    private void downloadFirmwareJSONOnePointTwo(String url, final String deviceaddress) {
        Log.e(TAG, "downloadFile: url : " + url);
        if (NetworkUtils.isInternetAvailable(this)) {
            Global.isFWAvailableChecked = true;
            new DownloadFileFromURL(getApplicationContext(), null, new InterfaceDownloadStatus() {
                @Override
                public void onDownloadFinish(int status, String message) {
                    Log.e(TAG, "onDownloadFinish: status : " + status);
                    if (status == 1) {
                        try {
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());
                            File directory;
                            directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                            // the downloaded version file
                            File f = new File(directory, "SnapTouch" + File.separator + "FirmwareVersion.json");
                            FileInputStream stream = new FileInputStream(f);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            String line;
                            String jsonString = "";
                            while ((line = reader.readLine()) != null) {
                                jsonString += line;
                            }
                            reader.close();
                            Log.e(TAG, "onDownloadJSONFinish: " + jsonString);
                            JSONObject object = new JSONObject(jsonString);
                            JSONObject data = object.getJSONObject("data");
                            JSONObject finwareJsonObject = data.getJSONObject("firmware");
                            JSONObject cnxJsonObject = data.getJSONObject("cnx");
                            JSONObject tmdJsonObject = data.getJSONObject("tmd");
                            newCnxVersion = (float) cnxJsonObject.getDouble("version");
                            newTmdVersion = (float) tmdJsonObject.getDouble("version");
                            newFwVersion = (float) finwareJsonObject.getDouble("version");
                            cnx_urls = cnxJsonObject.getString("url");
                            tmd_url = tmdJsonObject.getString("url");
                            firmware_url = finwareJsonObject.getString("url");
                            isFWAvailable = (newFwVersion) > fwVersion;
                            isTMDAvaialble = (newTmdVersion) > tmdVersion;
                            isCNXAvalable = (newCnxVersion) > cnxVersion;
                            type = getFirmwareUpdateType();
                            saveFirmwareData();
                            Log.e(TAG, "getFirmwareUpdateType1.1 : " + type);
                            if (type != -1) {
                                Global.showUpdateAvailableDialog(BaseActivity.this, getString(R.string.update_available), getString(R.string.app_name));
                                if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(deviceaddress)) {
                                    if (postman != null) {
                                        postman.onMessageReceived(101, new byte[]{});
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "onDownloadFinish with error: " + message);
                    }
                }
            }, 3).execute(url);
        }
    }

    /**
     * Maps the three availability flags to a type from -1 to 6 and fills numFirmware and
     * intArrayFirmwareToSend; the eight ifs cover the eight combinations once each, so exactly one
     * runs. Example: firmware and TMD newer but CNX not gives type 4, numFirmware 2 and the order
     * 0, 2, -1.
     */
    private int getFirmwareUpdateType() {
        int type = -1;
        if (isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
            type = 0;
        }
        if (!isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
            type = 1;
        }
        if (!isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 2;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
            type = 2;
        }
        if (isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = -1;
            type = 3;
        }
        if (isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            type = 4;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }
        if (!isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 5;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }
        if (isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 6;
            numFirmware = 3;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = 2;
        }
        if (!isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            numFirmware = 0;
            intArrayFirmwareToSend[0] = -1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
            type = -1;
        }
        return type;
    }

    /**
     * Asks Copilot for the app version status: NotSupported shows a dialog that finishes the
     * activity, NewVersionRecommended goes through the daily check, and other statuses and errors
     * do nothing; both dialog paths are posted to the UI thread.
     */
    private void checkAppVersion() {
        try {
            if (NetworkUtils.isInternetAvailable(BaseActivity.this)) {
                Copilot.getInstance().Manage.CopilotConnect.App.checkAppVersionStatus()
                        .build().execute(new RequestListener<AppVersionStatusModel, CheckAppVersionStatusError>() {

                    @Override
                    public void success(AppVersionStatusModel model) {
                        switch (model.getVersionStatus()) {
                            case NotSupported:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        versionAlertDialog(getString(R.string.version_string), true, 0, getString(R.string.ok));
                                    }
                                });
                                break;
                            case NewVersionRecommended:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        compareDateForAppVersionPopup();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void error(CheckAppVersionStatusError e) {
                        // errors are ignored
                    }


                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the recommended-update dialog unless APP_UPDATE_NO_DATE equals today's date in
     * dd/MM/yyyy form. Example: declining today stores today's date, and the dialog stays hidden
     * until the date changes.
     */
    private void compareDateForAppVersionPopup() {
        try {
            if (SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE") == null || SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE").equals("")) {
                versionAlertDialog(getString(R.string.version_string1), false, 1, getString(R.string.yes));
            } else {
                Date cd = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = sdf.format(cd);
                if (formattedDate.equals(SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE"))) {
                    // the user already declined the update today
                } else {
                    versionAlertDialog(getString(R.string.version_string1), false, 1, getString(R.string.yes));
                }
            }
        } catch (Exception ex) {
        }

    }


    /**
     * Shows VersionAlertDialog with "no" as the negative text; callers pass type 0 with finishing
     * for not-supported and type 1 without finishing for recommended, and any failure is dropped.
     */
    private void versionAlertDialog(String msg, boolean isFinishActivtiy, int type, String btnPositiveTxt) {
        try {
            VersionAlertDialog.getInstance(BaseActivity.this, isFinishActivtiy, msg, btnPositiveTxt, getString(R.string.no), type).show(getFragmentManager(), "dialog");
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the app's store page; any tag other than 1 also finishes this activity, so only the
     * recommended dialog's type 1 leaves it open.
     */
    @Override
    public void onPositiveButtonClick(int tag) {
        startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorrevex.universalapp&hl=en")));
        if (tag != 1) {
            finish();
        }
    }

    /**
     * Stores today's date, which compareDateForAppVersionPopup compares against to skip the dialog
     * for the rest of the day.
     */
    @Override
    public void onNegativeButtonClick() {
        try {
            Date cd = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = sdf.format(cd);
            SharePreference.putdata(getBaseContext(), "APP_UPDATE_NO_DATE", formattedDate);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registered for connectivity changes in onCreate, so each change with internet available runs
     * checkAppVersion, and repeated changes can start repeated checks.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        String TAG = "NetworkStateReceiver1";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetworkUtils.isInternetAvailable(BaseActivity.this)) {
                    checkAppVersion();
                }
            } catch (Exception ex) {
            }
        }
    }
}
