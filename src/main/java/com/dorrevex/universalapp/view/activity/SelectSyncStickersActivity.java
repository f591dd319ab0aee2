/*
 * Lets the user choose exactly five of 181 bundled sticker images to replace the five sticker ids
 * the device reports, then queues one replace operation per changed id. onCreate builds the static
 * id-to-asset table, reads the device ids from the intent extra, seeds the editable selection with
 * them and shows two header groups: stickers currently on the device, ticked, and all the rest.
 * Checkbox callbacks from the header adapter update both the selection list and the adapter's
 * selected state. On upload, removed device ids are paired by position with newly picked ids, each
 * pair is queued through BluetoothConnController, a broadcast reports the queued items and a
 * loader dialog waits for completion.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.StickerHeaderAdapter;
import com.dorrevex.universalapp.controller.dialog.LoaderDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;
import com.dorrevex.universalapp.model.screen.sync.Stickers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Serves as the header adapter's checkbox listener and as the click listener for the upload and
 * cancel views.
 */
public class SelectSyncStickersActivity extends BaseActivity implements StickerHeaderAdapter.StickerHeaderListener, View.OnClickListener {

    private RecyclerView recyclerViewStickerHeader;
    private StickerHeaderAdapter stickerListAdapter;
    private Button btnUploadToCamera;
    /**
     * Static and refilled with identical entries on each onCreate; each of ids 1 to 181 maps to
     * four paths, and index 0, the 160 image, is the one the list shows.
     */
    private static Hashtable<Integer, ArrayList<String>> dataSticker = new Hashtable<>(); //Asset paths of the images for each sticker
    /**
     * Overwritten by the intent extra when extras exist; sorted in place by
     * isIdContainInSelectedArray, so it is ascending once the list is built.
     */
    private int[] selectedStickerArray = {-1, -1, -1, -1, -1}; //Ids of the stickers currently on the device
    /**
     * String ids, seeded from the device array and capped at five by handleImgCheckboxClick.
     */
    private ArrayList<String> selectedNewStickerList = new ArrayList<>(); //Store Id of new Stickers selected by the user
    private TextView textViewSelect, textViewTitle;
    private LoaderDialog loaderDialog;
    /**
     * oldDiffList holds device ids dropped from the selection, newDiffList holds selected ids not
     * on the device, and addStickersMap pairs each dropped id with its replacement; all three are
     * cleared and rebuilt on each upload press.
     */
    private ArrayList<String> oldDiffList = new ArrayList<>();
    private ArrayList<String> newDiffList = new ArrayList<>();
    private Map<String, String> addStickersMap = new HashMap<>();
    private LinearLayout linearLayoutBack;
    /**
     * Counts RESPONSE_ADD_STICKER completions seen by this instance; the success toast depends on
     * it having reached 4.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sync_stickers_layout);
        initializeView();
        setFontFamily();
        // The asset table must be filled before prepareStickersList reads it, and the device ids
        // read before setNewSelectedList copies them.
        prepareStickersMapFromAsset();
        getStickersFromBundle();
        setNewSelectedList();
        setSelectedPhotosTitle();
        setStickerAdapter(prepareStickersList());
    }

    private void getStickersFromBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Replaces the default five -1 entries with the ids supplied under
            // STICKERS_FROM_DEVICE.
            selectedStickerArray = bundle.getIntArray("STICKERS_FROM_DEVICE");
        }
    }

    private void initializeView() {
        recyclerViewStickerHeader = findViewById(R.id.recyclerViewStickerHeader);
        btnUploadToCamera = findViewById(R.id.btnUploadToCamera);
        textViewSelect = findViewById(R.id.textViewSelect);
        textViewTitle = findViewById(R.id.textViewTitle);
        linearLayoutBack = findViewById(R.id.linearLayoutBack);
        // The select view acts as cancel here and the back row is hidden.
        textViewSelect.setText(getString(R.string.cancel));
        btnUploadToCamera.setOnClickListener(this);
        textViewSelect.setOnClickListener(this);
        linearLayoutBack.setVisibility(View.GONE);
    }

    private void setFontFamily() {
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        // Only the upload button receives the regular face.
        btnUploadToCamera.setTypeface(regularTypeface);
    }

    private void prepareStickersMapFromAsset() {
        // Each id gets a 160 and a 1024 path, each in a plain and a _45 variant.
        for (int i = 1; i <= 181; i++) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add("sticker_sync/s" + i + "_160.jpg");
            paths.add("sticker_sync/s" + i + "_45_160.jpg");
            paths.add("sticker_sync/s" + i + "_1024.jpg");
            paths.add("sticker_sync/s" + i + "_45_1024.jpg");
            dataSticker.put(i, paths);
        }
    }

    private ArrayList<Stickers> prepareStickersList() {
        ArrayList<Stickers> modelList = new ArrayList<>();
        ArrayList<StickerSelector> deviceStickerList = new ArrayList<>();
        ArrayList<StickerSelector> appStickerList = new ArrayList<>();
        // Splits the models into two groups in one pass: ids found on the device go ticked into
        // the device group and all others unticked into the app group, e.g. device
        // {3,10,40,77,120} yields 5 device entries and 176 app entries.
        for (int index = 1; index <= 181; index++) {
            String path = dataSticker.get(index).get(0);
            StickerSelector model = new StickerSelector();
            model.setPath(path);
            model.setStickerId(index);
            if (isIdContainInSelectedArray(index)) {
                model.setSelected(true);
                deviceStickerList.add(model);
            } else {
                model.setSelected(false);
                appStickerList.add(model);
            }
        }
        // The device group is added first and the app group second, each with a count equal to its
        // list size.
        Stickers deviceModel = new Stickers();
        deviceModel.setStickerName(getString(R.string.device_stickers));
        deviceModel.setStickerCount(deviceStickerList.size());
        deviceModel.setArrayListStickerPath(deviceStickerList);
        modelList.add(deviceModel);

        Stickers appModel = new Stickers();
        appModel.setStickerName(getString(R.string.app_stickers));
        appModel.setStickerCount(appStickerList.size());
        appModel.setArrayListStickerPath(appStickerList);
        modelList.add(appModel);
        return modelList;
    }

    private boolean isIdContainInSelectedArray(int stickerId) {
        // Sorting in place on each call keeps binarySearch valid and leaves the device array
        // ascending for createOldDiffArray.
        Arrays.sort(selectedStickerArray);
        return Arrays.binarySearch(selectedStickerArray, stickerId) >= 0;
    }

    private boolean isIdContainInNewArray(String stickerId) {
        // Compares strings, so ids must match the String.valueOf form.
        return selectedNewStickerList.contains(stickerId);
    }

    private void setNewSelectedList() {
        final String[] selectedNewArray = new String[selectedStickerArray.length];
        // Every device id is copied, -1 included, so the selection starts at five entries for a
        // five-slot array.
        for (int i = 0; i < selectedStickerArray.length; i++) {
            selectedNewArray[i] = String.valueOf(selectedStickerArray[i]);
            selectedNewStickerList.add(selectedNewArray[i]);
        }
    }

    private void setSelectedPhotosTitle() {
        // The count is shown directly before the stickers_selected text and formatted into the
        // button label.
        textViewTitle.setText(selectedNewStickerList.size() + "" + getString(R.string.stickers_selected));
        btnUploadToCamera.setText(String.format(getString(R.string.upload_to_camera), selectedNewStickerList.size()));
    }

    private void setStickerAdapter(ArrayList<Stickers> list) {
        // A new header adapter is built over the two groups, with checkbox clicks routed back to
        // this activity.
        stickerListAdapter = new StickerHeaderAdapter(this, list, this, true);
        recyclerViewStickerHeader.setAdapter(stickerListAdapter);
    }

    @Override
    public void handleImgCheckboxClick(int actualPosition, int headerPosition, StickerSelector model, CheckBox checkBox) {
        Log.d("SELECTOR : ", model.getStickerId() + "");
        String id = String.valueOf(model.getStickerId());
        // isChecked already gives the new state; the adapter's selected flag changes only when the
        // list does, so a refused sixth tick is reverted on the box and the model stays
        // unselected.
        if (checkBox.isChecked()) {
            if (!selectedNewStickerList.contains(id)) {
                if (selectedNewStickerList.size() < 5) {
                    selectedNewStickerList.add(id);
                    stickerListAdapter.setSelected(headerPosition, actualPosition, true);
                } else {
                    checkBox.setChecked(false);
                    Toast.makeText(this, getString(R.string.select_only_five_stickers), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Unticking removes the id and clears the adapter flag only when the id was in the
            // list.
            if (selectedNewStickerList.contains(id)) {
                selectedNewStickerList.remove(id);
                stickerListAdapter.setSelected(headerPosition, actualPosition, false);
            }
        }
        // Title and button count refresh after every callback.
        setSelectedPhotosTitle();
    }

    // Pairs each sticker id being replaced with the id that replaces it
    private void setMapOfNewAndOldDiffArray() {
        // Reads both lists by the same index, pairing the i-th removed device id with the i-th
        // newly picked id for as many entries as oldDiffList holds.
        for (int ind = 0; ind < oldDiffList.size(); ind++) {
            String oldStickerId = oldDiffList.get(ind);
            String newStickerId = newDiffList.get(ind);
            addStickersMap.put(oldStickerId, newStickerId);
        }
    }

    private void createNewDiffArray() {
        for (String strId : selectedNewStickerList) {
            // Keeps selection ids not on the device, in selection order; parseInt restores the int
            // the binary search needs.
            if (!isIdContainInSelectedArray(Integer.parseInt(strId))) {
                newDiffList.add(strId);
            }
        }
    }

    private void createOldDiffArray() {
        // Walks the device array in its sorted order and keeps the ids the user unticked.
        for (int ind = 0; ind < selectedStickerArray.length; ind++) {
            String stickerId = String.valueOf(selectedStickerArray[ind]);
            if (!isIdContainInNewArray(stickerId)) {
                oldDiffList.add(stickerId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadToCamera:
                handleUploadStickers();
                break;
            case R.id.textViewSelect:
                finish();
                break;
        }
    }

    void showAlertDialog() {
        Bundle bundle = new Bundle();
        // The loader receives the ids to upload and a not-cancelable flag; unlike the frame
        // screen, no shared upload counter is reset here.
        bundle.putBoolean("isCancelable", false);
        bundle.putStringArrayList("selectedData",newDiffList);
        loaderDialog = new LoaderDialog();
        loaderDialog.setArguments(bundle);
        loaderDialog.show(getFragmentManager(), "dialog");
        loaderDialog.setUpgradeListener(new LoaderDialog.UpgradeCompleteListener() {
            @Override
            public void onUpgradeComplete(int res) {
                Log.e(SelectSyncStickersActivity.class.getSimpleName(), "onUpgradeComplete: Done");
                Log.d("TAG", "onUpgradeComplete: " + res);
                // Only a RESPONSE_ADD_STICKER result advances count, and the toast shows only on
                // the call where count is already 4, the fifth such result this instance sees;
                // finish runs on every completion regardless.
                if (res == Constants.RESPONSE_ADD_STICKER) {
                    if (count == 4) {
                        Toast.makeText(getApplicationContext(), getString(R.string.stickers_added_successfully), Toast.LENGTH_SHORT).show();
                    }
                    count++;
                }
                finish();
            }

            @Override
            public void onUpgradeCancel() {
            }
        });
    }

    private void handleUploadStickers() {
        try {
            // Upload needs exactly five picks, one per device slot.
            if (selectedNewStickerList.size() == 5) {
                // A new press after a closed loader starts from empty diffs, not the earlier upload's.
                oldDiffList.clear();
                newDiffList.clear();
                addStickersMap.clear();
                createOldDiffArray();
                createNewDiffArray();
                setMapOfNewAndOldDiffArray();
                // No new ids means the selection matches the device set; nothing is queued and a
                // toast asks for different stickers.
                if (newDiffList.size() > 0) {
                    for (String oldId : oldDiffList) {
                        String newId = addStickersMap.get(oldId);
                        SharePreference.putBoolean(SelectSyncStickersActivity.this, "PRINT_CMD_ISSUED", true);
                        // Payload is "newId,oldId"; e.g. device {3,10,40,77,120} with 10 and 77
                        // unticked, then 150 and 5 ticked, gives selection [3,40,120,150,5], old
                        // diff [10,77], new diff [150,5], and payloads "150,10" and "5,77".
                        BluetoothConnController.addOperation(Constants.OPERATION_ADD_STICKER, Constants.OPERATION_NOT_STARTED, (newId + "," + oldId));
                    }
                    // A single broadcast after the loop reports that items were queued, then the
                    // loader opens.
                    sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));
                    showAlertDialog();
                } else {
                    Toast.makeText(this, getString(R.string.please_select_different_stickers), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.select_all_stickers), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
