package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.model.screen.collage.CollageFrame;

import java.util.ArrayList;

/**
 * Grid of collage layouts; the ones that fit the number of chosen photos are enabled.
 */
public class CollageFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CollageFrameAdapter(Context context, ArrayList<CollageFrame> items, CollageFrameClickListener listener) {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    }

    public void setSelectedPosition(int position) {
    }

    public void setPosition(int position1, int position2, int position3, int position4) {
    }

    public void setPosition4(int position1, int position2, boolean status) {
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

    public interface CollageFrameClickListener {
    }
}
