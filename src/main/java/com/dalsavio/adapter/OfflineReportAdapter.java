/*
 * Shows offline-service transactions in a RecyclerView and handles no clicks. Each row is inflated
 * from the layout id the caller passes in, and OfflineViewHolder caches seven TextViews that
 * onBindViewHolder fills from one OfflineReportItem. Whatever layout is passed must therefore
 * contain all seven view ids the holder looks up.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.OfflineReportItem;
import com.dalsavio.R;

import java.util.List;

/**
 * Read-only RecyclerView list of offline-service transactions (OSerRptInput).
 */
public class OfflineReportAdapter extends RecyclerView.Adapter<OfflineReportAdapter.OfflineViewHolder> {

    private List<OfflineReportItem> items;
    /**
     * Any layout holding the seven ids used by OfflineViewHolder, chosen by the caller.
     */
    private int layoutResId;

    public OfflineReportAdapter(Context context, List<OfflineReportItem> items, int layoutResId) {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OfflineViewHolder holder, int position) {
        OfflineReportItem item = items.get(position);
        holder.transactionIdView.setText(item.getTransactionId());
        holder.serviceNameView.setText(item.getServiceName());
        holder.mobileView.setText(item.getCustomerMobile());
        holder.customerNameView.setText(item.getCustomerName());
        holder.dateView.setText(item.getTransactionDate());
        // The amount string is shown after a "Rs : " prefix with no number formatting, so "150"
        // becomes "Rs : 150".
        holder.amountView.setText("Rs : " + item.getAmount());
        holder.statusView.setText(item.getStatusText());
    }

    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false so that RecyclerView can add the row itself.
        return new OfflineViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    static class OfflineViewHolder extends RecyclerView.ViewHolder {
        TextView transactionIdView, serviceNameView, mobileView, customerNameView, dateView, amountView, statusView;

        OfflineViewHolder(View itemView) {
            super(itemView);
            // The ids are looked up once per holder, and a layout lacking one gives a null field
            // that the binding then writes to.
            transactionIdView = itemView.findViewById(R.id.trnNo);
            serviceNameView = itemView.findViewById(R.id.service_name);
            mobileView = itemView.findViewById(R.id.mobNo);
            customerNameView = itemView.findViewById(R.id.custnm);
            dateView = itemView.findViewById(R.id.trndate);
            amountView = itemView.findViewById(R.id.trnamount);
            statusView = itemView.findViewById(R.id.trnstatus);
        }
    }
}
