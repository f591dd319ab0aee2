package com.dorrevex.universalapp.controller.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

/**
 * Owns the printer sockets for BluetoothConnController and reports back through its Handler.
 */
public class BluetoothConnModel {

    public BluetoothConnModel(Context context, Handler handler) {
    }

    public void startSession() {
    }

    public void terminated() {
    }

    public void connectTo(BluetoothDevice device) {
    }

    public void disconnectSocketFromAddress(String address) {
    }

    public void writeToAllSockets(String message) {
    }

    public void SendFileToAllSockets(String fileName) {
    }

    public void writeToSocket(BluetoothSocket socket, byte[] bytes) {
    }

    public void startFileMonitor(Context context, boolean start) {
    }

    public long getTxBytes() {
        return 0;
    }

    public long getRxBytes() {
        return 0;
    }
}
