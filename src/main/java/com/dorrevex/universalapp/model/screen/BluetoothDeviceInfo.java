package com.dorrevex.universalapp.model.screen;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the device list: a device and whether it is selected.
 */
public class BluetoothDeviceInfo {

    private BluetoothDevice bluetoothDevice;
    private boolean selected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
