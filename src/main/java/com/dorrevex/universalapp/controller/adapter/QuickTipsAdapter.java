/*
 * Feeds an expandable list from a list of header strings and a map from each header to its list of
 * tip strings. Group positions index the header list, and every child lookup goes from that header
 * through the map to its list, so each header must be a key in the map. Group and child rows are
 * inflated only when no view is handed back for reuse. Each bind then finds the row's text view,
 * sets its text and applies a font read from assets.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrevex.universalapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * <code>QuickTipsAdapter</code> is Adapter class for ExpandableListView to display QuickTips.
 *
 */
public class QuickTipsAdapter extends BaseExpandableListAdapter {

    private final Context mcontext;
    private final List<String> listquicktipsHeader;
    /**
     * Keyed by the header text itself, so two equal headers share one child list.
     */
    private final HashMap<String, List<String>> listQuicktipsChild;
    /**
     * This field and quick_info hold only the view from the latest bind; each bind reassigns them
     * before use.
     */
    private TextView quick_title;
    private TextView quick_info;

    /**
     * Keeps the caller's list and map by reference, so later changes to them show up the next time
     * rows are bound.
     */
    public QuickTipsAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        this.mcontext = context;
        this.listquicktipsHeader = listDataHeader;
        this.listQuicktipsChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup, for example headers ["A","B"] with "B" mapped to ["x","y"] makes
        // getChild(1, 1) return "y".
        return this.listQuicktipsChild.get(this.listquicktipsHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child index, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // A null convertView means nothing can be reused, so the row layout is inflated once here
        // and later binds only refresh its text.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.quick_tips_child_listing, null);
        }

        quick_info = convertView
                .findViewById(R.id.quick_info);
        quick_info.setText(childText);
        // The font is read from assets again on every bind.
        Typeface notoSansRegular = Typeface.createFromAsset(mcontext.getAssets(), "fonts/NotoSans-Regular.ttf");
        quick_info.setTypeface(notoSansRegular);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map makes this get return null, and size() then throws a
        // NullPointerException.
        return this.listQuicktipsChild.get(this.listquicktipsHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listquicktipsHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listquicktipsHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.quick_tips_group, null);
        }

        quick_title = convertView
                .findViewById(R.id.quick_title);
        quick_title.setTypeface(null, Typeface.BOLD);
        quick_title.setText(headerTitle);
        Typeface notoSansRegular = Typeface.createFromAsset(mcontext.getAssets(), "fonts/NotoSans-Regular.ttf");
        // This replaces the typeface set a few lines above, so the title ends up in the regular
        // asset font.
        quick_title.setTypeface(notoSansRegular);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they cannot follow items across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on tip rows reach child click listeners.
        return true;
    }

}
