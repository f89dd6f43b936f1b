/*
 * Shows pending top-up requests as an expandable list. Each group row shows a firm and an amount;
 * each child row shows one request with a top-up button, plus a receipt button when its receipt
 * status is non-zero. The list, the context and the last-tapped positions live in static fields,
 * so every instance, including one made with the no-argument constructor, shares what the last
 * two-argument constructor and the last tap set. A top-up tap records the positions and opens
 * TopupDialog; removeSelectedGroup later removes the group at the recorded position and asks
 * TopupRequestList to refresh. A receipt tap records the same positions and fetches the receipt
 * through ReceiptRequest.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.listener.FileResultListener;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.ReceiptRequest;
import com.dalsavio.BaseActivity;
import com.dalsavio.R;
import com.dalsavio.TopupDialog;
import com.dalsavio.TopupRequestList;

import java.io.File;
import java.util.ArrayList;

public class TopupRequestAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so it is shared by all instances; the context must also be an Activity for the
     * top-up dialog's cast.
     */
    static Context context;
    static ArrayList<com.norvalia.model.TopupRequestGroup> groups;
    /**
     * Overwritten by every getChildView call, so it names the last row bound rather than a tapped
     * row; the click handlers re-read it from their captured positions.
     */
    com.norvalia.model.TopupRequestItem selectedItem;
    /**
     * Written only by the button handlers. Method parameters with the same names hide these
     * fields, which is why the handlers write them through the class name.
     */
    static int groupPosition;
    static int childPosition;

    /**
     * Leaves the static fields as they are, so this instance works on the list and positions that
     * were set earlier.
     */
    public TopupRequestAdapter() {

    }

    /**
     * Assigning through this still writes the shared static fields, which replaces the list for
     * every instance.
     */
    public TopupRequestAdapter(Context context, ArrayList<com.norvalia.model.TopupRequestGroup> groups) {
        this.context = context;
        this.groups = groups;
        BaseActivity baseActivity = new BaseActivity();
    }

    /**
     * Removes the whole group, with all of its requests, at the last tapped group position. For
     * example, after a tap in group 2, group 2 is removed and the next group moves to index 2.
     * Before any tap the position is 0, so the first group is removed.
     */
    public void removeSelectedGroup() {
        groups.remove(groupPosition);
        TopupRequestList.refreshList();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getRequestList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds returns false, so ids are not kept across changes to
        // the list.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        selectedItem = (com.norvalia.model.TopupRequestItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.trl_child_item, parent, false);
        }
        // A new holder is built on every call and is never stored in a tag, so the view lookups
        // run on every bind.
        final ChildViewHolder holder = new ChildViewHolder();

        holder.oidView = (TextView) convertView.findViewById(R.id.trl_oid);
         holder.amountView= (TextView) convertView.findViewById(R.id.trl_amount);
         holder.mcodeView= (TextView) convertView.findViewById(R.id.trl_mcode);
         holder.topupView= (TextView) convertView.findViewById(R.id.trl_topup);
         holder.bankValueView= (TextView) convertView.findViewById(R.id.trl_bankValue);
         holder.paymentModeView= (TextView) convertView.findViewById(R.id.trl_pmode);
         holder.discountPercentView = (TextView) convertView.findViewById(R.id.trl_discper);
         holder.discountRsView= (TextView) convertView.findViewById(R.id.trl_discrs);
         holder.dateView= (TextView) convertView.findViewById(R.id.trl_date);
         holder.topupButton= (Button) convertView.findViewById(R.id.btntopup);
         holder.walletView= (TextView) convertView.findViewById(R.id.trl_wallet);
         holder.refNoView = (TextView) convertView.findViewById(R.id.trl_refno);
         holder.downloadReceiptButton = (Button) convertView.findViewById(R.id.download_receipt);

        holder.oidView.setText(selectedItem.getOrderId());
        holder.amountView.setText(selectedItem.getAmount());
        holder.mcodeView.setText(selectedItem.getMemberCode());
        holder.topupView.setText(selectedItem.getTopup());
        holder.bankValueView.setText(selectedItem.getBankValue());
        holder.paymentModeView.setText(selectedItem.getPaymentMode());
        holder.refNoView.setText(selectedItem.getRefNo());
        // Discount values are shown as given, with fixed text added; for example, percent "2.5"
        // shows as "2.5%" and rupees "10" as "Rs. 10".
        holder.discountPercentView.setText(selectedItem.getDiscountPercent()+"%");
        holder.discountRsView.setText("Rs. " + selectedItem.getDiscountRs());
        holder.dateView.setText(selectedItem.getDate());
        holder.walletView.setText(selectedItem.getWallet());

        // A receipt status of 0 hides the receipt button and any other value shows it, which
        // resets a recycled row either way.
        if (selectedItem.getReceiptStatus()==0){
            holder.downloadReceiptButton.setVisibility(View.GONE);
        }else {
            holder.downloadReceiptButton.setVisibility(View.VISIBLE);
        }

        holder.topupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped positions are recorded for removeSelectedGroup before the dialog
                // opens.
                TopupRequestAdapter.groupPosition = groupPosition;
                TopupRequestAdapter.childPosition=childPosition;
                // Re-read here because, by the time of the tap, the field may hold a different
                // row.
                selectedItem = (com.norvalia.model.TopupRequestItem) getChild(groupPosition, childPosition);
                android.app.FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                TopupDialog dialog = new TopupDialog(context, selectedItem.getTopup(), selectedItem.getOrderId(),selectedItem.getTopupParam());
                dialog.show(fragmentManager, "dialog");

            }
        });

        holder.downloadReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TopupRequestAdapter.groupPosition = groupPosition;
                    TopupRequestAdapter.childPosition = childPosition;
                    selectedItem = (com.norvalia.model.TopupRequestItem) getChild(groupPosition, childPosition);
                    // No request is made without a network; the no-internet string is shown
                    // instead.
                    if (BasePage.isNetworkAvailable(context)) {
                        new ReceiptRequest(context, new FileResultListener() {
                            @Override
                            public void onResult(File file) {
                                // A status code other than "0" shows the stored status message; on
                                // "0", this listener does nothing further.
                                if (!ApiResponse.getStatusCode().equals("0")) {
                                    BasePage.showErrorDialog(context, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, selectedItem.getOrderId()).fetchReceipt("GetTopupRequestReceipt");
                    } else {
                        BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Any failure while starting the request is printed and passed to Crashlytics.logException. No
                    // dialog is shown for it.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getRequestList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Group rows reuse convertView but, like child rows, look up their views on every call.
        com.norvalia.model.TopupRequestGroup group = (com.norvalia.model.TopupRequestGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.trl_default_item, parent, false);
        }
        final GroupViewHolder holder = new GroupViewHolder();

        holder.amountView = (TextView) convertView.findViewById(R.id.trl_amount);
        holder.firmView = (TextView) convertView.findViewById(R.id.trl_firm);

        // For example, a group amount of "1500" shows as "Rs. 1500".
        holder.amountView.setText("Rs. " + group.getAmount());
        holder.firmView.setText(group.getFirmName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list cannot select children; their buttons take taps through their own listeners.
        return false;
    }

    static class ChildViewHolder {
        TextView oidView, amountView, mcodeView, topupView,bankValueView, paymentModeView, discountPercentView,discountRsView, dateView,walletView,refNoView;
        Button topupButton,downloadReceiptButton;
    }

    static class GroupViewHolder {
        TextView amountView, firmView;
    }

}
