/*
 * Lists the print jobs in progress. Row 0 is the print currently running and shows a progress bar;
 * every later row shows a waiting label with a cancel button. The row count comes from
 * setTotalPrintCounts, and the thumbnails and progress come from setImageAndPrintProgress, matched
 * to rows by index. Cancelling removes the first queued print operation that carries the row's
 * image URL from the static queue in BluetoothConnController, and lowers its counters along with
 * this adapter's own.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.printer.Operation;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;

import java.util.ArrayList;

public class PrintProgressAdapter extends RecyclerView.Adapter<PrintProgressAdapter.PrintViewHolder> implements View.OnClickListener {
    private final Context context;
    private ArrayList<String> imgUrlList = new ArrayList<>();
    /**
     * Number of rows shown; it is set apart from the URL list and drops by one when a cancel
     * succeeds.
     */
    private int totalPrintCount;

    /**
     * Applied only to the progress bar in row 0.
     */
    private int progressPercent;
    private String selectedPrintToCancel;

    public PrintProgressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PrintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.progress_status_bar_item, parent, false);
        return new PrintViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PrintViewHolder holder, int position) {
        // Row 0 stands for the running print, so its cancel button is hidden.
        if (position == 0) {
            holder.tvPreparingToPrint.setVisibility(View.GONE);
            holder.tvCancelPrint.setVisibility(View.GONE);
            holder.layoutPrinting.setVisibility(View.VISIBLE);
            holder.progressbarPrinting.setProgress(progressPercent);
        } else {
            holder.tvPreparingToPrint.setVisibility(View.VISIBLE);
            holder.tvCancelPrint.setVisibility(View.VISIBLE);
            holder.layoutPrinting.setVisibility(View.GONE);
        }
        // The tag carries the row position for onClick, and the adapter itself is the listener for
        // every row.
        holder.tvCancelPrint.setTag(position);
        if (!AppUtil.isCollectionEmpty(imgUrlList)) {
            // totalPrintCount can exceed the URL list, so the index is checked before any image
            // loads.
            if (position <= imgUrlList.size() - 1) {
                String imageURL = imgUrlList.get(position);

                Glide.with(context).load(imageURL).
                        fitCenter()
                        .error(context.getResources().getDrawable(R.drawable.galleryimg_bg)).into(holder.imgViewPrint);
            }
        }
        holder.tvCancelPrint.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return totalPrintCount;
    }

    /**
     * Does not refresh; the new count shows at the next notifyDataSetChanged, for example from
     * setImageAndPrintProgress.
     */
    public void setTotalPrintCounts(int totalPrintCount) {
        this.totalPrintCount = totalPrintCount;
    }

    /**
     * Keeps the caller's list object, so a removal made by a cancel changes that list too.
     */
    public void setImageAndPrintProgress(ArrayList<String> _imgUrlList, int _progressPercent) {
        imgUrlList = _imgUrlList;
        progressPercent = _progressPercent;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set in onBindViewHolder.
        int itemPosition = (int) view.getTag();
        Operation operationToRemove = null;
        if (imgUrlList != null && itemPosition < imgUrlList.size()) {
            selectedPrintToCancel = imgUrlList.get(itemPosition);
            // Loop to verify what are the data in the operation queue holds image url as data
            // if found any match with selected item url then remove particular operation
            // from the BT operation queue. Only the first queued match goes, never the print
            // running now (row 0), as one row is cancelled even when the image is queued twice.
            for (Operation operation : BluetoothConnController.OperationQueue) {
                // Print operations carry comma-separated parameters whose sixth field holds the
                // image URL. A parameter with fewer than six fields throws here.
                if (operation.getOperationCode() == Constants.OPERATION_PRINT && operation != BluetoothConnController.OperationInProcess
                        && ((operation.getOperationParameter().split(","))[5].equals(selectedPrintToCancel))) {
                    operationToRemove = operation;
                    BluetoothConnController.printOperationCount = BluetoothConnController.printOperationCount - 1;
                    totalPrintCount = totalPrintCount - 1;
                    // Removes the first matching URL, so every later thumbnail moves up one row.
                    imgUrlList.remove(selectedPrintToCancel);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
        // The queue is changed only after the loop has ended, not while it is being iterated.
        if (operationToRemove != null) {
            BluetoothConnController.OperationQueue.remove(operationToRemove);
            BluetoothConnController.totalCountOfPrints -= 1;
        }
    }

    /**
     * Drops only the URLs; totalPrintCount is unchanged, so the same rows remain, now without
     * images.
     */
    public void clearAdapterList() {
        imgUrlList.clear();
        notifyDataSetChanged();
    }

    public class PrintViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPreparingToPrint, tvCancelPrint;
        private final ProgressBar progressbarPrinting;
        private final FrameLayout layoutPrinting;
        private final ImageView imgViewPrint;

        public PrintViewHolder(View v) {
            super(v);
            progressbarPrinting = v.findViewById(R.id.progressbarPrinting);
            tvPreparingToPrint = v.findViewById(R.id.tvPreparingToPrint);
            tvCancelPrint = v.findViewById(R.id.tvCancelPrint);
            layoutPrinting = v.findViewById(R.id.layoutPrinting);
            imgViewPrint = v.findViewById(R.id.imgViewPrint);
        }
    }
}
