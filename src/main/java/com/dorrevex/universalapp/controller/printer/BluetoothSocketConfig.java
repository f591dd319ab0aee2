package com.dorrevex.universalapp.controller.printer;

import android.bluetooth.BluetoothSocket;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the open printer sockets. BluetoothConnModel fills it from its own threads while the
 * screens read it on the main thread, so the set is a concurrent one.
 */
public class BluetoothSocketConfig {

    private static final BluetoothSocketConfig instance = new BluetoothSocketConfig();
    private final Set<BluetoothSocket> connectedSocketList = ConcurrentHashMap.newKeySet();

    public static BluetoothSocketConfig getInstance() {
        return instance;
    }

    public Set<BluetoothSocket> getConnectedSocketList() {
        return connectedSocketList;
    }
}
