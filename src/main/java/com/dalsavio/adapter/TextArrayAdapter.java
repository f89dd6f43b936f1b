/*
 * Shows TextItem entries as text rows and reuses row views through a holder kept in each view's
 * tag.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.TextItem;
import com.dalsavio.R;

import java.util.ArrayList;

public class TextArrayAdapter extends ArrayAdapter<TextItem> {

	private Activity activity;
	ArrayList<TextItem> items = null;
	/**
	 * This holder field is shared and reassigned on each getView call, so it refers only to the
	 * most recently bound row.
	 */
	TextArrayViewHolder holder = null;
	int resourceId;

	public TextArrayAdapter(Activity activity, int resourceId,
			ArrayList<TextItem> items) {
		super(activity, resourceId, items);
		this.resourceId = resourceId;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(resourceId,
					parent, false);
			holder = new TextArrayViewHolder();

			holder.description = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (TextArrayViewHolder) convertView.getTag();
		}

		TextItem selectTextItem = selected = items.get(position);

		holder.description.setText(selectTextItem.getText());

		return convertView;
	}

	static class TextArrayViewHolder {
		TextView description;
	}

	/**
	 * getView sets this to the item it bound most recently, which is whichever row the list drew
	 * last.
	 */
	TextItem selected;
}
