package com.dorrevex.universalapp.controller.printer;

import android.bluetooth.BluetoothSocket;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of the open printer sockets.
 */
public class BluetoothSocketConfig {

    private static final BluetoothSocketConfig instance = new BluetoothSocketConfig();
    private final Set<BluetoothSocket> connectedSocketList = new HashSet<>();

    public static BluetoothSocketConfig getInstance() {
        return instance;
    }

    public Set<BluetoothSocket> getConnectedSocketList() {
        return connectedSocketList;
    }
}
