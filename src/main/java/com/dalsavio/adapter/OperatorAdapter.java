/*
 * Adapter for the operator spinners. Each row shows the operator's name and, if a drawable exists
 * for it, a logo. The drawable name is the group prefix joined to the operator id and is looked up
 * at runtime. The closed view and the dropdown rows share one getView.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.R;
import com.norvalia.model.OperatorItem;

import java.util.ArrayList;

/**
 * Operator spinner of the recharge screens: each row shows the operator's name and, when it is
 * bundled, the logo named after the group and the operator id (e.g. "d11").
 */
public class OperatorAdapter extends ArrayAdapter<OperatorItem> {

    private final int resourceId;
    private final String group;

    public OperatorAdapter(Context context, int resourceId, ArrayList<OperatorItem> items, String group) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
        this.group = group;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, and otherwise inflates the layout passed to
        // the constructor.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        OperatorItem item = getItem(position);
        ((TextView) row.findViewById(R.id.spinnerOperator)).setText(item.getServiceName());
        // getIdentifier returns 0 when no drawable has the joined name, and that 0 drives both the
        // visibility and the image below.
        int logo = getContext().getResources().getIdentifier(group + item.getOperatorId(), "drawable",
                getContext().getPackageName());
        ImageView icon = row.findViewById(R.id.spinnerimageIcon);
        // Visibility is set on both branches because a recycled row may still carry the previous
        // operator's state.
        icon.setVisibility(logo == 0 ? View.GONE : View.VISIBLE);
        if (logo != 0) {
            icon.setImageResource(logo);
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows are built exactly like the selected view.
        return getView(position, convertView, parent);
    }
}
