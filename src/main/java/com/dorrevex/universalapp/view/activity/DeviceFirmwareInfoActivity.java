/*
 * Shows the firmware, TMD and CNX versions of the connected device and lets the user start a
 * firmware download when a newer version is flagged. onCreate runs a fixed order. Views must be
 * found before fonts are applied, and the file paths must be built before their existence is
 * checked. Installed versions are shown next, and then the availability flags in shared
 * preferences may replace them with the newer version numbers. Device replies reach
 * onMessageReceived, which can parse version bytes or reveal the download option. The download
 * button launches DownloadFirmwareActivity for a result, and onActivityResult sets the icon,
 * button and text to the outcome.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.manager.NetworkManager;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.DownloadFileFromURL;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;

import io.shipbook.shipbooksdk.Log;

import java.io.File;

public class DeviceFirmwareInfoActivity extends BaseActivity implements BaseActivity.Messanger, View.OnClickListener {

    private static final String TAG = "DeviceFirmwareActivity";
    private TextView tvFirmwareVersion, tvTMDVersion, tvFirmwareVersionTxt;
    private TextView tvTMDVersionTxt, tvTitle, tvAboutUpdate, tvFWDownloadedText, tvCNXVersionTxt, tvCNXVersion;
    private Button buttonNext, btnDownloadFW;
    private ImageView btnBack, imageViewFirmware;
    private View view;

    private int count = -1;
    private int type = -1;
    private int[] intArrayFirmwareToSend = {-1, -1, -1};
    /**
     * Request code that onActivityResult checks to recognize the return from
     * DownloadFirmwareActivity.
     */
    private static final int DOWNLOAD_FW_REQUEST = 101;
    private int speed;
    private float fwVersion, newFwVersion;
    private int hardwareversion, cnxVersion, tmdVersion;
    private float newTmdVersion, newCnxVersion;
    private DownloadFileFromURL downloadFileFromURL = null;
    private boolean isFirmwareFileExist, isCNXFileExist, isTMDFileExist;
    private File fileFirmware, fileCnx, fileTmd;
    private RelativeLayout relative_back_btn_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_version_layout);
        super.setPostman(this);

        // Stored globally because the printing-in-progress dialog in onClick is shown through
        // Global.mGlobalContext.
        Global.mGlobalContext = this;
        initializeViews();
        setFontStyle();
        initFileData();
        changeFileStatus();
        // Runs before checkLatestFWAvailability, so when an update is flagged the installed
        // numbers are overwritten by the new ones.
        setCurrentFirmwareVersion();
        checkLatestFWAvailability();

    }

    /**
     * Set the Current Version Installed in Device
     */
    private void setCurrentFirmwareVersion() {
        //read current versions from shared preference
        float currentFirmwareVersion = SharePreference.getFloat(this, "CURRENT_FIRMWARE_VERSION");
        float currentTMDVersion = SharePreference.getFloat(this, "CURRENT_TMD_VERSION");
        float currentCNXVersion = SharePreference.getFloat(this, "CURRENT_CNX_VERSION");

        // The firmware label is set only when all three stored versions are nonzero. The TMD and
        // CNX labels are always set, so a missing preference reads "v0.0".
        if (currentCNXVersion != 0.0 && currentFirmwareVersion != 0.0 && currentTMDVersion != 0.0) {
            // %.2f fixes two decimals, so a stored 1.5 displays as "v1.50", while the other labels
            // use plain float text such as "v1.5". String.format without a Locale uses the
            // device's default locale for the decimal separator.
            tvFirmwareVersion.setText("v" + String.format("%.2f", currentFirmwareVersion));
        }
        tvTMDVersion.setText("v" + currentTMDVersion);
        tvCNXVersion.setText("v" + currentCNXVersion);

    }

    /**
     * will check the stored preferences for a newer available firmware
     */
    private void checkLatestFWAvailability() {

        boolean isFWAvailable = SharePreference.getBoolean(this, "ISFWAVAILABlE");
        boolean isCNXAvailable = SharePreference.getBoolean(this, "ISCNXAVAILABLE");
        boolean isTMDAvailable = SharePreference.getBoolean(this, "ISTMDAVAILABLE");

        // Any one of the three flags is enough to show the download button, the new-firmware icon
        // and all three new version numbers.
        if (isFWAvailable || isCNXAvailable || isTMDAvailable) {

            btnDownloadFW.setVisibility(View.VISIBLE);
            imageViewFirmware.setVisibility(View.VISIBLE);
            imageViewFirmware.setImageResource(R.drawable.ic_new_firmware);
            tvAboutUpdate.setText(getString(R.string.about_update));
            setNewFWVersionData();
            //get version data stored in pref  and Update view with latest firmware data.
        }
    }

    /**
     * Method is used for Setting Font Style
     */
    private void setFontStyle() {
        Typeface BoldFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface RegularFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");


        tvTitle.setTypeface(BoldFont);
        tvAboutUpdate.setTypeface(BoldFont);
        tvFirmwareVersionTxt.setTypeface(RegularFont);
        tvTMDVersionTxt.setTypeface(RegularFont);
        tvFirmwareVersion.setTypeface(RegularFont);
        tvTMDVersion.setTypeface(RegularFont);
        tvCNXVersion.setTypeface(RegularFont);
        tvCNXVersionTxt.setTypeface(RegularFont);
        tvFWDownloadedText.setTypeface(RegularFont);
        buttonNext.setTypeface(RegularFont);
        btnDownloadFW.setTypeface(RegularFont);

    }

    /**
     * initialize views
     */
    private void initializeViews() {
        tvFirmwareVersion = findViewById(R.id.tvFirmwareVersion);
        tvTMDVersion = findViewById(R.id.tvTMDVersion);
        tvFirmwareVersionTxt = findViewById(R.id.tvFirmwareVersionTxt);
        tvTMDVersionTxt = findViewById(R.id.tvTMDVersionTxt);
        tvCNXVersion = findViewById(R.id.tvCNXVersion);
        tvCNXVersionTxt = findViewById(R.id.tvCNXVersionTxt);
        tvAboutUpdate = findViewById(R.id.tvAboutUpdate);
        tvTitle = findViewById(R.id.text_title);
        tvFWDownloadedText = findViewById(R.id.tvFWDownloadedText);
        buttonNext = findViewById(R.id.button_next);
        btnDownloadFW = findViewById(R.id.btnDownloadFW);
        btnBack = findViewById(R.id.back_button);
        imageViewFirmware = findViewById(R.id.imgFirmware);
        relative_back_btn_layout = findViewById(R.id.relative_back_btn_layout);
        buttonNext.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.firmware_title));

        btnDownloadFW.setOnClickListener(this);
        relative_back_btn_layout.setOnClickListener(this);
    }

    /**
     * records whether the firmware, CNX and TMD files exist
     */
    private void changeFileStatus() {
        // Needs initFileData to have run first; otherwise the File fields are null.
        isFirmwareFileExist = fileFirmware.exists();
        isCNXFileExist = fileCnx.exists();
        isTMDFileExist = fileTmd.exists();
    }

    /**
     * initialize file object
     */
    private void initFileData() {
        final ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File documents = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // Each path resolves to the app's external Documents directory, then "SnapTouch", then the
        // file name held in a string resource.
        fileFirmware = new File(documents, "SnapTouch" + File.separator + getResources().getString(R.string.firmware_file_name));
        fileCnx = new File(documents, "SnapTouch" + File.separator + getResources().getString(R.string.cnx_file_name));
        fileTmd = new File(documents, "SnapTouch" + File.separator + getResources().getString(R.string.tmd_file_name));
    }

    @Override
    public void onMessageReceived(int requestCode, byte[] responseData) {
        Log.d(TAG, "onMessageReceived() called with: code = [" + requestCode + "], bytes = [" + responseData + "]");
        // Code 101 reveals the download controls just as checkLatestFWAvailability does, showing
        // the new versions kept in preferences.
        if (requestCode == Constants.FIRMWARE_TMD_RESPONSE) {
            setFirmwareTMDVersion(responseData);
        } else if (requestCode == 101) {
            btnDownloadFW.setVisibility(View.VISIBLE);
            imageViewFirmware.setVisibility(View.VISIBLE);
            imageViewFirmware.setImageResource(R.drawable.ic_new_firmware);
            tvAboutUpdate.setText(getString(R.string.about_update));
            setNewFWVersionData();
        } else if (requestCode == Constants.FIRMWARE_UPGRADE_COMPLETE) {
            Toast.makeText(getApplicationContext(), R.string.firmware_update_complete, Toast.LENGTH_LONG).show();

        } else if (requestCode == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
        }
    }

    private void setNewFWVersionData() {

        // These locals shadow the fields of the same names, so the fields keep their values and
        // only the labels change.
        float newFwVersion = SharePreference.getFloat(this, "NEW_FW_VERSION");
        float newTmdVersion = SharePreference.getFloat(this, "NEW_TMD_VERSION");
        float newCnxVersion = SharePreference.getFloat(this, "NEW_CNX_VERSION");

        tvFirmwareVersion.setText("v" + String.format("%.2f", newFwVersion));
        tvTMDVersion.setText("v" + newTmdVersion);
        tvCNXVersion.setText("v" + newCnxVersion);
    }

    private void setFirmwareTMDVersion(byte[] responseData) {

        // The length guard requires 34 bytes, though only indices 5 and 8 to 14 are read.
        if (responseData.length >= 34) {

            hardwareversion = responseData[5];
            fwVersion = responseData[8];
            // Firmware version is units + tenths + hundredths. For example, bytes 2, 1 and 5 give
            // 2 + 0.1 + 0.05 = 2.15, shown as "v2.15". Java bytes are signed, so a raw value above
            // 127 would enter as negative.
            fwVersion = fwVersion + (float) responseData[9] / 10 + (float) responseData[10] / 100;

            cnxVersion = (responseData[11]);
            // Two digits are combined as 10 × first + second. For example, 1 and 3 give 13, shown
            // as "v13"; TMD below uses the same rule.
            cnxVersion = (10 * cnxVersion) + (responseData[12]);

            tmdVersion = (responseData[13]);
            tmdVersion = (10 * tmdVersion) + (responseData[14]);

            Log.d("TAG", "setFirmwareTMDVersion: CNX Version:" + cnxVersion);
            tvFirmwareVersion.setText("v" + String.format("%.2f", fwVersion));
            tvTMDVersion.setText("v" + tmdVersion);
            tvCNXVersion.setText("v" + cnxVersion);
        } else {
            Log.d("TAG", "setFirmwareTMDVersion: bytes null");
        }
    }

    @Override
    public void onMessageBTDisconnected() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownloadFW:

                // When no printer is connected, the button simply closes this screen. While a
                // print job runs, an alert is shown instead of starting a download.
                if (BaseActivity.isPrinterConnected()) {
                    if (!BluetoothConnController.isPrinting) {
                        handleDownloadFW();
                    } else {
                        Global.showCustomDialog(Global.mGlobalContext, getString(R.string.err_printing_in_prpcess), getString(R.string.alert), 1);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.relative_back_btn_layout:
                handleBack();
                break;
        }
    }

    private void handleDownloadFW() {
        Log.d(TAG, "kilobyte per sec:" + "1 " + speed);

        if (NetworkManager.isNetworkAvailable()) {
            // The button is disabled and hidden before launch so it cannot start a second
            // download. onActivityResult shows it again on failure.
            btnDownloadFW.setEnabled(false);
            btnDownloadFW.setVisibility(View.GONE);
            imageViewFirmware.setVisibility(View.GONE);
            // Resets the shared error code before the download screen runs, so a stale value from
            // an earlier attempt is not read as this one's.
            Global.errorCode = -1;
            Intent intent = new Intent(this, DownloadFirmwareActivity.class);
            intent.putExtra("LAUNCHING_ACTIVITY", DeviceFirmwareInfoActivity.class.getName());
            startActivityForResult(intent, DOWNLOAD_FW_REQUEST);
        } else {
            showDialogForRetry();
        }
    }

    /**
     * show internet error dialog for retry
     */
    private void showDialogForRetry() {
        // The dialog is not cancelable, so it closes only through Retry or Cancel. Retry re-runs
        // handleDownloadFW, which checks the network again and may show this dialog again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_connect_high_internet));

        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDownloadFW();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void handleBack() {
        finish();
        // Called right after finish so the back slide animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults to 0 when no intent or no status extra comes back.
        int fwUpdateStatus = 0;
        if (data != null) {
            fwUpdateStatus = data.getIntExtra("FIRMWARE_UPDATE_STATUS", 0);
        }
        if (requestCode == DOWNLOAD_FW_REQUEST) {
            // Only RESULT_OK shows the installed icon and downloaded text; any other result code
            // brings the enabled download button back.
            if (resultCode == RESULT_OK) {
                imageViewFirmware.setImageResource(R.drawable.ic_firmware_installed);
                imageViewFirmware.setVisibility(View.VISIBLE);
                btnDownloadFW.setVisibility(View.GONE);
                tvFWDownloadedText.setVisibility(View.VISIBLE);

            } else {
                imageViewFirmware.setVisibility(View.VISIBLE);
                btnDownloadFW.setVisibility(View.VISIBLE);
                btnDownloadFW.setEnabled(true);
            }
        }
        // Checked after the request-code branch and for any request code, so an error status
        // overrides the success view and shows the download button again.
        if (fwUpdateStatus == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            btnDownloadFW.setEnabled(true);
            btnDownloadFW.setVisibility(View.VISIBLE);
            imageViewFirmware.setVisibility(View.VISIBLE);
            tvFWDownloadedText.setVisibility(View.GONE);
        }
    }
}
