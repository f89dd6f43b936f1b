/*
 * Fills ListView rows with one member's firm, received, refill, debit and outstanding amounts and
 * member code. Rows are inflated from the given layout only when no recycled view is offered. The
 * looked-up text views are stored as the row's tag and reused on later calls.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.MemberOutstanding;
import com.dalsavio.R;

import java.util.ArrayList;

public class MemberLedgerAdapter extends ArrayAdapter<MemberOutstanding> {

    /**
     * The layout resource to inflate for each new row.
     */
    int layoutRes;
    Context context;
    ArrayList<MemberOutstanding> items = new ArrayList<MemberOutstanding>();

    static class MemberRowHolder
    {
        TextView firm;
        TextView receivedValue;
        TextView refillValue;
        TextView debitValue;
        TextView outstandingValue;
        TextView memberCode;

    }

    public MemberLedgerAdapter(Context context, int resource, ArrayList<MemberOutstanding> obj) {
        super(context, resource, obj);

        layoutRes = resource;
        this.context = context;
        // Replaces the empty default list with the caller's list, which is the same list handed to
        // the superclass.
        items = obj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        MemberRowHolder holder = null;

        // A null convertView means there is no recycled row, so a row is inflated and its views
        // are looked up once.
        if(row == null)
        {
            // The stored context is cast to Activity, so this adapter must be built with an
            // Activity and not with another Context.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
            holder = new MemberRowHolder();
            holder.firm = (TextView) row.findViewById(R.id.firm);
            holder.receivedValue = (TextView) row.findViewById(R.id.receivedValue);
            holder.refillValue = (TextView) row.findViewById(R.id.refillValue);
            holder.debitValue = (TextView) row.findViewById(R.id.debitvalue);
            holder.memberCode = (TextView) row.findViewById(R.id.mcode);
            holder.outstandingValue = (TextView) row.findViewById(R.id.outstandingValue);

            // Stores the holder on the row so that a recycled row skips the findViewById calls.
            row.setTag(holder);
        }
        else
        {
            holder = (MemberRowHolder)row.getTag();
        }

        // Every field is reset on each call, so a recycled row never shows the previous member's
        // values.
        MemberOutstanding item = items.get(position);
        holder.firm.setText(item.getFirm());
        holder.receivedValue.setText(item.getReceived());
        holder.refillValue.setText(item.getRefill());
        holder.debitValue.setText(item.getDebit());
        holder.outstandingValue.setText(item.getOutstanding());
        holder.memberCode.setText(item.getMemberCode());
        return row;
    }
}
