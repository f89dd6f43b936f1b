/*
 * Shows top-up orders in a RecyclerView. Each row is inflated from the layout id given to the
 * constructor, and its eight text views are looked up once in the view holder. Binding copies
 * eight order fields into those views. The adapter keeps a reference to the caller's list rather
 * than a copy, so the caller must notify it after changing that list.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.R;

import java.util.List;

@SuppressWarnings("ALL")
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    private List<com.norvalia.model.TopupOrderItem> items;
    private int layoutResId;

    /**
     * The context argument is not stored; inflation uses the parent view's context instead. The
     * layout must contain every id that the view holder looks up.
     */
    public OrderListAdapter(Context context, List<com.norvalia.model.TopupOrderItem> items, int layoutResId) {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {

        // The row is taken from the holder's adapter position, not from the position argument, so
        // the list must still hold an item at that index.
        final com.norvalia.model.TopupOrderItem order = items.get(holder.getAdapterPosition());
        holder.dateView.setText(order.getOrderDate());
        holder.amountView.setText(order.getOrderAmount());
        holder.paymentModeView.setText(order.getPaymentMode());
        holder.txnDateView.setText(order.getTransactionDate());
        holder.txnAmountView.setText(order.getTransactionAmount());
        holder.byView.setText(order.getTransferredBy());
        holder.walletView.setText(order.getWallet());
        holder.statusView.setText(order.getStatus());

    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        return new OrderViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /**
     * Holds the row's views so that binding does not search the layout again for each item.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView dateView, amountView, paymentModeView, txnDateView, txnAmountView, byView, walletView, statusView;

        OrderViewHolder(View itemView) {
            super(itemView);
            dateView = itemView
                    .findViewById(R.id.o_date);
            amountView = itemView.findViewById(R.id.o_amount);
            paymentModeView = itemView
                    .findViewById(R.id.pmode);
            txnDateView = itemView.findViewById(R.id.tdate);
            txnAmountView = itemView.findViewById(R.id.tamount);
            byView = itemView.findViewById(R.id.tby);
            walletView = itemView.findViewById(R.id.twallet);
            statusView = itemView.findViewById(R.id.tstatus);
        }

    }
}
