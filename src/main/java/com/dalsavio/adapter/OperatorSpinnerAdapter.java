/*
 * Feeds a spinner with operator entries, and one builder serves both the closed view and the
 * drop-down rows. Position 0 is a prompt row with the icon hidden and a fixed label from
 * resources. Every other position shows the item's name and loads its imageUrl with Picasso.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavio.R;
import com.dalsavio.model.MenuItem2;
import com.squareup.picasso.Picasso;

public class OperatorSpinnerAdapter extends ArrayAdapter<MenuItem2> {

	private Activity activity;
	MenuItem2[] items = null;
	int resourceId;

	public OperatorSpinnerAdapter(Activity activity, int resourceId,
			MenuItem2[] items) {
		super(activity, resourceId, items);
		this.activity = activity;
		this.items = items;
		this.resourceId = resourceId;
	}

	public View buildView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is never reused, so the GONE icon
		// set for the prompt row cannot carry over to another position.
		View row = inflater.inflate(resourceId, parent, false);
		SpinnerViewHolder holder = new SpinnerViewHolder();

		holder.icon = (ImageView) row.findViewById(R.id.spinnerimageIcon);
		holder.label = (TextView) row.findViewById(R.id.spinnerOperator);

		MenuItem2 item = items[position];

		if (position == 0) {
			holder.icon.setVisibility(View.GONE);
			holder.label.setText(activity.getResources().getString(R.string.lbl_operator));
		} else {

			holder.label.setText(item.name);
			Picasso.get().load(item.imageUrl).into(holder.icon);
		}

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent);
	}

	static class SpinnerViewHolder {
		ImageView icon;
		TextView label;
	}
}
