/*
 * Shows a horizontal row of font samples, each drawn in a typeface loaded from the app's fonts
 * asset folder, and marks one position through the public globalPosition index, which starts at
 * zero. A tap moves that index, rebinds all rows so one marker shows, and sends the position,
 * typeface and font file name to OnFontClickListener.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.edit.Fonts;

import java.util.ArrayList;

public class FontsHorizontalRecyclerAdapter extends RecyclerView.Adapter<FontsHorizontalRecyclerAdapter.FontsViewHolder> {

    private ArrayList<Fonts> horizontalList = new ArrayList<>();
    public int globalPosition;
    private final Context context;
    private final OnFontClickListener onFontClickListener;

    public interface OnFontClickListener {
        void onFontItemClick(int position, Typeface typeface, String fontString);
    }

    public FontsHorizontalRecyclerAdapter(ArrayList<Fonts> horizontalList, Context context, OnFontClickListener onFontClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onFontClickListener = onFontClickListener;
    }


    @Override
    public FontsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_fonts, parent, false);
        return new FontsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FontsViewHolder holder, final int position) {

        // Both branches run because the rebind after each tap must hide the marker on the
        // previously chosen row.
        if (position == globalPosition) {
            holder.selectedFontImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedFontImageView.setVisibility(View.GONE);
        }
        // The typeface is created from assets on every bind, so getFontString must name a file
        // inside the fonts folder: a value of "X.ttf" loads "fonts/X.ttf".
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + horizontalList.get(position).getFontString());
        holder.fontsTextView.setTypeface(typeface);

        holder.fontsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker index comes from the live adapter position, while the values sent to
                // the listener use the position captured at bind time.
                globalPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                // The typeface passed on is the one set on this row's text view during binding.
                onFontClickListener.onFontItemClick(position, holder.fontsTextView.getTypeface(), horizontalList.get(position).getFontString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public class FontsViewHolder extends RecyclerView.ViewHolder {
        TextView fontsTextView;
        LinearLayout fontsLinearLayout;
        ImageView selectedFontImageView;

        public FontsViewHolder(View itemView) {
            super(itemView);
            fontsTextView = itemView.findViewById(R.id.fontsTextView);
            fontsLinearLayout = itemView.findViewById(R.id.fontsLinearLayout);
            selectedFontImageView = itemView.findViewById(R.id.selectedFontImageView);
        }
    }
}
