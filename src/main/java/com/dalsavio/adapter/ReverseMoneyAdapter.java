/*
 * Lists top-up orders that can be reversed, and each row has a remarks box and a reverse button.
 * Tapping the button checks the remark and the order id, then opens a confirmation dialog that
 * cannot be cancelled; its confirm handler receives the order and the remark. reverseTopup posts
 * the reversal as XML wrapped in a SOAP envelope to OtherService.asmx and reports the reply in a
 * dialog. The context must be an Activity for inflation and a RefreshListener, because a
 * successful reversal calls refresh on it. The activity used to build the envelope is assigned
 * only in getView, so reverseTopup relies on a row having been drawn first.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.callback.RefreshListener;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.dalsavio.BaseActivity;
import com.dalsavio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ReverseMoneyAdapter extends ArrayAdapter<com.norvalia.model.TopupOrderItem> {

    private Context context;
    private List<com.norvalia.model.TopupOrderItem> items;
    int layoutResId;
    /**
     * Replaced with a new BaseActivity on every getView call; reverseTopup uses it only for
     * buildSoapEnvelope.
     */
    BaseActivity activity;
    /**
     * Rebuilt on every tap of a reverse button, so no settings carry over from one confirmation to
     * the next.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Keeps the caller's list and the layout id; the same list is also handed to ArrayAdapter, so
     * both refer to the same items.
     */
    public ReverseMoneyAdapter(Context context, int layoutResourceId, ArrayList<com.norvalia.model.TopupOrderItem> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    /**
     * Shows a progress dialog, then posts the request asynchronously at high priority; every path
     * through both callbacks ends by dismissing that dialog.
     */
    final void reverseTopup(long orderId, String rem) {
        BasePage.showProgressDialog(context);
        // The remark is HTML-encoded so it cannot break the XML; for example "a&b" is sent as
        // "a&amp;b". The mobile number and password are trimmed.
        String request = "<MRREQ>" + "<REQTYPE>TRE</REQTYPE>" + "<MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO>" + "<SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD>" +
                "<OI>" + orderId + "</OI>" + "<REM>" + TextUtils.htmlEncode(rem) + "</REM>" + "</MRREQ>";
        // The envelope names the TopupReverse operation, and the same name is used as the request
        // tag.
        String requestData = activity.buildSoapEnvelope(request, "TopupReverse");

        ANRequest.PostRequestBuilder reverseTopupData = AndroidNetworking.post(UserSession.getBaseUrl() + "OtherService.asmx");
        reverseTopupData.setContentType("application/soap+xml");
        // The body is the envelope's bytes in the platform default charset, sent as
        // application/soap+xml.
        reverseTopupData.addByteBody(requestData.getBytes());
        reverseTopupData.setPriority(Priority.HIGH);
        reverseTopupData.setTag("TopupReverse");
        reverseTopupData.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Network or HTTP failures show the generic error string, and no stored balance is
                // changed.
                BasePage.showErrorDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
                BasePage.dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {

                // The SOAP reply is turned into JSON by extractJsonObject; a null result leads to
                // the parsing-error dialog below.
                JSONObject jsonObject = BasePage.extractJsonObject(response);
                if (jsonObject != null) {
                    try {
                        JSONObject mrResponse = jsonObject.getJSONObject("MRRESP");
                        // STCODE 0 means success: balance, discount and outstanding are stored (a
                        // missing one keeps its old value) and broadcast, and then the host screen
                        // refreshes.
                        if (mrResponse.getInt("STCODE") == 0) {

                            ApiResponse.setBalance(mrResponse.optString("BALANCE", ApiResponse.getBalance()));
                            ApiResponse.setDiscount(mrResponse.optString("DISCOUNT", ApiResponse.getDiscount()));
                            ApiResponse.setOutstanding(mrResponse.optString("OS", ApiResponse.getOutstanding()));
                            BasePage.broadcastBalanceUpdate(context);
                            // STMSG is shown with the success icon before the host screen is
                            // refreshed.
                            BasePage.showErrorDialog(context, mrResponse.getString("STMSG"), R.drawable.success);
                            ((RefreshListener) context).refresh();

                        } else {
                            // Any non-zero STCODE shows the server message with the error icon and
                            // leaves the stored balances as they were.
                            BasePage.showErrorDialog(context, mrResponse.getString("STMSG"), R.drawable.error);
                        }
                    } catch (Exception ex) {
                        // JSON errors are printed and reported; the progress dialog is still
                        // dismissed afterwards.
                        ex.printStackTrace();
                        BasePage.showErrorDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                } else {
                    BasePage.showErrorDialog(context, "Data Parsing Error", R.drawable.error);
                }

                BasePage.dismissProgressDialog();
            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; the holder is kept in the row's tag so that
        // later calls skip the view lookups.
        View row = convertView;
        ReverseViewHolder holder = null;
        activity = new BaseActivity();

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ReverseViewHolder();
            holder.dateView = (TextView) row
                    .findViewById(R.id.o_date);
            holder.amountView = (TextView) row.findViewById(R.id.o_amount);
            holder.paymentModeView = (TextView) row
                    .findViewById(R.id.pmode);
            holder.txnDateView = (TextView) row.findViewById(R.id.tdate);
            holder.txnAmountView = (TextView) row.findViewById(R.id.tamount);
            holder.firmView = (TextView) row.findViewById(R.id.fname);
            holder.walletView = (TextView) row.findViewById(R.id.twallet);
            holder.reverseButton = row.findViewById(R.id.btnReverse);
            holder.remarksEdit = row.findViewById(R.id.edtRemarks);
            row.setTag(holder);
        } else {
            holder = (ReverseViewHolder) row.getTag();
            // A recycled row starts with no remarks, so none are carried to another order.
            holder.remarksEdit.setText("");
        }

        final com.norvalia.model.TopupOrderItem order = items.get(position);

        holder.dateView.setText(order.getOrderDate());
        holder.amountView.setText(order.getOrderAmount());
        holder.paymentModeView.setText(order.getPaymentMode());
        holder.txnDateView.setText(order.getTransactionDate());
        holder.txnAmountView.setText(order.getTransactionAmount());
        holder.firmView.setText(order.getFirmName());
        holder.walletView.setText(order.getWallet());

        // A final copy is needed because the lambda cannot capture holder, which is assigned more
        // than once.
        ReverseViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled row's button acts on the order it
        // now shows. The remark is read when the button is tapped, not when the row is bound.
        holder.reverseButton.setOnClickListener(v -> {
            String rem = finalHolder.remarksEdit.getText().toString();
            long orderId = order.getOrderId();
            String msg = null;

            // The empty-remark check comes before the order id check. Only a zero-length remark
            // fails it, so a remark of spaces passes.
            if (rem.isEmpty()) {
                BasePage.showErrorDialog(context, "Enter Remarks", R.drawable.error);
            } else {
                // An id of zero or below means the order cannot be reversed; for example, order id
                // 0 shows the not-available message.
                if (orderId <= 0) {
                    BasePage.showErrorDialog(context, "Order Details Not available", R.drawable.error);
                } else {
                    // For example, firm "ABC", amount "500" and remark "dup" give four lines: the
                    // question, then Firm : ABC, Amount : 500 and Remarks : dup.
                    msg = "Are you sure you want to reverse money? " + "\n" +
                            "Firm : " + order.getFirmName() + "\n" +
                            "Amount : " + order.getTransactionAmount() + "\n" +
                            "Remarks : " + rem;

                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(R.drawable.confirmation);
                    dialogBuilder.setMessage(msg);
                    // Inside the lambda, this is the adapter, so both listeners receive the
                    // adapter; the confirm handler also gets the captured order and remark.
                    dialogBuilder.setPositiveButton("CONFIRM", new ReverseConfirmClickListener(this, order, rem));
                    dialogBuilder.setNegativeButton("CANCEL", new DismissClickListener(this));
                    // Because the dialog cannot be cancelled, the user must pick CONFIRM or CANCEL
                    // to close it.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                }
            }
        });

        return row;

    }

    static class ReverseViewHolder {
        TextView dateView, amountView, paymentModeView, txnDateView, txnAmountView, firmView, walletView;
        Button reverseButton;
        EditText remarksEdit;
    }
}
