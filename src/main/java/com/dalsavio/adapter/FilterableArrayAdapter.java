/*
 * Shows a list of strings that can be narrowed by a case-insensitive substring search. The
 * constructor keeps the caller's list as the visible items and takes a copy as the unfiltered
 * source. getItem and getCount read only the visible list, which ItemFilter replaces.
 * performFiltering matches against the copy, and publishResults swaps in the matches and notifies
 * the attached views. An empty or null constraint restores a fresh copy of every original string.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

public class FilterableArrayAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> items;
    private ArrayList<String> originalItems;
    private ItemFilter filter;

    public FilterableArrayAdapter(Context context, int resource, int txtviewid, ArrayList<String> objects) {
        super(context, resource, txtviewid, objects);
        items = objects;
        // The copy is what every later search scans, so narrowing the visible list never loses
        // entries.
        originalItems = new ArrayList<>(objects);
    }

    @Override
    public String getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused for every later request.
        if( filter == null) filter = new ItemFilter();
        return filter;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return super.getView(pos, convertView, parent);
    }

    private class ItemFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<>(originalItems);
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            // Both sides are lowercased with the default locale, so the query "ab" matches "CAB"
            // and "Cable" but not "a b".
            String str = constraint.toString().toLowerCase(Locale.getDefault());
            ArrayList<String> list = originalItems;
            int count = list.size();
            ArrayList nlist = new ArrayList(count);

            for (int i = 0; i < count; i++) {
                String currentVal = list.get(i);
                if ((currentVal.toLowerCase(Locale.getDefault()).contains(str))) {
                    nlist.add(currentVal);
                }
            }

            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Null result values leave an empty visible list instead of a null one, so getCount
            // still works.
            if (results.values != null){
                items = (ArrayList<String>)results.values;
            }
            else{
                items = new ArrayList<>();
            }

            // Zero matches invalidate the data set, and any other count reports it as changed.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
