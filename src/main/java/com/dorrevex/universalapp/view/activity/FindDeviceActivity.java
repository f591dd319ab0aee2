/*
 * Lists nearby Bluetooth imaging devices whose names contain "Snap", "STEP" or "Step" and connects
 * to the one the user taps. onCreate binds views and registers mReceiver for Bluetooth state,
 * discovery and location-provider broadcasts. It then either shows a first-run overlay, shows an
 * already connected socket, or calls findDevice. findDevice checks location permission and GPS
 * before syncDevices starts discovery, and ACTION_FOUND broadcasts fill bluetoothDeviceList, which
 * the adapter displays. A tap runs DeviceConnectionAsyncTask, which pairs if needed and has
 * connectDevice retry on bond state until bonded, then broadcast a connect request;
 * onMessageReceived finishes with the device address once PRINTER_CONNECTED arrives.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvotia.analytics.predifined.TapConnectDeviceAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingDiscoveredAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.FindDeviceAdapter;
import com.dorrevex.universalapp.controller.analytics.BtPermissionAccessEvent;
import com.dorrevex.universalapp.controller.analytics.BtPermissionDeniedEvent;
import com.dorrevex.universalapp.controller.dialog.LoaderDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.BluetoothSocketConfig;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.GpsUtils;
import com.dorrevex.universalapp.controller.util.UIUtil;
import com.dorrevex.universalapp.model.screen.BluetoothDeviceInfo;
import com.dorrevex.universalapp.model.screen.CameraManager;

import io.shipbook.shipbooksdk.Log;

import java.util.ArrayList;
import java.util.Set;

import ly.kite.socialmedia.common.DeviceManager;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class FindDeviceActivity extends BaseActivity implements FindDeviceAdapter.FindDeviceItemClickListener, View.OnClickListener, BaseActivity.Messanger {
    private static final String TAG = "FindDeviceActivity";
    /**
     * Request code for the location permission request; onRequestPermissionsResult handles only
     * this code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x79;
    /**
     * Devices already accepted from ACTION_FOUND in the current scan, used to drop repeat reports
     * of the same device; syncDevices clears it before each discovery.
     */
    private final ArrayList<BluetoothDevice> mAvailableBTDeviceList = new ArrayList<>();
    /**
     * Built in setAdapter over the bluetoothDeviceList object itself, so that list must be changed
     * in place and never reassigned, or the adapter keeps showing the old one.
     */
    FindDeviceAdapter adapter;
    /**
     * Created only by showAlertDialog, so it stays null until the first syncDevices or
     * showAlertDialog call.
     */
    LoaderDialog applicationAlertDialog;
    private Button button_next;
    private RecyclerView recyclerViewDeviceList;
    private ImageView imageViewCancel;
    private BluetoothAdapter bluetoothAdapter;
    private TextView textViewFindYourDevice, textViewBluetoothConnectionAlert;
    private TextView textViewSearch,textViewOverlayBluetoothOn;
    private TextView textViewDeviceName, textViewDeviceIdCount,textViewOverlayBluetoothSettingMessage;
    private Dialog customDialog;
    private RelativeLayout relative_find_device_overlay;
    private GpsUtils gpsUtils;
    private final int REQ_CONN_CAMERA = 7365;
    private final int devicesAddress=0x000000;
    private final boolean isSecondClick=false;
    /**
     * Passed as finishOnGpsDisable when permission is granted in onRequestPermissionsResult.
     */
    private final boolean showSettings=false;
    LinearLayout linearConnectedDeviceRow,linearLayoutConnectedDevice, linearLayoutBTConnected;
    /**
     * Set in onDestroy; connectDevice stops rescheduling its BOND_NONE and BOND_BONDING retries
     * once this is true.
     */
    private boolean isActivityFinished=false;
    /**
     * Rows shown by the adapter, filled by ACTION_FOUND during discovery or by getPairedDeviceList
     * after a permission denial.
     */
    ArrayList<BluetoothDeviceInfo> bluetoothDeviceList = new ArrayList<>();
    ArrayList<BluetoothDeviceInfo> bluetoothConnectedDeviceList = new ArrayList<>();
    /**
     * Remote devices of the currently connected sockets, rebuilt on each
     * getBlueToothConnectedDevice call.
     */
    ArrayList<BluetoothDevice> devices=new ArrayList<>();
    String msg;
    /**
     * pos holds the position last passed to connectDevice; retries pass it on unchanged.
     */
    int pairDeviceLoopCount = 0, pos;
    /**
     * Becomes true once a retry scheduled from the BOND_BONDING state has run; after that a
     * BOND_NONE reading ends the attempt (adapter cleared, activity finished) instead of retrying.
     */
    boolean checkBonding = false;
    /**
     * Number of connected sockets from getBlueToothConnectedDevice, added to the discovered count
     * in the ACTION_FOUND header.
     */
    private int deviceCount = 0;
    /**
     * Set after PRINTER_CONNECTED so a later PRINTER_AUTO_CONNECTED message no longer refreshes
     * the connected row.
     */
    private boolean isDeviceAlreadyConnected=false;
    private boolean isFristTime=true;
    Dialog unableToConnectDialog;
    /**
     * Address, with colons, of the device last tapped; used for connection retries and returned to
     * the caller as the device_address extra.
     */
    private String deviceAddress= "";
    /**
     * Keeps showAlertDialog from stacking loaders; reset when discovery finishes, when a device is
     * found, and when the Next button is pressed.
     */
    private boolean isAlertDialogShowing = false;
    private boolean isPopUpShown = false;
    /**
     * Not changed anywhere in this class, so findDevice clears the list on every call.
     */
    private boolean isConnectedListEmpty = true;

    /**
     * Static, so the denial count is kept across instances of this activity within the process.
     */
    private static int isPermissionDeniedCount;

    /**
     * Shows the loader, resets both device lists and starts discovery; results arrive later
     * through mReceiver as ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts.
     */
    private void syncDevices(){
        showAlertDialog();

        // Both lists are cleared together so the duplicate check in ACTION_FOUND and the adapter
        // rows start from the same empty state.
        mAvailableBTDeviceList.clear();
        bluetoothDeviceList.clear();

        textViewSearch.setText(R.string.searching);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            // Without an adapter no discovery starts and no ACTION_DISCOVERY_FINISHED will arrive
            // to close the loader, so it is dismissed here.
            applicationAlertDialog.dismiss();
        } else {
            // Device supports Bluetooth
            if (!bluetoothAdapter.isEnabled()) {
                // enable() returns before the radio is on; when it later reaches STATE_ON,
                // mReceiver calls findDevice, which runs the search again.
                bluetoothAdapter.enable();
            }
            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it either explains first
     * through showPermissionAlertDialog or, once the stored flag is set, requests the permission
     * directly; both paths return false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        boolean isSettingDialogShown = SharePreference.getBoolean(this, "IS_LOCATION_SETTING_DIALOG_SHOWN");
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(!isSettingDialogShown){
                showPermissionAlertDialog();
            }else{
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /**
     * Chooses one of two message strings by a stored flag, then shows an OK/Cancel dialog in which
     * only OK requests the permission.
     */
    private void showPermissionAlertDialog() {
        if(!SharePreference.getBoolean(this, "IS_LOCATION_MSG_NEED_CHANGE")){
            msg = getString(R.string.location_permissionOne);
        }else{
            msg = getString(R.string.location_permissionTwo);
        }

        showDialogOK(msg,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialogInterface.dismiss();
                        ActivityCompat.requestPermissions(FindDeviceActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_ID_MULTIPLE_PERMISSIONS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel makes no permission request, so onRequestPermissionsResult is not
                        // called and nothing else happens.
                        break;
                }
            }
        });
    }

    private boolean isPermissionDenied = false;

    /**
     * On grant, runs the GPS check, whose listener starts discovery, and logs the access event. On
     * denial, logs the denial, clears the access flag, loads already paired imaging devices into
     * bluetoothDeviceList and opens OpenSettingActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // An empty grantResults array, as after an interrupted request, takes the denial
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGpsSetting(showSettings);
                    // The IS_BT_ACCESS flag limits the access event to once per grant after a
                    // denial: grant logs it and sets true, a second grant logs nothing, a denial
                    // resets it to false, and the next grant logs again.
                    if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && !SharePreference.getBoolean(this, "IS_BT_ACCESS")) {
                        Copilot.getInstance().Report.logEvent(new BtPermissionAccessEvent("bt_permission_access"));
                        SharePreference.putBoolean(this, "IS_BT_ACCESS", true);
                    }
                }else {
                    isPermissionDenied=true;
                    // Counts denials for this process, for example 0 to 1 on the first denial and
                    // 3 on the third.
                    isPermissionDeniedCount=isPermissionDeniedCount+1;
                    if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                        Copilot.getInstance().Report.logEvent(new BtPermissionDeniedEvent("bt_permission_denied"));
                        SharePreference.putBoolean(this, "IS_BT_ACCESS", false);
                       // Fills the list from bonded devices without notifying the adapter.
                       getPairedDeviceList();
                        // Either branch opens OpenSettingActivity, whose result returns to
                        // onActivityResult under request code 222.
                        if(!checkRequestPermission() && isPermissionDeniedCount>2){
                            openSettingActivity();
                        }else{
                            openSettingActivity();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows a confirm dialog with settings and cancel buttons; OnPermissionRationaleClickListener
     * handles the choice.
     */
    private void openSettingDialogue() {
        OnPermissionRationaleClickListener onRationaleClickListener = new OnPermissionRationaleClickListener();
        UIUtil.showCustomConfirmDialog(this,getString(R.string.location_permissionOne),
                getString(R.string.str_setting_title),getString(R.string.cancel),false,onRationaleClickListener);
    }

    private class OnPermissionRationaleClickListener implements UIUtil.AlertDialogPermissionBoxClickInterface {
        @Override
        public void onButtonClicked(boolean isYesButtonClicked) {
            // Yes opens the system settings through DeviceManager with request code 101; No calls
            // finishAffinity, closing this activity and those below it in the task that share its
            // affinity.
            if(isYesButtonClicked){
                DeviceManager.openSettings(FindDeviceActivity.this, 101);
            }else{
                ActivityCompat.finishAffinity(FindDeviceActivity.this);
            }
        }
    }

    /**
     * Rebuilds bluetoothDeviceList from bonded devices with the same filter as ACTION_FOUND: major
     * class IMAGING and a non-empty name containing "Snap", "STEP" or "Step". The match is
     * case-sensitive, so "MySnap1" passes and "snap1" does not.
     */
    private void getPairedDeviceList(){
        bluetoothDeviceList.clear();
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    Log.d(TAG, "onReceive: Imaging Device: ");
                    // The empty branch is the rejecting case; only names that pass the check reach
                    // the else and are added.
                    if (device.getName().equals("") || !(device.getName().contains("Snap") || device.getName().contains("STEP") ||
                            device.getName().contains("Step"))) {
                    } else {
                        BluetoothDeviceInfo info = new BluetoothDeviceInfo();
                        info.setBluetoothDevice(device);
                        String deviceAddress = device.getAddress();
                        if (!AppUtil.isStringEmpty(deviceAddress)) {
                            deviceAddress = deviceAddress.replace(":", "");
                        }
                        bluetoothDeviceList.add(info);
                    }
                }
            }
        }
    }


    /**
     * One listener receives both buttons and tells them apart by the BUTTON_POSITIVE or
     * BUTTON_NEGATIVE value it is given.
     */
    private void showDialogOK(String message,DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), okListener)
                .create();

        // The button colours are set once the dialog is showing, when its button views are in
        // place.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        } );
        alertDialog.show();
    }


    /**
     * One receiver registered under two filters handles adapter state, discovery and
     * location-provider broadcasts; the outer try logs any exception instead of letting it escape
     * onReceive.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public static final String TAG = "mReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // ERROR is the default when the extra is missing, and only STATE_ON continues.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    Log.d(TAG, "onReceive: State: ON");
                    if (state == BluetoothAdapter.STATE_ON) {
                        android.util.Log.d(TAG, "onReceive: State: ON");
                        // Restarts the search once the radio is on, which covers the case where
                        // syncDevices had to enable the adapter first.
                        findDevice();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    //Device is about to Search for Other bluetooth Devices
                    Log.d(TAG, "eeive: ACTION_DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    Log.d(TAG, "onReceive: ACTION_CONNECTION_STATE_CHANGED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Discovery has ended, so the loader closes and the flag resets, letting the
                    // next search show a loader again.
                    applicationAlertDialog.dismiss();
                    isAlertDialogShowing = false;
                    Log.d(TAG, "onReceive: ACTION_DISCOVERY_FINISHED");
                    // Next button and header are updated here only when nothing was found. For
                    // example, with deviceCount 1 the header reads "1 " plus the deviceFound text;
                    // with 0 it shows the noDeviceFound text.
                    if (AppUtil.isCollectionEmpty(mAvailableBTDeviceList)) {
                        button_next.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (deviceCount > 0) {
                            textViewSearch.setText(deviceCount + " " + getString(R.string.deviceFound));
                        } else {
                            textViewSearch.setText(getString(R.string.noDeviceFound));
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    Log.d(TAG, "onReceive: ACTION_ACL_CONNECTED");
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    try {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.d(TAG, "onReceive: ACTION_FOUND: " + device.getName());
                        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                            Log.d(TAG, "onReceive: Imaging Device: ");
                            if (device.getName().equals("") || !(device.getName().contains("Snap") || device.getName().contains("STEP") ||
                                    device.getName().contains("Step"))) {
                                Log.d(TAG, "onReceive: " + device.getAddress() + " has not name");
                            } else {
                                // BluetoothDevice equality compares addresses, so a second
                                // ACTION_FOUND for the same device during one scan is ignored.
                                if (!mAvailableBTDeviceList.contains(device)) {
                                    mAvailableBTDeviceList.add(device);
                                    // The analytics id is the address with its colons removed, for
                                    // example "00:11:22:33:44:55" becomes "001122334455".
                                    Copilot.getInstance().Report.logEvent(new ThingDiscoveredAnalyticsEvent(device.getAddress().replace(":", "")));
                                    BluetoothDeviceInfo info = new BluetoothDeviceInfo();
                                    info.setBluetoothDevice(device);
                                    info.setSelected(false);
                                    bluetoothDeviceList.add(info);
                                    // The first match closes the loader so the list is visible
                                    // while discovery goes on.
                                    applicationAlertDialog.dismiss();
                                    isAlertDialogShowing = false;
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // Header counts discovered plus connected devices: 2 found and
                            // deviceCount 1 give "3 " followed by the deviceFound text.
                            String message = (mAvailableBTDeviceList.size() + deviceCount) + " " + getString(R.string.deviceFound);
                            textViewSearch.setText(message);

                            if (mAvailableBTDeviceList.size() > 0) {
                                textViewBluetoothConnectionAlert.setVisibility(View.GONE);
                            } else {
                                textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    android.util.Log.e(TAG, "onReceive: checkGpsSetting");
                    if (bluetoothAdapter != null)
                        bluetoothAdapter.cancelDiscovery();
                    checkGpsSetting(false);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True only when ACCESS_FINE_LOCATION is granted; findDevice and the location dialog use it to
     * choose their next step.
     */
    private boolean checkRequestPermission() {
        return ActivityCompat.checkSelfPermission(FindDeviceActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters: views are bound before fontStyle, registerEvent and setAdapter use them, the
     * receiver is registered before handleOverlay may start discovery, and customDialog is built
     * before findDevice can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        initializeView();
        fontStyle();
        registerEvent();
        setAdapter();
        registerBroadcastEvents();
        initializeGpsStatus();
        handleOverlay();
        // Registers this activity with BaseActivity so connection results reach onMessageReceived.
        super.setPostman(this);
        // If MainActivity holds an auto-connect service intent, that service is stopped here.
        if(MainActivity.btAutoConnectIntent!=null){
            android.util.Log.e(TAG, "onCreate: BtAutoConnect " );
            this.stopService(MainActivity.btAutoConnectIntent);
        }
    }

    /**
     * bluetoothAdapter is null until syncDevices or the GPS listener assigns it, so on the first
     * start nothing runs; later, with the radio on and no session started, startBluetoothService
     * is called.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                if (!BluetoothConnController.isSessionStarted) {
                    startBluetoothService();
                }
            }
        }
    }


    /**
     * Reads the connected sockets from the BluetoothSocketConfig singleton and shows the
     * connected-device row. The row holds one name and address, so with several sockets the last
     * one iterated is displayed.
     */
    private void getBlueToothConnectedDevice() {
        devices.clear();
        bluetoothConnectedDeviceList.clear();
        Set<BluetoothSocket> set = BluetoothSocketConfig.getInstance().getConnectedSocketList();
        if (set.size() > 0) {
            for (BluetoothSocket socket : set) {
                devices.add(socket.getRemoteDevice());
            }
            for (BluetoothDevice device : devices) {
                linearConnectedDeviceRow.setVisibility(View.VISIBLE);
                linearLayoutConnectedDevice.setBackground(getResources().getDrawable(R.drawable.drawable_album_selected));
                linearLayoutBTConnected.setVisibility(View.VISIBLE);
                textViewDeviceName.setText(device.getName());
                textViewDeviceIdCount.setText(device.getAddress());
            }
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
        } else {
            linearConnectedDeviceRow.setVisibility(View.GONE);
            linearLayoutBTConnected.setVisibility(View.GONE);
            textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        }

        // deviceCount is later added to the discovered count; for example 1 socket gives
        // deviceCount 1 and the header "1 " plus the deviceFound text, while 0 leaves the header
        // as it was.
        deviceCount = set.size();

        if (deviceCount > 0) {
            textViewSearch.setText(deviceCount + " " + getString(R.string.deviceFound));
        }
    }

    /**
     * Starts discovery only when permission is granted and GPS is on; otherwise it shows the
     * location dialog, whose OK button picks the next step.
     */
    private void findDevice() {
        if (checkRequestPermission()) {
            if (GpsUtils.checkGpsState(FindDeviceActivity.this)) {
                syncDevices();
            } else {
                showCustomDialog();
            }
        } else {
            showCustomDialog();
        }
        // This runs after syncDevices, so the list is empty again and the header shows the
        // no-device text and alert until ACTION_FOUND adds a row.
        if(isConnectedListEmpty){
            bluetoothDeviceList.clear();
            notifyAdapter();
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        notifyCount();
    }

    /**
     * Header follows the adapter's row count: 3 rows give "3 " plus the deviceFound text with the
     * alert hidden, and 0 rows show the noDeviceFound text with the alert visible.
     */
    private void notifyCount() {
        if (bluetoothDeviceList.size() > 0){
            textViewSearch.setText(bluetoothDeviceList.size() + " " + getString(R.string.deviceFound));
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
            isAlertDialogShowing=false;
        }else {
            textViewSearch.setText(getString(R.string.noDeviceFound));
            textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        }
    }

    private void registerEvent() {
        relative_find_device_overlay.setOnClickListener(this);
        button_next.setOnClickListener(this);
        imageViewCancel.setOnClickListener(this);
        linearConnectedDeviceRow.setOnClickListener(this);
    }

    /**
     * The adapter and layout manager are set only once, since the adapter reads the shared list
     * directly.
     */
    private void setAdapter() {
        if (adapter==null) {
            adapter = new FindDeviceAdapter(this, bluetoothDeviceList, this);
            recyclerViewDeviceList.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewDeviceList.setAdapter(adapter);
        }
    }
    /**
     * Loads the fonts from the assets folder; createFromAsset throws if a named file is absent.
     */
    private void fontStyle() {
        Typeface tfbold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface tfreg = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        textViewFindYourDevice.setTypeface(tfbold);
        textViewSearch.setTypeface(tfreg);
        button_next.setTypeface(tfreg);
        textViewBluetoothConnectionAlert.setTypeface(tfreg);
        textViewOverlayBluetoothOn.setTypeface(tfbold);
        textViewOverlayBluetoothSettingMessage.setTypeface(tfreg);
    }
    private void initializeView() {
        imageViewCancel = findViewById(R.id.imageViewCancel);
        textViewFindYourDevice = findViewById(R.id.textViewFindYourDevice);
        textViewBluetoothConnectionAlert = findViewById(R.id.textViewBluetoothConnectionAlert);
        textViewSearch = findViewById(R.id.textViewSearch);
        textViewOverlayBluetoothOn = findViewById(R.id.textViewOverlayBluetoothOn);
        textViewOverlayBluetoothSettingMessage = findViewById(R.id.textViewOverlayBluetoothSettingMessage);
        textViewDeviceName = findViewById(R.id.textViewDeviceName);
        textViewDeviceIdCount = findViewById(R.id.textViewDeviceIdCount);

        button_next = findViewById(R.id.button_next);
        recyclerViewDeviceList = findViewById(R.id.recyclerViewDeviceList);
        linearConnectedDeviceRow = findViewById(R.id.linearConnectedDeviceRow);
        // The connected-row background and its connected badge are bound to the linearLayoutAlbum
        // and linearLayoutConnected ids.
        linearLayoutConnectedDevice = findViewById(R.id.linearLayoutAlbum);
        linearLayoutBTConnected = findViewById(R.id.linearLayoutConnected);
        relative_find_device_overlay = findViewById(R.id.relative_find_device_overlay);

    }

    /**
     * Runs when the first-run overlay is tapped: it hides the overlay, stores find_device_overlay
     * so handleOverlay skips it later, then starts a search.
     */
    private void showOverlay(){
        relative_find_device_overlay.setVisibility(View.GONE);
        SharePreference.putBoolean(this, "find_device_overlay", true);
        textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        findDevice();
    }

    /**
     * Once the overlay has been seen, an existing socket connection is shown instead of searching;
     * on a first visit the overlay is shown and the search waits for the tap.
     */
    private void handleOverlay(){
        if(SharePreference.getBoolean(this, "find_device_overlay")){
            relative_find_device_overlay.setVisibility(View.GONE);
            if(BluetoothSocketConfig.getInstance().getConnectedSocketList().size()>0){
                getBlueToothConnectedDevice();
            }else{
                findDevice();
            }
        } else{
            relative_find_device_overlay.setVisibility(View.VISIBLE);
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The "Try again" dialog is dismissed here as in onStop and onBackPressed.
        if (unableToConnectDialog != null && unableToConnectDialog.isShowing()) {
           unableToConnectDialog.dismiss();
       }
       // Set before teardown so connectDevice stops rescheduling its retries.
       isActivityFinished=true;
        // unregisterReceiver removes every filter registered for mReceiver and throws
        // IllegalArgumentException if it is not registered, which is caught here.
        try {
            if (mReceiver != null) {
                android.util.Log.e(TAG, "onPause: ");
                unregisterReceiver(mReceiver);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
        android.util.Log.e(TAG, "onPause checkGpsSetting: ");
        // Closes the "Try again" dialog whenever the activity stops.
        if (unableToConnectDialog != null && unableToConnectDialog.isShowing()) {
            unableToConnectDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_find_device_overlay:
                showOverlay();
                break;

            case R.id.button_next:
                // Resetting the flag lets showAlertDialog show a fresh loader for this manual
                // retry.
                isAlertDialogShowing = false;
                findDevice();
                break;

            case R.id.imageViewCancel:
                finish();
                // PRINT_CMD_ISSUED is cleared on cancel, as it is in onBackPressed.
                SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;

            case R.id.linearConnectedDeviceRow:
                // Returns RESULT_OK without a device_address extra, unlike the PRINTER_CONNECTED
                // path in onMessageReceived.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Each call while the flag is false creates a new LoaderDialog and replaces
     * applicationAlertDialog, so dismiss calls reach only the latest one.
     */
    void showAlertDialog() {
        if (!isAlertDialogShowing) {
            applicationAlertDialog = new LoaderDialog();
            applicationAlertDialog.show(getFragmentManager(),"dialog");
            isAlertDialogShowing = true;
        }
    }

    /**
     * Adapter callback for a tapped row: logs the tap, unmarks the connected row, selects the
     * tapped position and starts pairing and connecting off the main thread.
     */
    @Override
    public void ConnectivityDeviceInfo(BluetoothDevice bluetoothDevice,int position) {
        Copilot.getInstance().Report.logEvent(new TapConnectDeviceAnalyticsEvent());
        linearLayoutConnectedDevice.setBackground(getResources().getDrawable(R.drawable.drawable_album_unselected));
        linearLayoutBTConnected.setVisibility(View.GONE);

        adapter.setSelected(position);
        new DeviceConnectionAsyncTask().execute(bluetoothDevice);

    }

    /**
     * Runs pairing and the first connectDevice call on a background thread; connectDevice then
     * reschedules itself on the main thread.
     */
    public class DeviceConnectionAsyncTask extends AsyncTask<BluetoothDevice, Void, Void> {

        @Override
        protected Void doInBackground(BluetoothDevice... bluetoothDevices) {

            try {
                // Pairing starts only for an unbonded device; bonded or bonding devices go
                // straight to connectDevice.
                if (bluetoothDevices[0].getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "onItemClick: PAiring Device");
                    BluetoothConn.pairDevice(bluetoothDevices[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A pairing failure is reported, but connectDevice still runs below and follows
                // whatever bond state results.
                CameraManager.getInstance().thingConnectionFailure("Exception while paring");
            }

            // Stored so onMessageReceived, the "Try again" dialog and the returned intent use the
            // tapped device.
            deviceAddress = bluetoothDevices[0].getAddress();
            connectDevice(bluetoothDevices[0].getAddress(), 0);

            return null;
        }
    }

    /**
     * Handles the device by its bond state: BOND_NONE retries every 100 ms, BOND_BONDING retries
     * and then sets checkBonding, and BOND_BONDED broadcasts a connect request after 500 ms. A
     * typical trace is NONE, NONE, BONDING, BONDED and then the broadcast, while BONDING followed
     * by NONE ends with setDisconnected and finish. The result arrives later in onMessageReceived.
     */
    public void connectDevice(String serverAddress, int pos) {

        // Registers this activity again on each attempt so connection messages keep reaching
        // onMessageReceived.
        setPostman(this);
        this.pos = pos;

        // The null check comes first so equals cannot throw; a missing address ends the activity.
        if (serverAddress == null || serverAddress.equals("") || TextUtils.isEmpty(serverAddress)) {
            finish();
            return;
        }

        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(serverAddress);

            final String devAddr = serverAddress;

            Log.d(TAG, "connectDevice: deviceState = " + device.getBondState());

            // isActivityFinished stops the NONE and BONDING loops after onDestroy; the BONDED
            // branch does not check it.
            if (device.getBondState() == BluetoothDevice.BOND_NONE && !isActivityFinished) {
                Log.d(TAG, " BOND_NONE " + device.getBondState());
                if (checkBonding) {
                    adapter.setDisconnected();
                    finish();
                } else {
                    // The Handler is created inside runOnUiThread so it binds to the main looper;
                    // creating one directly on the AsyncTask thread, which has no looper, would
                    // throw.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectDevice(devAddr, pos);
                                }
                            }, 100);
                        }
                    });
                }
                Log.d(TAG, " BOND_BONDING " + device.getBondState());
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDING && !isActivityFinished) {
                Log.d(TAG, " BOND_BONDING " + device.getBondState());
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectDevice(devAddr, pos);
                                    // Set after the call returns, so a retry that call scheduled
                                    // is the first to see checkBonding as true.
                                    checkBonding = true;
                                }
                            }, 100);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                runOnUiThread(new Runnable() {

                    String deviceAddr = devAddr;

                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Log.d(TAG, "run: make a connect request");
                                    // The target's address and name are stored in BluetoothConn's
                                    // static fields before the request is broadcast.
                                    BluetoothConn.MainConnectedBluetoothDeviceAddress = deviceAddr;
                                    BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();

                                    if (!AppUtil.isStringEmpty(deviceAddr)) {
                                        deviceAddr = deviceAddr.replace(":", "");
                                    }
                                    Intent connectIntent = new Intent("CONNECT_REQUEST_ACTION");
                                    // The extra carries devAddr, the address with colons, not the
                                    // stripped deviceAddr.
                                    connectIntent.putExtra("device_address", devAddr);
                                    sendBroadcast(connectIntent);

                                } catch (Exception e) {
                                    // On failure, restarts the search, clears the adapter's
                                    // connection state and shows a toast.
                                    findDevice();
                                    adapter.setDisconnected();
                                    Toast.makeText(FindDeviceActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 500);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during the lookup, such as getRemoteDevice rejecting a malformed
            // address with IllegalArgumentException, ends the activity.
            e.printStackTrace();
            finish();
        }

        Log.d("ConnectDevice", "onCreate: got deviceAddress" + serverAddress);
    }

    /**
     * Builds customDialog once from global context strings; showCustomDialog() displays it later.
     */
    private void initializeGpsStatus() {
        initializeCustomDialog(this, Global.mGlobalContext.getString(R.string.location_permission_desc),
                Global.mGlobalContext.getString(R.string.location_permission_title)
        );
    }

    /**
     * PRINTER_CONNECTED returns the tapped address and finishes. PRINTER_NOT_CONNECTED calls
     * connectDevice again in both branches, so every such message starts another attempt.
     * PRINTER_AUTO_CONNECTED refreshes the connected row only until a manual connection has
     * succeeded.
     */
    @Override
    public void onMessageReceived(final int msgType, byte[] payload) {
        Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + msgType);
        if (msgType == Constants.PRINTER_CONNECTED) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("device_address", deviceAddress);
            setResult(RESULT_OK,returnIntent);
            finish();
            isDeviceAlreadyConnected = true;
        }else if(msgType == Constants.PRINTER_NOT_CONNECTED){

            if(isFristTime) {
                connectDevice(deviceAddress, 0);
                isFristTime =false;
            }else{
                connectDevice(deviceAddress, 0);
            }
       }else if((msgType == Constants.PRINTER_AUTO_CONNECTED) && isDeviceAlreadyConnected==false){
            if(applicationAlertDialog!=null) {
                applicationAlertDialog.dismiss();
            }
            getBlueToothConnectedDevice();
        }
    }

    @Override
    public void onMessageBTDisconnected() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the dialog and the print flag are
        // cleaned up afterwards.
        super.onBackPressed();

        if (unableToConnectDialog != null && unableToConnectDialog.isShowing()) {
            unableToConnectDialog.dismiss();
        }

        SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);

        finish();
    }

    /**
     * Builds a new non-cancelable dialog on each call and replaces unableToConnectDialog; its
     * button retries connectDevice with the last tapped address, then closes.
     */
    public void showCustomDialog(String errorMsg, String errorTitle) {
        Log.d(TAG, "showCustomDialog: errorCode Context ");

        unableToConnectDialog = new Dialog(this);
        unableToConnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        unableToConnectDialog.setContentView(R.layout.print_alert_dialog);
        unableToConnectDialog.setCancelable(false);
        if (unableToConnectDialog != null) {
            unableToConnectDialog.show();
        }
        TextView textViewOK = unableToConnectDialog.findViewById(R.id.textViewOk);
        TextView textViewTitle = unableToConnectDialog.findViewById(R.id.textViewTitle);
        TextView textViewMsg = unableToConnectDialog.findViewById(R.id.textViewMsg);

        textViewTitle.setText(errorTitle);
        textViewMsg.setText(errorMsg);
        textViewOK.setText("Try again");

        textViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDevice(deviceAddress, 0);
                unableToConnectDialog.dismiss();
            }
        });

        unableToConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        unableToConnectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

    }

    /**
     * After the overlay has been seen and with permission granted, logs the access event once and
     * reruns the GPS check, whose listener starts discovery again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(SharePreference.getBoolean(this, "find_device_overlay")){
            if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                if(!SharePreference.getBoolean(this, "IS_BT_ACCESS")) {
                    Copilot.getInstance().Report.logEvent(new BtPermissionAccessEvent("bt_permission_access"));
                    SharePreference.putBoolean(this, "IS_BT_ACCESS", true);
                }
                checkGpsSetting(false);
            }
        }
    }

    private void registerBroadcastEvents(){
        // gpsUtils is created here, so this must run before any checkGpsSetting call.
        gpsUtils = new GpsUtils(this);
        android.util.Log.e(TAG, "registerBroadcastEvents: ");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
        IntentFilter gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // mReceiver is registered a second time under the location filter; the single unregister
        // in onDestroy removes both registrations.
        this.registerReceiver(mReceiver, gpsFilter);
    }

    /**
     * Asks for GPS to be turned on, then starts discovery if location permission is granted
     */
    private void checkGpsSetting( boolean finishOnGpsDisable) {
        // isGPSEnable is not read; the listener also refreshes bluetoothAdapter, which onStart
        // reads.
        gpsUtils.turnGPSOn(finishOnGpsDisable, new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (ContextCompat.checkSelfPermission(FindDeviceActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    syncDevices();
                }

            }
        });
    }


    /**
     * OK decides the next step: GPS on with permission runs syncDevices, GPS off with permission
     * runs the GPS check, and no permission runs checkAndRequestPermissions whatever the GPS
     * state.
     */
    public void initializeCustomDialog(FindDeviceActivity context, String errorMsg, String errorTitle) {
        if (null != context) {
            customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.print_alert_dialog);
            customDialog.setCancelable(false);

            TextView textViewOK = customDialog.findViewById(R.id.textViewOk);
            TextView textViewTitle = customDialog.findViewById(R.id.textViewTitle);
            TextView textViewMsg = customDialog.findViewById(R.id.textViewMsg);

            textViewTitle.setText(errorTitle);
            textViewMsg.setText(errorMsg);
            textViewOK.setText(getString(R.string.ok));

            textViewOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    if(GpsUtils.checkGpsState(FindDeviceActivity.this) && checkRequestPermission()){
                        syncDevices();
                    }else if (!GpsUtils.checkGpsState(FindDeviceActivity.this) && checkRequestPermission()) {
                        checkGpsSetting(false);
                    }else{
                        checkAndRequestPermissions();
                    }

                }
            });
        }
    }

    /**
     * Does nothing when initializeGpsStatus has not built the dialog.
     */
    public void showCustomDialog() {
        if (customDialog!=null) {
            isPopUpShown=true;
            customDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 222 is the request code openSettingActivity uses; RESULT_OK reruns the GPS check,
            // and any other result shows the location dialog again.
            case 222:
                if(resultCode == RESULT_OK) {
                    checkGpsSetting(false);
                }
                else {
                    showCustomDialog();
                }
        }
    }

    /**
     * Opens OpenSettingActivity with permission_type "location"; its result comes back to
     * onActivityResult under code 222.
     */
    private void openSettingActivity() {
        Intent openSettingIntent = new Intent(FindDeviceActivity.this, OpenSettingActivity.class);
        openSettingIntent.putExtra("permission_type", "location");
        startActivityForResult(openSettingIntent, 222);
    }
}
