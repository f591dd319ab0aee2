package com.dorrevex.universalapp.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.PrintProgressAdapter;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.Operation;
import com.dorrevex.universalapp.controller.util.Constants;

import java.util.ArrayList;

/**
 * Print progress and printer alerts after prints are queued. One row per queued print, the first
 * with the progress of the print running; BaseActivity fills the overlay with the count and shows
 * printer errors here, whose OK returns to MainActivity (Global.showCustomDialog).
 */
public class PrintAlertDiaogActivity extends BaseActivity implements BaseActivity.Messanger {
    private final ArrayList<String> imgUrlList = new ArrayList<>();
    private PrintProgressAdapter adapter;
    private int progressPercent;

    private final BroadcastReceiver printReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PRINT_PROGRESS_PERCENT".equals(intent.getAction())) {
                progressPercent = intent.getIntExtra("message", 0);
            }
            refreshPrintList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_alert_dialog);
        setPostman(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewPrintProgress);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrintProgressAdapter(this);
        recyclerView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter("PRINT_PROGRESS_PERCENT");
        filter.addAction("REFRESH_PRINT_UI");
        filter.addAction("PRINTING_STARTED");
        ContextCompat.registerReceiver(this, printReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        refreshPrintList();
    }

    /**
     * The prints still in the queue, by image URL (field 5 of the print parameter).
     */
    private void refreshPrintList() {
        imgUrlList.clear();
        for (Operation operation : BluetoothConnController.OperationQueue) {
            if (operation.getOperationCode() == Constants.OPERATION_PRINT) {
                imgUrlList.add(operation.getOperationParameter().split(",")[5]);
            }
        }
        adapter.setTotalPrintCounts(imgUrlList.size());
        adapter.setImageAndPrintProgress(imgUrlList, progressPercent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(printReceiver);
        super.onDestroy();
    }

    /**
     * 404 (with no data) is printCompleted: every print of the job has finished.
     */
    @Override
    public void onMessageReceived(int print, byte[] printerStatus) {
        if (print == 404) {
            adapter.setTotalPrintCounts(0);
            adapter.clearAdapterList();
            printingStatusOverlay.setVisibility(View.VISIBLE);
            tvNumPrintOverlay.setText(R.string.printing_completed);
            layoutPrintProgress.setBackgroundColor(getResources().getColor(R.color.progress_bar_completed));
        }
    }

    @Override
    public void onMessageBTDisconnected() {
    }
}
