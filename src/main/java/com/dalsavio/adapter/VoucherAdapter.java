/*
 * Lists vouchers in a RecyclerView and lets a user delete one from its row after confirming.
 * Confirming sends a DeleteVoucherEntry request with the voucher number. When the response status
 * code is "0", the voucher is dropped from the list held by reference and the hosting context is
 * asked to refresh; otherwise the status message is shown in an error dialog. The context given to
 * the constructor must therefore be usable for dialogs and must implement RefreshListener.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.RefreshListener;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.VoucherItem;
import com.norvalia.request.ApiRequest;
import com.dalsavio.R;

import java.util.ArrayList;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherHolder>{
    AlertDialog.Builder dialogBuilder;
    Context context;
    private ArrayList<VoucherItem> vouchers;

    public VoucherAdapter(ArrayList<VoucherItem> vouchers, Activity activity, Context context) {
        this.vouchers = vouchers;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public void onBindViewHolder(final VoucherHolder holder, final int position) {

        final VoucherItem voucher = vouchers.get(position);

        holder.voucherNoText.setText(voucher.getVoucherNo());
        holder.firmText.setText(voucher.getFirmName());
        holder.dateText.setText(voucher.getVoucherDate());
        // Only the reference number gets a label, and the other fields are shown exactly as the
        // voucher's getters return them.
        holder.refNoText.setText("Ref No. "+voucher.getRefNo());
        holder.amountText.setText(voucher.getAmount());
        holder.remarksText.setText(voucher.getRemarks());

        // Rebinding a recycled row replaces its listener, and the listener captures this row's
        // voucher object, so a tap always deletes the voucher shown in that row.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap creates a new builder and stores it in the shared field, so each
                // confirmation dialog starts without leftover buttons or text.
                dialogBuilder = new AlertDialog.Builder(context);
                final String voucherNo = voucher.getVoucherNo();

                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setIcon(R.drawable.confirmation);
                dialogBuilder.setMessage("Are you sure you want to delete this?");
                dialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            // The request carries the voucher number and an empty second argument.
                            // Its callback reads the status through ApiResponse's static getters
                            // rather than from the response string.
                            ApiRequest clsVoucherDelete = new ApiRequest(context, new ApiCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // Status "0" means the voucher was deleted. The success path
                                    // casts the context to RefreshListener only after updating the
                                    // list, so a context without that interface throws
                                    // ClassCastException after the row is already gone.
                                    if(ApiResponse.getStatusCode().equals("0")){


                                        // The voucher itself is removed, not the position captured
                                        // at bind time, which an earlier delete may have shifted.
                                        // notifyDataSetChanged rebinds every row, so the remaining
                                        // click handlers get current positions.
                                        vouchers.remove(voucher);
                                        VoucherAdapter.this.notifyDataSetChanged();

                                        ((RefreshListener)context).refresh();
                                    }
                                    else{
                                        BasePage.showErrorDialog(context,ApiResponse.getStatusMessage(),
                                                R.drawable.error);
                                    }
                                }
                            }, voucherNo, "");
                            // Errors thrown while building or starting the request are printed and
                            // reported to Crashlytics, and the dialog closes either way because a
                            // positive button dismisses it.
                            clsVoucherDelete.execute("DeleteVoucherEntry");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });

    }

    @Override
    public VoucherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always inflates voucher_custom_row, whose ids the holder looks up.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_custom_row,parent,false);
        return new VoucherHolder(itemview);
    }

    class VoucherHolder extends RecyclerView.ViewHolder{
        TextView voucherNoText,firmText,dateText,refNoText,amountText,remarksText;
        ImageView cancelIcon;

        VoucherHolder(View itemView){
            super(itemView);

            voucherNoText = (TextView)itemView.findViewById(R.id.voucherNo);
            firmText = (TextView)itemView.findViewById(R.id.firmname);
            dateText = (TextView)itemView.findViewById(R.id.vdate);
            refNoText = (TextView)itemView.findViewById(R.id.refNo);
            amountText = (TextView)itemView.findViewById(R.id.amount);
            remarksText = (TextView)itemView.findViewById(R.id.remarks);
            cancelIcon = (ImageView)itemView.findViewById(R.id.cancel_voucher);

        }

    }

}
