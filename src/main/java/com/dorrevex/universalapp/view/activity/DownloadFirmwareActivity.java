/*
 * Downloads up to three update files (firmware, CNX and TMD) one after another, then queues them
 * as a firmware-update operation for a Bluetooth-connected device. Stored preferences say which
 * files are available and where to get them. getFirmwareUpdateType turns that into a type code, a
 * file count and an ordered array of file kinds, and count walks through that array. Each download
 * runs in DownloadFileService and reports back through a "downloadComplete" broadcast; each
 * completed file advances count and calls startNextDownload again until all files are done.
 * Installing needs a confirmed dialog and then a battery reply showing enough charge, and the
 * outcome arrives through onMessageReceived or the loader dialog's listener.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvotia.analytics.predifined.FirmwareUpgradeCompletedAnalyticsEvent;
import com.cyvotia.analytics.predifined.FirmwareUpgradeStartedAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.dialog.LoaderDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.manager.NetworkManager;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.DownloadFileFromURL;
import com.dorrevex.universalapp.controller.printer.DownloadFileService;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.NetworkUtils;

import java.io.File;
import java.util.Objects;

public class DownloadFirmwareActivity extends BaseActivity implements View.OnClickListener,
        BaseActivity.Messanger {
    /**
     * Registered in onCreate for the "downloadComplete" action. Its completion branch is where
     * count moves past each finished file.
     */
    private BroadcastReceiver downloadCompleteReceiver = null;

    private static final String TAG = "DownloadFWActivity";
    private TextView tvDownloadFW, tvPleaseWait;
    private Button btnInstallToCamera;
    private String launchingActivity;
    private boolean isFirmwareFileExist, isCNXFileExist, isTMDFileExist;
    private ScrollView scrollViewFWFiles;
    private LinearLayout layoutDownloadingFiles;
    private View view;
    /**
     * count is the position in intArrayFirmwareToSend being downloaded; it starts at -1 and
     * onCreate raises it to 0 before the first download. numFirmware is how many positions are in
     * use, 0 to 3. type is the combination code 0 to 6, or -1 when nothing is available.
     */
    private int count = -1, type = -1, numFirmware = -1;
    /**
     * Ordered file kinds to download (0 firmware, 1 CNX, 2 TMD), filled from position 0 with -1 in
     * unused positions. Example: with firmware and TMD available it becomes {0, 2, -1}.
     */
    private int[] intArrayFirmwareToSend = {-1, -1, -1};
    /**
     * Local targets of the three downloads. Whether these files exist decides if the install
     * button is shown.
     */
    private File fileFirmware, fileCnx, fileTmd;
    private int hardwareversion, cnxVersion, tmdVersion;
    private float fwVersion, newFwVersion, newCnxVersion, newTmdVersion;
    private boolean isFWAvailable, isCNXAvalable, isTMDAvaialble;
    private String firmware_url, cnx_urls, tmd_url;
    private RelativeLayout layout_cross;

    private DownloadFileFromURL downloadFileFromURL = null;
    private RecyclerView recyclerViewFirmwareFiles;
    private BatteryStatusReceiver batteryStatusReceiver = new BatteryStatusReceiver();
    private LoaderDialog loaderDialog;

    /**
     * Gate for the battery reply: true means the next GET_BATTERY_LEVEL_RESPONSE may start an
     * install. BatteryStatusReceiver clears it when it starts one, and the cancel, error and
     * low-battery paths set it back to true.
     */
    boolean isFirstAccessoryCallback = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_firmware_layout);
        // Hands this activity to BaseActivity as its Messanger, the interface whose
        // onMessageReceived and onMessageBTDisconnected methods this class implements.
        super.setPostman(this);

        Global.mGlobalContext = this;
        // Receivers are registered before startNextDownload starts the service at the end of
        // onCreate, so the first progress broadcast has somewhere to go.
        downloadCompleteBroadcast();

        // Keeps the display awake while this window is visible, through both downloading and
        // installing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initializeViews();
        initFileData();

        setFontFamily();
        // getDownloadUrls must run before startNextDownload, because it fills type, numFirmware
        // and intArrayFirmwareToSend, which decide what gets downloaded.
        getDataFromBundle();

        getDownloadUrls();
        setAdapter();
        // count goes from -1 to 0, so startNextDownload begins at the first array position. With
        // nothing available, numFirmware is 0 and 0 < 0 fails, so the install screen shows at once
        // and the default case hides the button.
        count++;

        startNextDownload();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void downloadCompleteBroadcast() {
        downloadCompleteReceiver = new DownloadCompleteReceiver();
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver broadcasts to either receiver.
        ContextCompat.registerReceiver(this, downloadCompleteReceiver, new IntentFilter("downloadComplete"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, batteryStatusReceiver, new IntentFilter(BluetoothConn.GET_BATTERY_LEVEL_RESPONSE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shown when a download cannot start, or fails while offline. setCancelable(false) leaves
     * Retry and Cancel as the only ways to close it.
     */
    private void showDialogForRetry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.please_connect_to_internet));

        builder.setCancelable(false); // This blocks the 'BACK' button

        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // this is what happens when the 'Retry' button is clicked
                if (NetworkManager.isNetworkAvailable()) {
                    // Removes the current file's progress row, because startNextDownload adds a
                    // fresh row for the same count.
                    layoutDownloadingFiles.removeView(view);
                    startNextDownload();
                } else {
                    // Still offline, so the same dialog opens again; the user gets out only by
                    // reconnecting or pressing Cancel.
                    showDialogForRetry();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // this is what happens when the 'Cancel' button is clicked
                try {
                    // Because both receivers are unregistered here, the unregister calls in
                    // onDestroy throw IllegalArgumentException, and onDestroy catches it.
                    unregisterReceiver(downloadCompleteReceiver);
                    unregisterReceiver(batteryStatusReceiver);
                } catch (IllegalArgumentException ignored) {
                }
                finish();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Updates the percent text in the row of the file now downloading, since view always points at
     * the newest row. Example: a progress of 42 shows "42%".
     */
    private void setDownloadProgress(int p) {

        TextView tvProgress = view.findViewById(R.id.tvProgressInPercent);
        ImageView imgDownload = view.findViewById(R.id.imgDownloadFile);
        ProgressBar progressBarSync = view.findViewById(R.id.progressBarSync);

        tvProgress.setText(p + "%");
        tvProgress.setVisibility(View.VISIBLE);
    }

    private void getDataFromBundle() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The extra is optional; without extras, launchingActivity stays null.
            launchingActivity = extras.getString("LAUNCHING_ACTIVITY");
        }

    }

    private void setFontFamily() {

        // Typeface.createFromAsset throws if the font asset is missing from the app's assets.
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        tvDownloadFW.setTypeface(boldTypeface);
        tvPleaseWait.setTypeface(regularTypeface);
        btnInstallToCamera.setTypeface(regularTypeface);
    }


    private void initFileData() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Paths sit in a subfolder of the app-specific external Documents directory, under names
        // taken from string resources. The install button appears only when files exist at exactly
        // these paths.
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        fileFirmware = new File(directory, "SnapTouch" + File.separator + getResources().getString(R.string.firmware_file_name));
        fileCnx = new File(directory, "SnapTouch" + File.separator + getResources().getString(R.string.cnx_file_name));
        fileTmd = new File(directory, "SnapTouch" + File.separator + getResources().getString(R.string.tmd_file_name));
    }

    private void getDownloadUrls() {
        // Keys must match exactly, including the mixed-case "ISFWAVAILABlE" that onUpgradeComplete
        // writes back.
        firmware_url = SharePreference.getdata(this, "FIRMWARE_URL");
        cnx_urls = SharePreference.getdata(this, "CNX_URL");
        tmd_url = SharePreference.getdata(this, "TMD_URL");

        isFWAvailable = SharePreference.getBoolean(this, "ISFWAVAILABlE");
        isCNXAvalable = SharePreference.getBoolean(this, "ISCNXAVAILABLE");
        isTMDAvaialble = SharePreference.getBoolean(this, "ISTMDAVAILABLE");

        // Besides returning the code, this call sets numFirmware and intArrayFirmwareToSend as
        // side effects.
        type = getFirmwareUpdateType();
    }

    private void initializeViews() {
        btnInstallToCamera = findViewById(R.id.btnInstallToCamera);
        scrollViewFWFiles = findViewById(R.id.scrollViewFWFiles);
        layoutDownloadingFiles = findViewById(R.id.layoutDownloadingFiles);
        tvPleaseWait = findViewById(R.id.tvPleaseWait);
        tvDownloadFW = findViewById(R.id.tvDownloadFirmware);
        layout_cross = findViewById(R.id.layout_cross);

        // onClick in this class handles both views, telling them apart by id.
        btnInstallToCamera.setOnClickListener(this);
        layout_cross.setOnClickListener(this);
    }

    /**
     * Runs after each finished download. startNextDownload checks the files again itself before
     * showing the install button.
     */
    private void changeFileStatus() {
        isFirmwareFileExist = fileFirmware.exists();
        isCNXFileExist = fileCnx.exists();
        isTMDFileExist = fileTmd.exists();
    }

    /**
     * Inflates a row for the next file and stores it in view, replacing the previous reference.
     * Later progress and completion updates therefore go only to this newest row.
     */
    public void addNextProgressOnUi(String fileName) {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        LayoutInflater li = getLayoutInflater();
        view = li.inflate(R.layout.downloading_fw_item, null, false);
        TextView tvfileName = view.findViewById(R.id.tvfileName);
        tvfileName.setText(fileName);
        tvfileName.setTypeface(typeface);

        layoutDownloadingFiles.addView(view);

    }

    private void startNextDownload() {
        Log.e(TAG, "startNextDownload: ");
        // While positions remain, the file at count is downloaded. Once count reaches numFirmware,
        // every file has finished and the screen switches to the install step.
        if (count < numFirmware) {
            Log.e(TAG, "startNextDownload: count < numFirmware");
            startDownload(count);
        } else {
            tvPleaseWait.setText(getString(R.string.ready_to_install));
            tvDownloadFW.setText(getString(R.string.install_firmware));
            btnInstallToCamera.bringToFront();
            // Each case checks exactly the files its type downloaded; for example, type 4 needs
            // both the firmware and the TMD file on disk. If one is missing, the button keeps its
            // current visibility, and type -1 hides it.
            switch (type) {
                case 0:
                    isFirmwareFileExist = fileFirmware.exists();
                    if (isFirmwareFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    isCNXFileExist = fileCnx.exists();
                    if (isCNXFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    isTMDFileExist = fileTmd.exists();
                    if (isTMDFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    isFirmwareFileExist = fileFirmware.exists();
                    isCNXFileExist = fileCnx.exists();
                    if (isFirmwareFileExist && isCNXFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    isFirmwareFileExist = fileFirmware.exists();
                    isTMDFileExist = fileTmd.exists();
                    if (isFirmwareFileExist && isTMDFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    isCNXFileExist = fileCnx.exists();
                    isTMDFileExist = fileTmd.exists();
                    if (isCNXFileExist && isTMDFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    isFirmwareFileExist = fileFirmware.exists();
                    isCNXFileExist = fileCnx.exists();
                    isTMDFileExist = fileTmd.exists();
                    if (isFirmwareFileExist && isCNXFileExist && isTMDFileExist) {
                        btnInstallToCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    btnInstallToCamera.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * downloadPosition is a position in the download order, not a file kind. The array entry at
     * that position gives the kind: 0 firmware, 1 CNX, 2 TMD. An entry of -1 matches no case, so
     * nothing starts.
     */
    private void startDownload(int downloadPosition) {
        // Logged on every call, so once per file and again for each retry of the same file.
        Copilot.getInstance().Report.logEvent(new FirmwareUpgradeStartedAnalyticsEvent());
        switch (intArrayFirmwareToSend[downloadPosition]) {
            case 0:
                addNextProgressOnUi("Firmware file");
                downloadFile(firmware_url, 0);
                break;
            case 1:
                addNextProgressOnUi("CNX file");
                downloadFile(cnx_urls, 1);
                break;
            case 2:
                addNextProgressOnUi("TMD file");
                downloadFile(tmd_url, 2);
                break;
        }
    }

    /**
     * type tells DownloadFileService which of the three files this is. Completion and progress
     * come back through the "downloadComplete" broadcast handled by DownloadCompleteReceiver.
     */
    private void downloadFile(String url, int type) {
        Log.e(TAG, "downloadFile: url : " + url);
        if (NetworkUtils.isInternetAvailable(this)) {
            // Hides the close control once a download service is started.
            layout_cross.setVisibility(View.GONE);
            Intent serviceIntent = new Intent(this, DownloadFileService.class);
            // "type" and "url" are the extras passed to DownloadFileService for this one file.
            serviceIntent.putExtra("type", type);
            serviceIntent.putExtra("url", url);
            startService(serviceIntent);

            // Shows the spinner in the new row until the completion broadcast calls
            // handleViewProgress(true).
            handleViewProgress(false);
        } else {
            // Offline, no service starts and count stays on this file, so Retry in the dialog
            // downloads it again.
            showDialogForRetry();
        }
    }

    /**
     * Switches the newest row between the spinner (in progress) and the image (done). Does nothing
     * if no row has been inflated yet.
     */
    private void handleViewProgress(boolean isDownloadComplete) {
        if (view != null) {
            TextView tvProgress = view.findViewById(R.id.tvProgressInPercent);
            ImageView imgDownload = view.findViewById(R.id.imgDownloadFile);
            ProgressBar progressBarSync = view.findViewById(R.id.progressBarSync);
            if (isDownloadComplete) {
                imgDownload.setVisibility(View.VISIBLE);
                progressBarSync.setVisibility(View.GONE);
            } else {
                imgDownload.setVisibility(View.GONE);
                progressBarSync.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the three availability flags to a combination code and fills numFirmware and
     * intArrayFirmwareToSend. The eight conditions exclude each other and cover every combination,
     * so exactly one block runs. Files are always ordered firmware, then CNX, then TMD. Example:
     * CNX and TMD available gives type 5, numFirmware 2 and {1, 2, -1}.
     */
    private int getFirmwareUpdateType() {
        // This local hides the field of the same name; callers assign the returned value to the
        // field themselves.
        int type = -1;

        /* Firmware Only Case */
        if (isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            type = 0;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }

        /* CNX Only Case */
        if (!isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            type = 1;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }

        /* TMD Only Case */
        if (!isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            type = 2;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 2;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }

        /* Firmware & CNX Case */
        if (isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            type = 3;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = -1;
        }

        /* Firmware & TMD Case */
        if (isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            type = 4;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }

        /* CNX & TMD Case */
        if (!isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 5;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }

        /* Firmware, CNX & TMD Case */
        if (isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 6;
            numFirmware = 3;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = 2;
        }

        /* Default values */
        if (!isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            type = -1;
            numFirmware = 0;
            intArrayFirmwareToSend[0] = -1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }

        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInstallToCamera:
                // Checking the connection first means no confirmation dialog opens while no device
                // is connected.
                if (Global.printerStatus == Constants.PRINTER_NOT_CONNECTED) {
                    Toast.makeText(this, getString(R.string.please_connect_to_device), Toast.LENGTH_LONG).show();
                } else {
                    showFirmwareInstallAlert(getString(R.string.firmware_install_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog has only an OK button, but the handler still checks which
                            // button was pressed.
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                // Clears any recorded in-progress operation before the battery
                                // request. The install itself continues in BatteryStatusReceiver,
                                // which is registered for GET_BATTERY_LEVEL_RESPONSE.
                                BluetoothConnController.OperationInProcess = null;
                                getPrinterBatteryStatus();
                            }
                        }
                    });
                }

                break;
            case R.id.layout_cross:
                if (downloadFileFromURL != null) {
                    // Cancels the download task, if one is held, before closing the screen.
                    downloadFileFromURL.cancel(true);
                }
                finish();
                break;
        }

    }

    /**
     * Called from BatteryStatusReceiver once the battery byte is at least 1. The button is
     * disabled first to block a second tap while the request is being queued; every failure path
     * enables it again and brings the file list back.
     */
    private void installFWToDevice() {

        btnInstallToCamera.setEnabled(false);

        if (Global.printerStatus == Constants.PRINTER_NOT_CONNECTED) {
            btnInstallToCamera.setVisibility(View.VISIBLE);
            scrollViewFWFiles.setVisibility(View.VISIBLE);
            layoutDownloadingFiles.setVisibility(View.VISIBLE);
            tvPleaseWait.setVisibility(View.VISIBLE);
            Toast.makeText(DownloadFirmwareActivity.this, getString(R.string.please_connect_to_device), Toast.LENGTH_LONG).show();
            btnInstallToCamera.setEnabled(true);
        } else {

            // Recomputes the type from the flags loaded in onCreate, which also sets numFirmware
            // and the array again.
            type = getFirmwareUpdateType();
            Log.e(TAG, "onClick: Firmware type : " + type);
            if (type != -1) {
                // Needs a connected socket, which is a separate check from Global.printerStatus.
                if ((BluetoothConn.MainSocket != null) && BluetoothConn.MainSocket.isConnected()) {
                    Log.e(TAG, "installFWToDevice: ");
                    // The payload is "numFirmware,type", for example "3,6" when all three files
                    // are installed or "1,0" for firmware only.
                    BluetoothConnController.addOperation(Constants.OPERATION_FIRMWARE_UPDATE, Constants.OPERATION_NOT_STARTED, numFirmware + "," + type);

                    // Announces that the operation queue has a new item.
                    sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));

                    tvDownloadFW.setText(getString(R.string.installing));
                    btnInstallToCamera.setVisibility(View.GONE);
                    scrollViewFWFiles.setVisibility(View.GONE);
                    layoutDownloadingFiles.setVisibility(View.GONE);
                    tvPleaseWait.setVisibility(View.GONE);

                    // The loader dialog is created non-cancelable; its listener or
                    // onMessageReceived decides how the install ends.
                    showAlertDialog();
                } else {
                    btnInstallToCamera.setVisibility(View.VISIBLE);
                    scrollViewFWFiles.setVisibility(View.VISIBLE);
                    layoutDownloadingFiles.setVisibility(View.VISIBLE);
                    tvPleaseWait.setVisibility(View.VISIBLE);
                    btnInstallToCamera.setEnabled(true);
                    Log.d(TAG, "onCreate: BluetoothConn.MainSocket is not connected");
                    Toast.makeText(this, R.string.please_connect_to_device, Toast.LENGTH_LONG).show();
                }
            } else {
                btnInstallToCamera.setVisibility(View.VISIBLE);
                scrollViewFWFiles.setVisibility(View.VISIBLE);
                layoutDownloadingFiles.setVisibility(View.VISIBLE);
                tvPleaseWait.setVisibility(View.VISIBLE);
                btnInstallToCamera.setEnabled(true);
            }

        }
    }

    /**
     * The dialog has a single OK button and cannot be cancelled, so it closes only through OK. The
     * button colour is set in an OnShowListener because AlertDialog.getButton returns null until
     * the dialog has been shown.
     */
    private void showFirmwareInstallAlert(String message, DialogInterface.OnClickListener
            positive) {

        final AlertDialog firmwareInstallAlert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), positive)
                .setCancelable(false)
                .create();
        firmwareInstallAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = firmwareInstallAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.RED);

            }
        });
        firmwareInstallAlert.show();

    }

    void showAlertDialog() {
        Bundle bundle = new Bundle();
        // Passed to LoaderDialog as an argument so the user cannot dismiss it.
        bundle.putBoolean("isCancelable", false);
        loaderDialog = new LoaderDialog();
        loaderDialog.setArguments(bundle);
        loaderDialog.show(getFragmentManager(), "dialog");
        loaderDialog.setUpgradeListener(new LoaderDialog.UpgradeCompleteListener() {
            @Override
            public void onUpgradeComplete(int operation) {
                // Any other operation value is ignored by this listener.
                if (operation == Constants.FIRMWARE_UPGRADE_COMPLETE) {
                    // Only the firmware availability flag is cleared; the CNX and TMD flags keep
                    // their stored values.
                    SharePreference.putBoolean(DownloadFirmwareActivity.this, "ISFWAVAILABlE", false);
                    // The result is set before finish so the launching activity receives
                    // FIRMWARE_UPDATE_STATUS.
                    setOperationResult(operation);
                    Copilot.getInstance().Report.logEvent(new FirmwareUpgradeCompletedAnalyticsEvent(FirmwareUpgradeCompletedAnalyticsEvent.FirmwareUpgradeCompletedStatus.Success));
                    finish();
                }
            }

            @Override
            public void onUpgradeCancel() {
                // Acts only while an install started by the battery check is pending (flag false),
                // and re-arms the flag. The dialog is dismissed only while the app is in the
                // foreground, but the button and file list are restored either way.
                if (!isFirstAccessoryCallback) {
                    isFirstAccessoryCallback = true;
                    if (AppUtil.isAppOnForeground(DownloadFirmwareActivity.this)) {
                        Log.d(TAG, "onUpgradeCancel: isAppOnForeground");
                        loaderDialog.dismiss();
                    }
                    btnInstallToCamera.setVisibility(View.VISIBLE);
                    btnInstallToCamera.setEnabled(true);
                    scrollViewFWFiles.setVisibility(View.VISIBLE);
                    layoutDownloadingFiles.setVisibility(View.VISIBLE);
                    tvPleaseWait.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onUpgradeCancel: str_firmware_install_failed");
                    Toast.makeText(DownloadFirmwareActivity.this, getString(R.string.str_firmware_install_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught. If an earlier unregister throws, the later steps in this try are skipped.
        try {
            if (downloadCompleteReceiver != null) {
                unregisterReceiver(downloadCompleteReceiver);
            }
            if (downloadFileFromURL != null) {
                downloadFileFromURL.cancel(true);
            }
            if (batteryStatusReceiver != null) {
                unregisterReceiver(batteryStatusReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        }
        super.onBackPressed();
    }

    @Override
    public void onMessageReceived(int operation, byte[] data) {
        // Three outcomes are handled: completion returns the status and closes; an error
        // acknowledgement clears the queue and closes with no result; a cancel restores the
        // install screen.
        if (operation == Constants.FIRMWARE_UPGRADE_COMPLETE) {
            Toast.makeText(getApplicationContext(), R.string.firmware_update_complete, Toast.LENGTH_LONG).show();
            Log.d("11111", "1");
            setOperationResult(operation);
            finish();
        } else if (operation == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            isFirstAccessoryCallback = true;
            // The whole operation queue is cleared, not just this operation.
            BluetoothConnController.OperationQueue.clear();
            Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
            Log.d("1111112", "1");
            finish();
        } else if (operation == Constants.FIRMWARE_UPDATE_CANCEL) {
            isFirstAccessoryCallback = true;
            // The screen is restored only if showAlertDialog has already created the loader
            // dialog.
            if (loaderDialog != null) {
                Log.d(TAG, "onMessageReceived: str_firmware_install_failed");
                Toast.makeText(DownloadFirmwareActivity.this, getString(R.string.str_firmware_install_failed), Toast.LENGTH_SHORT).show();
                loaderDialog.dismiss();
                btnInstallToCamera.setVisibility(View.VISIBLE);
                btnInstallToCamera.setEnabled(true);
                scrollViewFWFiles.setVisibility(View.VISIBLE);
                layoutDownloadingFiles.setVisibility(View.VISIBLE);
                tvPleaseWait.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Digit table for getHex, indexed by nibble value 0 to 15.
     */
    final private char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. Example: {0x0A, (byte)
     * 0xFF} becomes "0AFF", and an empty array gives an empty string.
     */
    String getHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so a negative byte such as -1 becomes 255
            // and the shift gives a table index of 15 instead of a negative one.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void setOperationResult(int operation) {
        Intent intent = new Intent();
        intent.putExtra("FIRMWARE_UPDATE_STATUS", operation);
        // The result code is always RESULT_OK; the actual outcome is carried in the
        // FIRMWARE_UPDATE_STATUS extra.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onMessageBTDisconnected() {
        // A Bluetooth disconnect closes the screen at whatever step it has reached.
        Log.d("111113", "51");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Same cleanup as onBackPressed, which runs before this and has often unregistered the
        // receivers already; the exception this causes is caught.
        try {
            if (downloadCompleteReceiver != null) {
                unregisterReceiver(downloadCompleteReceiver);
            }
            if (downloadFileFromURL != null) {
                downloadFileFromURL.cancel(true);
            }
            if (batteryStatusReceiver != null) {
                unregisterReceiver(batteryStatusReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
    }

    /**
     * One action carries both progress and completion for the file at count. A "progress" update
     * changes the percent text; a completion marks the row done and moves on to the next position.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any exception, including a null action or missing extras, is caught and ignored, so
            // a malformed broadcast changes nothing.
            try {
                if (action.equals("downloadComplete")) {
                    if (intent.getStringExtra("isFrom") != null && intent.getStringExtra("isFrom").equals("progress")) {
                        setDownloadProgress(intent.getExtras().getInt("progress"));
                    } else if (intent.getStringExtra("isComplete") != null && !intent.getStringExtra("isComplete").equals("no")) {
                        handleViewProgress(true);
                        changeFileStatus();

                        // Moves to the next position; at count == numFirmware, startNextDownload
                        // shows the install step.
                        count++;
                        startNextDownload();
                    } else {
                        // A failed download brings up the retry dialog only when offline. If the
                        // network is up, nothing happens and count stays on this file.
                        if (!NetworkManager.isNetworkAvailable()) {
                            showDialogForRetry();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles the battery reply that lets an install go ahead, using isFirstAccessoryCallback to
     * start at most one install per armed state.
     */
    public class BatteryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "BatteryStatusReceiver: " + Objects.requireNonNull(intent.getAction()));
                switch (Objects.requireNonNull(intent.getAction())) {
                    case BluetoothConn.GET_BATTERY_LEVEL_RESPONSE:
                        Log.d(TAG, "onReceive: isFirstAccessoryCallback" + isFirstAccessoryCallback);
                        if (isFirstAccessoryCallback) {
                            isFirstAccessoryCallback = false;
                            byte[] bytes = intent.getByteArrayExtra(BluetoothConn.RECIEVED_BYTEDATA);
                            Log.e("TEST", "onReceive: bytes = " + bytes);
                            // A reply of 8 bytes or fewer has no byte at index 8. The flag is
                            // re-armed so a later reply can try again.
                            if (bytes == null || bytes.length <= 8) {
                                isFirstAccessoryCallback = true;
                                break;
                            }
                            Log.e("TEST", "onReceive: Battery Status = " + bytes[8]);
                            // The byte at index 8 must be at least 1. Java bytes are signed, so
                            // raw values 128 to 255 read as negative and take the low-battery
                            // branch.
                            if (bytes[8] >= 1) {
                                installFWToDevice();
                            } else {
                                isFirstAccessoryCallback = true;
                                // Low charge: the flag is re-armed and an error dialog is shown
                                // for error code 8.
                                Global.showCustomDialog(DownloadFirmwareActivity.this, getString(R.string.err_battery_low_msg), BluetoothConn.getPrintError(8, DownloadFirmwareActivity.this), 8);
                            }
                        } else {
                            // A reply that arrives while an install is already under way starts
                            // nothing, but it re-arms the flag so the next reply can start an
                            // install.
                            isFirstAccessoryCallback = true;
                        }
                        break;
                }
            }
        }
    }

    private void setAdapter() {
    }

}
