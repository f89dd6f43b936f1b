/*
 * Shows MemberItem rows in a list and narrows them by a typed query. The base ArrayAdapter holds
 * the full list, but getItem, getCount and getView all read visibleItems, which only ItemFilter's
 * publishResults fills, so the adapter reports zero rows until a filter run has published. Each
 * getFilter call builds a new ItemFilter over the same full list. performFiltering builds a match
 * list off the main thread, and publishResults then swaps it into visibleItems and notifies the
 * list.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvalia.model.MemberItem;
import com.dalsavio.R;

import java.util.ArrayList;
import java.util.List;

public class ItemFilterAdapter extends ArrayAdapter<MemberItem> {

	private Context context;
	private int resourceId;
	
	private List<MemberItem> objects;
	/**
	 * Holds the rows currently shown. It starts empty and publishResults replaces its contents as
	 * a whole, so positions passed to getItem and getView index this list, not objects.
	 */
	private ArrayList<MemberItem> visibleItems = new ArrayList<MemberItem>();


	public ItemFilterAdapter(Context context, int resourceId,
			List<MemberItem> objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.objects = objects;
		this.resourceId = resourceId;
	}

	@Override
	public MemberItem getItem(int position) 
	{
		return visibleItems.get(position);
	}
	
	@Override
	public int getCount() 
	{
		return visibleItems.size();
	}
	
	@Override
	public Filter getFilter() 
	{
	    return new ItemFilter(this, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		
		try{
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId,
					parent, false);
			holder = new ItemViewHolder();
			
			holder.description = (TextView) convertView
					.findViewById(R.id.desc);

			convertView.setTag(holder);
		} else
			holder = (ItemViewHolder) convertView.getTag();

		MemberItem item = visibleItems.get(position);

		// Row text joins the three fields with hyphens; for example, title "Rice", code "R1" and
		// detail "5kg" give "Rice-R1-5kg".
		holder.description.setText(item.getTitle() + "-" + item.getCode() +"-" + item.getDetail());
		

		
		}
		
		catch (Exception ex)
        {
            ex.printStackTrace();
        }

		return convertView;
	}

	class ItemFilter extends Filter 
	{
	    ItemFilterAdapter adapter;
	    List<MemberItem> source;
	    List<MemberItem> filtered;
	     
	    public ItemFilter(ItemFilterAdapter adapter, List<MemberItem> source) 
	    {
	        this.adapter = adapter;
	        this.source = source;
	        this.filtered = new ArrayList<MemberItem>(source);
	    }
	 
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) 
	    {
	        String query = constraint.toString();      	
	        // Each run fills a new list, so the main thread never copies one a later run is clearing.
	        filtered = new ArrayList<MemberItem>();
	        FilterResults result = new FilterResults();
	        if(query.length() == 0)
	        {
	            filtered.addAll(source);
	        }
	    	else {
			// A member matches when the lowercased query is a substring of its lowercased title,
			// code or detail, and source order is kept. The else-if chain adds a member at most
			// once even when several fields match; for example, query "ri" hits title "Rice" and
			// the code and detail are not checked.
			for (final MemberItem member : source) {
				if (member.getTitle().toLowerCase().contains(query.toLowerCase()))
					filtered.add(member);
				else if (member.getCode().toLowerCase().contains(query.toLowerCase()))
					filtered.add(member);
				else if (member.getDetail().toLowerCase().contains(query.toLowerCase()))
					filtered.add(member);
			}
		}

	        result.values = filtered;
	        result.count = filtered.size();
	        return result;
	    }
	 
	    @SuppressWarnings("unchecked")
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) 
	    {
	        // NOTE: this function is *always* called from the UI thread.
	    	
	        adapter.visibleItems.clear();
	        // Matches replace the visible rows and the view is refreshed; no match empties it.
	        if (results != null && results.count > 0)
	        {
	            adapter.visibleItems.addAll((ArrayList<MemberItem>)results.values);
	            adapter.notifyDataSetChanged();
	        } 
	        else
	        {
	            adapter.notifyDataSetInvalidated();
	        }
	    }
	}

	static class ItemViewHolder {

		TextView description;

	}
}
