/*
 * Lists banks by name in a RecyclerView and hands the tapped bank to a BankSelectListener. Rows
 * use the layout id given to the constructor, which must contain a TextView with id IdRes.desc.
 * The list passed in is stored by reference, not copied, so later changes to it show after a
 * notify call.
 */
package com.solritra.MMDMR.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.MMDMR.IdRes;
import com.solritra.MMDMR.listener.BankSelectListener;
import com.solritra.MMDMR.model.BankInfo;

import java.util.ArrayList;

public class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> {

    int layoutId;
    ArrayList<BankInfo> items = null;
    BankSelectListener listener;

    public RecipientAdapter(Activity context, int layout, ArrayList<BankInfo> bankList, BankSelectListener listener) {
        this.items = bankList;
        this.layoutId = layout;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecipientViewHolder viewHolder, int i) {
        final BankInfo bankInfo = items.get(i);
        viewHolder.descText.setText(bankInfo.getBankName());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric bank id is passed as a string, together with the IFSC status and the
                // bank name.
                listener.onBankSelected(String.valueOf(bankInfo.getBankId()), bankInfo.getIfscStatus(), bankInfo.getBankName());
            }
        });
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the layout id from the constructor, so any row layout that holds a desc
        // TextView works here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        RecipientViewHolder viewHolder = new RecipientViewHolder(v);
        return viewHolder;
    }

    class RecipientViewHolder extends RecyclerView.ViewHolder {
        TextView descText;

        RecipientViewHolder(View itemView) {
            super(itemView);
            this.descText = (TextView) itemView.findViewById(IdRes.desc);
        }
    }
}
