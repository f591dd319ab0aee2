/*
 * Shows, in a four-column grid, the frames (borders) currently chosen on a connected printer. Each
 * view creation fills a shared map from frame ids to asset image paths, and each resume asks the
 * printer for its borders when it is connected, shows a blocking progress dialog and registers
 * this fragment with SyncActivity to receive messages. When the border response arrives, five ids
 * are read from the reply bytes, matched against the map and shown through the adapter, and the
 * ids are handed back to the activity. A Bluetooth disconnect or message 0 finishes the activity.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.SyncFrameAdapter;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.SyncActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import ly.kite.socialmedia.common.UIUtil;

public class FrameFragment extends Fragment implements SyncFrameAdapter.FrameItemClickListener, BaseActivity.Messanger {
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView recyclerViewFrame;
    private SyncFrameAdapter frameAdapter;
    private Dialog dialog;
    /**
     * Static map from frame id 1–15 to two asset paths: large at index 0, small at index 1. It is
     * shared by all instances and refilled with the same entries on each view creation.
     */
    private final static Hashtable<Integer, ArrayList<String>> dataBorder = new Hashtable<>();
    /**
     * The five frame ids reported by the printer. They stay -1 until a border response arrives,
     * and -1 never matches a map key.
     */
    private final int[] selectedBorderArray = {-1, -1, -1, -1, -1};

    public FrameFragment() {

    }

    @Override
    public void handleImgCheck(int position, StickerSelector item, final CheckBox chk) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_frame, container, false);

        initializeView(view);

        fontStyle();

        registerEvent();

        prepareFramesMapFromAsset();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getFramesFromDevice();
    }

    private void prepareFramesMapFromAsset() {

        // Keys run 1 through 15, and put replaces any earlier list, so repeated calls still leave
        // exactly 15 entries.
        for (int i = 1; i <= 15; i++) {
            ArrayList<String> imagesPaths = new ArrayList<>();
            imagesPaths.add("border_sync/b" + i + "_large.jpg");
            imagesPaths.add("border_sync/b" + i + "_small.jpg");
            dataBorder.put(i, imagesPaths);
        }
    }

    private void getFramesFromDevice() {
        // Any status other than not connected triggers the request. Otherwise no dialog is shown
        // and the grid stays empty.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED) {
            Constants.stickFramBrodCastSent = true;
            // The operation is queued first, then the broadcast tells the Bluetooth side that the
            // queue has a new item.
            BluetoothConnController.addOperation(Constants.OPERATION_GET_BORDER, Constants.OPERATION_NOT_STARTED, "");
            getActivity().sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));
            // A dialog left from an earlier resume is closed first.
            UIUtil.dismissDialog(dialog);
            dialog = UIUtil.showProgressDialog(getActivity(), false);
            setDialogBackListener();
        }
        ((SyncActivity) getActivity()).setPostman(this);
    }

    private void setDialogBackListener() {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialogInterface.dismiss();
                        break;
                }
                // Returning true consumes every key, so only back (which dismisses) has any effect
                // while the dialog is up.
                return true;
            }
        });
    }

    private void initializeView(View v) {
        recyclerViewFrame = v.findViewById(R.id.recyclerViewFrame);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerViewFrame.setLayoutManager(mGridLayoutManager);
        // The adapter starts with an empty list and is filled only after a border response.
        frameAdapter = new SyncFrameAdapter(getActivity(), new ArrayList<>(), this, false);
        recyclerViewFrame.setAdapter(frameAdapter);

    }

    private void fontStyle() {
    }

    private void registerEvent() {
    }

    @Override
    public void onMessageReceived(final int messNo, byte[] value) {
        switch (messNo) {
            case Constants.RESPONSE_GET_BORDER:
                Log.e("TAG", "onMessageReceived: Border : " + value[8] + " , " + value[9] + " , " + value[10] + " , " + value[11] + " , " + value[12]);
                UIUtil.dismissDialog(dialog);
                // Masking with 0xff turns the signed byte into 0–255, and the hex round trip gives
                // back that same number; for example, byte -1 becomes "ff", then 255, which has no
                // frame entry.
                selectedBorderArray[0] = Integer.parseInt(Integer.toHexString(value[8] & 0xff), 16);
                selectedBorderArray[1] = Integer.parseInt(Integer.toHexString(value[9] & 0xff), 16);
                selectedBorderArray[2] = Integer.parseInt(Integer.toHexString(value[10] & 0xff), 16);
                selectedBorderArray[3] = Integer.parseInt(Integer.toHexString(value[11] & 0xff), 16);
                selectedBorderArray[4] = Integer.parseInt(Integer.toHexString(value[12] & 0xff), 16);
                Log.e("TAG", "onMessageReceived: selectedBorderArray : " + selectedBorderArray[0] + " , " + selectedBorderArray[1] + " , " + selectedBorderArray[2] + " , " + selectedBorderArray[3] + " , " + selectedBorderArray[4]);
                setFramesAdapter(prepareFramesList());
                ((SyncActivity) getActivity()).setStickersFromDevice(selectedBorderArray);
                break;
            // Message number 0 closes the host activity.
            case 0:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        getActivity().finish();
    }

    private ArrayList<StickerSelector> prepareFramesList() {
        ArrayList<StickerSelector> stickerSelectors = new ArrayList<>();
        // Ids outside 1–15 are skipped, duplicates give repeated items and byte order is kept. For
        // example, ids {3, 0, 3, 16, 7} give items 3, 3, 7 with their small image paths.
        for (int value : selectedBorderArray) {
            if (dataBorder.containsKey(value)) {
                String imagePath = dataBorder.get(value).get(1);
                StickerSelector stickerSelector = new StickerSelector();
                stickerSelector.setPath(imagePath);
                stickerSelector.setStickerId(value);
                stickerSelectors.add(stickerSelector);
            }
        }
        return stickerSelectors;
    }

    private void setFramesAdapter(ArrayList<StickerSelector> framesList) {

        // Guards against a response arriving before initializeView has created the adapter.
        if (frameAdapter != null) {
            frameAdapter.refreshAdapter(framesList);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog still showing when the view goes away.
        if (dialog != null) {
            UIUtil.dismissDialog(dialog);
        }
    }
}
