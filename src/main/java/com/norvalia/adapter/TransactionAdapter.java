/*
 * Adapts a list of RechargeRecord to list rows built from the given layout. It inflates a row only
 * when no recycled view is offered, and fills six TextViews on every call.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.RechargeRecord;

import java.util.ArrayList;

/**
 * The mini statement's rows (LastRecharge): transaction number, service and customer number, date,
 * amount, status and the operator's reference.
 */
public class TransactionAdapter extends ArrayAdapter<RechargeRecord> {

    private final int resourceId;

    public TransactionAdapter(Context context, int resourceId, ArrayList<RechargeRecord> items) {
        super(context, resourceId, items);
        // Stored so getView can inflate the same layout that was passed to the superclass.
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is rewritten below, so no old values remain.
        // The layout must contain all six ids, or findViewById returns null and setText throws.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        RechargeRecord item = getItem(position);
        ((TextView) row.findViewById(R.id.trnNo)).setText(item.getTransactionNo());
        ((TextView) row.findViewById(R.id.mobNo)).setText(item.getServiceName() + "  " + item.getCustomerNo());
        ((TextView) row.findViewById(R.id.trndate)).setText(item.getTransactionDate());
        ((TextView) row.findViewById(R.id.trnamount)).setText("Rs : " + item.getAmount());
        ((TextView) row.findViewById(R.id.trnstatus)).setText(item.getStatus());
        ((TextView) row.findViewById(R.id.oprid)).setText(item.getOperatorId());
        return row;
    }
}
