/*
 * Keeps a Bluetooth discovery loop running and auto-connects to a bonded imaging-class device
 * whose name contains "Snap Touch". onCreate registers ImpulseBroadcastReceiver, and the static
 * startDeviceScanning starts discovery when a preference and the printer status allow it, with a
 * location check on Android Q and above. Each found device passes several filters before
 * connectDevice, which rechecks the bond state every 100 ms until it is bonded and then broadcasts
 * a connect request. When discovery finishes, it is restarted after one second while no printer is
 * connected. The static BTAdapter is shared by the static scanning methods and the service
 * instance.
 */
package com.dorrevex.universalapp.controller.receivers;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.BluetoothSocketConfig;
import com.dorrevex.universalapp.controller.util.AppConstant;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.GpsUtils;
import com.dorrevex.universalapp.view.activity.BaseActivity;

import io.shipbook.shipbooksdk.Log;

import java.util.Set;

public class BtAutoConnect extends Service {

    /**
     * Read in the ACTION_FOUND path: while it is non-null, auto-connect is skipped even for a
     * matching bonded device.
     */
    public static BluetoothDevice lastConnectedDevice;
    public Context context = this;
    static String TAG = "BtAutoConnect";
    /**
     * Static so that startDeviceScanning and cancelDeviceScanning can use it without a service
     * instance; it is set in onCreate and also lazily in startDeviceScanning.
     */
    private static BluetoothAdapter BTAdapter;
    private ImpulseBroadcastReceiver mReceiver;
    /**
     * Nothing in this class sets it to true, so onStartCommand returns START_NOT_STICKY.
     */
    private boolean startSticky = false;
    /**
     * Set just before the receiver calls connectDevice so that later ACTION_FOUND events in the
     * same discovery round do not start a second attempt; cleared on ACTION_DISCOVERY_FINISHED.
     */
    private boolean isInToConnect = false;
    private String msg;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand: BtAutoConnect");
        if (startSticky)
            return START_STICKY;
        else
            return START_NOT_STICKY;
    }

    /**
     * Of the registered actions, only ACTION_FOUND and ACTION_DISCOVERY_FINISHED get handled by
     * the receiver; the others are only logged.
     */
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: BtAutoConnect");
        BTAdapter = BluetoothAdapter.getDefaultAdapter();

        mReceiver = new ImpulseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(BtAutoConnect.TAG, "onTaskRemoved: BtAutoConnect");
        // Stopping here leads to onDestroy, which cancels discovery and unregisters the receiver.
        stopSelf();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: BtAutoConnect destroyed ");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the cleanup is wrapped.
        try {
            cancelDeviceScanning();
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discovery starts only when the IS_BT_ACCESS preference is true, the adapter is not already
     * discovering and Global.printerStatus equals PRINTER_NOT_CONNECTED.
     */
    public static void startDeviceScanning(Context context) {
        if (BTAdapter == null) {
            BTAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // The adapter is switched on before the preference is read, so it is enabled even when
        // IS_BT_ACCESS is false.
        if (!BTAdapter.isEnabled()) {
            BTAdapter.enable();
        }
        if (SharePreference.getBoolean(context, "IS_BT_ACCESS")) {
            if (BTAdapter != null && !BTAdapter.isDiscovering() && Global.printerStatus == Constants.PRINTER_NOT_CONNECTED) {
                // From Q on, discovery results need location services on. With location off, not
                // yet checked and fine-location granted, the check is marked done and the user is
                // prompted. With location on, discovery starts at once. With location off and the
                // check already done or the permission missing, nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!GpsUtils.checkGpsState(context) && !AppConstant.IS_GPS_CHECKED && checkRequestPermission()) {
                        AppConstant.IS_GPS_CHECKED = true;
                        checkGpsStatus(context);
                    } else if (GpsUtils.checkGpsState(context)) {
                        AppConstant.IS_GPS_POPUP_HANDLE = true;
                        BTAdapter.startDiscovery();
                    }
                } else {
                    // Below Q, discovery starts without any location check.
                    BTAdapter.startDiscovery();
                }
            }

        }

    }

    /**
     * Uses Global.mGlobalContext rather than the context passed to startDeviceScanning.
     */
    private static boolean checkRequestPermission() {
        return ActivityCompat.checkSelfPermission(Global.mGlobalContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing while no adapter has been obtained.
     */
    public static void cancelDeviceScanning() {
        if (BTAdapter != null) {
            BTAdapter.cancelDiscovery();
        }
    }

    /**
     * A null or empty address is ignored. Other addresses go through the bond-state branches
     * below, and only BOND_BONDED leads to a connect request.
     */
    public void connectDevice(String deviceAddress) {
        if (deviceAddress != null && !deviceAddress.equals(""))
        {
            try {

                // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                // outer catch logs it.
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                Log.e("ConnectDevice", "connectDevice: deviceState = " + bluetoothDevice.getBondState());
                // While not bonded, the bond state is checked again 100 ms later.
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.e("ConnectDevice", " BOND_NONE " + bluetoothDevice.getBondState());
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(deviceAddress);
                        }
                    }, 100);
                } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                    Log.e("ConnectDevice", " BOND_BONDING " + bluetoothDevice.getBondState());
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(deviceAddress);
                        }
                    }, 100);
                }  else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                    // The shared BluetoothConn fields record the target address and name before
                    // the request goes out.
                    BluetoothConn.MainConnectedBluetoothDeviceAddress = deviceAddress;
                    BluetoothConn.MainConnectedBluetoothDeviceName = bluetoothDevice.getName();

                    try {
                        Log.d(TAG, "run: make a connect request");
                        // The connection itself is not made here; this broadcast carries the
                        // address to whatever receiver listens for
                        // BluetoothConnController.CONNECT_REQUEST_ACTION.
                        Intent connectRequestIntent = new Intent(BluetoothConnController.CONNECT_REQUEST_ACTION);
                        connectRequestIntent.putExtra(BluetoothConn.DEVICE_ADDRESS, deviceAddress);
                        sendBroadcast(connectRequestIntent);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Logged even when the lookup above threw.
            Log.d("ConnectDevice", "onCreate: got deviceAddress" + deviceAddress);
        }
    }

    /**
     * The callback starts discovery whenever fine location is granted, whatever isGPSEnable
     * reports.
     */
    protected static void checkGpsStatus(Context context) {
        GpsUtils gpsUtils = new GpsUtils(context);
        gpsUtils.turnGPSOn(true, new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    BTAdapter.startDiscovery();
                }
            }
        });
    }

    /**
     * Inner class so it can read and set the service's isInToConnect and call connectDevice.
     */
    private class ImpulseBroadcastReceiver extends BroadcastReceiver {
        private final String LOG_TAG = ImpulseBroadcastReceiver.class.getSimpleName();

        public void onReceive(Context context, Intent intent) {
            Log.d(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: onReceive: intent = " + intent);
            String action = intent.getAction();
            Log.d(BtAutoConnect.TAG, action);
            if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                Log.d(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: onReceive: BluetoothDevice.ACTION_FOUND");
                try {
                    // A missing device or a null Bluetooth class throws NullPointerException
                    // below, which the outer catch absorbs.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: onReceive: ACTION_FOUND: " + device.getName());

                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    int majorDeviceClasses = bluetoothClass.getMajorDeviceClass();

                    // Only devices whose major class is IMAGING go further; all others are ignored
                    // silently.
                    if (majorDeviceClasses == BluetoothClass.Device.Major.IMAGING) {
                            Log.d(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: onReceive: Imaging Device: ");
                            try {
                                if (device.getName() != null && !device.getName().trim().isEmpty()) {
                                    if (!device.getName().equals("")) {
                                        String deviceName = "Snap Touch";
                                        // Case-sensitive substring match, so a device named "Snap
                                        // Touch 2" qualifies but "snap touch" does not.
                                        if (device.getName().contains(deviceName)) {
                                            int deviceState = device.getBondState();
                                            // Only used in the log line; the connect decision
                                            // below reads deviceState directly.
                                            String state = "Disconnected";
                                            if (deviceState == BluetoothDevice.BOND_BONDED) {
                                                state = "Connected";
                                            } else {
                                                state = "Disconnected";
                                            }
                                            Log.d(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: onReceive: Device state = " + deviceState + " status = " + state);
                                            // The size of the socket set from the
                                            // BluetoothSocketConfig singleton is used as the test
                                            // for an already open connection.
                                            Set connectedSockets = BluetoothSocketConfig.getInstance().getConnectedSocketList();

                                            Log.e(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: isAlreadyConnectedDeviceActive: size = " + connectedSockets.size());
                                            Log.e(BtAutoConnect.TAG, "ImpulseBroadcastReceiver: PrinterStatus = " + Global.printerStatus);
                                            // Auto-connect needs no open sockets, no pending
                                            // request, bond state BOND_BONDED, no earlier
                                            // device and a printerStatus other than PRINTER_CONNECTING.
                                            if (connectedSockets.size() <= 0 && !isInToConnect){
                                                Log.e(TAG, "ImpulseBroadcastReceiver: onReceive: lastConnectedDevice = " + lastConnectedDevice);
                                                if (deviceState == BluetoothDevice.BOND_BONDED && lastConnectedDevice == null && Global.printerStatus != Constants.PRINTER_CONNECTING) {
                                                    // Discovery is cancelled before connecting because
                                                    // an ongoing scan slows down Bluetooth connections.
                                                    cancelDeviceScanning();
                                                    if (!BaseActivity.isPrinterConnected()) {
                                                        // Set before the call so that a device found again
                                                        // while connectDevice is still rechecking the bond
                                                        // state is skipped.
                                                        isInToConnect = true;
                                                        connectDevice(device.getAddress());
                                                    }
                                                }
                                            } else {
                                                Log.d(TAG, "onReceive: there is already connected device");
                                            }
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "onReceive: " + device.getAddress() + " has not name");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

                // The discovery round is over; it is restarted only while nothing is connected or
                // connecting.
                Log.e(TAG, "onReceive: Discovery Finished, start it again: BluetoothConn.isConnectedToPrinter() = " + BluetoothConn.isConnectedToPrinter() + "  Global.printerStatus = " + Global.printerStatus);

                if (BTAdapter != null && !BTAdapter.isDiscovering() && Global.printerStatus == Constants.PRINTER_NOT_CONNECTED && !BluetoothConn.isConnectedToPrinter() && Global.printerStatus != Constants.PRINTER_CONNECTING)
                {
                    // new Handler() binds to the looper of the thread running onReceive, which for
                    // this receiver is the main thread. Example: finish at t, restart at t + 1000
                    // ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Runs after the delay without checking the printer status again.
                            BTAdapter.startDiscovery();

                        }
                    }, 1000);
                }

                // Cleared whether or not a restart was scheduled, so the next round may attempt a
                // connection again.
                isInToConnect = false;

            }
        }
    }


}
