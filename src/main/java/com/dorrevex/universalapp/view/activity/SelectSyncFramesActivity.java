/*
 * Lets the user pick exactly five of fifteen bundled frame images to replace the five frame ids
 * the device currently holds, then queues one replace operation per changed id. onCreate fills the
 * static id-to-asset table, reads the device ids from the intent extra, seeds the editable
 * selection with those same ids and hands fifteen models to the grid adapter. Checkbox callbacks
 * from the adapter edit the selection list and keep it at five or fewer. On upload, ids that left
 * the selection are paired in order with ids that entered it, each pair is queued through
 * BluetoothConnController, a broadcast reports the queued items and a loader dialog waits for the
 * result.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.SyncFrameAdapter;
import com.dorrevex.universalapp.controller.dialog.LoaderDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.model.screen.sync.StickerSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Acts as its own click listener for the upload and cancel views and as the adapter's checkbox
 * listener, so all selection state lives in the fields below.
 */
public class SelectSyncFramesActivity extends BaseActivity implements View.OnClickListener, SyncFrameAdapter.FrameItemClickListener {

    /**
     * Maps frame ids 1 to 15 to their large and small asset paths; being static, one table is
     * shared by every instance and is refilled with identical entries on each onCreate.
     */
    private static final Hashtable<Integer, ArrayList<String>> dataBorder = new Hashtable<>();

    private RecyclerView recyclerViewFrame;
    private SyncFrameAdapter frameAdapter;
    private GridLayoutManager gridLayoutManager;
    private Button btnUploadToCamera;
    /**
     * Replaced wholesale by the intent extra when extras exist; isIdContainInSelectedArray sorts
     * it in place, so once the grid is built its order is ascending.
     */
    private int[] selectedBorderArray = {-1, -1, -1, -1, -1}; //Ids of the frames currently on the device
    /**
     * Seeded as a string copy of the device ids and held at five or fewer by handleImgCheck; an
     * upload needs exactly five.
     */
    private final ArrayList<String> selectedNewFrameList = new ArrayList<>(); //Store Id of new Frames(style) Selected by the user
    private TextView textViewSelect, textViewTitle;
    private LoaderDialog loaderDialog;
    /**
     * Device ids missing from the new selection, in the device array's sorted order.
     */
    private final ArrayList<String> oldDiffList = new ArrayList<>();
    /**
     * Selected ids not on the device, in selection order; also handed to the loader dialog.
     */
    private final ArrayList<String> newDiffList = new ArrayList<>();
    /**
     * Key is the replaced device id, value the id that replaces it.
     */
    private final Map<String, String> addStickersMap = new HashMap<>();
    private LinearLayout linearLayoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sync_frame_layout);
        initializeView();
        setFontFamily();
        // The table must be filled before preparFramesList reads it, and the device ids must be
        // read before setNewSelectedList copies them, so this order matters.
        prepareFramesMapFromAsset();
        getFramesFromIntent();
        setNewSelectedList();
        setSelectedPhotosTitle();
        // The first sort of the device array happens while these models are built, after
        // setNewSelectedList has already copied the ids in their intent order.
        setStickerAdapter(preparFramesList());
    }

    private void setFontFamily() {
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        // Only the upload button gets the regular face; other views keep the layout's fonts.
        btnUploadToCamera.setTypeface(regularTypeface);
    }

    private void getFramesFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Replaces the default five -1 entries with the ids supplied under FRAMES_FROM_DEVICE.
            selectedBorderArray = bundle.getIntArray("FRAMES_FROM_DEVICE");
        }
    }

    private void initializeView() {
        recyclerViewFrame = findViewById(R.id.recyclerViewFrame);
        btnUploadToCamera = findViewById(R.id.btnUploadToCamera);
        textViewSelect = findViewById(R.id.textViewSelect);
        textViewTitle = findViewById(R.id.textViewTitle);
        linearLayoutBack = findViewById(R.id.linearLayoutBack);
        // The select view acts as a cancel action on this screen, and the back row is hidden.
        textViewSelect.setText(getString(R.string.cancel));
        btnUploadToCamera.setOnClickListener(this);
        textViewSelect.setOnClickListener(this);
        linearLayoutBack.setVisibility(View.GONE);

            // Four-column vertical grid.
            gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            recyclerViewFrame.setLayoutManager(gridLayoutManager);

        // Starts empty; onCreate fills it through refreshAdapter once the models exist.
        frameAdapter = new SyncFrameAdapter(this, new ArrayList<StickerSelector>(), this,true);
        recyclerViewFrame.setAdapter(frameAdapter);
    }

    private void prepareFramesMapFromAsset() {
        // Each list holds the large path at index 0 and the small one at index 1.
        for (int i = 1; i <= 15; i++) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add("border_sync/b" + i + "_large.jpg");
            paths.add("border_sync/b" + i + "_small.jpg");
            dataBorder.put(i, paths);
        }
    }

    private void setNewSelectedList() {
        final String[] selectedNewArray = new String[selectedBorderArray.length];
        // Every device id is copied, -1 included, so a screen opened without extras starts with
        // five "-1" entries and a count of five.
        for (int i = 0; i < selectedBorderArray.length; i++) {
            selectedNewArray[i] = String.valueOf(selectedBorderArray[i]);
            selectedNewFrameList.add(selectedNewArray[i]);
        }
    }

    private void setSelectedPhotosTitle() {
        // With five ids the title reads 5 followed directly by the frames_selected text; the
        // button formats the same count into upload_to_camera.
        textViewTitle.setText(selectedNewFrameList.size() + "" + getString(R.string.frames_selected));
        btnUploadToCamera.setText(String.format(getString(R.string.upload_to_camera), selectedNewFrameList.size()));
    }

    private ArrayList<StickerSelector> preparFramesList() {
        ArrayList<StickerSelector> listStickers = new ArrayList<>();
        for (int index = 1; index <= 15; index++) {
            // Index 1 is the small image, used as the grid thumbnail.
            String path = dataBorder.get(index).get(1);
            StickerSelector model = new StickerSelector();
            model.setPath(path);
            model.setStickerId(index);
            // Ticked when the id is among the device's current frames.
            model.setSelected(isIdContainInSelectedArray(index));
            listStickers.add(model);
        }
        return listStickers;
    }

    private boolean isIdContainInSelectedArray(int stickerId) {
        // binarySearch needs a sorted array, so the field itself is sorted in place on every call,
        // which later makes createOldDiffArray walk the ids in ascending order.
        Arrays.sort(selectedBorderArray);
        return Arrays.binarySearch(selectedBorderArray, stickerId) >= 0;
    }

    private boolean isIdContainInNewArray(String stickerId) {
        // Compares strings, so ids must be in the decimal form String.valueOf produces.
        return selectedNewFrameList.contains(stickerId);
    }

    private void setStickerAdapter(ArrayList<StickerSelector> list) {
        frameAdapter.refreshAdapter(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadToCamera:
                handleSyncFrames();
                break;
            case R.id.textViewSelect:
                finish();
                break;
        }
    }

    private void handleSyncFrames() {
        // Upload is allowed only with exactly five picks, matching the five device slots.
        if (selectedNewFrameList.size() == 5) {
            // A new press after a closed loader starts from empty diffs, not the earlier upload's.
            oldDiffList.clear();
            newDiffList.clear();
            addStickersMap.clear();
            createOldDiffArray();
            createNewDiffArray();
            setMapOfNewAndOldDiffArray();
            // An empty new-diff means the selection equals the device set, so nothing is queued.
            if (newDiffList.size() > 0) {
                for (String oldId : oldDiffList) {
                    String newId = addStickersMap.get(oldId);
                    SharePreference.putBoolean(SelectSyncFramesActivity.this, "PRINT_CMD_ISSUED", true);
                    // Payload is "newId,oldId"; e.g. device {2,5,7,9,11} with 5 and 9 unticked,
                    // then 3 and 12 ticked, gives selection [2,7,11,3,12], old diff [5,9], new
                    // diff [3,12], and payloads "3,5" and "12,9".
                    BluetoothConnController.addOperation(Constants.OPERATION_ADD_BORDER, Constants.OPERATION_NOT_STARTED, (newId + "," + oldId));
                }
                // One broadcast after the loop announces that the queue gained items, and the
                // dialog opens only when at least one pair was queued.
                sendBroadcast(new Intent(BluetoothConn.ITEM_ADDED_IN_QUEUE));
                showAlertDialog();
            } else {
                Toast.makeText(this, getString(R.string.please_select_different_frames), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.select_all_frames), Toast.LENGTH_SHORT).show();
        }
    }

    void showAlertDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCancelable", false);
        bundle.putStringArrayList("selectedData",newDiffList);
        // BluetoothConnController.countOfFrameUploaded is shared static state and is reset before
        // each batch's dialog is shown.
        BluetoothConnController.countOfFrameUploaded = 0;
        loaderDialog = new LoaderDialog();
        loaderDialog.setArguments(bundle);
        loaderDialog.show(getFragmentManager(), "dialog");
        // Completion closes the screen whatever the result code; only RESPONSE_ADD_STICKER also
        // shows the success toast.
        loaderDialog.setUpgradeListener(new LoaderDialog.UpgradeCompleteListener() {
            @Override
            public void onUpgradeComplete(int res) {
                if (res == Constants.RESPONSE_ADD_STICKER) {
                    Log.d("frameUPloda", "complete");
                    Toast.makeText(SelectSyncFramesActivity.this, getString(R.string.frames_added_successfully), Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onUpgradeCancel() {
                // Cancel only dismisses the loader, leaving this screen and its selection in place
                // so upload can be pressed again.
                loaderDialog.dismiss();
            }
        });
    }

    // Pairs each frame id being replaced with the id that replaces it
    private void setMapOfNewAndOldDiffArray() {
        // Pairs by position: the i-th removed device id goes with the i-th newly selected id,
        // reading both lists in lockstep for as many entries as oldDiffList holds.
        for (int index = 0; index < oldDiffList.size(); index++) {
            String oldStickerId = oldDiffList.get(index);
            String newStickerId = newDiffList.get(index);
            addStickersMap.put(oldStickerId, newStickerId);
        }
    }

    private void createNewDiffArray() {
        for (String strId : selectedNewFrameList) {
            // parseInt turns the stored string back into the int the binary search needs.
            if (!isIdContainInSelectedArray(Integer.parseInt(strId))) {
                newDiffList.add(strId);
            }
        }
    }

    private void createOldDiffArray() {
        // Walks the device array, already sorted by earlier lookups, and keeps the ids the user
        // unticked.
        for (int index = 0; index < selectedBorderArray.length; index++) {
            String stickerId = String.valueOf(selectedBorderArray[index]);
            if (!isIdContainInNewArray(stickerId)) {
                oldDiffList.add(stickerId);
            }
        }
    }

    @Override
    public void handleImgCheck(int position, StickerSelector model, CheckBox checkBox) {
        Log.d("SELECTOR : ", model.getStickerId() + "");
        String id = String.valueOf(model.getStickerId());
        // The checkbox has already changed state when this runs, so isChecked gives the new state.
        if (checkBox.isChecked()) {
            if (!selectedNewFrameList.contains(id)) {
                // A sixth tick is undone on the box itself and refused with a toast, keeping the
                // list at five or fewer.
                if (selectedNewFrameList.size() < 5) {
                    selectedNewFrameList.add(id);
                } else {
                    checkBox.setChecked(false);
                    Toast.makeText(this, getString(R.string.select_only_five_frames), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Removes by value because the argument is a String; an id not in the list leaves it
            // unchanged.
            selectedNewFrameList.remove(id);
        }
        // Title and button count refresh after every callback, including a refused tick.
        setSelectedPhotosTitle();
    }
}
