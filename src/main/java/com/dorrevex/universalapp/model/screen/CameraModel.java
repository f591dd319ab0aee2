/*
 * Holds the display text for one camera: name, address, battery, auto power off, print count, TMD
 * and firmware, each of the last five with a matching date string. Every field starts as "-", and
 * only the address setter changes its input.
 */
package com.dorrevex.universalapp.model.screen;

public class CameraModel {

    /**
     * Fields are package-private, so code in this package can set them directly and skip the trim
     * in setCameraAddress. Each starts as "-" instead of null, so an unset value reads as a dash.
     */
    String cameraName = "-";
    String cameraAddress = "-";
    String cameraBattery = "-";
    String cameraAutoPowerOff = "-";
    String cameraPrintCount = "-";
    String cameraTMD = "-";
    String cameraFirmware = "-";
    String cameraBatteryDate = "-";
    String cameraAutoPowerOffDate = "-";
    String cameraPrintCountDate = "-";
    String cameraTMDDate = "-";
    String cameraFirmwareDate = "-";

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraAddress() {
        return cameraAddress;
    }

    public void setCameraAddress(String cameraAddress) {
        // Leading and trailing whitespace is removed, so " AA:BB " becomes "AA:BB"; a null
        // argument throws NullPointerException.
        this.cameraAddress = cameraAddress.trim();
    }

    public String getCameraBattery() {
        return cameraBattery;
    }

    public void setCameraBattery(String cameraBattery) {
        this.cameraBattery = cameraBattery;
    }

    public String getCameraAutoPowerOff() {
        return cameraAutoPowerOff;
    }

    public void setCameraAutoPowerOff(String cameraAutoPowerOff) {
        this.cameraAutoPowerOff = cameraAutoPowerOff;
    }

    public String getCameraPrintCount() {
        return cameraPrintCount;
    }

    public void setCameraPrintCount(String cameraPrintCount) {
        this.cameraPrintCount = cameraPrintCount;
    }

    public String getCameraTMD() {
        return cameraTMD;
    }

    public void setCameraTMD(String cameraTMD) {
        this.cameraTMD = cameraTMD;
    }

    public String getCameraFirmware() {
        return cameraFirmware;
    }

    public void setCameraFirmware(String cameraFirmware) {
        this.cameraFirmware = cameraFirmware;
    }

    public String getCameraBatteryDate() {
        return cameraBatteryDate;
    }

    public void setCameraBatteryDate(String cameraBatteryDate) {
        this.cameraBatteryDate = cameraBatteryDate;
    }

    public String getCameraAutoPowerOffDate() {
        return cameraAutoPowerOffDate;
    }

    public void setCameraAutoPowerOffDate(String cameraAutoPowerOffDate) {
        this.cameraAutoPowerOffDate = cameraAutoPowerOffDate;
    }

    public String getCameraPrintCountDate() {
        return cameraPrintCountDate;
    }

    public void setCameraPrintCountDate(String cameraPrintCountDate) {
        this.cameraPrintCountDate = cameraPrintCountDate;
    }

    public String getCameraTMDDate() {
        return cameraTMDDate;
    }

    public void setCameraTMDDate(String cameraTMDDate) {
        this.cameraTMDDate = cameraTMDDate;
    }

    public String getCameraFirmwareDate() {
        return cameraFirmwareDate;
    }

    public void setCameraFirmwareDate(String cameraFirmwareDate) {
        this.cameraFirmwareDate = cameraFirmwareDate;
    }
}
