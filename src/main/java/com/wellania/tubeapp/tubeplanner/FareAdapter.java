/*
 * Feeds an ExpandableListView. Group count and text come from fareTypes, and the price at the same
 * index is shown under the type with a pound sign. Each group's single child shows the description
 * at that index. The lists are kept by reference, so prices and descriptions must be at least as
 * long as fareTypes, or drawing a row throws.
 */
package com.wellania.tubeapp.tubeplanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One group per ticket type with its price, each with one child holding its description. The three
 * lists are parallel.
 */
public class FareAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<String> prices, fareTypes, descriptions;

    public FareAdapter(Context context, ArrayList<String> prices, ArrayList<String> fareTypes, ArrayList<String> descriptions) {
        this.context = context;
        this.prices = prices;
        this.fareTypes = fareTypes;
        this.descriptions = descriptions;
    }

    @Override
    public int getGroupCount() {
        return fareTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return fareTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has only one child.
        return descriptions.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The built-in two-line layout puts the fare type in text1 and the price in text2, so
            // a price of "2.80" shows as "£2.80". A recycled view is only refilled.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(fareTypes.get(groupPosition));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("£" + prices.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(descriptions.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Description rows are for reading only and cannot be selected.
        return false;
    }
}
