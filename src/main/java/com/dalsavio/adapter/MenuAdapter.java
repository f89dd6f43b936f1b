package com.dalsavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.LastRecharge;
import com.dalsavio.R;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

/**
 * Rows of the report and profile tabs: title and the icon drawable named by the row.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final Context context;
    private final ArrayList<MenuItem2> items;

    public MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            title = itemView.findViewById(R.id.txtTitle);
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.title.setText(item.getTitle());
        int image = context.getResources().getIdentifier(item.getIconName(), "drawable", context.getPackageName());
        if (image != 0) {
            holder.icon.setImageResource(image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = items.get(holder.getAdapterPosition()).getTitle();
                if (title.equals(context.getResources().getString(R.string.ministatement))) {
                    context.startActivity(new Intent(context, LastRecharge.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
