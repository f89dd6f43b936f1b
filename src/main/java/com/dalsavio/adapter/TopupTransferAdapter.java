/*
 * Lists members as RecyclerView rows showing firm, name, code, mobile, discount and balance, plus
 * a second balance when ApiResponse reports two wallets. The page type given at construction
 * chooses how a row leads to the TopupTransfer screen. For "topuptransfer" the whole row is
 * tappable, and for "lowebal" a top-up button is shown and wired. Both paths pass the same member
 * details as extras, add the page type, and finish the host activity. Any other page type binds
 * text only.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.ApiResponse;
import com.norvalia.model.MemberItem;
import com.dalsavio.R;
import com.dalsavio.TopupTransfer;

import java.util.List;

public class TopupTransferAdapter extends RecyclerView.Adapter<TopupTransferAdapter.TopupViewHolder> {

    /**
     * Shared with the caller by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<MemberItem> items;
    /**
     * Used to start activities and cast to Activity for the transition and finish, so it must be
     * the hosting Activity.
     */
    private Context context;
    /**
     * Row layout supplied by the caller. It must contain every view ID the holder looks up.
     */
    private int rowLayoutRes;
    /**
     * Compared with equals on each bind, so it must not be null.
     */
    String pageType;

    public TopupTransferAdapter(Context context, List<MemberItem> items, int rowLayoutRes, String pageType)
    {
        this.items = items;
        this.context = context;
        this.rowLayoutRes = rowLayoutRes;
        this.pageType = pageType;
    }

    static class TopupViewHolder extends RecyclerView.ViewHolder
    {
        TextView firmName;
        TextView memberName;
        TextView memberCode;
        TextView mobileNo;
        TextView discount;
        TextView balance;
        TextView dmrBalance;
        Button topupButton;

        /**
         * Caches the row's views once per inflated row.
         */
        TopupViewHolder(View view) {
            super(view);
            firmName = view.findViewById(R.id.firmname);
            memberName = view.findViewById(R.id.membername);
            memberCode = view.findViewById(R.id.membercode);
            mobileNo = view.findViewById(R.id.mobNo);
            discount = view.findViewById(R.id.discount);
            balance = view.findViewById(R.id.balance);
            dmrBalance = view.findViewById(R.id.dmr_bal);
            TableRow dmrRow = view.findViewById(R.id.dmr_row);
            topupButton = view.findViewById(R.id.topuptrans);
        }
    }

    @Override
    public TopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false);
        return new TopupViewHolder(view);

    }

    @Override
    public void onBindViewHolder(TopupViewHolder holder, final int position) {

        // The item is taken from the holder's adapter position and captured as final, so a later
        // tap uses the member bound here.
        final MemberItem item = items.get(holder.getAdapterPosition());
        holder.firmName.setText(item.getFirmName());
        holder.memberCode.setText(item.getMemberCode());
        holder.memberName.setText(item.getMemberName());
        holder.mobileNo.setText(item.getMobile());
        holder.discount.setText(item.getDiscount());
        // The balance goes through String.valueOf before display, while the other fields are set
        // as returned.
        holder.balance.setText(String.valueOf(item.getBalance()));
        // The second balance is written only when the wallet count is exactly 2. Otherwise the
        // view keeps whatever text it already had.
        if(ApiResponse.getWalletCount() == 2) {
            holder.dmrBalance.setText(item.getDmrBalance());
        }
        // The listener is attached only for this page type. Because every row shares one page
        // type, recycled holders stay consistent.
        if(pageType.equals("topuptransfer")) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, TopupTransfer.class);
                    // Each member field is passed under its own key so the next screen can show
                    // the member without a lookup.
                    intent.putExtra("membercode", item.getMemberCode());
                    intent.putExtra("membername", item.getMemberName());
                    intent.putExtra("memberfname", item.getFirmName());
                    intent.putExtra("membermob", item.getMobile());
                    intent.putExtra("memberdiscount", item.getDiscount());
                    intent.putExtra("memberbalance", item.getBalance());
                    intent.putExtra("pagetype", "topuptransfer");
                    // The host is finished after the transition, so back from TopupTransfer does
                    // not return to this list.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    ((Activity) context).finish();
                }
            });
        }
        else if(pageType.equals("lowebal"))
        {
            // The button is made visible only for the "lowebal" page type and is left as the
            // layout sets it otherwise.
            holder.topupButton.setVisibility(View.VISIBLE);
            holder.topupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, TopupTransfer.class);
                    intent.putExtra("membercode", item.getMemberCode());
                    intent.putExtra("membername", item.getMemberName());
                    intent.putExtra("memberfname", item.getFirmName());
                    intent.putExtra("membermob", item.getMobile());
                    intent.putExtra("memberdiscount", item.getDiscount());
                    intent.putExtra("memberbalance", item.getBalance());
                    // The only extra that differs from the row-tap branch, so the next screen can
                    // tell which list the tap came from.
                    intent.putExtra("pagetype", "lowebal");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the live size of the shared list.
        return items.size();
    }
}
