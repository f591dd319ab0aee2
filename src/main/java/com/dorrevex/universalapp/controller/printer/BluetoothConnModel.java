/*
 * Maps each open printer socket to its device and mirrors each one into BluetoothSocketConfig's
 * shared set. Outgoing links come from connectTo and incoming ones from the startSession listener.
 * Both end in connected, which records the socket, makes it BluetoothConn.MainSocket, broadcasts
 * ALERT_DEVICE_CONNECTED and starts a reader thread. A reader forwards bytes until its stream
 * ends, and close removes the socket from both collections. Writes pass one at a time through
 * writeToSocket, and txBytes and rxBytes count the traffic since the last startFileMonitor(true).
 */
package com.dorrevex.universalapp.controller.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrevex.universalapp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the printer sockets for BluetoothConnController and reports back through its Handler.
 * Every socket is an RFCOMM serial link (SPP). Connecting and reading run on their own threads;
 * everything read goes to the Handler as MESSAGE_READ with a new array of exactly the bytes read.
 */
public class BluetoothConnModel {

    private static final String TAG = "BluetoothConnModel";
    /**
     * Used both for listening and for outgoing connects, so both directions reach the same serial
     * service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final Handler handler;
    // The device of each open socket; a socket made with createRfcommSocketToServiceRecord does not
    // always report it back.
    private final Map<BluetoothSocket, BluetoothDevice> sockets = new ConcurrentHashMap<>();
    /**
     * Opened by the listener thread and closed by terminated; it stays null until startSession's
     * thread has opened it.
     */
    private BluetoothServerSocket serverSocket;
    /**
     * rxBytes grows in each reader thread and txBytes in writeToSocket; startFileMonitor(true)
     * sets both back to zero.
     */
    private long txBytes, rxBytes;

    public BluetoothConnModel(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Listens for the camera connecting to the phone by itself (to upload a photo). Such a link is
     * announced with the isUPAConnectToast flag.
     */
    public void startSession() {
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registers a service record under the TAG name, then hands each accepted
                    // socket to connected as an incoming link.
                    serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(TAG, SPP_UUID);
                    // The loop only ends when accept or the listen call throws, for example after
                    // terminated closes serverSocket.
                    while (true) {
                        BluetoothSocket socket = serverSocket.accept();
                        connected(socket, socket.getRemoteDevice(), true);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.d(TAG, "session ended: " + e);
                }
            }
        });
        // A daemon thread, so a listener blocked in accept does not hold the process open at exit.
        listener.setDaemon(true);
        listener.start();
    }

    public void terminated() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing a socket makes its reader's read fail. Because close has already taken the
        // socket out of the map, that reader ends without a disconnect toast.
        for (BluetoothSocket socket : sockets.keySet()) {
            close(socket);
        }
    }

    public void connectTo(final BluetoothDevice device) {
        // Matches by address, not by socket object, so a repeat request for an open device returns
        // without sending any message.
        for (BluetoothDevice open : sockets.values()) {
            if (open.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        // The controller learns that a connect to this device is being tried before the blocking
        // connect starts on its own thread.
        handler.obtainMessage(BluetoothConnController.MESSAGE_STATE_CHANGE, device).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // A running discovery slows the connection down.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    connected(socket, device, false);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "connectTo " + device.getAddress() + " failed: " + e);
                    // On failure, a half-made socket is closed and the controller gets a toast
                    // flagged isConnectionFailed.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    toast(context.getString(R.string.unable_to_connect), true, false);
                }
            }
        }).start();
    }

    private void connected(final BluetoothSocket socket, final BluetoothDevice device, boolean isUPA) {
        // Registered before the reader starts, so the reader's containsKey check treats this
        // socket as live.
        sockets.put(socket, device);
        BluetoothSocketConfig.getInstance().getConnectedSocketList().add(socket);
        // An incoming link takes the main device slot only while the stored address is empty;
        // outgoing links never set it here.
        if (isUPA && BluetoothConn.MainConnectedBluetoothDeviceAddress.equals("")) {
            BluetoothConn.MainConnectedBluetoothDeviceAddress = device.getAddress();
            BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();
        }
        // The newest socket becomes MainSocket whichever direction it came from, replacing any
        // earlier one.
        BluetoothConn.MainSocket = socket;
        handler.obtainMessage(BluetoothConnController.MESSAGE_DEVICE_NAME, device).sendToTarget();
        Intent intent = new Intent(BluetoothConn.ALERT_DEVICE_CONNECTED);
        intent.putExtra(BluetoothConn.DEVICE_ADDRESS, device.getAddress());
        context.sendBroadcast(intent);
        if (isUPA) {
            toast(context.getString(R.string.connected) + " " + device.getName(), false, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket, device);
            }
        }).start();
    }

    private void read(BluetoothSocket socket, BluetoothDevice device) {
        // A multiple of the 34-byte packet, so a full buffer of packets is still whole packets.
        byte[] buffer = new byte[34 * 30];
        try {
            InputStream in = socket.getInputStream();
            int n;
            // read returns -1 at end of stream, which ends the loop. Each chunk is copied, so the
            // buffer can be refilled while the handler still holds the earlier bytes.
            while ((n = in.read(buffer)) > 0) {
                rxBytes += n;
                // arg1 carries the byte count and arg2 is a fixed -1.
                handler.obtainMessage(BluetoothConnController.MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
            }
        } catch (IOException e) {
            Log.d(TAG, "read ended: " + e);
        }
        // Sockets closed on purpose are already gone from the map; only a lost link is reported.
        if (sockets.containsKey(socket)) {
            close(socket);
            toast(device.getName() + " " + context.getString(R.string.was_disconnected), false, false);
        }
    }

    private void close(BluetoothSocket socket) {
        // Removing the socket from both collections before closing it is what makes the reader's
        // check treat the end as deliberate.
        sockets.remove(socket);
        BluetoothSocketConfig.getInstance().getConnectedSocketList().remove(socket);
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void toast(String text, boolean isConnectionFailed, boolean isUPAConnectToast) {
        // The text goes under TOAST, and the two flags let the controller tell a failed connect
        // from an incoming-link announcement. Disconnect toasts carry both flags as false.
        Message msg = handler.obtainMessage(BluetoothConnController.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothConnController.TOAST, text);
        bundle.putBoolean("isConnectionFailed", isConnectionFailed);
        bundle.putBoolean("isUPAConnectToast", isUPAConnectToast);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void disconnectSocketFromAddress(String address) {
        for (Map.Entry<BluetoothSocket, BluetoothDevice> entry : sockets.entrySet()) {
            // Closes every socket whose device has that address, not just the first one found.
            if (entry.getValue().getAddress().equals(address)) {
                close(entry.getKey());
            }
        }
    }

    public void writeToAllSockets(String message) {
        for (BluetoothSocket socket : sockets.keySet()) {
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            writeToSocket(socket, message.getBytes());
        }
    }

    public void SendFileToAllSockets(String fileName) {
        // If the file converts to null, nothing is sent to any socket.
        byte[] bytes = BluetoothConnController.convertFileToByteArray(new File(fileName));
        if (bytes != null) {
            for (BluetoothSocket socket : sockets.keySet()) {
                writeToSocket(socket, bytes);
            }
        }
    }

    /**
     * Called from the main thread and from the firmware sender's thread; one write at a time keeps
     * their packets apart.
     */
    public synchronized void writeToSocket(BluetoothSocket socket, byte[] bytes) {
        // A null socket or a null byte array is ignored without any message.
        if (socket == null || bytes == null) {
            return;
        }
        try {
            // The method holds the lock on this model for the whole write, so a slow socket delays
            // writes to all the others. A failed write is only logged, and the socket stays in the
            // map until its reader ends.
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            txBytes += bytes.length;
            // The handler receives the caller's own array, not a copy.
            handler.obtainMessage(BluetoothConnController.MESSAGE_WRITE, bytes).sendToTarget();
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
        }
    }

    /**
     * Starting the monitor starts the byte counts again from zero.
     */
    public void startFileMonitor(Context context, boolean start) {
        // Calling with false leaves both counts unchanged.
        if (start) {
            txBytes = 0;
            rxBytes = 0;
        }
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }
}
