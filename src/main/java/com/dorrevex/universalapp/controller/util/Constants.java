/*
 * Holds app-wide values in one class: string keys for preferences, broadcasts and intent extras,
 * folder names for saved media, and integer codes for printer operations, printer responses,
 * printer and print states, and request codes. Codes from different groups overlap (0, 1, 2 and 3
 * each appear in more than one group), so a value only has meaning next to the group it was read
 * from. The fields declared without final are shared mutable state that any class can reassign at
 * runtime.
 */
package com.dorrevex.universalapp.controller.util;

/**
 * Contains some constants.
 */

public class Constants {

    public static final String BATTERY_STATUS_KEY = "battery_status";
    public static final String PRINTER_BROADCAST = "printer-status-change";
    public static final int PRINTER_NOT_CONNECTED = 0;
    /**
     * Operation codes form one unbroken series from 501 to 514 with no value repeated, so code
     * that dispatches on them can use a single switch.
     */
    public static final int OPERATION_SEND_DEVICE_NAME = 501;
    public static final int OPERATION_GET_BATTERY_LEVEL = 502;
    public static final int OPERATION_GET_FIRMWARE_TMD_VERSION = 503;
    //Oprations
    public static final int OPERATION_GET_STICKER = 504;
    public static final int OPERATION_ADD_STICKER = 505;
    public static final int OPERATION_FIRMWARE_UPDATE = 506;
    public static final int OPERATION_TMD_UPDATE = 507;
    public static final int OPERATION_BOTH_UPDATE = 508;
    public static final int OPERATION_GET_PRINT_COUNT = 509;
    public static final int OPERATION_PRINT = 510;
    public static final int OPERATION_GET_BORDER = 511;
    public static final int OPERATION_ADD_BORDER = 512;
    public static final int OPERATION_GET_AUTO_POWER_OFF = 513;
    public static final int OPERATION_GET_PAPER_TYPE = 514;
    /**
     * Response codes lie between 401 and 420 and are not declared in numeric order; no constant in
     * this class uses 416 to 419.
     */
    public static final int RESPONSE_GET_STICKER = 404;
    public static final int RESPONSE_ADD_STICKER = 412;
    public static final int RESPONSE_ADD_STICKER_ERROR = 415;
    public static final int FIRMWARE_TMD_RESPONSE=402;
    public static final int RESPONSE_GET_BATTERY_LEVEL = 405;
    public static final int RESPONSE_GET_PRINT_COUNT = 406;
    public static final int RESPONSE_GET_BORDER = 407;
    public static final int RESPONSE_ADD_BORDER = 413;
    public static final int RESPONSE_PAGE_TYPE=408;
    public static final int RESPONSE_GET_IMAGE_FROM_SNAP = 409;
    public static final int RESPONSE_AUTO_POWER_OFF = 414;
    public static final int RESPONSE_PRINT_PERCENTAGE=410;
    public static final int ERROR_MESSAGE_ACKNOWLEDGEMENT = 401;
    public static final int RESPONSE_PRINT_FINISH = 411;
    public static final int FIRMWARE_UPGRADE_COMPLETE=403;
    public static final int RESPONSE_BLUE_TOOTH_DISCONNECTED = 420;

    /**
     * Printer states 0 to 6, 11 and 12 share values with PRINT_RUNNING, PRINT_COMPLETE,
     * PRINT_PREPARED, IMAGE and VIDEO, so a status field must not be compared against constants
     * from another group.
     */
    public static final int PRINTER_CONNECTED = 1;
    public static final int PRINTING_ERROR = 3;
    public static final int PRINTER_PRINTING = 2;

    public static final int PRINTER_CONNECTING = 4;
    public static final int PRINTER_START = 5;
    public static final int PRINTER_FINISH = 6;
    public static final int PRINTER_AUTO_CONNECTED = 11;
    public static final int PRINTER_CONNECTION_FAILED = 12;
    public static final int PRINT_RUNNING = 0;
    public static final int PRINT_COMPLETE = 1;
    public static final int PRINT_PREPARED = 2;

    public static final int PRINT_REQUEST = 101;
    public static final int PRINT_PROGRESS_DIALOG = 102;
    public static final int FIRMWARE_UPDATE_CANCEL = 1010;

    public static final String SHARED_PREF_THING_ID_ASSOCIATED_KEY = "associated_thing_key";
    public static final int OPERATION_COMPLETED = 603;
    public static final int OPERATION_NOT_STARTED = 601;
    public static final int OPERATION_INPROCESS = 602;
    public static final int IMAGE = 1;
    public static final int VIDEO = 3;
    /**
     * Not final: REQUEST_IMAGE_CAPTURE, the directory names, SELECTED_ALBUM_ID, the intent keys,
     * REPLACEMENT_ID, stickerToSync and stickFramBrodCastSent can be overwritten, and every reader
     * sees the latest write.
     */
    public static int REQUEST_IMAGE_CAPTURE = 145;
    public static String IMAGE_DIRECTORY = "SnapTouchImages";
    public static String LIVE_IMAGE_DIRECTORY = "LiveImages";
    public static String VIDEO_DIRECTORY = "SnapTouchVideo";
    public static String SECRET_IMAGE_DIRECTORY = "SnapSecrets";
    public static String IMAGE_FOR_PRINT = "ImageForPrint";
    public static final int SELECTED_FRAME_ID = 700;
    public static int SELECTED_ALBUM_ID = 0;
    public static String INTENT_DATA = "INTENT_DATA";
    public static String INTENT_PER_DATA = "INTENT_PER_DATA";
    public static int REPLACEMENT_ID = 234;
    public static int stickerToSync = 0;
    public static boolean stickFramBrodCastSent;
    public static String urlSchema = "http://203.0.113.36/";


}
