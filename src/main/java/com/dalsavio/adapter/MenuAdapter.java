/*
 * Binds the menu rows of the report and profile tabs to a RecyclerView and routes taps on them.
 * Each row gets its title and an icon looked up by name among the app's drawables. A tap reads the
 * row's title again at the holder's current position, and openRow matches it against localized
 * strings to choose a screen. Most titles start a screen and finish the hosting activity, rate and
 * share start other apps and leave the tab open, and a title that matches nothing does nothing.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.DiscountMatrix;
import com.dalsavio.LastRecharge;
import com.dalsavio.MemberDiscLedgerReportInput;
import com.dalsavio.MemberOutstanding;
import com.dalsavio.MyLedger;
import com.dalsavio.MyProfile;
import com.dalsavio.OSerRptInput;
import com.dalsavio.R;
import com.dalsavio.TopupList;
import com.dalsavio.TopupReceiveList;
import com.dalsavio.TransactionStatus;
import com.dalsavio.TransactionReportInput;
import com.dalsavio.settingList;
import com.dalsavio.model.MenuItem2;
import com.ecommerce.modulelib.OrderStatus;

import java.util.ArrayList;

/**
 * Rows of the report and profile tabs: title and the icon drawable named by the row.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final Context context;
    /**
     * The caller's list itself, read at bind time and again at tap time.
     */
    private final ArrayList<MenuItem2> items;

    public MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Caches the icon and title views of one listview_item_row, so binding needs no lookups.
     */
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
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.title.setText(item.getTitle());
        // getIdentifier returns 0 when no drawable carries that name.
        int image = context.getResources().getIdentifier(item.getIconName(), "drawable", context.getPackageName());
        // On 0 no image is set, and the ImageView keeps whatever it last showed.
        if (image != 0) {
            holder.icon.setImageResource(image);
        }
        // The position is read from the holder when the row is tapped, not captured at bind time,
        // so the tap follows the row if items have moved since it was bound.
        holder.itemView.setOnClickListener(v -> openRow(items.get(holder.getAdapterPosition()).getTitle()));
    }

    /** Opens the screen of the tapped row, found by its title, and closes the tab's screen. */
    private void openRow(String title) {
        // Stays null for rate, share and unmatched titles, which skips the start-and-finish block
        // below.
        Class<?> screen = null;
        // Matching is by displayed title, so both sides come from the same localized resources and
        // follow the current locale.
        if (title.equals(context.getString(R.string.trnreport))) {
            screen = TransactionReportInput.class;
        } else if (title.equals(context.getString(R.string.transactionstatus))) {
            screen = TransactionStatus.class;
        } else if (title.equals(context.getString(R.string.offlineservices))) {
            screen = OSerRptInput.class;
        } else if (title.equals(context.getString(R.string.topuprcv))) {
            screen = TopupReceiveList.class;
        } else if (title.equals(context.getString(R.string.lbl_myledger))) {
            screen = MyLedger.class;
        } else if (title.equals(context.getString(R.string.moutstanding)) || title.equals(context.getString(R.string.lbl_memberledger))) {
            screen = MemberOutstanding.class;
        } else if (title.equals(context.getString(R.string.discount_matrix))) {
            screen = DiscountMatrix.class;
        } else if (title.equals(context.getString(R.string.lbl_memberdiscledger))) {
            screen = MemberDiscLedgerReportInput.class;
        } else if (title.equals(context.getString(R.string.setting))) {
            screen = settingList.class;
        } else if (title.equals(context.getString(R.string.mydetails))) {
            screen = MyProfile.class;
        } else if (title.equals(context.getString(R.string.prod_ord_status))) {
            screen = OrderStatus.class;
        } else if (title.equals(context.getString(R.string.ministatement))) {
            screen = LastRecharge.class;
        } else if (title.equals(context.getString(R.string.topuplist))) {
            screen = TopupList.class;
        } else if (title.equals(context.getString(R.string.lbl_memberlst))) {
            // TopupTransferFirst is in this adapter package, so it needs no import.
            screen = TopupTransferFirst.class;
        } else if (title.equals(context.getString(R.string.rateus))) {
            // Rating and sharing open other apps over the tab, which stays open.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (title.equals(context.getString(R.string.shareapp))) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is the app name followed by a store link built from the package
            // name.
            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " market://details?id=" + context.getPackageName());
            // The chooser uses the tapped row's title as its heading.
            context.startActivity(Intent.createChooser(share, title));
        }
        if (screen != null) {
            // The casts below require the constructor's context to be an Activity. Because the
            // tab's screen is finished, back from the opened screen has to start HomePage again,
            // as TopupList's onBackPressed does.
            context.startActivity(new Intent(context, screen));
            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            ((Activity) context).finish();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
