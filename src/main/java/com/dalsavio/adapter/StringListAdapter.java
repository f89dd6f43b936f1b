/*
 * Shows a list of plain strings, one TextView per row, and reuses row views through a holder kept
 * in each view's tag. getItem and getItemId return fixed values, so each row's text is read
 * straight from items inside getView.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsavio.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
	ArrayList<String> items;
	Activity activity;
	int layoutId;

	public StringListAdapter(Activity activity,int layoutId, ArrayList<String> items) {
		this.activity = activity;
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup group) {
		StringViewHolder holder;
		LayoutInflater inflater = activity.getLayoutInflater();

		// A null convertView means a new row, which is inflated and given a holder as its tag. A
		// recycled row hands back its holder, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new StringViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (StringViewHolder) convertView.getTag();
		}

		String label = items.get(index);
		holder.label.setText(label);

		return convertView;
	}

	private class StringViewHolder {
		TextView label;
	}
}
