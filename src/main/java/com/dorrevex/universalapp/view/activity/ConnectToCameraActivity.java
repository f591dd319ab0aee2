/*
 * Connects to the Bluetooth device whose address arrives in the launching intent's
 * "device_address" extra, then waits for a connection reply. onCreate inflates the layout,
 * registers this activity with BaseActivity through setPostman, and calls connectDevice.
 * connectDevice pairs the device if needed and polls until it is bonded. It then stores the device
 * in BluetoothConn's static fields and broadcasts a connect request. The outcome comes back
 * through onMessageReceived, which either returns RESULT_OK and closes the screen, or swaps the
 * progress panel for the retry panel.
 */
package com.dorrevex.universalapp.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.FontUtils;

public class ConnectToCameraActivity extends BaseActivity implements BaseActivity.Messanger {

    private static final String TAG = "ConnectToCameraActivity";
    private View mainView;
    /**
     * Set only from the launching intent; connectDevice reads it and treats null or "" as no
     * address.
     */
    private String deviceAddr;
    private LinearLayout llProgress, llRetry;
    private ImageView imgBack;
    private TextView tvGoToDashBoard, tvConnectLater;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = getLayoutInflater().inflate(R.layout.conn, null);
        FontUtils.setGraphic_regularr_Font(this, mainView);
        setContentView(mainView);
        llProgress = mainView.findViewById(R.id.llProgress);
        llRetry = mainView.findViewById(R.id.llRetry);
        // Registers this activity, as a BaseActivity.Messanger, so onMessageReceived and
        // onMessageBTDisconnected act as its message callbacks.
        super.setPostman(this);
        Log.d(TAG, "onCreate: ");

        Intent intent = getIntent();
        // Without the extra, only a toast is shown and no connection is attempted, so the panels
        // keep the visibility the layout gives them.
        if (intent.hasExtra("device_address")) {
            deviceAddr = intent.getStringExtra("device_address");
            connectDevice();
            Log.d(TAG, "onCreate: got deviceAddress" + deviceAddr);
        } else {
            Toast.makeText(ConnectToCameraActivity.this, R.string.device_address_not, Toast.LENGTH_LONG).show();
        }

    }

    private void connectDevice() {

        if (deviceAddr != null && !deviceAddr.equals("")) {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getRemoteDevice throws IllegalArgumentException for a malformed address; the
                // catch below only prints the stack trace.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);

                // Pairing starts only from BOND_NONE; a device already in BOND_BONDING is left to
                // finish and is just polled below.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    BluetoothConn.pairDevice(device);
                }
                // wait up to 10 seconds for the pairing to complete
                long timeOut = System.currentTimeMillis() + 10000L;
                // The loop spins on the calling thread, which here is onCreate's. It ends as soon
                // as the state reads BOND_BONDED or 10000 ms pass, whichever comes first.
                while (System.currentTimeMillis() < timeOut && device.getBondState() != BluetoothDevice.BOND_BONDED) {

                }
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                    // These static fields record the chosen device for other code that reads
                    // BluetoothConn.
                    BluetoothConn.MainConnectedBluetoothDeviceAddress = deviceAddr;
                    BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();

                    // The result of this broadcast is not awaited here; it arrives later as a
                    // PRINTER_CONNECTED or PRINTER_NOT_CONNECTED message.
                    Intent connectIntent = new Intent("CONNECT_REQUEST_ACTION");
                    connectIntent.putExtra("device_address", deviceAddr);
                    sendBroadcast(connectIntent);

                } else {
                    Toast.makeText(ConnectToCameraActivity.this, R.string.device_not_paired, Toast.LENGTH_LONG).show();
                    llProgress.setVisibility(View.VISIBLE);
                    llRetry.setVisibility(View.GONE);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d(TAG, "onCreate: got deviceAddress" + deviceAddr);
        } else {
            Toast.makeText(ConnectToCameraActivity.this, R.string.device_address_not, Toast.LENGTH_LONG).show();
            llProgress.setVisibility(View.VISIBLE);
            llRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMessageReceived(int msgType, byte[] payload) {
        Log.d(TAG, "[ConnectToCameraActivity ] onMessageReceived: " + msgType);
        // Sets RESULT_OK with an empty intent for whoever started this screen for a result, then
        // closes it.
        if (msgType == Constants.PRINTER_CONNECTED) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (msgType == Constants.PRINTER_NOT_CONNECTED) {
            // A failed connection hides the progress panel and shows the retry panel.
            llProgress.setVisibility(View.GONE);
            llRetry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessageBTDisconnected() {


    }

}
