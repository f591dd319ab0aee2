/*
 * Shows the stickers currently set on a connected Bluetooth printer. On each resume with a printer
 * connected, it queues a get-sticker operation, broadcasts that the queue changed and shows a
 * progress dialog. It also registers itself with SyncActivity to receive replies. A
 * RESPONSE_GET_STICKER reply is decoded into five sticker ids, which are matched against a static
 * id-to-asset-path table built in onCreateView. The matches replace the adapter's single header
 * entry, and the ids are handed back to SyncActivity. The activity is finished on message id 0 or
 * on Bluetooth disconnect.
 */
package com.dorrevex.universalapp.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.StickerHeaderAdapter;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;
import com.dorrevex.universalapp.model.screen.sync.Stickers;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.SyncActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import ly.kite.socialmedia.common.UIUtil;

public class StickerFragment extends Fragment implements StickerHeaderAdapter.StickerHeaderListener, BaseActivity.Messanger {
    private RecyclerView recyclerViewStickerHeader;
    private StickerHeaderAdapter stickerListAdapter;
    /**
     * Maps sticker ids 1 to 181 to four asset paths each; static, so it is shared by all instances
     * and refilled with the same values on every onCreateView.
     */
    private static final Hashtable<Integer, ArrayList<String>> dataSticker = new Hashtable<>();
    /**
     * Five device sticker ids; -1 marks an empty slot and never matches a key in dataSticker, so
     * unfilled slots add no list entry.
     */
    private final int[] selectedStickerArray = {-1, -1, -1, -1, -1};
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        // Creates the adapter that setStickerAdapter later updates, so it must run before any
        // reply is handled.
        initializeView(view);
        fontStyle();
        registerEvent();
        prepareStickersMapFromAsset();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getStickersFromDevice();
    }

    private void getStickersFromDevice() {
        // While disconnected, nothing is requested and no dialog is shown, but the fragment still
        // registers as the message receiver afterwards.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED) {
            Constants.stickFramBrodCastSent = true;
            BluetoothConnController.addOperation(Constants.OPERATION_GET_STICKER, Constants.OPERATION_NOT_STARTED, "");
            getActivity().sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));
            // Stays up until a 404 reply arrives or the view is destroyed. A dialog left from an
            // earlier resume is closed first.
            UIUtil.dismissDialog(dialog);
            dialog = UIUtil.showProgressDialog(getActivity(), false);
            setDialogBackListener();
        }
        ((SyncActivity) getActivity()).setPostman(this);
    }

    private void setDialogBackListener() {
        // Returning true for every key swallows all key events while the dialog is up; only back
        // dismisses it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    private void prepareStickersMapFromAsset() {
        for (int i = 1; i <= 181; i++) {
            ArrayList<String> stickerPathList = new ArrayList<>();
            // Index 0, the 160 variant, is the only entry read, by prepareStickersList.
            stickerPathList.add("sticker_sync/s"+i+"_160.jpg");
            stickerPathList.add("sticker_sync/s"+i+"_45_160.jpg");
            stickerPathList.add("sticker_sync/s"+i+"_1024.jpg");
            stickerPathList.add("sticker_sync/s"+i+"_45_1024.jpg");
            dataSticker.put(i, stickerPathList);
        }
    }

    private void registerEvent() {
    }

    private void fontStyle() {
    }

    private void initializeView(View view) {
        recyclerViewStickerHeader = view.findViewById(R.id.recyclerViewStickerHeader);
        ArrayList<Stickers> data = new ArrayList<>();
        Stickers model = new Stickers();
        model.setArrayListStickerPath(new ArrayList<>());
        data.add(model);
        // Placeholder header with an empty sticker list, shown until the device replies.
        stickerListAdapter = new StickerHeaderAdapter(getActivity(), data, this, false);
        recyclerViewStickerHeader.setAdapter(stickerListAdapter);
    }

    @Override
    public void handleImgCheckboxClick(int position, int headerPosition, StickerSelector item, CheckBox chkStickerSelection) {

    }

    @Override
    public void onMessageReceived(int msgId, byte[] msg) {
        Log.e("TAG", "##msg" + msgId);
        switch (msgId) {
            // Message id 0 closes the host activity.
            case 0: {
                getActivity().finish();
                break;
            }
            case Constants.RESPONSE_GET_STICKER: {
                // msg must hold at least 13 bytes, or indexing here throws
                // ArrayIndexOutOfBoundsException.
                Log.e("TAG", "onMessageReceived: Sticker : " + msg[8] + " , " + msg[9] + " , " + msg[10] + " , " + msg[11] + " , " + msg[12]);
                UIUtil.dismissDialog(dialog);
                // Bytes 8..12 of the reply hold the ids of the stickers set on the device
                selectedStickerArray[0] = Integer.parseInt(Integer.toHexString(msg[8]&0xff), 16);
                selectedStickerArray[1] = Integer.parseInt(Integer.toHexString(msg[9]&0xff), 16);
                selectedStickerArray[2] = Integer.parseInt(Integer.toHexString(msg[10]&0xff), 16);
                selectedStickerArray[3] = Integer.parseInt(Integer.toHexString(msg[11]&0xff), 16);
                selectedStickerArray[4] = Integer.parseInt(Integer.toHexString(msg[12]&0xff), 16);
                Log.e("TAG", "onMessageReceived: selectedStickerArray : " + selectedStickerArray[0] + " , " +  selectedStickerArray[1]+ " , " +selectedStickerArray[2]+ " , " +selectedStickerArray[3]+ " , " + selectedStickerArray[4]);
                // The list is rebuilt from the freshly decoded ids before the array is passed to
                // the activity.
                setStickerAdapter(prepareStickersList());
                ((SyncActivity) getActivity()).setStickersFromDevice(selectedStickerArray);
                break;
            }
        }
    }

    private void setStickerAdapter(ArrayList<StickerSelector> stickerSelectedList) {
        ArrayList<Stickers> data = new ArrayList<>();
        Stickers model = new Stickers();
        model.setStickerName(getString(R.string.str_stickers));
        // Counts only the matched stickers, so it can be fewer than five.
        model.setStickerCount(stickerSelectedList.size());
        model.setArrayListStickerPath(stickerSelectedList);
        data.add(model);
        stickerListAdapter.setStickerArrayList(data);
    }

    @Override
    public void onMessageBTDisconnected() {
        // Losing the Bluetooth link ends the screen, as message id 0 does.
        getActivity().finish();
    }

    private ArrayList<StickerSelector> prepareStickersList() {
        ArrayList<StickerSelector> stickerSelectedList = new ArrayList<>();
        // Keeps slot order and duplicates: ids {3, 0, 200, 3, 7} give paths for 3, 3 and 7,
        // dropping 0 and 200.
        for (int selectedID : selectedStickerArray) {
            if (dataSticker.containsKey(selectedID)) {
                String path = dataSticker.get(selectedID).get(0);
                StickerSelector selectSticker = new StickerSelector();
                selectSticker.setPath(path);
                selectSticker.setStickerId(selectedID);
                stickerSelectedList.add(selectSticker);
            }
        }
        return stickerSelectedList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog if the view goes away before a reply arrives, so it does not
        // outlive the view.
        if (dialog != null) {
            UIUtil.dismissDialog(dialog);
        }
    }
}
