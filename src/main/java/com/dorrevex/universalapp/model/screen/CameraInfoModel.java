/*
 * Mutable holder for the connected printer's firmware, model, MAC address and battery text.
 * canAssociate tells whether enough of them are known.
 */
package com.dorrevex.universalapp.model.screen;

/**
 * What CameraManager knows about the connected printer.
 */
public class CameraInfoModel {

    private String firmware;
    private String cameraModel;
    private String macAddress;
    private String batteryStatus;

    public String getFirmware() {
        return firmware;
    }

    /**
     * The firmware arrives as a float and is stored as its String.valueOf text. For example, 1.5f
     * becomes "1.5".
     */
    public void setFirmware(float firmware) {
        this.firmware = String.valueOf(firmware);
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * The cloud thing needs the camera's address, firmware and model, which the version reply
     * gives.
     */
    public boolean canAssociate() {
        // Requires a non-empty MAC address and non-null firmware and model. The model may be
        // empty, and battery status is not checked.
        return macAddress != null && !macAddress.isEmpty() && firmware != null && cameraModel != null;
    }
}
