/*
 * Runs as an Android service that drives a Bluetooth printer. Other screens queue work through the
 * static addOperation and then broadcast ITEM_ADDED_IN_QUEUE. The receiver starts the head of the
 * queue with ProcessQueue, which writes a request packet through BluetoothConnModel. Replies
 * arrive as messages to MessageHandler, which rebuilds fixed 34-byte packets from split reads and
 * passes them to actionResponse, where bytes 6 and 7 pick the next step: sending image or file
 * bytes, advancing a sticker, border or firmware transfer, or broadcasting a result. An operation
 * stays at index 0 of the shared static queue until a reply ends it through
 * processInQueueIsFinished, and a watchdog that runs once a second on the main thread drops
 * operations that stop getting replies. A second path receives an image pushed by the printer,
 * collecting raw reads until the announced size is reached and saving them as a media file.
 */
package com.dorrevex.universalapp.controller.printer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.application.PolaroidApplication;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.receivers.BtAutoConnect;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.PrintPreview;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Used as a started service, not a bound one: onBind returns null, so callers reach it only
 * through broadcasts and its public static members.
 */
public class BluetoothConnController extends Service {

    private static final String TAG = "BluetoothConnController";
    public static final String SEND_MSG_FROM_BT_ACTION = "SEND_MSG_FROM_BT_ACTION";         // Send msg to the all the Physical devices
    /**
     * Broadcast actions this service registers for in onCreate. A connect or disconnect request
     * carries the device address as an extra under the matching BluetoothConn key.
     */
    public final static String CONNECT_REQUEST_ACTION = "CONNECT_REQUEST_ACTION";
    public final static String DISCONNECT_REQUEST_ACTION = "DISCONNECT_REQUEST_ACTION";
    public final static String START_MONITOR_ACTION = "START_MONITOR_ACTION";
    /**
     * Extra keys of the GET_SERIVICE_STATUS_EVENT reply, holding the transmit and receive byte
     * counts the model reports.
     */
    public final static String RX_BYTES = "RX_BYTES";
    public final static String TX_BYTES = "TX_BYTES";
    public final static String TOAST = "toast";
    /**
     * A GET_SERIVICE_STATUS_ACTION broadcast is answered with GET_SERIVICE_STATUS_EVENT, but only
     * while the model exists; with no model there is no reply at all.
     */
    public final static String GET_SERIVICE_STATUS_ACTION = "GET_SERIVICE_STATUS_ACTION";
    public final static String GET_SERIVICE_STATUS_EVENT = "GET_SERIVICE_STATUS_EVENT";
    public final static String MONITOR_STATUS = "MONITOR_STATUS";
    public final static String REQUEST_ECHO_ACTION = "REQUEST_ECHO_ACTION";
    /**
     * Values of the MODE extra of SEND_MSG_FROM_BT_ACTION. With 1, the MESSAGE extra is written as
     * text to every socket; with 2, it is taken as a file name and that file is sent to every
     * socket.
     */
    public final static int MSG_MODE_SEND_STRING = 1;
    public final static int MSG_MODE_SEND_FILE = 2;
    /**
     * The operation whose reply is awaited, or null when idle. It is normally the head of
     * OperationQueue, except when the printer starts a firmware update itself; actionResponse then
     * makes an operation that is never added to the queue.
     */
    public static Operation OperationInProcess;
    /**
     * Post-incremented for each new Operation, so the first one gets id -1, the next 0, and so on.
     */
    static int OperationId = -1;
    private static final boolean D = true;
    /**
     * True from an upload-ready request with a size above zero until the collected bytes reach or
     * pass imageSize. While it is true, reads are stored as image data and are not parsed as
     * packets.
     */
    public static boolean isReceivingImageData = false;
    /**
     * Byte count the printer announced for an upload. It is built from three bytes of the request,
     * so it is at most 16777215.
     */
    public static int imageSize = 0;
    /**
     * Time of the latest read from the printer, set on every MESSAGE_READ. The watchdog measures
     * stalls from it, and a value of zero means the watchdog does nothing.
     */
    public static long lastOperationTime = 0;
    /**
     * Copies wanted by the print operation in process, parsed from its parameter. That operation
     * ends when the copy number from the latest print-start reply equals this value.
     */
    public static int totalPrintCount = 0;
    /**
     * Raised at each print-start reply and lowered by showErrorMessage for some error codes. It is
     * compared with totalCountOfPrints to decide when isPrinting is cleared.
     */
    public static int currentPrintCount = 0;
    /**
     * Raised at every print-finish reply and zeroed by resetCurrentPrintCount.
     */
    public static int finishedPrints = 0;
    private final long receivedDataTimer = 0;
    private final int printCounter = 0;
    /**
     * Copy number taken from byte 8 of the latest print-start reply, read as a signed byte.
     */
    public static int individualCount = 0;
    /**
     * Set by setIndividualAndTotalPrintCount and lowered by one at every print-finish reply.
     */
    public static int printOperationCount = 0;
    public static String currentPrintingImage = null;
    /**
     * Set at a print-start reply. It is cleared at a print-finish reply once currentPrintCount
     * equals totalCountOfPrints, or by resetCurrentPrintCount.
     */
    public static boolean isPrinting = false;
    /**
     * Set when the model reports a connection toast that is not flagged as a successful connect.
     */
    public static boolean connectionAttemptFailed = false;
    /**
     * Lets showErrorMessage broadcast only the first error since addOperation,
     * resetCurrentPrintCount or a print-start reply last cleared it.
     */
    public static boolean isShowPopUpFirsTime = false;
    /**
     * Step of a sticker or border transfer. It is 0 before the first ready packet and rises by one
     * as each further image is announced. The sticker sequence ends at step 4 and the border
     * sequence at step 2.
     */
    int ImageTransferCount = 0;
    /**
     * Ids parsed from the AddSticker or AddBorder parameter. The asset file name of each transfer
     * step is built from them.
     */
    int newStickerId;
    int newBorderId;
    /**
     * Payload written to the main socket when the printer accepts a ready packet: the saved print
     * JPEG, or the current sticker or border asset.
     */
    byte[] ImagebyteArray = new byte[1];
    /**
     * One timer for the life of the service; onDestroy cancels it.
     */
    Timer watchdogTimer = new Timer();
    /**
     * The task now scheduled on watchdogTimer, kept so a later onStart can cancel it before
     * scheduling a new one.
     */
    private TimerTask watchdogTick;
    byte[] readBuf1;
    /**
     * First part of a packet that was split over two reads, waiting for its tail. It is null when
     * nothing is held.
     */
    byte[] packetHead = null;
    /**
     * Set when a sticker or border operation starts. An error reply clears it after asking the UI
     * to dismiss its dialog. If processInQueueIsFinished empties the queue while it is set, the
     * flag is cleared and ALERT_STICKER_UPLOAD_IN_COMPLETE is sent.
     */
    boolean isStickerOp = false;
    private Runnable myRunnable;


    /***
     * Firmware
     ***/
    public static boolean isUpgradeCancel = false;
    public static boolean isPrintingCompleted = false;
    private static final String TAG_DEBUG_DEV = "TAG_DEBUG_DEV";
    private static int numFirmware = -1;         // Number of Firmwares to be sent, Eg. If you want to send all 3 then it is 3,
    // to send any one firmware then it is 1
    private static int typeFirmwareUpdate = -1;   // If you want to send 3 firmwares then 6, if you want to send 2 firmwares then 5 or 4 or 3 and if you want to send any one then  2 , 1 or 0
    private static int fTransferCount = -1;     // No. of firmwares sent till now, -1 -->  0--> 1st , 1 --> 2nd , 2-->3rd
    private static boolean isTMD = false;
    /**
     * Send order for an update, one slot per transfer step: 0 means firmwareFile, 1 cnxFile, 2
     * tmdFile, and -1 an unused slot. setFirmwareArray fills it.
     */
    private final int[] intArrayFirmwareToSend = {-1, -1, -1};   // Firmware to Send
    /**
     * Paths under the app's Documents folder, set in onCreate. A file that does not exist has
     * length 0, so its update-ready packet announces size 0.
     */
    File firmwareFile;
    File cnxFile;

    /**
     * Batch total given to setIndividualAndTotalPrintCount. isPrinting is cleared at the print
     * finish where currentPrintCount equals it.
     */
    public static int totalCountOfPrints = 0;
    /**
     * Raised once for each completed border transfer.
     */
    public static int countOfFrameUploaded = 0;
    public static int countOfStickerUploaded = 0;

    /**
     * Collects the bytes of an image pushed by the printer. It is replaced with an empty stream
     * when a new upload-ready request arrives and when a 34-byte upload request packet ends a
     * running upload.
     */
    private ByteArrayOutputStream UploadImageData = new ByteArrayOutputStream();
    /**
     * Kept in a field so the scanner callbacks can reach it, to start the scan and later to
     * disconnect.
     */
    private MediaScannerConnection mScanner;
    /**
     * Counts uploads completed since the service was created; the count is only logged.
     */
    private int uploadProcessCompleteCount = 0;


    /**
     * Appends an operation to the end of the shared queue but does not start it; the caller must
     * also broadcast ITEM_ADDED_IN_QUEUE, as the watchdog does. The code, status and parameter are
     * also kept in opCode, opStatus and opParam, so the watchdog can queue the most recent print
     * again after it wipes the queue. The error code and the pop-up flag are reset so the first
     * error of the new work is shown.
     */
    public static void addOperation(int operationCode, int operationStatus, String operationParameter) {

        Global.alertShowingErrorCode = -1;
        isShowPopUpFirsTime = false;
        OperationQueue.add(new Operation(OperationId++, operationCode, operationStatus, operationParameter));
        opCode = operationCode;
        opStatus = operationStatus;
        opParam = operationParameter;

        Log.d("PrintQueSize : ", " " + OperationQueue.size() + operationCode);
    }

    /**
     * Keeps the caller's map itself, not a copy. PrintImage and the print replies look images up
     * in it by the id at index 2 of each print parameter.
     */
    public static void addPrintImageArrayList(HashMap<String, ArrayList<PrintPreview>> printPreviewArrayList) {
        printImageMap = printPreviewArrayList;

    }

    /**
     * Starts a new print batch: currentPrintCount returns to 0, and the batch total and operation
     * count used by the print replies are set.
     */
    public static void setIndividualAndTotalPrintCount(int totalCountOfPrints, int printOperationCount) {
        currentPrintCount = 0;
        BluetoothConnController.totalCountOfPrints = totalCountOfPrints;
        BluetoothConnController.printOperationCount = printOperationCount;
    }

    /**
     * Rotates by angle degrees into a new filtered bitmap sized to the rotated bounds; for 90
     * degrees, a 3000×4000 bitmap becomes 4000×3000. If creating the bitmap throws, the source is
     * returned unrotated.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {

        }
        return source;
    }

    /**
     * Clears print progress, the printing flag and the pop-up flag. currentPrintCount and the
     * queue are left as they are.
     */
    public static void resetCurrentPrintCount() {
        Log.d("RESET PRINT COUNT ", "");
        isPrinting = false;
        isShowPopUpFirsTime = false;
        finishedPrints = 0;
        printOperationCount = 0;
        totalPrintCount = 0;
        individualCount = 0;
    }

    /**
     * Empties the queue only. Unlike clearAllOperation, it keeps OperationInProcess,
     * lastOperationTime and the print counters.
     */
    public static void removeAllOperation() {
        OperationQueue.clear();
    }

    /**
     * Gives the bits of n least significant first, always in 32 entries; for 6 the array starts 0,
     * 1, 1 and the rest are 0. Zero and negative n leave every entry 0. reverseArray turns the
     * result into most-significant-first order.
     */
    public static int[] toBinary(int n) {

        int[] bits = new int[32];

        int i = 0;

        while (n > 0) {
            bits[i] = n % 2;
            n = n / 2;
            i++;
        }
        return bits;
    }

    // Reads the first 4 bytes as a big-endian int
    public static int byteArrayToInt1(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Each byte is masked to 0..255 before the shift, so a negative byte does not spread
            // sign bits into the result. For {0x00, 0x01, 0x02, 0x03} the value is 65536 + 512 + 3
            // = 66051. The array needs at least four entries.
            value += (bytes[i] & 0xFF) << ((3 - i) * 8);
        }
        return value;
    }

    /**
     * Full reset of the queue state: the queue is emptied, the current operation and the
     * watchdog's clock are cleared, and the print counters are reset. The watchdog calls it before
     * it queues the most recent print again.
     */
    public static void clearAllOperation() {
        OperationQueue.clear();
        OperationInProcess = null;
        lastOperationTime = 0;
        printProcessCounter = 0;
        resetCurrentPrintCount();
    }

    public static BaseActivity.Messanger postman;
    /**
     * msg.what values that BluetoothConnModel sends to MessageHandler. MESSAGE_READ carries the
     * buffer in obj and the byte count in arg1.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_ALERT_DIALOG = 6;

    /**
     * Created in onStart. It is set to null when the adapter turns off or the service is
     * destroyed, so most writes check it first.
     */
    private BluetoothConnModel mConnService = null;
    /**
     * Shared static list, used from the main thread only; the watchdog's ticks run there too.
     * Index 0 is always the next operation to run.
     */
    public static ArrayList<Operation> OperationQueue = new ArrayList<>();
    private Handler mHandler;
    private BluetoothDevice mDevice;
    /**
     * True once onStart has a model running; terminatedAllSockets and onDestroy clear it.
     */
    public static boolean isSessionStarted = false;
    private MessageHandler msgHandler;

    /**
     * A single MessageReceiver handles every action registered in onCreate and is unregistered in
     * onDestroy. It routes each broadcast by its action.
     */
    private MessageReceiver mBtMsgReceiver;
    // broadcast receiver
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Any exception, such as one from missing extras, is caught and logged, so one bad intent
         * does not end the service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.e(TAG, "** ON RECEIVE **" + action);

                // A mode other than 1 or 2 is ignored, and the message is not sent.
                if (action.equals(SEND_MSG_FROM_BT_ACTION)) {
                    String msg = intent.getExtras().getString("MESSAGE"); // get msg
                    int mode = intent.getExtras().getInt("MODE"); // get mode, do you want to send file or send a cmd string
                    switch (mode) {
                        case MSG_MODE_SEND_STRING:
                            sendMessage(msg);
                            break;
                        case MSG_MODE_SEND_FILE:
                            sendFile(msg);
                            break;
                    }
                } else if (action.equals(CONNECT_REQUEST_ACTION)) {
                    // connectTo checks the address format first and returns without connecting
                    // when it does not match.
                    String deviceAddress = intent.getExtras().getString(BluetoothConn.DEVICE_ADDRESS);
                    Log.i(TAG, "[onReceive] deviceAddress = " + deviceAddress);
                    connectTo(deviceAddress);
                } else if (action.equals(DISCONNECT_REQUEST_ACTION)) {
                    Log.i(TAG, "[onReceive] DISCONNECT_REQUEST_ACTION");
                    String disconnect_device_address = intent.getExtras().getString(BluetoothConn.DISCONNECT_DEVICE_ADDRESS);
                    Log.i(TAG, "[onReceive] disconnect device address = " + disconnect_device_address);

                    disconnectTo(disconnect_device_address);
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.i(TAG, "[onReceive] ACTION_STATE_CHANGED");
                    // Only the OFF state acts. The printer is marked not connected, every socket
                    // is ended and the model is dropped, so the next onStart builds a new model.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                            Log.i(TAG, "[onReceive] current state = OFF");
                            terminatedAllSockets();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "[onReceive] current state = TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i(TAG, "[onReceive] current state = ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i(TAG, "[onReceive] current state = TURNING_ON");
                            break;
                        default:
                            break;
                    }
                } else if (action.equals(START_MONITOR_ACTION)) {
                    // Passes the MONITOR_STATUS flag to the model; nothing happens while the model
                    // is null.
                    boolean start = false;
                    Log.e("BluetoothConnController", "START_MONITOR_ACTION");
                    if (mConnService != null) {
                        start = intent.getBooleanExtra(MONITOR_STATUS, false);
                        mConnService.startFileMonitor(context, start);
                    }
                } else if (action.equals(GET_SERIVICE_STATUS_ACTION)) {
                    // The status reply always reports monitoring as true, along with the model's
                    // byte counts.
                    if (mConnService != null) {
                        Intent serviceStatus = new Intent(GET_SERIVICE_STATUS_EVENT);
                        serviceStatus.putExtra(MONITOR_STATUS, true);
                        serviceStatus.putExtra(TX_BYTES, mConnService.getTxBytes());
                        serviceStatus.putExtra(RX_BYTES, mConnService.getRxBytes());
                        sendBroadcast(serviceStatus);
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                        || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                    // After this device's socket is dropped, the printer stays marked connected
                    // while any socket is left. Otherwise the disconnect alert goes out only when
                    // the lost device was the main one.
                    BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    disconnectTo(device.getAddress());
                    BluetoothSocketConfig btSocketConfig = BluetoothSocketConfig.getInstance();
                    Log.e(TAG, "BT connection was disconnected!" + device.getAddress());
                    Log.d(TAG, "onReceive: Connected size: " + btSocketConfig.getConnectedSocketList().size());
                    if (btSocketConfig.getConnectedSocketList().size() > 0) {
                        Global.printerStatus = Constants.PRINTER_CONNECTED;
                    } else {
                        if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(device.getAddress())) {
                            Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                            Log.d(TAG, "onReceive: ALERT_DEVICE_DISCONNECTED");
                            Intent disconnectedIntent = new Intent(BluetoothConn.ALERT_DEVICE_DISCONNECTED);
                            disconnectedIntent.putExtra(BluetoothConn.DEVICE_ADDRESS, device.getAddress());
                            sendBroadcast(disconnectedIntent);
                        }
                    }
                } else if (action.equals(BluetoothConn.ITEM_ADDED_IN_QUEUE)) {
                    // Starts the head of the queue only when idle. During an image upload, or
                    // while an operation waits for its reply, the broadcast is only logged, and
                    // the queue moves on later through processInQueueIsFinished.
                    Log.e(TAG, "onReceive: ITEM ADDED IN QUEUE : isReceivingImageData : " + isReceivingImageData);
                    if (!isReceivingImageData) {
                        if (OperationInProcess == null) {
                            ProcessQueue();
                        } else {
                            Log.e(TAG, "onReceive: OperationInProcess( Not Null ): " + OperationInProcess.getOperationCode());
                        }
                    }
                } else {
                    Log.e(TAG, "another action: " + action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file into memory. The buffer is sized to the file length, so most files take
     * a single read. Returns null when opening or reading fails.
     */
    public static byte[] convertFileToByteArray(File f) {
        byte[] byteArray = null;
        try (InputStream inputStream = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[(int) f.length()];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public class LocalBinder extends Binder {
        BluetoothConnController getService() {
            return BluetoothConnController.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "[onBind]");
        return null;
    }

    /**
     * Looks for a class-name match in the running-services list. connectTo uses it to start this
     * service and the auto-connect service only when they are not already running.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up file paths and receivers, then, on Android O and later, moves the service to the
     * foreground with an empty notification on its own channel. The Bluetooth model and the
     * watchdog are created later, in onStart.
     */
    @Override
    public void onCreate() {
        Log.e(TAG, "[onCreate]");
        msgHandler = new MessageHandler();

        // Kept in a static field so SaveImageAsync can build the output file path.
        context = this;
        directory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        imageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The firmware, cnx and tmd files are looked for in a SnapTouch folder under the app's
        // Documents directory, with names taken from string resources.
        firmwareFile = new File(directory, "SnapTouch" + File.separator + getString(R.string.firmware_file_name));
        cnxFile = new File(directory, "SnapTouch" + File.separator + getString(R.string.cnx_file_name));
        tmdFile = new File(directory, "SnapTouch" + File.separator + getString(R.string.tmd_file_name));
        // Register broadcast receiver
        IntentFilter sendMsgFilter = new IntentFilter(SEND_MSG_FROM_BT_ACTION);
        IntentFilter connectFilter = new IntentFilter(CONNECT_REQUEST_ACTION);
        IntentFilter disconnectFilter = new IntentFilter(DISCONNECT_REQUEST_ACTION);
        IntentFilter itemAddedFilter = new IntentFilter(BluetoothConn.ITEM_ADDED_IN_QUEUE);
        IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // App-internal actions are registered as not exported, so broadcasts from other apps do
        // not reach them. The adapter-state and ACL-disconnect actions come from the system and
        // use plain registerReceiver.
        ContextCompat.registerReceiver(this, mBtMsgReceiver = new MessageReceiver(), sendMsgFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBtMsgReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBtMsgReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBtMsgReceiver, itemAddedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBtMsgReceiver, new IntentFilter(START_MONITOR_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(mBtMsgReceiver, btStateFilter);
        registerReceiver(mBtMsgReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ContextCompat.registerReceiver(this, mBtMsgReceiver, new IntentFilter(GET_SERIVICE_STATUS_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onCreate();
        // From Android O on, startForeground needs a notification on a channel, so the channel is
        // created before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground(1, notification);
        }
    }

    /**
     * Runs for each start request. The model and session are made only the first time, or after
     * terminatedAllSockets dropped the model, but the watchdog is scheduled again on every call.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "[onStart]");
        super.onStart(intent, startId);
        // The model sends its events to msgHandler, so the handler must exist before the model is
        // made.
        if (mConnService == null || msgHandler == null) {
            msgHandler = new MessageHandler();
            mConnService = new BluetoothConnModel(this, msgHandler);
            mConnService.startSession();
            isSessionStarted = true;
        } else {
            isSessionStarted = true;
        }

        // Watchdog: drops a stalled operation and re-queues an interrupted print
        final Runnable watchdog = new Runnable() {
            @Override
            public void run() {
                // Runs once a second on the main thread, which makes every other change to the
                // queue. If an upload has received nothing for over 5000 ms, it asks the UI to
                // close the progress dialog, but receiving is not stopped here.
                if (isReceivingImageData) {
                    if (System.currentTimeMillis() - lastOperationTime > 5000) {
                        Log.d(TAG, "run: System.currentTimeMillis() - lastOperationTime > 5000");
                        sendBroadcast(new Intent(BluetoothConn.STOP_PROGRESS_DIALOG));
                    }
                }

                if (lastOperationTime > 0) {
                    // Grace period since the latest read: 30000 ms by default, 300 ms when a print
                    // is in process and the printer status is finished, and 9000 ms when it is a
                    // print error. For example, a print whose status is finished and whose latest
                    // read was 301 ms ago is dropped on this tick.
                    int delay = 30000;
                    if (OperationInProcess != null) {
                        if (OperationInProcess.getOperationCode() == Constants.OPERATION_PRINT) {
                            if (Global.printerStatus == Constants.PRINTER_FINISH) {
                                delay = 300;
                            } else if (Global.printerStatus == Constants.PRINTING_ERROR) {
                                delay = 9000;
                            }
                        }
                    }

                    // The stalled operation is also removed from the queue, so it is not started
                    // again.
                    if (System.currentTimeMillis() - lastOperationTime > delay) {
                        if (BluetoothConnController.OperationInProcess != null) {
                            Log.d("QueSize : ", "Removed 108 " + OperationQueue.size() + " " + OperationInProcess.getOperationCode());
                            OperationQueue.remove(OperationInProcess);
                            OperationInProcess = null;
                            lastOperationTime = 0;
                        }
                    }

                    // With nothing in process, work still queued and the window passed (a
                    // stalled operation was just dropped), the whole queue is wiped unless the
                    // sticker/frame broadcast flag is set. Only the operation most recently passed
                    // to addOperation is re-queued, and only when it was a print (510). It is then
                    // announced so the receiver starts it again.
                    if (OperationInProcess == null && System.currentTimeMillis() - lastOperationTime > delay) {
                        if (BluetoothConnController.OperationQueue.size() > 0 && !Constants.stickFramBrodCastSent) {
                            Log.e("Arlen", "clearAllOperation");
                            BluetoothConnController.clearAllOperation();
                            if (opCode == Constants.OPERATION_PRINT) {
                                addOperation(opCode, opStatus, opParam);
                                sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));
                            }
                        }
                    }
                }
            }
        };
        // The Timer only keeps the pace. A later start replaces the watchdog scheduled before, so
        // one runs per service.
        if (watchdogTick != null) {
            watchdogTick.cancel();
        }
        // The timer thread only posts to the main looper, so the check itself runs on the main
        // thread. It runs at once and then every 1000 ms.
        watchdogTimer.scheduleAtFixedRate(watchdogTick = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(watchdog);
            }
        }, 0, 1000);
    }

    /**
     * The last operation given to addOperation, kept for the watchdog's print re-queue.
     * clearAllOperation does not reset these fields.
     */
    private static int opCode;
    private static int opStatus;
    private static String opParam;


    /**
     * Returns the default result of Service.onStartCommand, which calls onStart, where the start
     * work is done.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "[onDestroy]");
        // Stops the model, the watchdog timer and the queue before unregistering. No tick is
        // posted after this, and one posted before finds nothing queued.
        if (mConnService != null) {
            mConnService.terminated();
        }
        mConnService = null;
        isSessionStarted = false;
        stopSelf();
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
        }
        OperationInProcess = null;
        OperationQueue.clear();

        unregisterReceiver(mBtMsgReceiver);
        super.onDestroy();
    }

    /**
     * When the app's task is removed, queued work and print counters are reset, the printer is
     * marked not connected and the print-command flag is cleared. The auto-connect device is
     * forgotten, and the service stops itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG, "onTaskRemoved: BtAutoConnect");
        removeAllOperation();
        resetCurrentPrintCount();
        Global.isFWAvailableChecked = false;
        Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
        SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
        BtAutoConnect.lastConnectedDevice = null;
        stopSelf();
    }

    /**
     * Send a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Writes to every connected socket, not only the main one. Empty text, or a missing model,
        // writes nothing.
        if (message.length() > 0) {
            if (mConnService != null) {
                mConnService.writeToAllSockets(message);
            }
        }
    }

    /**
     * Same checks as sendMessage; the model sends the named file to every socket.
     */
    private void sendFile(String fileName) {
        if (fileName.length() > 0) {
            if (mConnService != null) {
                mConnService.SendFileToAllSockets(fileName);
            }
        }
    }

    /**
     * Initiate a connection request to a remote device.
     */
    private void connectTo(String address) {
        // The address must be six pairs of hex digits joined by colons, in either case. Anything
        // else is logged and dropped.
        if (!address.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
            Log.e(TAG, "address " + address + " is wrong, length = " + address.length());
            return;
        } else if (BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) == null) {
            Log.e(TAG, "adapter is not exist");
            return;
        }

        try {
            BluetoothDevice toRemoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            if (mConnService != null)
                mConnService.connectTo(toRemoteDevice);

            boolean isrunningService = isMyServiceRunning(BluetoothConnController.class);
            Log.d(TAG, "connectTo: isrunningService" + isrunningService);
            // The service intents are kept in MainActivity. Each service is started only when its
            // intent is set and it is not already running.
            if (MainActivity.btServiceIntent != null && !isrunningService) {
                startService(MainActivity.btServiceIntent);
            }


            boolean isrunningBT = isMyServiceRunning(BtAutoConnect.class);
            Log.d(TAG, "connectTo: isrunningBT  " + isrunningBT);
            if (MainActivity.btAutoConnectIntent != null && !isrunningBT) {
                startService(MainActivity.btAutoConnectIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the foreground state and removes its notification on every request, even when the
     * model is null.
     */
    private void disconnectTo(String toAddress) {
        if (mConnService != null) {
            mConnService.disconnectSocketFromAddress(toAddress);
        }
        stopForeground(true);
        Log.e(TAG, "disconnectTo!!!" + toAddress);
    }

    /**
     * Ends every socket through the model and drops the model; the next onStart makes a new one.
     */
    private void terminatedAllSockets() {
        if (mConnService != null)
            mConnService.terminated();

        mConnService = null;
        isSessionStarted = false;
        Log.e(TAG, "terminatedAllSockets!!!");
    }

    /**
     * The Handler that gets information back from the BluetoothConnModel
     */
    private class MessageHandler extends Handler {

        /**
         * Name of the device from the latest state or name message; it is reset after each read.
         */
        public String deviceName = null;

        /**
         * Made with the default constructor in onCreate and onStart, so it runs on the main
         * looper, the same thread as the watchdog and the queue changes.
         */
        @Override
        public void handleMessage(Message msg) {
            byte[] readBuf = null;
            try {
                // Runs before the switch for any message whose obj is a byte array. A packet with
                // 17 (0x11) at index 6 and 2 at index 7, which actionResponse answers as an upload
                // request, ends any upload in progress and throws away its partial data. The size
                // test uses the array's length, not the byte count in arg1.
                if (msg.obj instanceof byte[]) {
                    readBuf = (byte[]) msg.obj;
                    Log.e(TAG, " Snap Touch handleMessage: called >>" + BluetoothConn.bytesToHex(readBuf));
                    Log.d(TAG, " Snap Touch handleMessage: called >>\n" + BluetoothConn.bytesToHex(readBuf));

                    if (readBuf != null) {
                        if (readBuf.length == 34) {
                            if (readBuf[7] == 2 && readBuf[6] == 17) {
                                Log.d(TAG, "handleMessage: called >> readBuf[7] : " + readBuf[7] + " readBuf[6] : " + readBuf[6] + " is recieveing image data = " + isReceivingImageData);
                                isReceivingImageData = false;
                                UploadImageData = new ByteArrayOutputStream();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                case MESSAGE_DEVICE_NAME:
                    // Both message kinds carry a BluetoothDevice in obj.
                    mDevice = (BluetoothDevice) msg.obj;
                    deviceName = mDevice.getName();
                    Log.w(TAG, "[handleMessage] Device name: " + deviceName);
                    break;
                case MESSAGE_READ:
                    byte[] readBuf2 = (byte[]) msg.obj;
                    String readMessage = new String(readBuf2, 0, msg.arg1);

                    Log.d(TAG, "MessageRead: " + BluetoothConn.bytesToHex(Arrays.copyOfRange(readBuf2, 0, msg.arg1)));
                    // Every read counts as activity, so the watchdog's period restarts even for
                    // bytes that do not form a whole packet.
                    lastOperationTime = System.currentTimeMillis();
                    // During an upload the raw bytes are appended without packet parsing. For an
                    // announced size of 100000, reads that add up to exactly 100000 complete it.
                    // If the total is 99990 and a 20-byte read arrives, the total 100010 passes
                    // the size and the upload is refused.
                    if (isReceivingImageData) {
                        try {
                            Log.e(TAG, "MESSAGE_READ : isReceivingImageData: " + msg.arg1);
                            UploadImageData.write(Arrays.copyOfRange(readBuf2, 0, msg.arg1));
                            Log.d(TAG, " total data recieved " + UploadImageData.size());
                            // On an exact match the printer is told the upload is complete, the
                            // progress dialog is closed and the bytes are saved on a background
                            // task.
                            if (UploadImageData.size() == imageSize) {
                                Log.d(TAG, "handleMessage: MESSAGE_READ : isReceivingImageData: UploadImageData.size() == imageSize");
                                isReceivingImageData = false;
                                if (mConnService != null) {
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getUploadProcessCompleteRequestPacket());
                                }
                                uploadProcessCompleteCount += 1;
                                BluetoothConnController.this.sendBroadcast(new Intent(BluetoothConn.STOP_PROGRESS_DIALOG));
                                Log.d(TAG, "handleMessage: uploadProcessCompleteCount : " + uploadProcessCompleteCount);
                                new SaveImageAsync(UploadImageData.toByteArray()).execute();
                            } else if (UploadImageData.size() > imageSize) {
                                Log.e(TAG, "handleMessage: MESSAGE_READ : isReceivingImageData: UploadImageData.size() > imageSize ");
                                // The upload is refused and receiving ends, so later reads are
                                // parsed as packets again.
                                isReceivingImageData = false;
                                BluetoothConnController.this.sendBroadcast(new Intent(BluetoothConn.STOP_PROGRESS_DIALOG));
                                if (mConnService != null) {
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getErrorMessageAckPacket((byte) 16));
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PolaroidApplication.applicationContext, "" + UploadImageData.size() / imageSize, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, " Snap Touch Message: len not received Image " + BluetoothConn.bytesToHex(Arrays.copyOfRange(readBuf2, 0, msg.arg1)));
                        Log.d(TAG, " Snap Touch Message: len >> " + msg.arg1);
                        if (msg.arg1 == 8 && isStickerOp) {
                            readBuf1 = (byte[]) msg.obj;
                            Log.d(TAG, "msg.arg1==8 " + BluetoothConn.bytesToHex(readBuf1));
                        }

                        // Reads of these lengths are kept as the head of a split packet. A later
                        // head replaces an earlier one that never got a tail.
                        if (msg.arg1 == 8 || msg.arg1 == 16 || msg.arg1 == 24
                                || msg.arg1 == 32) {
                            packetHead = Arrays.copyOfRange(readBuf2, 0, msg.arg1);
                        }

                        // Rebuilds one 34-byte packet from two reads. A stored 8, 16, 24 or 32
                        // byte head is joined with a 26, 18, 10 or 2 byte tail, so 8+26, 16+18,
                        // 24+10 and 32+2 each give 34. The tail is joined to the head stored last
                        // and uses it up, so reads must arrive as head then tail. A tail with no
                        // head stored is dropped.
                        if ((msg.arg1 == 26 || msg.arg1 == 18 || msg.arg1 == 10
                                || msg.arg1 == 2) && packetHead != null) {
                            byte[] finalBytes = concat(packetHead, Arrays.copyOfRange(readBuf2, 0, msg.arg1));
                            packetHead = null;

                            actionResponse(finalBytes);
                        }
                        // A whole packet in one read goes straight to actionResponse. A read of
                        // several whole packets, such as 68 bytes, is cut into 34-byte pieces that
                        // are handled in order. A longer read that is not a multiple of 34, such
                        // as 50 bytes, is dropped, as are short reads that are neither heads nor
                        // tails.
                        if (msg.arg1 == 34) {
                            actionResponse(Arrays.copyOfRange(readBuf2, 0, msg.arg1));
                        } else if (msg.arg1 > 34) {
                            if (msg.arg1 % 34 == 0) {
                                int len = msg.arg1 / 34;
                                for (int i = 0; i < len; i++) {
                                    actionResponse(Arrays.copyOfRange(readBuf2, i * 34, (i + 1) * 34));
                                }
                            }
                        }
                    }

                    // Reset name
                    deviceName = null;
                    break;
                // Written packets are only logged.
                case MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    Log.d(TAG, " Snap Touch MESSAGE_WRITE: called " + BluetoothConn.bytesToHex(writeBuf));
                    break;
                case MESSAGE_TOAST:
                    // A toast is shown only when the model did not flag a failed connection and
                    // the app is in the foreground.
                    boolean isConnectionFailed = msg.getData().getBoolean("isConnectionFailed");

                    if (!isConnectionFailed) {
                        if (AppUtil.isAppOnForeground(BluetoothConnController.this)) {
                            Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Every toast message also reports a connection result: DEVICE_CONNECT when it
                    // is flagged as a connect toast, otherwise DEVICE_CONNECT_FAILED with the
                    // text, which also sets connectionAttemptFailed.
                    if (msg.getData().getBoolean("isUPAConnectToast")) {
                        BluetoothConnController.this.sendBroadcast(new Intent(BluetoothConn.DEVICE_CONNECT));
                    } else {
                        connectionAttemptFailed = true;
                        Intent intent = new Intent(BluetoothConn.DEVICE_CONNECT_FAILED);
                        intent.putExtra(TOAST, msg.getData().getString(TOAST));
                        BluetoothConnController.this.sendBroadcast(intent);
                    }
                    break;
                // The alert text is broadcast again under ALERT_MSG, with arg1 as the counter
                // extra.
                case MESSAGE_ALERT_DIALOG:
                    Log.e(TAG, "MESSAGE_ALERT_DIALOG");
                    String alertMessage = (String) msg.obj;
                    Log.e(TAG, "handleMessage: " + alertMessage);
                    sendBroadcast(alertMessage, BluetoothConn.ALERT_MSG, msg.arg1);
                    break;
            }
        }

        /**
         * Joins the arrays in argument order into one new array. For an 8-byte head and a 26-byte
         * tail, the result has 34 bytes: the head at 0..7 and the tail at 8..33.
         */
        byte[] concat(byte[]... arrays) {
            // Determine the length of the result array
            int totalLength = 0;
            for (int i = 0; i < arrays.length; i++) {
                totalLength += arrays[i].length;
            }

            // create the result array
            byte[] result = new byte[totalLength];

            // copy the source arrays into the result array
            int currentIndex = 0;
            for (int i = 0; i < arrays.length; i++) {
                System.arraycopy(arrays[i], 0, result, currentIndex, arrays[i].length);
                currentIndex += arrays[i].length;
            }

            return result;
        }

        /**
         * Sends the text under STR and the counter under COUNTER. Text for OUTGOING_MSG is
         * prefixed with "Me : ".
         */
        private void sendBroadcast(String str, String action, int counter) {
            if (action.equals(BluetoothConn.OUTGOING_MSG)) {
                str = "Me : " + str;
            }
            Intent intent = new Intent(action);
            intent.putExtra("STR", str);
            intent.putExtra("COUNTER", counter);
            BluetoothConnController.this.sendBroadcast(intent);
        }
    }


    /**
     * Images to print, keyed by the image id at index 2 of a print parameter. Only the first
     * PrintPreview of each list is used.
     */
    private static HashMap<String, ArrayList<PrintPreview>> printImageMap = new HashMap<>();
    /**
     * List for the print in progress, looked up again at each print-start and progress reply to
     * attach its image URL.
     */
    private static ArrayList<PrintPreview> printImageList = new ArrayList<>();
    /**
     * Id of the image PrintImage is preparing; lastImgId keeps the one before it.
     */
    private static String imgId = "";
    private static String lastImgId = "";
    private static int printProcessCounter = 0;

    /**
     * Starts the operation at index 0 without removing it. It becomes OperationInProcess and its
     * request packet is written. It stays queued until a reply, an error or the watchdog clears
     * it. Nothing happens unless a printer is connected. Each caller checks or clears
     * OperationInProcess before calling.
     */
    public void ProcessQueue() {
        if (BluetoothConn.isConnectedToPrinter()) {

            Operation operation;
            Log.d(TAG, "ProcessQueue: Operation Left: " + OperationQueue.size());
            if (OperationQueue.size() == 0) {
                operation = null;
            } else {
                operation = OperationQueue.get(0);
            }
            // With an empty queue this calls processInQueueIsFinished, which acts only if an
            // operation is still marked in process.
            if (OperationQueue.size() == 0) {
                processInQueueIsFinished();
            }

            if (operation != null) {
                if (isPrinting && operation.getOperationCode() == Constants.OPERATION_PRINT) {
                    Log.e(TAG, "actionResponse: PRINT going on");
                }

                OperationInProcess = operation;
                switch (operation.getOperationCode()) {
                    case Constants.OPERATION_PRINT:
                        Log.e(TAG, "ProcessQueue: Operation Print requested");
                        PrintImage(operation.getOperationParameter());
                        break;
                    case Constants.OPERATION_GET_FIRMWARE_TMD_VERSION:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_FIRMWARE_TMD_VERSION");
                        getFirmwareTMDVersion();
                        break;
                    // The parameter is "count,type", such as "2,4". The type picks the send order
                    // in setFirmwareArray, which also sets numFirmware again from the type (2
                    // here), and the type byte goes into the enter-update packet. The files are
                    // sent later, step by step, as the printer's replies reach actionResponse.
                    case Constants.OPERATION_FIRMWARE_UPDATE:
                        Log.e(TAG, "ProcessQueue: OPERATION_FIRMWARE_UPDATE");
                        // Starts at -1, so the first reply that raises it points at slot 0.
                        fTransferCount = -1;
                        isUpgradeCancel = false;
                        String[] parts = OperationInProcess.getOperationParameter().split(",");

                        numFirmware = Integer.parseInt(parts[0]);

                        typeFirmwareUpdate = Integer.parseInt(parts[1]);
                        Log.d(TAG, "ProcessQueue: numFirmware: " + numFirmware);
                        Log.d(TAG, "ProcessQueue: typeFirmwareUpdate: " + typeFirmwareUpdate);
                        setFirmwareArray(typeFirmwareUpdate);
                        isTMD = false;
                        enterFirmwareUpdatePage((byte) typeFirmwareUpdate);
                        break;
                    // These two cases only set isTMD; no packet is written for them here.
                    case Constants.OPERATION_TMD_UPDATE:
                        Log.e(TAG, "ProcessQueue: OPERATION_TMD_UPDATE");
                        isTMD = true;
                        break;
                    case Constants.OPERATION_BOTH_UPDATE:
                        Log.e(TAG, "ProcessQueue: OPERATION_BOTH_UPDATE");
                        isTMD = false;
                        break;
                    // Marked in process on the Operation object itself; most other cases leave the
                    // status unchanged.
                    case Constants.OPERATION_GET_PRINT_COUNT:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_PRINT_COUNT");
                        operation.setOperationStatus(Constants.OPERATION_INPROCESS);
                        getPrintCount();
                        break;
                    // isStickerOp is set for borders too, so an error reply dismisses the dialog,
                    // and emptying the queue sends the sticker broadcast, for both kinds.
                    case Constants.OPERATION_ADD_BORDER:
                        Log.e(TAG, "ProcessQueue: Operation Add Border recieved");
                        isStickerOp = true;
                        AddBorder(operation.getOperationParameter());
                        break;
                    case Constants.OPERATION_GET_BORDER:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_BORDER");
                        GetBorder();
                        break;
                    case Constants.OPERATION_GET_STICKER:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_STICKER");
                        GetSticker();
                        break;
                    case Constants.OPERATION_ADD_STICKER:
                        Log.e(TAG, "ProcessQueue: Operation Add Sticker recieved");
                        isStickerOp = true;
                        AddSticker(operation.getOperationParameter());
                        break;
                    case Constants.OPERATION_SEND_DEVICE_NAME:
                        Log.e(TAG, "ProcessQueue: OPERATION_SEND_DEVICE_NAME");
                        operation.setOperationStatus(Constants.OPERATION_INPROCESS);
                        SendDeviceName(operation.getOperationParameter());
                        break;
                    case Constants.OPERATION_GET_BATTERY_LEVEL:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_BATTERY_LEVEL");
                        operation.setOperationStatus(Constants.OPERATION_INPROCESS);
                        getBatteryLevel();
                        break;
                    case Constants.OPERATION_GET_PAPER_TYPE:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_PAPER_TYPE");
                        operation.setOperationStatus(Constants.OPERATION_INPROCESS);
                        getPageType();
                        break;
                    case Constants.OPERATION_GET_AUTO_POWER_OFF:
                        Log.e(TAG, "ProcessQueue: OPERATION_GET_AUTO_POWER_OFF");
                        operation.setOperationStatus(Constants.OPERATION_INPROCESS);
                        getAutoPowerOffTime();
                        break;
                }
            }
        }
    }

    /**
     * Clears the sticker/frame broadcast flag, which lets the watchdog wipe the queue again when
     * an operation stalls, and then asks for the sticker list. The reply with 0x0A at index 6 and
     * 0x01 at index 7 is broadcast and ends the operation.
     */
    private void GetSticker() {
        Constants.stickFramBrodCastSent = false;
        mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetStickerRequestPacket());
    }

    /**
     * The reply with 0x02 at index 6 and 0x05 at index 7 is broadcast as
     * FIRMWARE_TMD_VERSION_RESPONSE, with the raw packet and the main device address, and it ends
     * the operation.
     */
    private void getFirmwareTMDVersion() {
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getFirmwareTMDRequestPacket());
        }
    }

    /**
     * The parameter is "newId,oldId", such as "12,7". The new id names the four asset images sent
     * later. The step counter returns to 0, so the first acknowledgement with 0x03 at byte 8 sends
     * the first of them.
     */
    private void AddSticker(String addStickerData) {
        newStickerId = Integer.parseInt(addStickerData.split(",")[0]);
        ImageTransferCount = 0;
        int oldStickerId = Integer.parseInt(addStickerData.split(",")[1]);
        Log.d("new= " + newStickerId + " ", " old= " + oldStickerId);

        if (mConnService != null) {
            Log.d(TAG, "AddSticker" + BluetoothConn.bytesToHex(BluetoothConn.getAddStickerRequestPacket(newStickerId, oldStickerId)));
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getAddStickerRequestPacket(newStickerId, oldStickerId));
        }
    }

    /**
     * Same as GetSticker but for borders, and only while the model exists. The reply with 0x0C at
     * index 6 and 0x01 at index 7 is broadcast and ends the operation.
     */
    private void GetBorder() {
        if (mConnService != null) {
            Constants.stickFramBrodCastSent = false;
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetBorderRequestPacket());
        }
    }

    /**
     * The update type goes to the printer as part of the enter-update packet.
     */
    private void enterFirmwareUpdatePage(byte type) {
        Log.v("Firmware", "Enter Firmware Update Page packet written");
        mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.enterFirmwareUpdatePage(type));
    }

    /**
     * Builds one packet: the name request packet, then the name's byte length in the default
     * charset as three big-endian bytes, then zeros up to 34 bytes. A five-byte name gives the
     * length bytes 0, 0, 5. Only the length of the passed name is used; the bytes written when the
     * printer answers with 0x07 at byte 8 come from BluetoothConn.DeviceName.
     */
    private void SendDeviceName(String deviceName) {
        if (deviceName == null) {
            deviceName = "Unknown";
        }

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        try {

            //Sending Sender Id packet
            byteArray.write(BluetoothConn.sendDeviceNameRequestPacket());

            //Sending Length of Sender Id
            int[] binary = reverseArray(toBinary(deviceName.getBytes().length));
            String binaryString = "";
            for (int i = 0; i < binary.length; i++) {
                binaryString = binaryString + binary[i];
            }

            Log.i("TAGG", "binary" + binaryString);
            // convertToarray keeps bits 8 to 31 of the 32-character string, so the low 24 bits
            // become three bytes and any higher byte is dropped.
            String[] result = convertToarray(binaryString);
            for (int i = 0; i < result.length; i++) {
                byteArray.write(Integer.parseInt(result[i], 2));

            }


            // If the packet already has 34 or more bytes, no padding is added.
            int index = byteArray.toByteArray().length;
            for (int i = index; i < 34; i++) {
                byteArray.write(0x00);
            }


            byte[] finalValue = byteArray.toByteArray();
            if (mConnService != null) {
                mConnService.writeToSocket(BluetoothConn.MainSocket, finalValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its reply, with 0x10 at index 6, is broadcast with the raw packet and ends the operation.
     */
    private void getAutoPowerOffTime() {
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetAutoPowerOffRequestPacket());
        }
    }

    /**
     * Its reply, with 0x00 at index 6 and 0x04 at index 7, is broadcast as
     * GET_PRINT_COUNT_RESPONSE and ends the operation.
     */
    private void getPrintCount() {
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetPrintCountRequestPacket());
        }
    }

    /**
     * Its reply, with 0x0D at index 6, is broadcast as GET_PAGE_TYPE_RESPONSE and ends the
     * operation.
     */
    private void getPageType() {
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetPageTypeRequestPacket());
        }
    }

    /**
     * Its reply, with 0x0F at index 6, is broadcast with the raw packet and ends the operation; a
     * reply with 0x07 at index 6 also ends it, but without a broadcast.
     */
    private void getBatteryLevel() {
        mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getGetBatteryLevelRequestPacket());
    }

    /**
     * Parameter fields by index: 1 is copies, 2 the image id, 3 "true" to stamp a date, 4 the
     * stamp text; index 0 is not read here. The image is stamped, turned to landscape, fitted to
     * 1280×816, saved as JPEG and read back into ImagebyteArray. Then a print-ready packet with
     * the byte count and copies is written, and the image bytes go out only when the printer
     * accepts it. A failure before the file is read back is only logged, and the operation stays
     * in process.
     */
    private void PrintImage(String printParameter) {
        try {
            String[] printArray = printParameter.split(",");
            totalPrintCount = Integer.parseInt(printArray[1]);
            lastImgId = imgId;
            imgId = printArray[2];
            // Throws, and so ends in the outer catch, when the id has no list in the map or its
            // list is empty.
            Bitmap printImageBitmap = printImageMap.get(imgId).get(0).getImagebitmap();
            Bitmap bmp = Bitmap.createBitmap(printImageBitmap, 0, 0, printImageBitmap.getWidth(), printImageBitmap.getHeight(), new Matrix(), true);
            Canvas canvas = new Canvas(bmp);
            // The source is drawn over a white fill, so transparent pixels print white.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(printImageBitmap, 0f, 0f, null);
            // parseBoolean is true only for "true" in any letter case; any other text means no
            // stamp.
            boolean isDate = Boolean.parseBoolean(printArray[3]);
            float width = bmp.getWidth();
            float height = bmp.getHeight();

            // Images taller than wide get the stamp sized for portrait, and square or landscape
            // images get the landscape one. The test uses the size before stamping, which stamping
            // does not change.
            if (isDate) {
                if (height > width) {
                    bmp = getBitmapWithportraitTimestamp(bmp, printArray[4]);
                } else {
                    bmp = getBitmapWithTimestamp(bmp, printArray[4]);
                }
            }

            // Portrait images are turned 90 degrees, so every image is sent landscape: a 1080×1920
            // image becomes 1920×1080.
            if (height > width) {
                bmp = RotateBitmap(bmp, 90);
                width = bmp.getWidth();
                height = bmp.getHeight();

            }
            float operationOnImage = width / height;

            Log.e(TAG, "PrintImage: ImageBitmap.getHeight : " + bmp.getHeight());
            Log.e(TAG, "PrintImage: ImageBitmap.getWidth : " + bmp.getWidth());

            // The ratio is compared exactly with 0.63f; any other ratio is redrawn center-cropped
            // into a 1280×816 frame. A 4000×3000 photo is scaled by 0.32 to 1280×960, and 72 rows
            // are cut from the top and the bottom.
            if (operationOnImage != 0.63f) {
                ImageView imgV = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1280, 816);
                params.gravity = Gravity.CENTER;
                imgV.setLayoutParams(params);
                imgV.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imgV.setImageBitmap(bmp);

                bmp = screenShot(imgV);
            } else {
                // Only an image with exactly that ratio that is also landscape and more than 3000
                // wide is scaled to 1280×816; others keep their own size.
                if (bmp.getWidth() > 3000 && bmp.getWidth() > bmp.getHeight()) {
                    bmp = getResizedBitmap(bmp, 816, 1280);
                }
            }

            // The same file name is used for every print, so each print overwrites the previous
            // file.
            File maindirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "SnapTouchImages");
            if (!maindirectory.exists()) {
                maindirectory.mkdir();
            }

            File imgfile = new File(maindirectory, "image_print.jpeg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imgfile);
                // JPEG quality 70.
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            try {
                this.ImagebyteArray = new byte[(int) imgfile.length()];
                // The file is read back, so the bytes sent later are exactly what was saved. The
                // packet carries their count and totalPrintCount.
                ImagebyteArray = convertFileToByteArray(imgfile);
                if (mConnService != null) {
                    // PRINT_CMD_ISSUED is stored as true when the request is written. An error
                    // reply or removal of the task clears it.
                    SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", true);
                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getPrintReadyRequestPacket(this.ImagebyteArray.length, totalPrintCount));
                }
            } catch (Exception e) {
                Log.d("QueSize : ", "Removed By Exception11 " + OperationQueue.size());
                // If reading the file back or writing the request throws, the operation ends and
                // the queue moves on.
                processInQueueIsFinished();
            }
        } catch (Exception e) {
            Log.d("ERROR : ", e.getMessage());
        }
    }

    /**
     * Draws the text in the bottom-right corner of a copy, in NotoSans Bold with a shadow, with
     * its right edge 30 pixels from the right border. The text size is 24 - 3840 / width: 22 at
     * 1920 wide and 23 at 3840. Null text shows a toast and returns the copy unstamped, and the
     * result is null if the copy cannot be made.
     */
    private Bitmap getBitmapWithTimestamp(Bitmap bitmap, String time) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Matrix(), true);

            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(getResources().getColor(R.color.colorWhite));
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            if (time != null) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");

                Paint print = new Paint(Paint.ANTI_ALIAS_FLAG);
                print.setColor(getResources().getColor(R.color.time_stamp_color));
                float textSize = 24 - (3840f / bmp.getWidth());

                print.setTextSize(textSize);

                print.setStyle(Paint.Style.FILL);
                print.setTypeface(font);
                print.setShadowLayer(2, 0, 1, getResources().getColor(R.color.time_stamp_shadow_color));

                Rect bounds = new Rect();
                print.getTextBounds(time, 0, time.length(), bounds);

                int x = (bmp.getWidth() - bounds.width() - 30);

                // drawText puts the baseline at y, so the letters end about textHeight + 30 pixels
                // above the bottom edge, with descenders below that.
                int y = (bmp.getHeight() - bounds.height() - 30);

                canvas.drawText(time, x, y, print);

            } else {
                Toast.makeText(getApplicationContext(), "caption empty!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Same layout as getBitmapWithTimestamp, but the size is 24 - 2160 / width, so 22 for a
     * 1080-wide portrait image.
     */
    private Bitmap getBitmapWithportraitTimestamp(Bitmap bitmap, String time) {
        Bitmap bmp = null;
        Bitmap.Config config = null;
        try {
            if (bitmap.getConfig() == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Matrix(), true);

            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(getResources().getColor(R.color.colorWhite));
            canvas.drawBitmap(bitmap, 0f, 0f, null);

            if (time != null) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");

                Paint print = new Paint(Paint.ANTI_ALIAS_FLAG);
                print.setColor(getResources().getColor(R.color.time_stamp_color));
                float textSize = 24 - (2160f / bmp.getWidth());

                print.setTextSize(textSize);

                print.setStyle(Paint.Style.FILL);
                print.setTypeface(font);
                print.setShadowLayer(2, 0, 1, getResources().getColor(R.color.time_stamp_shadow_color));

                Rect bounds = new Rect();
                print.getTextBounds(time, 0, time.length(), bounds);

                int x = (bmp.getWidth() - bounds.width() - 30);

                int y = (bmp.getHeight() - bounds.height() - 30);
                canvas.drawText(time, x, y, print);

            } else {
                Toast.makeText(getApplicationContext(), "caption empty!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Lays the view out at a fixed 1280×816 and draws it over a white background into a new
     * ARGB_8888 bitmap of that size; the view need not be attached to a window.
     */
    public Bitmap screenShot(View view) {
        view.measure(1280, 816);
        view.layout(0, 0, 1280, 816);
        view.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(1280, 816, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Scales bm to newWidth × newHeight on an AsyncTask and waits on the calling thread for at
     * most 100 ms. On timeout, interruption or failure of the wait it returns null, and a failed
     * scale inside the task gives back bm. The height comes before the width, so the call (bm,
     * 816, 1280) asks for 1280 wide and 816 high.
     */
    public Bitmap getResizedBitmap(final Bitmap bm, final int newHeight, final int newWidth) {

        AsyncTask<Void, Void, Bitmap> bitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap resizedBitmap = null;
                try {
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight);

                    // "RECREATE" THE NEW BITMAP
                    resizedBitmap = Bitmap.createBitmap(
                            bm, 0, 0, width, height, matrix, false);
                } catch (Exception e) {
                    resizedBitmap = bm;
                }
                return resizedBitmap;
            }
        }.execute();

        try {
            return bitmapAsyncTask.get(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parameter is "newId,oldId", as for stickers. A border sends two assets, small then
     * large, named from the new id, and the step counter starts again at 0.
     */
    private void AddBorder(String addBorderData) {

        newBorderId = Integer.parseInt(addBorderData.split(",")[0]);
        ImageTransferCount = 0;
        int oldBorderId = Integer.parseInt(addBorderData.split(",")[1]);
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getAddBorderRequestPacket(newBorderId, oldBorderId));
        }
    }

    /**
     * Announces the next file of an update. fTransferCount is the slot to send (0, 1 or 2), the
     * slot's entry in intArrayFirmwareToSend picks firmware, cnx or tmd, and an update-ready
     * packet with that file's size is written; a slot holding -1 writes nothing. Once
     * fTransferCount equals numFirmware, the update page broadcast goes out and the operation
     * ends. With type 4, counts 0 and 1 announce firmware then tmd, and count 2 finishes.
     */
    private void updateReadyFirmware() {

        Log.e("Firmware", "updateReadyFirmware: fTransferCount!=numFirmware : " + fTransferCount + " : " + numFirmware + " >> " + (fTransferCount != numFirmware));
        if (fTransferCount != numFirmware) {
            switch (fTransferCount) {
                case 0:
                    switch (intArrayFirmwareToSend[0]) {
                        case 0:
                            Log.v("Firmware", "Sending Update Ready for firmware");
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(firmwareFile, 0));
                            }
                            break;
                        case 1:
                            Log.v("Firmware", "Sending Update Ready for cnx");
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(cnxFile, 1));
                            }
                            break;
                        case 2:
                            Log.v("Firmware", "Sending Update Ready for tmd");
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(tmdFile, 2));
                            }
                            break;
                    }
                    break;
                case 1:
                    switch (intArrayFirmwareToSend[1]) {
                        case 0:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(firmwareFile, 0));
                            }
                            break;
                        case 1:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(cnxFile, 1));
                            }
                            break;
                        case 2:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(tmdFile, 2));
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (intArrayFirmwareToSend[2]) {
                        case 0:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(firmwareFile, 0));
                            }
                            break;
                        case 1:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(cnxFile, 1));
                            }
                            break;
                        case 2:
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, getUpdateReadyRequestPacket(tmdFile, 2));
                            }
                            break;
                    }
                    break;
            }
        } else {
            Intent intent = new Intent(BluetoothConn.ENTER_FIRMWARE_UPDATE_PAGE);
            intent.putExtra(BluetoothConn.DEVICE_ADDRESS, BluetoothConn.MainConnectedBluetoothDeviceAddress);
            sendBroadcast(intent);
            Log.d("QueSize : ", "Removed22 " + OperationQueue.size());
            processInQueueIsFinished();
        }
    }

    /**
     * Sends the file of the current slot, chosen the same way updateReadyFirmware chooses it,
     * after the printer accepts that file's announcement. When every slot has been sent, it
     * broadcasts and ends the operation, as updateReadyFirmware does.
     */
    private void sendFirmware() {
        Log.e(TAG, "sendFirmware: fTransferCount!=numFirmware : " + fTransferCount + " : " + numFirmware + " >> " + (fTransferCount != numFirmware));
        if (fTransferCount != numFirmware) {//There are still files to Send
            //0 - Firmware
            //1 - Cnx
            //2 - Tmd
            switch (fTransferCount) {
                case 0:                                                     // Sending 1st firmware
                    switch (intArrayFirmwareToSend[0]) {
                        case 0:
                            sendFileData(firmwareFile);
                            break;
                        case 1:
                            sendFileData(cnxFile);
                            break;
                        case 2:
                            sendFileData(tmdFile);
                            break;
                    }
                    break;
                case 1:                                                     // Sending 2nd firmware
                    switch (intArrayFirmwareToSend[1]) {
                        case 0:
                            sendFileData(firmwareFile);
                            break;
                        case 1:
                            sendFileData(cnxFile);
                            break;
                        case 2:
                            sendFileData(tmdFile);
                            break;
                    }
                    break;
                case 2:                                                     // Sending 3rd firmware
                    switch (intArrayFirmwareToSend[2]) {
                        case 0:
                            sendFileData(firmwareFile);
                            break;
                        case 1:
                            sendFileData(cnxFile);
                            break;
                        case 2:
                            sendFileData(tmdFile);
                            break;
                    }
                    break;
            }
        } else {                                                    // Called when all the files have been sent
            Intent intent = new Intent(BluetoothConn.ENTER_FIRMWARE_UPDATE_PAGE);
            intent.putExtra(BluetoothConn.DEVICE_ADDRESS, BluetoothConn.MainConnectedBluetoothDeviceAddress);
            sendBroadcast(intent);
            Log.d("QueSize : ", "Removed33 " + OperationQueue.size());
            processInQueueIsFinished();
        }

    }

    /**
     * Builds the same 34-byte update-ready packet as the int overload, with byte 7 set to 1 for
     * cnx and 0 otherwise.
     */
    private byte[] getUpdateReadyRequestPacket(File f, boolean isCnx) {
        byte[] imgSize = new byte[4];
        String sendingBytes = "";
        if (f != null) {
            int[] result1 = reverseArray(toBinary((int) f.length()));
            String binaryString1 = "";
            for (int i = 0; i < result1.length; i++) {
                binaryString1 = binaryString1 + result1[i];
            }

            Log.i("TAGG", "binary" + binaryString1);
            String[] result2 = convertToArrayForUpgrade(binaryString1);
            for (int i = 0; i < result2.length; i++) {
                imgSize[i] = (byte) Integer
                        .parseInt(result2[i], 2);
            }
        } else {
            imgSize[0] = 0x00;
            imgSize[1] = 0x00;
            imgSize[2] = 0x00;
            imgSize[3] = 0x00;
            Toast.makeText(getApplicationContext(), "Please Download firmware", Toast.LENGTH_LONG).show();
        }

        byte[] queryData = new byte[34];
        queryData[0] = 0x1b;
        queryData[1] = 0x2a;
        queryData[2] = 'C';
        queryData[3] = 'A';
        queryData[4] = 0x00;
        queryData[5] = 0x00;
        queryData[6] = 0x02;
        if (isCnx) {
            queryData[7] = 0x01;
        } else {
            queryData[7] = 0x00;
        }
        queryData[8] = imgSize[0];
        queryData[9] = imgSize[1];
        queryData[10] = imgSize[2];
        queryData[11] = imgSize[3];


        for (int i = 0; i < 34; i++) {
            sendingBytes = sendingBytes + String.format("0x%20x", queryData[i]) + " ";
        }


        Log.e(TAG, "getPrintReadyRequestPacket: " + sendingBytes);
        return queryData;
    }

    /**
     * Returns a new array in reverse order. It turns toBinary's least-significant-first bits into
     * a most-significant-first string.
     */
    public int[] reverseArray(int[] data) {
        int[] reversed = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            reversed[i] = data[data.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Cuts a 32-character bit string into four 8-character groups, most significant first; a
     * string shorter than 32 characters throws.
     */
    String[] convertToArrayForUpgrade(String binary) {
        String binary1 = binary.substring(0, 8);
        String binary2 = binary.substring(8, 16);
        String binary3 = binary.substring(16, 24);
        String binary4 = binary.substring(24, 32);

        String[] result = new String[4];
        result[0] = binary1;
        result[1] = binary2;
        result[2] = binary3;
        result[3] = binary4;

        return result;
    }

    /**
     * Packet layout: bytes 0 to 6 are a fixed header, byte 7 is the file number (0 firmware, 1
     * cnx, 2 tmd as this class calls it), bytes 8 to 11 are the file length big-endian, and the
     * rest are zero. A 70000-byte file gives 0x00, 0x01, 0x11, 0x70. A null file sends size 0 and
     * shows a toast.
     */
    private byte[] getUpdateReadyRequestPacket(File f, int fileNumber) {
        Log.e(TAG, "getUpdateReadyRequestPacket: type : " + fileNumber);
        byte[] imgSize = new byte[4];
        String sendingBytes = "";
        if (f != null) {
            int[] result1 = reverseArray(toBinary((int) f.length()));
            String binaryString1 = "";
            for (int yy = 0; yy < result1.length; yy++) {
                binaryString1 = binaryString1 + result1[yy];
            }

            Log.i("TAGG", "binary" + binaryString1);
            String[] result2 = convertToArrayForUpgrade(binaryString1);
            for (int yy = 0; yy < result2.length; yy++) {
                imgSize[yy] = (byte) Integer
                        .parseInt(result2[yy], 2);
            }
        } else {
            imgSize[0] = 0x00;
            imgSize[1] = 0x00;
            imgSize[2] = 0x00;
            imgSize[3] = 0x00;
            Toast.makeText(getApplicationContext(), "Please Download firmware", Toast.LENGTH_LONG).show();
        }


        byte[] queryData = new byte[34];
        queryData[0] = 0x1b;
        queryData[1] = 0x2a;
        queryData[2] = 'C';
        queryData[3] = 'A';
        queryData[4] = 0x00;
        queryData[5] = 0x00;
        queryData[6] = 0x02;
        queryData[7] = (byte) fileNumber;
        queryData[8] = imgSize[0];
        queryData[9] = imgSize[1];
        queryData[10] = imgSize[2];
        queryData[11] = imgSize[3];


        for (int ii = 0; ii < 34; ii++) {
            sendingBytes = sendingBytes + String.format("0x%20x", queryData[ii]) + " ";
        }


        Log.e(TAG, "getPrintReadyRequestPacket: " + sendingBytes);
        Log.e(TAG, "getUpdateReadyRequestPacket: queryData" + queryData.toString());

        return queryData;
    }

    File tmdFile;

    /**
     * Maps the update type to a send order and a file count. Types 0, 1 and 2 send only firmware,
     * cnx or tmd; 3 sends firmware then cnx; 4 firmware then tmd; 5 cnx then tmd; 6 all three in
     * that order. Any other type leaves both the array and numFirmware as they were.
     */
    private void setFirmwareArray(int type) {
        Log.e(TAG, "setFirmwareArray: type : " + type);
        switch (type) {
            case 0:
                numFirmware = 1;
                intArrayFirmwareToSend[0] = 0;
                intArrayFirmwareToSend[1] = -1;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 1:
                numFirmware = 1;
                intArrayFirmwareToSend[0] = 1;
                intArrayFirmwareToSend[1] = -1;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 2:
                numFirmware = 1;
                intArrayFirmwareToSend[0] = 2;
                intArrayFirmwareToSend[1] = -1;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 3:
                numFirmware = 2;
                intArrayFirmwareToSend[0] = 0;
                intArrayFirmwareToSend[1] = 1;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 4:
                numFirmware = 2;
                intArrayFirmwareToSend[0] = 0;
                intArrayFirmwareToSend[1] = 2;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 5:
                numFirmware = 2;
                intArrayFirmwareToSend[0] = 1;
                intArrayFirmwareToSend[1] = 2;
                intArrayFirmwareToSend[2] = -1;
                break;
            case 6:
                numFirmware = 3;
                intArrayFirmwareToSend[0] = 0;
                intArrayFirmwareToSend[1] = 1;
                intArrayFirmwareToSend[2] = 2;
                break;
        }
    }

    /**
     * Set in onCreate to this service; SaveImageAsync uses it to make the output file.
     */
    private static Context context;

    /**
     * The app's Documents folder on external storage, parent of the SnapTouch update files.
     */
    File directory;
    File imageDirectory;

    /**
     * Reads the whole file and writes it to the main socket in 4096-byte chunks on a new thread,
     * broadcasting progress before each full chunk. A 10000-byte file goes out as 0-4096,
     * 4096-8192 and a final 1808-byte piece. isUpgradeCancel is checked before each write; once it
     * is set, the operation ends and the thread stops.
     */
    private void sendFileData(final File f) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "sendFileData: updateFile Path: " + f.getAbsolutePath());
                File updateFile = f;
                int length = (int) updateFile.length();
                int StartIndex = 0;
                int StopIndex = 0;
                byte[] byte_arr = new byte[length];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(updateFile));

                    buf.read(byte_arr, 0, length);

                    buf.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Loops while one more full chunk still fits in the file.
                while ((StopIndex + 4096) <= length) {
                    if (isUpgradeCancel) {
                        Log.d(TAG, "sendFileData: Cancel");
                        Log.d("QueSize : ", "Removed44 " + OperationQueue.size());
                        processInQueueIsFinished();
                        return;
                    }
                    StopIndex = StopIndex + 4096;

                    // Progress is the share sent once this chunk is out. For a 40960-byte file,
                    // the first chunk reports 4096 / 40960 × 100 = 10. The final partial piece
                    // sends no progress.
                    float currentProgress = ((float) StopIndex / (float) length) * 100;

                    Log.d("StartIndex :", " " + StartIndex + ", StopIndex" + StopIndex + ", Size " + length);
                    Log.d("ConnController :", "FW Upgrade Progress" + currentProgress);
                    Intent intent = new Intent(BluetoothConn.FIRMWARE_UPDATE_PROGRESS);
                    intent.putExtra("FIRMWARE_UPDATE_STATUS", currentProgress);
                    sendBroadcast(intent);
                    if (mConnService != null) {
                        mConnService.writeToSocket(BluetoothConn.MainSocket, Arrays.copyOfRange(byte_arr, StartIndex, StopIndex));
                    }
                    StartIndex = StartIndex + 4096;
                }
                // The final partial chunk; a file whose length is an exact multiple of 4096 has
                // none.
                if (StopIndex < length) {
                    if (isUpgradeCancel) {
                        Log.d(TAG, "sendFileData: Cancel");
                        Log.d("QueSize : ", "Removed55 " + OperationQueue.size());
                        processInQueueIsFinished();
                        return;
                    }
                    if (mConnService != null) {
                        mConnService.writeToSocket(BluetoothConn.MainSocket, Arrays.copyOfRange(byte_arr, StopIndex, length));
                    }

                }
            }
        }).start();

    }

    /**
     * Returns bits 8 to 31 of the 32-character string as three 8-character groups, dropping the
     * top byte.
     */
    String[] convertToarray(String binary) {
        String binary1 = binary.substring(8, 16);
        String binary2 = binary.substring(16, 24);
        String binary3 = binary.substring(24, 32);
        String[] result = new String[3];
        result[0] = binary1;
        result[1] = binary2;
        result[2] = binary3;
        return result;
    }

    /**
     * Handles one 34-byte packet; a packet of any other length is only logged. Byte 6 picks the
     * group and byte 7, and sometimes byte 8, picks the reply. Most final replies end the current
     * operation through processInQueueIsFinished, which starts the next. Several steps rely on
     * state left by earlier ones: ImagebyteArray and ImageTransferCount for print, sticker and
     * border transfers, and fTransferCount and intArrayFirmwareToSend for updates.
     */
    private void actionResponse(byte[] readBuf) {
        Log.d(TAG, "BluetoothConnController actionRe Integer.toBinaryString(queryData)sponse: actionResponse" + BluetoothConn.bytesToHex(readBuf));
        if (readBuf.length == 34) {
            Intent intent;
            Log.e(TAG, "[ actionResponse ] : " + readBuf[6]);
            switch (readBuf[6]) {
                case 0x00:

                    switch (readBuf[7]) {
                        case 0x01:
                            break;
                        // Print start: the copy number from byte 8 is kept, the run count rises,
                        // the error pop-up is armed again and the printer is marked printing. The
                        // image URL is broadcast only when the list for imgId exists and is not
                        // empty.
                        case 0x02:

                            Log.e(TAG, "actionResponse: PrintStart");
                            SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", true);
                            Log.e(TAG, "actionResponse: Print Start : currentPrintCount : " + readBuf[8]);

                            individualCount = readBuf[8];
                            currentPrintCount++;
                            isPrinting = true;
                            isPrintingCompleted = false;
                            isShowPopUpFirsTime = false;

                            Global.printerStatus = Constants.PRINTER_PRINTING;
                            intent = new Intent(BluetoothConn.ALERT_PRINT_START);

                            printImageList = printImageMap.get(imgId);
                            if (printImageList != null) {
                                if (printImageList.size() > 0) {
                                    intent.putExtra("SELECTED_IMAGE_LIST", printImageList.get(0).getImageUrl());
                                    sendBroadcast(intent);
                                }
                            }
                            break;
                        // Print finish: isPrinting is cleared only at the end of the batch, when
                        // currentPrintCount equals totalCountOfPrints. The operation itself ends
                        // when the latest reported copy number equals totalPrintCount; for three
                        // copies, the finish after the start that carried 3 ends it.
                        case 0x03:
                            Log.e(TAG, "actionResponse: PrintFinish on 3");
                            if (currentPrintCount == totalCountOfPrints) {
                                BluetoothConnController.isPrinting = false;
                            }
                            finishedPrints++;
                            printOperationCount--;
                            intent = new Intent(BluetoothConn.ALERT_PRINT_FINISH);
                            sendBroadcast(intent);
                            Log.d("B****", " " + finishedPrints + ", " + totalCountOfPrints);
                            if (individualCount == totalPrintCount) {
                                if (OperationInProcess != null) {

                                    Log.d("QueSize : ", "Removed66 " + OperationQueue.size());
                                    processInQueueIsFinished();
                                }
                            }
                            break;
                        // The print-count reply is passed on with the raw packet, and the
                        // operation ends.
                        case 0x04:
                            Log.e(TAG, "actionResponse: GET_PRINT_COUNT_RESPONSE");

                            intent = new Intent(BluetoothConn.GET_PRINT_COUNT_RESPONSE);
                            intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                            sendBroadcast(intent);
                            Log.d("QueSize : ", "Removed77 " + OperationQueue.size());
                            processInQueueIsFinished();
                            break;
                    }
                    break;
                case 0x01:
                    switch (readBuf[7]) {
                        // Acknowledgement of a request. Byte 9 is 0 for success, and any other
                        // value is taken as an error code and sent to showErrorMessage. On
                        // success, byte 8 names the request being answered and so decides what is
                        // sent next.
                        case 0x00:
                            if (readBuf[9] == 0) {
                                Log.e(TAG, "actionResponse: StartOfSendAck" + BluetoothConn.bytesToHex(readBuf));

                                SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", true);
                                switch (readBuf[8]) {
                                    // The printer accepted the print-ready packet, so the saved
                                    // JPEG bytes from PrintImage are written now.
                                    case 0x00:
                                        Log.e(TAG, "actionResponse: Image for print");
                                        if (mConnService != null) {

                                            mConnService.writeToSocket(BluetoothConn.MainSocket, ImagebyteArray);
                                        }
                                        break;
                                    // For cnx, firmware and tmd (0x0C below), the file of the
                                    // current slot is sent.
                                    case 0x01:
                                        Log.e(TAG, "actionResponse: StartOfSendAck : New CNX");
                                        sendFirmware();
                                        break;
                                    case 0x02:
                                        Log.e(TAG, "actionResponse: StartOfSendAck : Firmware");
                                        sendFirmware();
                                        break;
                                    // First sticker step: only when ImageTransferCount is 0 is the
                                    // _160 asset loaded and its ready packet written as image
                                    // index 0; the same reply at a later step sends nothing.
                                    case 0x03:
                                        Log.d(TAG, "actionResponse 0*03: AddSticker" + BluetoothConn.bytesToHex(readBuf));
                                        Log.d(TAG, "actionResponse 0*03: AddSticker");
                                        Log.d(TAG, "actionResponse: EndOfReceivedAck For AddStickerReady Image Count" + ImageTransferCount);
                                        if (ImageTransferCount == 0) {

                                            try {
                                                InputStream ims = getAssets().open("sticker_sync/s" + newStickerId + "_160.jpg");
                                                ImagebyteArray = new byte[ims.available()];
                                                ims.read(ImagebyteArray);
                                                ims.close();
                                                checkBitmapforImage(ImagebyteArray);
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                            Log.e(TAG, "actionResponse: " + BluetoothConn.bytesToHex(ImagebyteArray));
                                            byte[] readyPacket = BluetoothConn.getAddStickerReady(ImagebyteArray, 0, newStickerId);
                                            checkBitmapforImage(readyPacket);
                                            Log.e(TAG, "actionResponse: " + BluetoothConn.bytesToHex(readyPacket));

                                            Log.d(TAG, "AddSticker (0x03)" + BluetoothConn.bytesToHex(readyPacket));
                                            if (mConnService != null) {
                                                mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                            }

                                            Log.d("sticker0", "Add Sticker Ready for the 0x00");
                                            ImageTransferCount = 1;
                                        }
                                        break;
                                    case 0x04:

                                        Log.e(TAG, "actionResponse: Filter");
                                        break;
                                    // First border step: the small asset is loaded and announced
                                    // as image index 0, and the step counter becomes 1. Unlike the
                                    // sticker case, this runs at any step.
                                    case 0x05:
                                        Log.e(TAG, "actionResponse: AddBorder");

                                        Log.v(TAG_DEBUG_DEV, "Got the response for AddBorder");


                                        try {
                                            InputStream ims = getAssets().open("border_sync/b" + newBorderId + "_small.jpg");

                                            int size = ims.available();
                                            Log.v(TAG_DEBUG_DEV, "Small image size " + size);
                                            ImagebyteArray = new byte[size];
                                            ims.read(ImagebyteArray);
                                            ims.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        byte[] readyPacket = BluetoothConn.getAddBorderReady(ImagebyteArray, 0, newBorderId);

                                        if (mConnService != null) {

                                            mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                        }
                                        Log.v(TAG_DEBUG_DEV, "Packet written for Add Border Ready for 0x00");
                                        ImageTransferCount = 1;
                                        break;
                                    case 0x06:
                                        Log.e(TAG, "actionResponse: UploadReady");
                                        break;
                                    case 0x07:
                                        // The bytes of BluetoothConn.DeviceName are written and
                                        // the operation ends at once, without waiting for another
                                        // reply.
                                        Log.e(TAG, "actionResponse: DeviceName");
                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.DeviceName.getBytes());
                                        }

                                        Log.d("QueSize : ", "Removed88 " + OperationQueue.size());
                                        processInQueueIsFinished();
                                        break;
                                    // The printer accepted a sticker ready packet, so the image
                                    // loaded for it is written now.
                                    case 0x08:
                                        Log.e(TAG, "actionResponse: AddStickerReady");
                                        Log.d(TAG, "actionResponse: ImagebyteArray Lenth AddStickerReady " + ImagebyteArray.length);
                                        Log.d(TAG, "actionResponse: ImagebyteArray Lenth AddStickerReady " + ImagebyteArray);
                                        Log.d(TAG, "Write Image for Image count AddStickerReady " + ImageTransferCount);

                                        checkBitmapforImage(ImagebyteArray);
                                        Log.d(TAG, "actionResponse: AddStickerReady (0x08)=" + BluetoothConn.bytesToHex(ImagebyteArray));
                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, ImagebyteArray);
                                        }
                                        break;
                                    case 0x09:
                                        Log.e(TAG, "actionResponse: AddBorderReady");

                                        Log.v(TAG, "Write Image for Image count " + ImageTransferCount);
                                        mConnService.writeToSocket(BluetoothConn.MainSocket, ImagebyteArray);
                                        break;
                                    case 0x0A:
                                        Log.d(TAG, "actionResponse: Upload");
                                        break;
                                    // Start of an update: the slot counter moves from -1 to 0, and
                                    // the first file is announced.
                                    case 0x0B:
                                        Log.e(TAG, "actionResponse: StartOfSendAck : Upgrade");
                                        fTransferCount++;
                                        Log.v("Firmware", "Recieved the start of send ack for the firmware");
                                        updateReadyFirmware();
                                        break;
                                    case 0x0C:
                                        Log.e(TAG, "actionResponse: TMD");
                                        sendFirmware();
                                        break;
                                }
                            } else {
                                // An error reply clears PRINT_CMD_ISSUED; showErrorMessage also
                                // starts the head of the queue again.
                                Log.e(TAG, "actionResponse: bytes[9] != 0");
                                SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
                                showErrorMessage(readBuf[9], false);
                                if (isStickerOp) {
                                    intent = new Intent("dissmiss_dialog");
                                    sendBroadcast(intent);
                                    isStickerOp = false;
                                }
                            }
                            break;

                        // End-of-transfer acknowledgements; byte 8 again names the transfer.
                        case 0x01:
                            Log.e(TAG, "actionResponse: EndOfReceivedAck : " + readBuf[8]);

                            switch (readBuf[8]) {

                                case 0x00:
                                    Log.d(TAG, "actionResponse: EndOfRecievedAck for Image for print");
                                    break;
                                // A cnx or firmware file (tmd is handled at 0x0C below) was
                                // received, so the next slot is announced, or the update ends when
                                // no slot is left.
                                case 0x01:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For New CNX");
                                    fTransferCount++;
                                    updateReadyFirmware();
                                    break;
                                case 0x02:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For Firmware");
                                    fTransferCount++;
                                    updateReadyFirmware();
                                    break;
                                case 0x03:
                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For AddSticker");
                                    break;
                                case 0x05:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For AddBorder");
                                    break;
                                case 0x06:
                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For UploadReady");
                                    break;
                                case 0x07:
                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For DeviceName");
                                    break;
                                // Sticker sequence after each image is received: step 1 announces
                                // the _45_160 asset, step 2 the _1024 asset, and step 3 the
                                // _45_1024 asset. Step 4 counts one more synced sticker,
                                // broadcasts completion and ends the operation. Every file name is
                                // built from newStickerId.
                                case 0x08:
                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For AddStickerReady");

                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For AddStickerReady Image Count" + ImageTransferCount);
                                    if (ImageTransferCount == 1) {

                                        try {
                                            InputStream ims = getAssets().open("sticker_sync/s" + newStickerId + "_45_160.jpg");
                                            ImagebyteArray = new byte[ims.available()];
                                            Log.d(TAG, "actionResponse: " + ImagebyteArray.length);
                                            ims.read(ImagebyteArray);
                                            ims.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e(TAG, "actionResponse: ImageBytesArray" + BluetoothConn.bytesToHex(ImagebyteArray));
                                        byte[] readyPacket = BluetoothConn.getAddStickerReady(ImagebyteArray, 1, newStickerId);
                                        Log.d(TAG, "ImageTransferCount1==" + BluetoothConn.bytesToHex(readyPacket));
                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                        }
                                        ImageTransferCount = 2;

                                        Log.e("sticker1", "Add Sticker Ready for the 0x01");
                                        Log.d("sticker1", "completeBluetoothCOntrollerSticker1");
                                    } else if (ImageTransferCount == 2) {
                                        try {
                                            InputStream ims = getAssets().open("sticker_sync/s" + newStickerId + "_1024.jpg");
                                            ImagebyteArray = new byte[ims.available()];
                                            ims.read(ImagebyteArray);
                                            ims.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e(TAG, "actionResponse: ImageBytesArray" + BluetoothConn.bytesToHex(ImagebyteArray));
                                        byte[] readyPacket = BluetoothConn.getAddStickerReady(ImagebyteArray, 2, newStickerId);
                                        Log.d(TAG, "ImageTransferCount2==" + BluetoothConn.bytesToHex(readyPacket));

                                        Log.e("sticker2", "Add Sticker Ready for the 0x02");
                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                        }
                                        ImageTransferCount = 3;

                                        Log.d("sticker2", "completeBluetoothCOntrollerSticker2");
                                    } else if (ImageTransferCount == 3) {
                                        try {
                                            InputStream ims = getAssets().open("sticker_sync/s" + newStickerId + "_45_1024.jpg");
                                            ImagebyteArray = new byte[ims.available()];
                                            ims.read(ImagebyteArray);
                                            ims.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e(TAG, "actionResponse: ImageBytesArray" + BluetoothConn.bytesToHex(ImagebyteArray));
                                        byte[] readyPacket = BluetoothConn.getAddStickerReady(ImagebyteArray, 3, newStickerId);
                                        Log.d(TAG, "ImageTransferCount3==" + BluetoothConn.bytesToHex(readyPacket));

                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                        }
                                        ImageTransferCount = 4;

                                        Log.d("sticker3", "completeBluetoothCOntrollerSticker3");
                                    } else if (ImageTransferCount == 4) {
                                        Constants.stickerToSync++;
                                        Log.d(TAG, "ImageTransferCount4");
                                        Log.d(TAG, "" + Constants.stickerToSync);
                                        sendBroadcast(new Intent(BluetoothConn.ALERT_STICKER_UPLOAD_COMPLETE));
                                        processInQueueIsFinished();
                                    }
                                    break;
                                case 0x09:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For AddBorderReady");
                                    Log.v(TAG_DEBUG_DEV, "actionResponse: EndOfReceivedAck For AddBorderReady");

                                    // Border sequence after each image: step 1 announces the
                                    // _large asset as image index 1, and step 2 ends the
                                    // operation, counts the frame and broadcasts completion.
                                    if (ImageTransferCount == 1) {
                                        try {
                                            InputStream ims = getAssets().open("border_sync/b" + newBorderId + "_large.jpg");
                                            ImagebyteArray = new byte[ims.available()];
                                            ims.read(ImagebyteArray);
                                            ims.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        byte[] readyPacket = BluetoothConn.getAddBorderReady(ImagebyteArray, 1, newBorderId);
                                        if (mConnService != null) {
                                            mConnService.writeToSocket(BluetoothConn.MainSocket, readyPacket);
                                        }
                                        Log.v(TAG_DEBUG_DEV, "Packet written for Add Border Ready for large 0x01");
                                        ImageTransferCount = 2;
                                    } else if (ImageTransferCount == 2) {
                                        Log.v(TAG_DEBUG_DEV, "Border transfer completed");
                                        Log.d("QueSize : ", "Removed100 " + OperationQueue.size());
                                        processInQueueIsFinished();

                                        countOfFrameUploaded++;
                                        Log.d("frameUPloda", "completeBluetborder");
                                        sendBroadcast(new Intent(BluetoothConn.ALERT_BORDER_UPLOAD_COMPLETE));
                                    }
                                    break;
                                case 0x0A:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For Upload");
                                    Log.d(TAG, "actionResponse: " + BluetoothConn.bytesToHex(readBuf));
                                    Log.d(TAG, "actionResponse: EndOfReceivedAck For Upload");
                                    break;
                                // This reply and 0x0D both cancel an update: the sending thread
                                // stops before its next chunk, the UI is told, and the operation
                                // ends if one is in process.
                                case 0x0B:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For Upgrade");
                                    isUpgradeCancel = true;
                                    sendBroadcast(new Intent(BluetoothConn.FIRMWARE_UPGRADE_CANCEL));
                                    Log.e(TAG, "actionResponse: Firmware Download later from Snap");
                                    if (BluetoothConnController.OperationInProcess != null) {
                                        processInQueueIsFinished();
                                    }
                                    break;
                                case 0x0C:
                                    Log.e(TAG, "actionResponse: EndOfReceivedAck For TMD");

                                    fTransferCount++;
                                    updateReadyFirmware();
                                    break;
                                case 0x0D:
                                    isUpgradeCancel = true;
                                    sendBroadcast(new Intent(BluetoothConn.FIRMWARE_UPGRADE_CANCEL));
                                    Log.e(TAG, "actionResponse: Firmware Download later from Snap");
                                    if (BluetoothConnController.OperationInProcess != null) {
                                        Log.d("QueSize : ", "Removed101 " + OperationQueue.size());
                                        processInQueueIsFinished();
                                    }

                                    break;
                            }
                            break;
                    }

                    break;
                case 0x02:
                    switch (readBuf[7]) {
                        // The printer starts an update itself. A new in-process operation is made
                        // without being added to the queue, the type comes from byte 8, and the
                        // slot counter is set to 0 before the first file is announced. When it
                        // ends, processInQueueIsFinished finds nothing to remove but still clears
                        // it and starts the next operation.
                        case 0x03:
                            OperationInProcess = new Operation(OperationId++, Constants.OPERATION_FIRMWARE_UPDATE, Constants.OPERATION_INPROCESS, null);
                            isUpgradeCancel = false;
                            typeFirmwareUpdate = readBuf[8];

                            setFirmwareArray(typeFirmwareUpdate);
                            fTransferCount = -1;
                            fTransferCount++;
                            Log.d(TAG, "actionResponse: updateReadyFirmware");
                            updateReadyFirmware();
                            break;
                        case 0x05:
                            Log.e(TAG, "Firmware Version Received");
                            intent = new Intent(BluetoothConn.FIRMWARE_TMD_VERSION_RESPONSE);
                            intent.putExtra(BluetoothConn.DEVICE_ADDRESS, BluetoothConn.MainConnectedBluetoothDeviceAddress);
                            intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                            sendBroadcast(intent);
                            Log.d("QueSize : ", "Removed102 " + OperationQueue.size());
                            processInQueueIsFinished();
                            break;
                        // Cancel from the printer: sending stops and the slot counter is reset,
                        // but the operation is not ended here.
                        case 0x01:
                            Log.e(TAG, "actionResponse: Upgrade Cancel");
                            isUpgradeCancel = true;
                            fTransferCount = -1;
                            sendBroadcast(new Intent(BluetoothConn.FIRMWARE_UPGRADE_CANCEL));
                            break;
                        default:
                            break;
                    }
                    break;
                // An error report is shown only when byte 7 is 0, with byte 8 as the code.
                case 0x04:
                    Log.e(TAG, "actionResponse: ErrorMessageAck: " + readBuf[8]);
                    Log.e(TAG, "actionResponse: ErrorMessageAck: " + readBuf[7]);

                    if (readBuf[7] == 0x00) {
                        showErrorMessage(readBuf[8], false);
                        if (isStickerOp) {
                            intent = new Intent("dissmiss_dialog");
                            sendBroadcast(intent);
                            isStickerOp = false;
                        }
                    }
                    break;
                // Print progress: byte 8 is passed on as a byte extra together with the image URL.
                // The broadcast is skipped when imgId has no list.
                case 0x05:

                    Log.e(TAG_DEBUG_DEV, "actionResponse: Print % : " + readBuf[8]);
                    intent = new Intent(BluetoothConn.ALERT_PRINT_PROGRESS_PERCENTAGE);
                    intent.putExtra(Constants.INTENT_PER_DATA, readBuf[8]);
                    printImageList = printImageMap.get(imgId);
                    if (printImageList != null) {
                        intent.putExtra("SELECTED_IMAGE_LIST", printImageList.get(0).getImageUrl());
                        sendBroadcast(intent);
                    }

                    break;
                // This reply ends the operation without a broadcast; the battery reply that is
                // broadcast has 0x0F at index 6.
                case 0x07:
                    Log.e(TAG, "actionResponse: GetBatteryLevelResponse: " + readBuf[8]);

                    Log.d("QueSize : ", "Removed104 " + OperationQueue.size());
                    processInQueueIsFinished();
                    break;

                case 0x08:
                    Log.e(TAG, "actionResponse: EndOfReceivedAck For Send Device name");

                    break;
                // The sticker list reply and the border list reply (0x0C below) are each broadcast
                // with the raw packet and end the operation; other values of byte 7 are ignored.
                case 0x0A:
                    Log.e(TAG, "actionResponse: EndOfReceivedAck For Sticker Response");
                    switch (readBuf[7]) {

                        case 0x01:
                            Log.e(TAG, "actionResponse: GetStickerResponse");
                            intent = new Intent(BluetoothConn.GET_STICKER_RESPONSE);
                            intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                            sendBroadcast(intent);
                            Log.d("QueSize : ", "Removed105 " + OperationQueue.size());
                            processInQueueIsFinished();
                            break;
                    }
                    break;

                case 0x0C:
                    switch (readBuf[7]) {

                        case 0x01:
                            Log.e(TAG, "actionResponse: getBorderresponse");
                            intent = new Intent(BluetoothConn.GET_BORDER_RESPONSE);
                            intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                            sendBroadcast(intent);
                            Log.d("QueSize : ", "106 " + OperationQueue.size());
                            processInQueueIsFinished();
                            break;
                    }
                    break;
                case 0x0D:
                    Log.e(TAG, "actionResponse: GetPageTypeResponse: " + readBuf[8]);
                    Intent pageTypeIntent = new Intent(BluetoothConn.GET_PAGE_TYPE_RESPONSE);
                    pageTypeIntent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                    sendBroadcast(pageTypeIntent);
                    Log.d("QueSize : ", "107 " + OperationQueue.size());
                    processInQueueIsFinished();
                    break;
                case 0x0F:
                    Log.e(TAG, "actionResponse: GetBatteryLevelResponse: " + readBuf[8]);
                    Intent batteryLevelIntent = new Intent(BluetoothConn.GET_BATTERY_LEVEL_RESPONSE);
                    batteryLevelIntent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                    sendBroadcast(batteryLevelIntent);

                    Log.d("QueSize : ", "108 " + OperationQueue.size());
                    processInQueueIsFinished();
                    break;
                case 0x10:
                    Log.e(TAG, "actionResponse: GetAutoPowerOffTime: " + readBuf[8]);
                    intent = new Intent(BluetoothConn.GET_AUTO_POWER_OFF_RESPONSE);
                    intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, readBuf);
                    sendBroadcast(intent);
                    Log.d("QueSize : ", "109 " + OperationQueue.size());
                    processInQueueIsFinished();
                    break;
                case 0x11:
                    //UPA Image Upload
                    Log.d(TAG, "UPA Image Upload");
                    switch (readBuf[7]) {
                        // Upload-ready request: bytes 9 to 11 give the size big-endian, with a
                        // zero high byte added, so 0x01, 0x86, 0xA0 means 100000. A size above
                        // zero is acknowledged and switches MessageHandler to collecting raw
                        // bytes. A size of zero is refused with an error packet carrying 16.
                        case 0x00:
                            imageSize = byteArrayToInt1(new byte[]{0x00, readBuf[9], readBuf[10], readBuf[11]});
                            UploadImageData = new ByteArrayOutputStream();
                            Log.d(TAG, " UploadReady Request recieved writing start of send ack with imagesize  " + imageSize);
                            if (imageSize > 0) {
                                Log.d("Upload", "Sending StartOfAck for UploadReady Image Size " + imageSize);
                                Log.d(TAG, "Upload ready=" + BluetoothConn.bytesToHex(BluetoothConn.getStartOfSendAckRequestPacket()));
                                if (mConnService != null) {
                                    Log.d(TAG, "Upload ready=" + BluetoothConn.bytesToHex(BluetoothConn.getStartOfSendAckRequestPacket()));
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getStartOfSendAckRequestPacket());
                                }

                                isReceivingImageData = true;

                                intent = new Intent(BluetoothConn.START_PROGRESS_DIALOG);
                                intent.putExtra(BluetoothConn.RECIEVED_BYTEDATA, "Receiving Image..");
                                sendBroadcast(intent);
                            } else {
                                if (mConnService != null) {
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getErrorMessageAckPacket((byte) 16));
                                }
                                isReceivingImageData = false;
                            }

                            break;
                        // Upload request: it is answered with the start-of-send acknowledgement
                        // packet, with byte 8 changed to 0x0A. The same packet shape also makes
                        // MessageHandler end any upload in progress before it gets here.
                        case 0x02:
                            Log.d(TAG, " Upload Request recieved writing start of send ack");
                            Log.d("Upload", "Sending StartOfAck for Upload");
                            byte[] finalBytes = BluetoothConn.getStartOfSendAckRequestPacket();
                            finalBytes[8] = 0x0A;
                            Log.d(TAG, "Upload=" + BluetoothConn.bytesToHex(finalBytes));
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, finalBytes);
                            }
                            break;

                    }
                    break;

                default:

                    break;
            }

        } else
            Log.e(TAG, "actionResponse: Bytes null");
    }


    /**
     * Ends the current operation: it is removed from the queue and cleared, and then the next one
     * starts. With nothing in process it does nothing, so a second call for the same reply has no
     * effect.
     */
    private void processInQueueIsFinished() {
        Log.e(TAG, "processInQueueIsFinished: OperationInProcess = " + OperationInProcess);

        if (OperationInProcess != null) {
            Log.e(TAG, "processInQueueIsFinished: Queue Size BEFORE removing operation = " + OperationQueue.size());
            OperationQueue.remove(OperationInProcess);
            OperationInProcess = null;
            Log.e(TAG, "processInQueueIsFinished: Queue Size AFTER removing operation = " + OperationQueue.size());

            // If the queue is now empty while a sticker or border operation was flagged, the flag
            // is cleared and ALERT_STICKER_UPLOAD_IN_COMPLETE is sent instead of calling
            // ProcessQueue.
            if (OperationQueue.size() == 0 && isStickerOp) {
                sendBroadcast(new Intent(BluetoothConn.ALERT_STICKER_UPLOAD_IN_COMPLETE));
                isStickerOp = false;
            } else {
                ProcessQueue();
            }
        }
    }

    /**
     * Reports an error to the UI only once until the pop-up flag is reset, and marks the printer
     * as in error, which shortens the watchdog period for a print to 9000 ms. For codes 2, 4, 5
     * and 15, while currentPrintCount is above zero, that count is lowered by one. The operation
     * is cleared but left in the queue, so ProcessQueue starts it again.
     */
    private void showErrorMessage(byte errorId, boolean sent) {
        Log.e(TAG, "showErrorMessage: ERROR_MESSAGE_ACKNOWLEDGEMENT isShowPopUpFirsTime" + isShowPopUpFirsTime);
        if (!isShowPopUpFirsTime) {
            isShowPopUpFirsTime = true;
            Intent intent = new Intent(BluetoothConn.ERROR_MESSAGE_ACKNOWLEDGEMENT);
            intent.putExtra(BluetoothConn.DEVICE_ADDRESS, BluetoothConn.MainConnectedBluetoothDeviceAddress);
            intent.putExtra("error", errorId);
            sendBroadcast(intent);
            Global.printerStatus = Constants.PRINTING_ERROR;
            if (currentPrintCount > 0) {
                if ((errorId == 2 || errorId == 4
                    || errorId == 5 || errorId == 15)) {
                    currentPrintCount--;
                }
            }

        }
        if (OperationInProcess != null) {
            Log.d("QueSize : ", "Removed103 " + OperationQueue.size() + " " + OperationInProcess.getOperationCode());
            OperationInProcess = null;
        }
        ProcessQueue();
    }

    /**
     * Scans the saved file so the gallery shows it. Once the scan of that path is done it tells the
     * screens and disconnects. A null path is ignored.
     */
    public void addMediaToGallery(final Uri path) {
        if (path == null) {
            return;
        }

        try {
            // Tells the gallery screens to reload.
            Global.isGallaryNeedRefresh = true;
            mScanner = new MediaScannerConnection(PolaroidApplication.applicationContext, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // The scan can start only once the scanner service is connected, so it is
                    // requested here, with the path typed as JPEG.
                    mScanner.scanFile(path.getPath(), "image/jpeg");
                }

                @Override
                public void onScanCompleted(String s, Uri uri) {
                    // The response is broadcast for every completed scan; the connection is closed
                    // only when the scanned path is the one requested.
                    sendBroadcast(new Intent(BluetoothConn.GET_IMAGE_FROM_SNAP_RESPONSE));
                    try {
                        if (s.equals(path.getPath()))
                            mScanner.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mScanner.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the received image bytes to a new media file off the main thread. The response
     * broadcast goes out once the file was scanned, whether or not it was written, or at once when
     * no file could be made.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, Void> {
        File path;
        byte[] bytes;

        public SaveImageAsync(byte[] imageBytes) {
            bytes = imageBytes;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileOutputStream fileOutputStream = null;
            Log.e("Upload", "Write Upload process completed packet");
            path = AppUtil.getOutputMediaFile(context, Constants.IMAGE);
            String filename = path.getPath();
            Log.d(TAG, "File created on the path " + filename);
            try {
                fileOutputStream = new FileOutputStream(filename);
                Log.d(TAG, "Taken the stream of the file");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.write(bytes);
                    Log.d(TAG, "Data written in the file");
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (path != null) {
                addMediaToGallery(Uri.fromFile(path));
                Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error in Image Upload", Toast.LENGTH_LONG).show();
                sendBroadcast(new Intent(BluetoothConn.GET_IMAGE_FROM_SNAP_RESPONSE));
            }
        }
    }

    private void checkBitmapforImage(byte[] imageBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }
}
