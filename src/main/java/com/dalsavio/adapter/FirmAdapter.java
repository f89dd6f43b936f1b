/*
 * Shows firm contacts in an ArrayAdapter list whose rows come from a filtered list rather than
 * from the list handed to the constructor. getItem, getCount and getView all read filteredItems,
 * which starts empty and is filled only when a FirmFilter publishes results, so the list shows
 * nothing until filtering runs. An empty query copies every source contact. Any other text is
 * passed to baseActivity.loadMembersByFilter on Filter's worker thread, and that result replaces
 * the shown list on the main thread.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvalia.model.FirmContact;
import com.dalsavio.BaseActivity;
import com.dalsavio.R;

import java.util.ArrayList;

public class FirmAdapter extends ArrayAdapter<FirmContact>{

    private Context context;
    /**
     * Every read of rows goes through this list, and publishResults clears and refills it.
     */
    private ArrayList<FirmContact> filteredItems = new ArrayList<>();

    BaseActivity baseActivity;

    private int layoutId;
    private final ArrayList<FirmContact> sourceItems;

    public FirmAdapter(Context context, int layoutId,
                           ArrayList<FirmContact> items) {
        super(context, layoutId, items);
        this.context = context;
        this.sourceItems = items;
        this.layoutId = layoutId;
        baseActivity = new BaseActivity();
    }

    /**
     * Positions index the filtered list, so they match what getView shows, not the constructor's
     * list.
     */
    @Override
    public FirmContact getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter, and each one starts with its own copy of the source list.
        return new FirmFilter(this,sourceItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        FirmHolder firmHolder;

        // Any exception while binding is printed, and the row view is still returned, possibly
        // unfilled.
        try {
            if (v == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(layoutId, parent, false);

                firmHolder = new FirmHolder();

                firmHolder.firmName = (TextView) v.findViewById(R.id.a_firm);
                firmHolder.mobileNo= (TextView) v.findViewById(R.id.a_mobno);
                firmHolder.memberCode = (TextView) v.findViewById(R.id.a_mcode);

                v.setTag(firmHolder);

            } else {

                firmHolder = (FirmHolder) v.getTag();

            }

            FirmContact firmContact = filteredItems.get(position);

            // A null contact leaves the row's text as it was, which on a recycled view is the text
            // of an earlier row.
            if(firmContact !=null) {
                firmHolder.firmName.setText(firmContact.getFirmName());
                firmHolder.mobileNo.setText(firmContact.getMobileNo());
                firmHolder.memberCode.setText(firmContact.getMemberCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;

    }
    static class FirmHolder {
        TextView firmName;
        TextView mobileNo;
        TextView memberCode;
    }

    class FirmFilter extends Filter {
        FirmAdapter adapter;
        ArrayList<FirmContact> source;
        ArrayList<FirmContact> filtered;

        public FirmFilter(FirmAdapter adapter, ArrayList<FirmContact> source) {
            this.adapter = adapter;
            this.source = source;
            filtered = new ArrayList<>(source);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            // A new list each run: the previous run's list may still be copied on the main thread.
            filtered = new ArrayList<>();

            final FilterResults filterResults = new FilterResults();

            if (constraint == null || constraint.length() == 0) {

                filtered.addAll(source);
            } else {
                // For a non-empty query the result list comes from loadMembersByFilter rather than
                // from matching against source.
                filtered = baseActivity.loadMembersByFilter(context,constraint.toString());
            }

            filterResults.values = filtered;
            filterResults.count = filtered.size();

            return filterResults;
        }

        /**
         * Runs on the main thread. Items are copied in only when the result has entries; an empty
         * result empties the list.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            filteredItems.clear();

            if (results != null && results.count > 0) {

                filteredItems.addAll((ArrayList<FirmContact>) results.values);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }

}
