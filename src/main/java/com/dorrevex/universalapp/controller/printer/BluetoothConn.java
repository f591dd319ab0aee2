package com.dorrevex.universalapp.controller.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Base64;

import com.dorrevex.universalapp.R;

import io.shipbook.shipbooksdk.Log;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * Builds the fixed-size request packets sent to the printer and decodes printer error codes. Every
 * builder returns a new 34-byte array that starts with 1B 2A 43 41. Any byte a builder does not
 * set stays zero.
 */
public class BluetoothConn {

    public static final String TEST_ACTION = "TEST_ACTION";

    public static final String OUTGOING_MSG = "OUTGOING_MSG";
    public static final String INCOMING_MSG = "INCOMING_MSG";
    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String DISCONNECT_DEVICE_ADDRESS = "disconnected_device_address";
    public static final String START_PROGRESS_DIALOG = "START_PROGRESS_DIALOG";
    public static final String STOP_PROGRESS_DIALOG = "STOP_PROGRESS_DIALOG";
    public static final String DEVICE_CONNECT_FAILED = "DEVICE_CONNECT_FAILED";
    public static final String DEVICE_CONNECT = "DEVICE_CONNECT";
    public static final String NOTIFY_UI = "NOTIFY_UI";

    /**
     * Equals error code 1 in getPrintError.
     */
    public static final int PRINTER_BUSY = 1;
    /**
     * Equals error code 8 in getPrintError.
     */
    public static final int BATTERY_LOW = 8;
    private static final String TAG = "BTConnPacketFormat";

    // packet layout sizes
    private static final int TOTAL_BYTES = 34;
    private static final int TRAIL_BYTES_START = 34;
    private static final int TRAIL_BYTES_END = 64;

    /**
     * This is a mutable static field shared across the app.
     */
    public static String DeviceName = "";

    private static final boolean D = true;

    // request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PREF_SETTING = 3;
    private static final int REQUEST_DISCONNECT_DEVICE = 4;
    private static final int REQUEST_ABOUT_INFO = 5;
    private static final int FILE_DIALOG_REQUEST = 7;

    // dialogs
    private static final int DIALOG_ABOUT_INFO = 6;

    // shared preference identifiers
    public static final String KEY_ECHO_PREF = "KEY_ECHO_PREF";
    public static final String KEY_SHOW_RX_PREF = "KEY_SHOW_RX_PREF";

    private static String versionNo = "1.0.0";

    /**
     * This static socket is shared by the whole process. isConnectedToPrinter treats it as the
     * current printer connection only while BluetoothSocketConfig still lists a connected socket.
     */
    public static BluetoothSocket MainSocket;

    /**
     * The address and name below are static strings shared across the app. They start empty, not
     * null.
     */
    public static String MainConnectedBluetoothDeviceAddress = "";
    public static String MainConnectedBluetoothDeviceName = "";

    public static final String ALERT_MSG = "ALERT_MSG";

    public static final String ITEM_ADDED_IN_QUEUE = "ITEM_ADDED_IN_QUEUE";

    public static final String ALERT_STICKER_UPLOAD_COMPLETE = "ALERT_STICKER_UPLOAD_COMPLETE";
    public static final String ALERT_STICKER_UPLOAD_IN_COMPLETE = "ALERT_STICKER_UPLOAD_IN_COMPLETE";

    public static final String ALERT_BORDER_UPLOAD_COMPLETE = "ALERT_BORDER_UPLOAD_COMPLETE";

    public static final String ALERT_PRINT_START = "ALERT_PRINT_START";
    public static final String ALERT_PRINT_FINISH = "ALERT_PRINT_FINISH";
    public static final String ALERT_DEVICE_CONNECTED = "ALERT_DEVICE_CONNECTED";
    public static final String ALERT_DEVICE_DISCONNECTED = "ALERT_DEVICE_DISCONNECTED";
    public static final String ALERT_PRINT_PROGRESS_PERCENTAGE = "ALERT_PRINT_PROGRESS_PERCENTAGE";

    public static final String GET_BATTERY_LEVEL_RESPONSE = "GET_BATTERY_LEVEL_RESPONSE";
    public static final String GET_AUTO_POWER_OFF_RESPONSE = "GET_AUTO_POWER_OFF_RESPONSE";
    public static final String GET_IMAGE_FROM_SNAP_RESPONSE = "GET_IMAGE_FROM_SNAP_RESPONSE";
    public static final String GET_PAGE_TYPE_RESPONSE = "GET_PAGE_TYPE_RESPONSE";
    public static final String GET_PRINT_COUNT_RESPONSE = "GET_PRINT_COUNT_RESPONSE";
    public static final String GET_STICKER_RESPONSE = "GET_STICKER_RESPONSE";
    public static final String GET_BORDER_RESPONSE = "GET_BORDER_RESPONSE";
    public static final String RECIEVED_BYTEDATA = "RECIEVED_BYTEDATA";
    public static final String ERROR_MESSAGE_ACKNOWLEDGEMENT = "ERROR_MESSAGE_ACKNOWLEDGEMENT";

    public static final String FIRMWARE_TMD_VERSION_RESPONSE = "FIRMWARE_TMD_VERSION_RESPONSE";
    public static final String FIRMWARE_UPDATE_PROGRESS = "FIRMWARE_UPDATE_PROGRESS";
    public static final String FIRMWARE_UPGRADE_CANCEL = "FIRMWARE_UPGRADE_CANCEL";
    public static final String ENTER_FIRMWARE_UPDATE_PAGE = "ENTER_FIRMWARE_UPDATE_PAGE";

    public static boolean isConnectedToPrinter() {
        boolean isConnected = false;
        //Service Class MAin Socket
        if (BluetoothSocketConfig.getInstance().getConnectedSocketList().size() > 0 && MainSocket != null) {
            isConnected = MainSocket.isConnected();
        }
        return isConnected;
    }

    public static void pairDevice(BluetoothDevice device) {
        try {
            // createBond is looked up by name and run on the device. Any failure, whether lookup,
            // access or invocation, is only printed. Callers get no result, and bonding itself
            // completes asynchronously.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] getGetAutoPowerOffRequestPacket() {
        Log.e(TAG, "getGetAutoPowerOffRequestPacket: ");
        final int totalBytes = 34;

        // Java zero-fills the new array, and this builder sets only bytes 0-7. Bytes 8-33 are sent
        // as zero.
        byte[] getAutoPowerOffRequestPacket = new byte[totalBytes];

        getAutoPowerOffRequestPacket[0] = (byte) 0x1B; // Escape

        getAutoPowerOffRequestPacket[1] = (byte) 0x2A;
        getAutoPowerOffRequestPacket[2] = (byte) 0x43;
        getAutoPowerOffRequestPacket[3] = (byte) 0x41; // Command Group Identifier
        // for Auto Power Off

        getAutoPowerOffRequestPacket[4] = (byte) 0; //   No of file count
        getAutoPowerOffRequestPacket[5] = (byte) 0x00; // Total Number of Operations


        // Command 0x10 with no data bytes. Bytes 8-33 are all zero.
        getAutoPowerOffRequestPacket[6] = (byte) 0x10; // Command Identifier for Get Auto Power Off Command.

        getAutoPowerOffRequestPacket[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return getAutoPowerOffRequestPacket;
    }

    public static byte[] getAddStickerRequestPacket(int param8, int param9) {
        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape
        packet[1] = (byte) 0x2A;
        packet[2] = (byte) 0x43;
        packet[3] = (byte) 0x41; // Command Group Identifier
        packet[4] = (byte) 0x0; //   No of file count
        packet[5] = (byte) 0x0; // Total Number of Operations
        // Command 0x0A is shared with getGetStickerRequestPacket. Here byte 7 is 0x02 with two
        // data bytes following, while the get request has 0x00.
        packet[6] = (byte) 0x0A; // Command Identifier of CMD_ADD_STICKER
        packet[7] = (byte) 0x02; // No of Data Bytes in the Command data to follow (MSB)
        // Byte 8 takes the second argument and byte 9 takes the first. Callers must pass
        // (dataTypes, count) in that order.
        packet[8] = (byte) param9; // Sticker image count
        packet[9] = (byte) param8; // Sticker 0 data types
        packet[10] = (byte) 0x05; // STICKER_LINEAR_QUEUE

        // Zero-pads the byte as it was actually stored to eight binary digits. For 5 this gives
        // 00000101, and for 300 it gives 00101100 because of truncation.
        String n1 = String.format("%8s", Integer.toBinaryString(packet[8] & 0xFF)).replace(' ', '0');
        String n2 = String.format("%8s", Integer.toBinaryString(packet[9] & 0xFF)).replace(' ', '0');

        Log.d(TAG, "getAddStickerRequestPacket: [8] : " + n1);
        Log.d(TAG, "getAddStickerRequestPacket: [9] : " + n2);
        Log.e(TAG, "getAddStickerRequestPacket:  : " + bytesToHex(packet));
        return packet;
    }

    public static byte[] getAddBorderRequestPacket(int param8, int param9) {
        final int totalBytes = 34;
        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape
        packet[1] = (byte) 0x2A;
        packet[2] = (byte) 0x43;
        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0; //   No of file count
        packet[5] = (byte) 0x00; // Total Number of Operations


        // Command 0x0C is shared with getGetBorderRequestPacket. The two are told apart by the
        // data count in byte 7.
        packet[6] = (byte) 0x0C; // Command Identifier of CMD_ADD_BORDER

        packet[7] = (byte) 0x02; // No of Data Bytes in the Command data to follow (MSB)

        // Same argument order as getAddStickerRequestPacket: byte 8 takes the second argument and
        // byte 9 the first.
        packet[8] = (byte) param9; // border image count

        packet[9] = (byte) param8; // border data types

        packet[10] = (byte) 0x02; // BORDER_LINEAR_QUEUE of cmd border

        // These logs show the int arguments before the byte cast. A negative argument prints as
        // eight hex digits, such as ffffffff.
        Log.e(TAG, "getAddBorderRequestPacket: " + "tohexString : [8] : " + Integer.toHexString(param8));
        Log.e(TAG, "getAddBorderRequestPacket: " + "tohexString : [9] : " + Integer.toHexString(param9));

        String n1 = String.format("%8s", Integer.toBinaryString(packet[8] & 0xFF)).replace(' ', '0');
        String n2 = String.format("%8s", Integer.toBinaryString(packet[9] & 0xFF)).replace(' ', '0');

        Log.e(TAG, "getAddBorderRequestPacket: [8] : " + n1);
        Log.e(TAG, "getAddBorderRequestPacket: [9] : " + n2);
        return packet;
    }

    public static byte[] getAddStickerReady(byte[] stickerData, int length, int imageCount) {
        byte[] byteArray = new byte[3];
        if (stickerData != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encodes stickerData.length, not the length argument, as three big-endian bytes. For
            // a 70000-byte sticker the bytes are 01 11 70. Only the low 24 bits survive, so
            // lengths of 16,777,216 or more wrap.
            int arry[] = reverseArray(toBinary(stickerData.length));
            String binary = "";
            for (int i = 0; i < arry.length; i++) {
                binary += arry[i];
            }

            Log.i("TAGG", "binary" + binary);
            // The string built above always has exactly 32 digits, as convertToarray requires. For
            // 70000 it is 00000000 00000001 00010001 01110000 (spaces added here), and the leading
            // eight digits are dropped.
            String str[] = convertToarray(binary);
            for (int j = 0; j < str.length; j++) {
                byteArray[j] = (byte) Integer.parseInt(str[j], 2);
            }
        } else {
            // A null stickerData sends a zero length in bytes 10-12. It does not fail.
            byteArray[0] = 0;
            byteArray[1] = 0;
            byteArray[2] = 0;
        }
        final int totalBytes = 34;
        byte[] addStickerReady = new byte[totalBytes];

        addStickerReady[0] = (byte) 0x1B; // Escape
        addStickerReady[1] = (byte) 0x2A;
        addStickerReady[2] = (byte) 0x43;
        addStickerReady[3] = (byte) 0x41; // Command Group Identifier

        addStickerReady[4] = (byte) 0x0; //   No of file count
        addStickerReady[5] = (byte) 0x0; // Total Number of Operations

        addStickerReady[6] = (byte) 0x0A; // Command Identifier of CMD_ADD_STICKER

        addStickerReady[7] = (byte) 0x03; // No of Data Bytes in the Command data to follow

        addStickerReady[8] = (byte) imageCount; // Sticker Index

        // Only the low 8 bits of length fit here. A length of 300 goes out as 0x2C.
        addStickerReady[9] = (byte) length; // Sticker Length

        // Bytes 10-12 hold the encoded stickerData size with the most significant byte first. Byte
        // 9 holds the separate length argument.
        addStickerReady[10] = byteArray[0]; // Sticker Length

        addStickerReady[11] = byteArray[1]; // Sticker Length

        addStickerReady[12] = byteArray[2]; // Sticker Length

        Log.d(TAG, "getAddStickerReady: " + bytesToHex(addStickerReady));
        return addStickerReady;
    }

    public static byte[] getAddBorderReady(byte[] borderData, int length, int imageCount) {

        byte[] byteArray = new byte[3];
        if (borderData != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encodes borderData.length in the same way as getAddStickerReady. A null array gives
            // three zero bytes.
            int arry[] = reverseArray(toBinary(borderData.length));
            String binary = "";
            for (int i = 0; i < arry.length; i++) {
                binary += arry[i];
            }

            Log.i("TAGG", "binary" + binary);
            String str[] = convertToarray(binary);
            for (int j = 0; j < str.length; j++) {
                byteArray[j] = (byte) Integer.parseInt(str[j], 2);
            }
        } else {
            byteArray[0] = 0;
            byteArray[1] = 0;
            byteArray[2] = 0;
        }

        final int totalBytes = 34;
        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier
        packet[4] = (byte) 0x0; //   No of file count

        packet[5] = (byte) 0x0; // Total Number of Operations

        packet[6] = (byte) 0x0C; // Command Identifier of CMD_ADD_BORDER

        packet[7] = (byte) 0x03; // No of Data Bytes in the Command data to follow

        packet[8] = (byte) imageCount; // Sticker Index

        // The comments on bytes 8-12 say "Sticker", but this packet carries command 0x0C, the
        // border command. The layout is the same as getAddStickerReady.
        packet[9] = (byte) length; // Sticker Length

        packet[10] = byteArray[0]; // Sticker Length

        packet[11] = byteArray[1]; // Sticker Length

        packet[12] = byteArray[2]; // Sticker Length

        Log.e(TAG, "getAddBorderReady: " + "tohexString : [8] : " + Integer.toHexString(imageCount));
        Log.e(TAG, "getAddBorderReady: " + "tohexString : [9] : " + Integer.toHexString(length));

        String n1 = String.format("%8s", Integer.toBinaryString(packet[8] & 0xFF)).replace(' ', '0');
        String n2 = String.format("%8s", Integer.toBinaryString(packet[9] & 0xFF)).replace(' ', '0');

        Log.e(TAG, "getAddBorderReady: [8] : " + n1);
        Log.e(TAG, "getAddBorderReady: [9] : " + n2);
        return packet;
    }

    public static byte[] getPrintReadyRequestPacket(int len_of_bytes, int print_type) {

        byte[] byteArray = new byte[3];
        // Zero or negative lengths send 00 00 00. toBinary would give all zeros for them anyway.
        if (len_of_bytes > 0) {
            int arry[] = reverseArray(toBinary(len_of_bytes));
            String binary = "";
            for (int i = 0; i < arry.length; i++) {
                binary += arry[i];
            }

            Log.i("TAGG", "binary" + binary);
            String str[] = convertToarray(binary);
            for (int j = 0; j < str.length; j++) {
                byteArray[j] = (byte) Integer.parseInt(str[j], 2);
            }
        } else {
            byteArray[0] = 0;
            byteArray[1] = 0;
            byteArray[2] = 0;
        }

        final int totalBytes = 34;
        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x0; //   No of file count

        packet[5] = (byte) 0x0; // Total Number of operation

        // Command identifier 0 is also used by getGetPrintCountRequestPacket. The two packets
        // differ in byte 7 (0x00 here, 0x04 there) and in bytes 8-11.
        packet[6] = (byte) 0x0; // Command Identifier of
        //CMD_PRINT_READY

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow

        // Bytes 8-10 are the 24-bit print length, most significant first. For 70000 they read 01
        // 11 70. Bytes 11-15 follow and must stay in this position.
        packet[8] = byteArray[0]; // Length of data to print

        packet[9] = byteArray[1]; // Length of data to print

        packet[10] = byteArray[2]; // Length of data to print

        packet[11] = (byte) print_type; // Page Type

        packet[12] = (byte) 0x0; // Page number

        packet[13] = (byte) 0x0; // total number of pages

        packet[14] = (byte) 0x0; //Brightness

        packet[15] = (byte) 0x0; // Color saftuation

        Log.e(TAG, "getPrintReadyRequestPacket" + bytesToHex(packet));
        return packet;
    }

    /**
     * Two uppercase hex digits per byte with no separators. For 1B 2A the result is "1B2A". An
     * empty array gives "", and a null array throws.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask stops sign extension. Without it (byte)0xF0 would become -16 and index
            // outside hexArray. With it the byte prints as "F0".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String bytesBase64(byte[] bytes) {
        // Base64.DEFAULT breaks long output into lines and ends with a newline. Strip whitespace
        // before comparing results or putting them in a single-line field.
        return Base64.encodeToString (bytes, Base64.DEFAULT);

    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Returns 32 bits with the least significant bit first. For 6 it returns [0,1,1,0,...]. Zero
     * and negative values never enter the loop, so they give all zeros. A positive int needs at
     * most 31 slots.
     */
    public static int[] toBinary(int n) {
        int[] b = new int[32];
        int i = 0;
        while (n > 0) {
            b[i] = n % 2;
            n = n / 2;
            i++;
        }
        return b;
    }

    /**
     * Turns the least-significant-first bits from toBinary into most-significant-first order, so
     * that joining them reads as ordinary binary.
     */
    public static int[] reverseArray(int[] a) {
        int len = a.length;
        int[] b = new int[len];

        for (int i = 0; i < a.length; i++) {
            b[i] = a[a.length - 1 - i];
        }

        return b;
    }

    // Splits a 32-digit binary string into its three low-order bytes
    static String[] convertToarray(String binarystr) {
        // Needs at least 32 characters, or substring throws. The first eight digits are discarded,
        // and the three results come out most significant first.
        String str1 = binarystr.substring(8, 16);
        String str2 = binarystr.substring(16, 24);
        String str3 = binarystr.substring(24, 32);
        return new String[]{str1, str2, str3};

    }

    /**
     * Maps printer error codes 0-14 to localized messages. context must be non-null. Codes 1 and 8
     * match PRINTER_BUSY and BATTERY_LOW.
     */
    public static String getPrintError(int errorCode, Context context) {
        final String strMsg;
        switch (errorCode) {
            case 0: {
                strMsg = context.getString(R.string.err_img_processing_error);
                break;
            }
            case 1: {
                strMsg = context.getString(R.string.err_printer_busy);
                break;
            }
            case 2: {
                strMsg = context.getString(R.string.err_paper_jam);
                break;
            }
            case 3: {
                strMsg = context.getString(R.string.err_out_of_paper);
                break;
            }
            case 4: {
                strMsg = context.getString(R.string.err_paper_mismatch);
                break;
            }
            case 5: {
                strMsg = context.getString(R.string.err_data_error);
                break;
            }
            case 6: {
                strMsg = context.getString(R.string.err_door_open);
                break;
            }
            case 7: {
                strMsg = context.getString(R.string.err_system_err);
                break;
            }
            case 8: {
                strMsg = context.getString(R.string.err_battery_low);
                break;
            }
            case 9: {
                strMsg = context.getString(R.string.err_battery_fault);
                break;
            }
            case 10: {
                strMsg = context.getString(R.string.err_high_temp);
                break;
            }
            case 11: {
                strMsg = context.getString(R.string.err_low_temp);
                break;
            }
            case 12: {
                strMsg = context.getString(R.string.err_cooling_mode);
                break;
            }
            case 13: {
                strMsg = context.getString(R.string.err_transfer_cancel);
                break;
            }
            case 14: {
                strMsg = context.getString(R.string.err_wromg_customer);
                break;
            }
            // Any code outside 0-14, including negative ones, falls back to the generic printing
            // error, so an unknown firmware code never throws.
            default: {
                strMsg = context.getString(R.string.printing_error);
                break;
            }
        }

        return strMsg;
    }


    /**
     * Command 0x02 with 0x06 in byte 7. The status byte goes in byte 8, and the remaining bytes
     * stay zero.
     */
    public static byte[] enterFirmwareUpdatePage(byte md5_status) {
        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        // Command 0x02 appears here, in getFirmwareTMDRequestPacket and in
        // getUpgradeReadyRequestPacket. Only byte 7 (0x06 versus 0x04) and byte 8 tell this packet
        // apart.
        packet[6] = (byte) 0x02; // Command Identifier

        packet[7] = (byte) 0x06; // No of Data Bytes in the Command data to follow (MSB)

        packet[8] = md5_status;

        return packet;
    }

    /**
     * This matches getStartOfSendAckRequestPacket in every byte except byte 7, which is 0x01 here
     * and 0x00 there.
     */
    public static byte[] getEndOfReceivedAckRequestPacket() {
        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x01; // Command Identifier

        packet[7] = (byte) 0x01; // No of Data Bytes in the Command data to follow (MSB)

        packet[8] = (byte) 0x06;

        packet[9] = (byte) 0x00;

        return packet;
    }


    /**
     * Command 0x04 carries the acknowledgement status in byte 8 even though byte 7 is 0x00.
     */
    public static byte[] getErrorMessageAckPacket(byte ack_status) {
        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x04; // Command Identifier

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        packet[8] = ack_status;

        return packet;
    }

    public static byte[] getFirmwareTMDRequestPacket() {

        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x02; // Command Identifier

        packet[7] = (byte) 0x04; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }


    public static byte[] getGetBatteryLevelRequestPacket() {

        final int totalBytes = 34;

        byte[] getBatteryLevelRequestPacket = new byte[totalBytes];

        getBatteryLevelRequestPacket[0] = (byte) 0x1B; // Escape

        getBatteryLevelRequestPacket[1] = (byte) 0x2A;

        getBatteryLevelRequestPacket[2] = (byte) 0x43;

        getBatteryLevelRequestPacket[3] = (byte) 0x41; // Command Group Identifier

        getBatteryLevelRequestPacket[4] = (byte) 0x00; //   No of file count

        getBatteryLevelRequestPacket[5] = (byte) 0x00; // Total Number of Operations

        // Command 0x0E with no data bytes. The reply is reported under GET_BATTERY_LEVEL_RESPONSE.
        getBatteryLevelRequestPacket[6] = (byte) 0x0E; // Command Identifier....GET Batterylevel

        getBatteryLevelRequestPacket[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return getBatteryLevelRequestPacket;
    }

    public static byte[] getGetBorderRequestPacket() {

        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x0C; // Command Identifier for GET_BORDER

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    public static byte[] getGetPageTypeRequestPacket() {

        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x0; //   No of file count

        packet[5] = (byte) 0x0; // Total Number of Operations

        // Command 0x0D with no data bytes. The reply is reported under GET_PAGE_TYPE_RESPONSE.
        packet[6] = (byte) 0x0D; // Command Identifier for GET_PAGE_TYPE

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    public static byte[] getGetPrintCountRequestPacket() {

        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x0; //   No of file count

        packet[5] = (byte) 0x0; // Total Number of Operations

        packet[6] = (byte) 0x0; // Command Identifier

        packet[7] = (byte) 0x04; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    public static byte[] getGetStickerRequestPacket() {

        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x0; //   No of file count

        packet[5] = (byte) 0x0; // Total Number of Operations

        packet[6] = (byte) 0x0A; // Command Identifier for GET_STICKER

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    /**
     * This matches getEndOfReceivedAckRequestPacket apart from byte 7. Bytes 8 and 9 (06 00) are
     * the same in both.
     */
    public static byte[] getStartOfSendAckRequestPacket() {
        final int totalBytes = 34;

        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x01; // Command Identifier.

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        packet[8] = (byte) 0x06; // No of Data Bytes in the Command data to follow (LSB)

        packet[9] = (byte) 0x00; // No of Data Bytes in the Command data to follow (LSB)

        return packet;
    }

    /**
     * These bytes are identical to getFirmwareTMDRequestPacket: command 0x02 with 0x04 in byte 7.
     */
    public static byte[] getUpgradeReadyRequestPacket(boolean isUpgradeInitiated) {

        final int totalBytes = 34;


        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        packet[6] = (byte) 0x02; // Command Identifier

        packet[7] = (byte) 0x04; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    public static byte[] getUploadProcessCompleteRequestPacket() {


        final int totalBytes = 34;


        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        // Command 0x11 with 0x01 in byte 7. No data byte is written, so byte 8 goes out as zero.
        packet[6] = (byte) 0x11; // Command Identifier

        packet[7] = (byte) 0x01; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

    public static byte[] sendDeviceNameRequestPacket() {

        final int totalBytes = 34;


        byte[] packet = new byte[totalBytes];

        packet[0] = (byte) 0x1B; // Escape

        packet[1] = (byte) 0x2A;

        packet[2] = (byte) 0x43;

        packet[3] = (byte) 0x41; // Command Group Identifier

        packet[4] = (byte) 0x00; //   No of file count

        packet[5] = (byte) 0x00; // Total Number of Operations

        // Command 0x08 with an empty data count. No name bytes are written into the packet.
        packet[6] = (byte) 0x08; // Command Identifier CMD_UNIQUE_DEVICE_NAME

        packet[7] = (byte) 0x00; // No of Data Bytes in the Command data to follow (MSB)

        return packet;
    }

}
