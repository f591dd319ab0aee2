/*
 * Shows a horizontal row of filter previews and marks one position through the public
 * globalPosition index. The index starts at zero, so the first item is marked before any tap. A
 * tap moves the index, rebinds every row so only one marker shows, flags the Filters item as
 * selected and tells the OnFilterClickListener.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.edit.Filters;

import java.util.ArrayList;

public class FiltersEditingOptionHorizontalRecyclerAdapter extends RecyclerView.Adapter<FiltersEditingOptionHorizontalRecyclerAdapter.FiltersViewHolder> {

    private ArrayList<Filters> horizontalList = new ArrayList<>();
    public int globalPosition;
    private final Context context;
    private final OnFilterClickListener onFilterClickListener;

    public interface OnFilterClickListener {
        void onFilterItemClick(int position, boolean selected);
    }

    public FiltersEditingOptionHorizontalRecyclerAdapter(ArrayList<Filters> horizontalList, Context context, OnFilterClickListener onFilterClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onFilterClickListener = onFilterClickListener;
    }

    /**
     * Using the position as the view type gives each position its own type, so RecyclerView never
     * hands one position's holder to another and creates a holder for each item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FiltersViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_filter_edit_options, parent, false);

        return new FiltersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FiltersViewHolder holder, final int position) {
        // Visibility is set in both branches because notifyDataSetChanged rebinds every row after
        // a tap.
        if (position == globalPosition) {
            holder.selectedFilterRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectedFilterRelativeLayout.setVisibility(View.GONE);
        }

        holder.filterEditingOptionsImageView.setImageBitmap(horizontalList.get(position).getFilterImagePreview());

        holder.filterEditingOptionsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker index uses the adapter position at tap time, while the item lookup
                // and the listener below use the position captured when this row was bound.
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();

                // The flag is set before the call, so the listener always receives true.
                horizontalList.get(position).setSelected(true);
onFilterClickListener.onFilterItemClick(position, horizontalList.get(position).isSelected());
            }
        });
    }


    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class FiltersViewHolder extends RecyclerView.ViewHolder {
        ImageView filterEditingOptionsImageView;
        RelativeLayout selectedFilterRelativeLayout;
        LinearLayout filterEditingOptionsLinearLayout;

        public FiltersViewHolder(View itemView) {
            super(itemView);
            filterEditingOptionsImageView = itemView.findViewById(R.id.filterEditingOptionsImageView);
            selectedFilterRelativeLayout = itemView.findViewById(R.id.selectedFilterRelativeLayout);
            filterEditingOptionsLinearLayout = itemView.findViewById(R.id.filterEditingOptionsLinearLayout);
        }
    }
}
