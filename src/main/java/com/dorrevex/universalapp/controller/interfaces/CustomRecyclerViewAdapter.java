package com.dorrevex.universalapp.controller.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the gallery grid adapters; their row holders extend CustomRecycleViewHolder.
 */
public abstract class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.CustomRecycleViewHolder> {

    public static class CustomRecycleViewHolder extends RecyclerView.ViewHolder {
        public CustomRecycleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
