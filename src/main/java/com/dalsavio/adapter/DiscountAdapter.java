/*
 * Binds discount entries to RecyclerView rows, each showing a service name and its percentage
 * followed by its type, colored by the sign of the percentage. The caller chooses the row layout
 * through the layout id, and that layout must contain the service_name and discount views the
 * holder looks up.
 */
package com.dalsavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.BaseActivity;
import com.dalsavio.DiscountMatrix;
import com.dalsavio.R;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountHolder>{

    private List<DiscountMatrix.DiscountItem> items;
    private int layoutId;
    double rate;

    public DiscountAdapter(Context context, List<DiscountMatrix.DiscountItem> items, int layoutId){
        BaseActivity baseActivity = new BaseActivity();

        this.items = items;
        this.layoutId = layoutId;
    }

   @Override
    public void onBindViewHolder(DiscountHolder holder, int position) {

        DiscountMatrix.DiscountItem discountItem = items.get(position);

        holder.serviceName.setText(discountItem.getName());
        // The percentage text is parsed only to pick a color, and text that is not a number throws
        // NumberFormatException here. For example "-2.5" gives a rate of -2.5 and shows red, "0"
        // shows black, and "3" shows dark green.
        rate = Double.parseDouble(discountItem.getPercentage());

        if (rate > 0){
            holder.discount.setTextColor(Color.parseColor("#1c630f"));
            holder.discount.setText(discountItem.getPercentage()+" "+discountItem.getType());
        } else if (rate < 0) {
            holder.discount.setTextColor(Color.RED);
            holder.discount.setText(discountItem.getPercentage()+" "+discountItem.getType());
        } else {
            holder.discount.setTextColor(Color.BLACK);
            holder.discount.setText(discountItem.getPercentage()+" "+discountItem.getType());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DiscountHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and RecyclerView attaches the row itself.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new DiscountHolder(itemview);
    }

    static class DiscountHolder extends RecyclerView.ViewHolder {
        TextView serviceName;
        TextView discount;

        DiscountHolder(View itemView){
            super(itemView);

            serviceName = (TextView)itemView.findViewById(R.id.service_name);
            discount = (TextView)itemView.findViewById(R.id.discount);
        }
    }

}
