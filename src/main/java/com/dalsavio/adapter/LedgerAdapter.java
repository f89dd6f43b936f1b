/*
 * Shows ledger entries in a RecyclerView, one ledger_custom_row per entry. Each bind copies the
 * entry's particulars, date, credit, debit and balance text into the row and colours the
 * particulars by their content.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.LedgerEntry;
import com.dalsavio.R;

import java.util.ArrayList;

public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.LedgerViewHolder> {

    /**
     * Held by reference, so the caller must notify the adapter after changing this list.
     */
    private ArrayList<LedgerEntry> items;

    /**
     * Looks up the five text views once per inflated row, so binding does not search the view tree
     * again.
     */
    class LedgerViewHolder extends RecyclerView.ViewHolder {

        private TextView particulars;
        private TextView trnDate;
        private TextView credit;
        private TextView debit;
        private TextView balance;

        LedgerViewHolder(View v) {
            super(v);
            particulars = v.findViewById(R.id.particulars);
            trnDate = v.findViewById(R.id.trndate);
            credit = v.findViewById(R.id.credit);
            debit = v.findViewById(R.id.debit);
            balance = v.findViewById(R.id.bal);


        }
    }

    public LedgerAdapter(ArrayList<LedgerEntry> modelgrid, Activity act) {
        items = modelgrid;
    }

    @Override
    public LedgerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ledger_custom_row, parent, false);
        return new LedgerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(LedgerViewHolder holder, final int position) {

        LedgerEntry itemData = items.get(position);

        // The match is case-sensitive, so "Refund issued" turns magenta but "refund" stays black.
        // The else branch resets recycled rows that last showed a refund.
        if(itemData.getParticulars().contains("Refund"))
            holder.particulars.setTextColor(Color.MAGENTA);
        else holder.particulars.setTextColor(Color.BLACK);

        holder.particulars.setText(itemData.getParticulars());
        holder.trnDate.setText(itemData.getTrnDate());
        holder.credit.setText(itemData.getCredit());
        holder.debit.setText(itemData.getDebit());
        holder.balance.setText(itemData.getBalance());
    }

    @Override
    public int getItemCount() {
        // The row count follows the live size of the shared list.
        return items.size();
    }
}
