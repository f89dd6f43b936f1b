/*
 * Shows each DescItem's secondary description in a single text view. The same method builds both
 * the closed view and the drop-down rows, so both show identical text.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.DescItem;
import com.dalsavio.R;

import java.util.ArrayList;

public class SecondaryDescAdapter extends ArrayAdapter<DescItem> {

    /**
     * The same list that is passed to the superclass.
     */
    ArrayList<DescItem> items;
    int layoutRes;

    static class DescViewHolder {
        TextView description;
    }

    public SecondaryDescAdapter(Context context, int resource, ArrayList<DescItem> items) {
        super(context,resource, items);
        this.items = items;
        this.layoutRes = resource;
    }

    /**
     * Inflates a new row on every call and ignores convertView. Because nothing is reused, the
     * holder is never stored as a tag.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(layoutRes, parent, false);
        DescViewHolder holder = new DescViewHolder();

        holder.description = (TextView) convertView.findViewById(R.id.desc);

        DescItem item = items.get(position);

        // The secondary description is the only field shown from the item.
        holder.description.setText(item.getSecondaryDesc());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout as the closed view.
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
}
