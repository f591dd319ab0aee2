package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.model.screen.sync.StickerSelector;

import java.util.ArrayList;

/**
 * Grid of frames (borders), with a checkbox per cell when isCheckBoxVisible.
 */
public class SyncFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SyncFrameAdapter(Context context, ArrayList<StickerSelector> list, FrameItemClickListener listener, boolean isCheckBoxVisible) {
    }

    public void refreshAdapter(ArrayList<StickerSelector> list) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public interface FrameItemClickListener {
        void handleImgCheck(int position, StickerSelector item, CheckBox checkBox);
    }
}
