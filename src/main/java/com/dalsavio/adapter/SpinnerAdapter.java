/*
 * Renders spinner options for both the closed spinner and its drop-down through one row builder,
 * so the two show the same text. The context must be an Activity, since the row inflater comes
 * from it, and the layout must contain a desc text view.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.SpinnerOption;
import com.dalsavio.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<SpinnerOption>{

    ArrayList<SpinnerOption> items = null;
    int layoutId;
    Context context;

    public SpinnerAdapter(Context context, int layoutId, ArrayList<SpinnerOption> items) {
        super(context, layoutId, items);

        this.layoutId = layoutId;
        this.context = context;
        this.items=items;

    }

    public View getRowView(int position, View convertView, ViewGroup parent) {

        RowHolder holder = null;
        View row = convertView;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            row = inflater.inflate(layoutId, parent, false);
            holder = new RowHolder();

            holder.label = (TextView) row.findViewById(R.id.desc);

            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        // Reads the list held here, which is the same reference given to ArrayAdapter, so both see
        // the same items.
        SpinnerOption option = items.get(position);

        String description = option.getDescription();
        // An option whose description is "select", in any case, shows only that word. Every other
        // option shows its description, a spaced hyphen and its detail, so "Cash" with detail "01"
        // becomes "Cash - 01".
        if(description.equalsIgnoreCase("select")){
            holder.label.setText(description);
        }
        else{
            holder.label.setText(option.getDescription()+" - "+option.getDetail());
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    static class RowHolder {
        TextView label;
    }
}
