/*
 * Lays out service tiles in a RecyclerView, each with a title and an icon, and routes a tap to the
 * matching screen or action. The click handler compares the tapped tile's title with localized
 * string resources in a fixed order. Most matches start an activity, play a slide transition and
 * finish the host. Some matches instead launch the ecommerce module, show a dialog, hand off to
 * the host, or fetch top-up requests from the network before navigating. The context is cast to
 * Activity, and in one branch to HomeActivityHost, so it must be the hosting activity.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.util.logging.ErrorLogger;

import com.norvalia.BasePage;
import com.norvalia.callback.TopupRequestCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.GridItem;
import com.norvalia.model.TopupRequestItem;
import com.norvalia.task.TopupRequestListTask;
import com.ecommerce.modulelib.EcommerceLauncher;
import com.dalsavio.AddMoney;
import com.dalsavio.DTH;
import com.dalsavio.DTHActivation_connection;
import com.dalsavio.LowBalanceMemList;
import com.dalsavio.MMHomePage;
import com.dalsavio.OperatorGrid;
import com.dalsavio.Prepaid;
import com.dalsavio.R;
import com.dalsavio.RedeemDialog;
import com.dalsavio.Registration;
import com.dalsavio.TopupRequestList;
import com.dalsavio.TransactionStatus;
import com.dalsavio.VoucherEntry;
import com.dalsavio.VoucherReportsInput;
import com.dalsavio.WalletTransfer;
import com.dalsavio.listener.HomeActivityHost;
import com.dalsavio.memberdebit;

import java.util.ArrayList;

public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.GridViewHolder> {

    /**
     * Shared with the caller by reference. Titles here drive both what is drawn and where a tap
     * leads.
     */
    private ArrayList<GridItem> items;
    /**
     * Used for resources, starting activities and finishing the host, so it must be the hosting
     * Activity.
     */
    private Context context;

    /**
     * Keeps the whole row so the click listener can be attached to it and not only to the label or
     * icon.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        View rowView;

        GridViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.item_text);
            icon = v.findViewById(R.id.item_image);
            rowView = v;
        }
    }

    public ServiceGridAdapter(Context ctx, ArrayList<GridItem> modelgrid) {
        context = ctx;
        items = modelgrid;
    }

    @Override
    public ServiceGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_row, parent, false);
        return new GridViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ServiceGridAdapter.GridViewHolder holder, final int position) {

        // Binding sets only the title and icon. Navigation is worked out later from the title at
        // click time.
        GridItem itemData = items.get(position);
        holder.label.setText(itemData.getTitle());
        holder.icon.setImageResource(itemData.getIconRes());

        // A new listener replaces the previous one each time a holder is rebound.
        holder.rowView.setOnClickListener(new View.OnClickListener() {

            // Opens the screen matching the tapped item's label
            @Override
            public void onClick(View view) {

                Intent mintent = null;
                // Reads the row's position at click time rather than the bound position, so a row
                // that has moved since binding still finds its current item.
                String txt = items.get(holder.getAdapterPosition()).getTitle();
                // Titles are matched against string resources, so a tile title must come from the
                // same resource, in the same locale, to be routed. A title that matches nothing
                // reaches the final else, and the tap does nothing.
                if (txt.equals(context.getResources().getString(R.string.lbl_prepaid))) {
                    mintent = new Intent(context, Prepaid.class);
                } else if (txt.equals(context.getResources().getString(R.string.lbl_dth))) {
                    mintent = new Intent(context, DTH.class);
                }
                else if (txt.equals(context.getResources().getString(R.string.lbl_postpaid))) {
                    // All the bill categories share one screen and differ only in the label passed
                    // under the "TAG" key. For example, an electricity tile opens OperatorGrid
                    // with the electricity label.
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_postpaid));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_electricity))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_electricity));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_landline))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_landline));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_gas))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_gas));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_water))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_water));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_insurance))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_insurance));
                } else if (txt.equals(context.getResources().getString(R.string.emicollection))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.emicollection));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_internet))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_internet));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_otherservice))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_otherservice));
                } else if (txt.equals(context.getResources().getString(R.string.lbl_otherutility))) {
                    mintent = new Intent(context, OperatorGrid.class);
                    mintent.putExtra("TAG", context.getResources().getString(R.string.lbl_otherutility));
                } else if (txt.equals(context.getResources().getString(R.string.dth_activation))) {
                    mintent = new Intent(context, DTHActivation_connection.class);
                } else if (txt.equals(context.getResources().getString(R.string.ecommerce))) {
                    // Hands control to the ecommerce module and returns without finishing the
                    // host.
                    EcommerceLauncher.launch((Activity) context);
                    return;
                } else if (txt.equals(context.getResources().getString(R.string.mtransfer))) {
                    mintent = new Intent(context, MMHomePage.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_wallet_transfer))) {
                    mintent = new Intent(context, WalletTransfer.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_Registration))) {
                    mintent = new Intent(context, Registration.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_topup))) {
                    mintent = new Intent(context, TopupTransferFirst.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_voucher))) {
                    mintent = new Intent(context, VoucherEntry.class);
                } else if (txt.equals(context.getResources().getString(R.string.trnstatus))) {
                    mintent = new Intent(context, TransactionStatus.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_vouchersummary))) {
                    mintent = new Intent(context, VoucherReportsInput.class);
                    // Marks the caller as "Homepage" under the "activity_name" key for the opened
                    // screen.
                    mintent.putExtra("activity_name", "Homepage");
                } else if (txt.equals(context.getResources().getString(R.string.txt_mdebit))) {
                    mintent = new Intent(context, memberdebit.class);
                } else if (txt.equalsIgnoreCase(context.getResources().getString(R.string.topuprequestlist))) {
                    // No activity is started here. The request task decides on navigation after
                    // the network call, so the method returns before the common startActivity
                    // step.
                    loadTopupRequests(context);
                    return;
                } else if (txt.equals(context.getResources().getString(R.string.txt_lowbalmemlist))) {
                    mintent = new Intent(context, LowBalanceMemList.class);
                } else if (txt.equals(context.getResources().getString(R.string.txt_liveservices))) {
                    ((HomeActivityHost) context).onServiceSelected(0);
                    // The host opens the partner service itself, so it must not be finished.
                    return;
                } else if (txt.equals(context.getResources().getString(R.string.redeem))) {
                    // Shows the redeem dialog over the current screen through the platform
                    // FragmentManager, and the host stays open.
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    RedeemDialog redeemDialog = new RedeemDialog();
                    redeemDialog.show(fm, "dialog");
                    return;
                } else if (txt.equals(context.getResources().getString(R.string.txt_addmoney))) {
                    mintent = new Intent(context, AddMoney.class);
                } else {
                    // No match: returns before startActivity, so mintent, which would still be
                    // null, is never used.
                    return;
                }
                // Every branch that reaches this line has set mintent. The host is finished after
                // starting, so back navigation skips this grid.
                context.startActivity(mintent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Checks connectivity first. When online, it runs a "GetTopupRequestList" request whose
     * callback opens TopupRequestList on success or shows the server's message on failure. When
     * offline, it shows the no-internet error instead.
     */
    private void loadTopupRequests(final Context context) {
        try {
            if (BasePage.isNetworkAvailable(context)) {
                // The trailing strings are column names handed to the task along with the context
                // and callback.
                TopupRequestListTask task = new TopupRequestListTask(context, new TopupRequestCallback() {
                    @Override
                    public void onResult(ArrayList<TopupRequestItem> list) {


                        // The outcome is read from ApiResponse's static state once the callback
                        // fires: status "0" counts as success, and any other code shows the stored
                        // status message.
                        if (ApiResponse.getStatusCode().equals("0")) {

                            Intent intent = new Intent(context, TopupRequestList.class);
                            // Starts the list screen and finishes the host, matching the other
                            // navigation branches.
                            ServiceGridAdapter.this.context.startActivity(intent);
                            ((Activity) ServiceGridAdapter.this.context).finish();
                        } else {

                            BasePage.showErrorDialog(context, ApiResponse.getStatusMessage(), R.drawable.error);
                        }

                    }
                }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER", "DISCRS", "ORDERDATE", "WT", "WTN");

                task.startRequest("GetTopupRequestList");

            } else {
                // The error dialog uses the local checkinternet string and the error drawable.
                BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        } catch (Exception ex) {
            // Any exception while building or starting the request is printed and logged but not
            // rethrown, so the tap simply ends.
            ex.printStackTrace();
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
