/*
 * Shows an untitled loader with an animated image while a Bluetooth operation runs, such as a
 * firmware upgrade or a sticker or frame sync. It turns messages from the host activity and a
 * sticker broadcast into calls on an UpgradeCompleteListener. onStart registers the broadcast
 * receiver and hands this dialog to the host activity through setPostman, and onStop unregisters
 * the receiver. onMessageReceived switches on message codes, shows upgrade progress, keeps the
 * shared PRINT_CMD_ISSUED preference flag current, dismisses and notifies. Most paths call the
 * listener without a null check, so setUpgradeListener must be called before messages arrive.
 */
package com.dorrevex.universalapp.controller.dialog;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.DownloadFirmwareActivity;
import com.dorrevex.universalapp.view.activity.SelectSyncFramesActivity;
import com.dorrevex.universalapp.view.activity.SelectSyncStickersActivity;

import java.util.ArrayList;

public class LoaderDialog extends DialogFragment implements BaseActivity.Messanger {

    private String TAG = LoaderDialog.class.getName();
    private ImageView imageViewLoader;
    /**
     * Stays true when there are no arguments or the "isCancelable" key is absent. It gates the
     * back-key handler and the dialog's own cancelability.
     */
    private boolean isCancelable = true;
    private ArrayList<String> newDiffList = new ArrayList<>();
    private int totalDataTobeSynced = 0;
    private int MessageReceivedStatus = 0;
    /**
     * isPercentCountComplete is set by progress message 500 and read by message 0.
     * isStickerUploadComplete is set by the receiver and read in onResume.
     */
    private boolean isPercentCountComplete = false, isStickerUploadComplete = false, isFwUpgradeProcessIncomplete = false;
    private TextView tvProgressPercent;
    private int count = 0;
    /**
     * A new instance is made in every onStart. The latest one is what onStop unregisters.
     */
    StickerBroadCastReceiver stickerBroadCastReceiver;

    /**
     * First clears PRINT_CMD_ISSUED and dismisses. It then reports RESPONSE_ADD_STICKER_ERROR for
     * the incomplete-upload action and RESPONSE_ADD_STICKER otherwise. onUpgradeCancel follows in
     * both cases.
     */
    public class StickerBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharePreference.putBoolean(context, "PRINT_CMD_ISSUED", false);
            isStickerUploadComplete = true;
            String action = intent.getAction();
            dismiss();
            if (action.equalsIgnoreCase(BluetoothConn.ALERT_STICKER_UPLOAD_IN_COMPLETE)) {
                listener.onUpgradeComplete(Constants.RESPONSE_ADD_STICKER_ERROR);
            } else {
                listener.onUpgradeComplete(Constants.RESPONSE_ADD_STICKER);
            }
            listener.onUpgradeCancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the receiver has marked the upload complete, resuming clears the flag and reports
        // success instead of arming the back key. Otherwise the flag is set to show a command is
        // in progress.
        if (!isStickerUploadComplete) {
            SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", true);
            //prevent for hardware back button press
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes only when isCancelable came through as true. It ends the
                    // operation as cancelled, for a listener if one was set.
                    if (isCancelable) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                                dismiss();
                                if (listener != null) {
                                    listener.onUpgradeCancel();
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
            listener.onUpgradeComplete(Constants.RESPONSE_ADD_STICKER);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered here and unregistered in onStop, so it only hears broadcasts
        // while the dialog is started.
        IntentFilter stickerFilter = new IntentFilter(BluetoothConn.ALERT_STICKER_UPLOAD_IN_COMPLETE);
        stickerBroadCastReceiver = new StickerBroadCastReceiver();
        this.getActivity().registerReceiver(stickerBroadCastReceiver, stickerFilter);

        // Any failure while sizing the window is ignored, so the dialog keeps its default size.
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
        }

        // Only these three host activities are given this dialog as their message target. Under
        // any other host, onMessageReceived is not connected here.
        if (getActivity() instanceof DownloadFirmwareActivity) {
            ((DownloadFirmwareActivity) getActivity()).setPostman(this);
        } else if (getActivity() instanceof SelectSyncStickersActivity) {
            ((SelectSyncStickersActivity) getActivity()).setPostman(this);
        } else if (getActivity() instanceof SelectSyncFramesActivity) {
            ((SelectSyncFramesActivity) getActivity()).setPostman(this);
        }
    }

    /**
     * Null until setUpgradeListener is called. It is not restored when the system recreates the
     * dialog through the empty constructor.
     */
    private UpgradeCompleteListener listener;

    public LoaderDialog() {
        // Empty constructor is required for DialogFragment
    }

    public void setUpgradeListener(UpgradeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getActivity().unregisterReceiver(stickerBroadCastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater
                .inflate(R.layout.loader_layout, container, false);

        // Init view
        imageViewLoader = view.findViewById(R.id.imageViewLoader);

        tvProgressPercent = view.findViewById(R.id.tvProgressPercent);

        // Reads the arguments after the views are found and applies setCancelable from them.
        getDataFromBundle();

        // Plays the loader GIF with Glide. DiskCacheStrategy.SOURCE caches the original file
        // rather than resized frames.
        Glide.with(getActivity().getBaseContext())
                .load(R.drawable.loader)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(imageViewLoader);

        return view;
    }

    private void getDataFromBundle() {
        Bundle bundle = getArguments();
        // Without arguments, the defaults remain. With arguments but no "selectedData" key, Bundle
        // returns null and newDiffList becomes null.
        if (bundle != null) {
            isCancelable = bundle.getBoolean("isCancelable", true);
            newDiffList = bundle.getStringArrayList("selectedData");
            // With false, the framework no longer cancels the dialog on back or on an outside
            // touch.
            setCancelable(isCancelable);
        }
    }

    public interface UpgradeCompleteListener {
        void onUpgradeComplete(int status);

        void onUpgradeCancel();
    }

    /**
     * Uses imageViewLoader, so it works only after onCreateView has run.
     */
    public void setOperationComplete() {
        imageViewLoader.setImageResource(R.drawable.install_complete);
    }

    @Override
    public void onMessageReceived(final int message, final byte[] data) {
        Log.d(TAG, "" + message);
        try {
            Log.d("bluetoothAdapter : ", " " + message);

            switch (message) {
                // Clears both update-available flags and the command flag, then dismisses and
                // passes the same code to the listener.
                case Constants.FIRMWARE_UPGRADE_COMPLETE: {
                    SharePreference.putBoolean(getActivity(), getString(R.string.update_available), false);
                    SharePreference.putBoolean(getActivity(), "ISUPDATEAVAILABLE", false);
                    SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                    dismiss();
                    listener.onUpgradeComplete(message);
                    break;
                }
                case 500: {
                    SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", true);
                    System.out.println("FIRMWARE_UPDATE_STATUS ");
                    tvProgressPercent.setVisibility(View.VISIBLE);
                    // Progress is read as a signed byte from data[0]. For example, 50 shows "50%".
                    // Only exactly 100 sets isPercentCountComplete.
                    byte content = data[0];
                    Log.d("UPGRADE PROGRESS:", " " + String.valueOf(content));
                    // Math.round widens the byte to a float and returns the same integer. A byte
                    // of 100 gives "100", and a byte of -1 shows "-1%".
                    String result = String.valueOf(Math.round(content));
                    if (result.equalsIgnoreCase("100")) {
                        isPercentCountComplete = true;
                        SharePreference.putBoolean(getActivity(), "ISUPDATEAVAILABLE", false);
                    } else {
                        isPercentCountComplete = false;
                    }
                    tvProgressPercent.setText(result + "%");
                    break;
                }
                case Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT: {
                    SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                    // Under a DownloadFirmwareActivity context the error ends the operation as
                    // cancelled. Elsewhere the text for Global.errorCode is toasted and the
                    // listener gets this message code as a completion.
                    if (Global.mGlobalContext instanceof DownloadFirmwareActivity) {
                        dismiss();
                        listener.onUpgradeCancel();
                    } else {
                        String errorMessage = BluetoothConn.getPrintError(Global.errorCode, getActivity());
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        dismiss();
                        listener.onUpgradeComplete(message);
                    }
                    break;
                }
                case Constants.FIRMWARE_UPDATE_CANCEL: {
                    SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                    cancelFwUpgrade();
                    break;
                }
                case 0: {
                    SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                    // Reports FIRMWARE_UPGRADE_COMPLETE when the last progress value was exactly
                    // 100. Otherwise a non-cancelable dialog cancels the operation, and a
                    // cancelable one stays open.
                    if (isPercentCountComplete) {
                        dismiss();
                        listener.onUpgradeComplete(Constants.FIRMWARE_UPGRADE_COMPLETE);
                    } else {
                        if (!isCancelable)
                            cancelFwUpgrade();
                    }
                    break;
                }
                // The loader still showing ends the operation. The listener also hears the 412s
                // that come once it has gone (the sticker screen counts them).
                case Constants.RESPONSE_ADD_STICKER: {
                    // Once the dialog is detached, getActivity is null, so the preference write is
                    // skipped. dismiss and the listener still run.
                    if (isAdded()) {
                        SharePreference.putBoolean(getActivity(), "PRINT_CMD_ISSUED", false);
                    }
                    dismiss();
                    listener.onUpgradeComplete(Constants.RESPONSE_ADD_STICKER);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as the FIRMWARE_UPGRADE_COMPLETE branch, except that it leaves
     * PRINT_CMD_ISSUED unchanged.
     */
    private void FwUpgradeComplete(int message) {
        SharePreference.putBoolean(getActivity(), getString(R.string.update_available), false);
        SharePreference.putBoolean(getActivity(), "ISUPDATEAVAILABLE", false);
        dismiss();
        listener.onUpgradeComplete(message);
    }

    /**
     * The listener is notified before dismissing, which is the reverse of the completion paths.
     */
    private void cancelFwUpgrade() {
        listener.onUpgradeCancel();
        dismiss();
    }

    @Override
    public void onMessageBTDisconnected() {
        dismiss();
    }
}
