/*
 * Adapts a list of MenuItem2 into rows, each showing the item's icon and title. On click it reads
 * the item at the row's current position, matches its title against six string resources and
 * starts the matching activity. It then applies a slide transition and finishes the host. The
 * context passed in must be an Activity, because each branch casts it to one.
 */
package com.dalsavio.filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.BankDetailsActivity;
import com.dalsavio.Chat_main_Activity;
import com.dalsavio.CheckOperator;
import com.dalsavio.ComplaintRegister;
import com.dalsavio.ComplaintStatus;
import com.dalsavio.GeneralInformation;
import com.dalsavio.R;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

class MenuAdapter extends RecyclerView.Adapter< MenuAdapter.MenuViewHolder> {
    private Context context;
    /**
     * Kept by reference, so getItemCount and the click lookups use the list exactly as the caller
     * built it.
     */
    private ArrayList<MenuItem2> items;

    MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // Counts the rows straight from the list, so an empty list shows no rows.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        // The icon value is used as a drawable resource id.
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIcon());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up again at click time through holder.getAdapterPosition(), rather than from
                // the position captured when the row was bound.
                String label = items.get(holder.getAdapterPosition()).getTitle();

                 // Matching is by displayed text, so a title equal to none of these resources
                 // starts nothing.
                 if (label.equals(context.getResources().getString(R.string.txt_complaint))) {

                     Intent intent = new Intent(context, ComplaintRegister.class);
                     ((Activity) context).startActivity(intent);
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
                 if (label.equals(context.getResources().getString(R.string.txt_complaint_status))) {
                     Intent intent = new Intent(context, ComplaintStatus.class);
                     ((Activity) context).startActivity(intent);
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
                 if (label.equals(context.getResources().getString(R.string.bankdetails))) {
                     Intent intent = new Intent(context, BankDetailsActivity.class);
                     ((Activity) context).startActivity(intent);
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
                 if (label.equals(context.getResources().getString(R.string.genralinfo))) {
                     Intent intent = new Intent(context, GeneralInformation.class);
                     // Started through the context here; the transition and finish still need the
                     // Activity cast.
                     context.startActivity(intent);
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
                 if (label.equals(context.getResources().getString(R.string.chckopr))) {
                     context.startActivity(new Intent(context, CheckOperator.class));
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
                 if (label.equals(context.getResources().getString(R.string.chat_helpdesk))) {
                     context.startActivity(new Intent(context, Chat_main_Activity.class));
                     ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                     ((Activity) context).finish();
                 }
            }
        });
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout parameters apply, but not attached, because
        // RecyclerView adds rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_row, parent, false);
        return new MenuViewHolder(v);
    }

    /**
     * Caches the row's views once, so binding does not search the view tree again.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View root;

        MenuViewHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.imgIcon);
            title = (TextView) v.findViewById(R.id.txtTitle);
            root = v;

        }
    }
}
