/*
 * Shows a sender's beneficiaries in a RecyclerView and lets each row trigger send, verify or
 * delete. Rows come from addAll, and an optional footer item renders as an empty view; it is told
 * apart only by the name "Footer". Verify and delete each post a SOAP envelope to DMRService.asmx
 * and pull the JSON object out of the reply. On STCODE 0 they update the items and report back
 * through the context, which must implement BeneficiaryListener. A progress dialog is shown before
 * each request and dismissed on every reply path, success, error or empty.
 */
package com.solritra.MMDMR.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.UserSession;
import com.solritra.MMDMR.AnimationRes;
import com.solritra.MMDMR.IdRes;
import com.solritra.MMDMR.LayoutRes;
import com.solritra.MMDMR.MMBasePage;
import com.solritra.MMDMR.SenderPrefs;
import com.solritra.MMDMR.StringRes;
import com.solritra.MMDMR.listener.BeneficiaryListener;
import com.solritra.MMDMR.model.Beneficiary;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeneficiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag taken from the model class's simple name, so messages from this adapter appear under
     * Beneficiary.
     */
    private String tag = Beneficiary.class.getSimpleName();
    private Context context;
    private ArrayList<Beneficiary> items;
    /**
     * One sentinel instance is reused for every addFooter call. getItemViewType recognises it by
     * its name, not by identity, so any item whose name is "Footer" gets the footer view type.
     */
    private final Beneficiary footer = new Beneficiary();
    /**
     * basePage, mmBasePage and prefHelper are recreated on each verify or delete call and are read
     * by that call's response callbacks.
     */
    private BasePage basePage;
    private MMBasePage mmBasePage;
    SenderPrefs prefHelper;

    public BeneficiaryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        // mark the footer item by its name
        this.footer.setName("Footer");
    }

    /**
     * Appends the footer at the end and notifies only that position; with 5 rows the footer
     * becomes position 5 of 6.
     */
    public void addFooter() {
        items.add(footer);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes whatever item is last, so it assumes the footer is still at the end. After removal
     * items.size() equals the footer's old index, which is why that value goes to
     * notifyItemRemoved. On an empty list remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeFooter() {
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
    }


    /**
     * Clear and notify
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Notify adapter that the data changed
     *
     * @param row     not used
     */
    public void refresh(int row) {
        // A full redraw, so every visible row is rebound and replays its show animation.
        notifyDataSetChanged();
    }

    /*
     * add all items and notify
     * */
    public void addAll(ArrayList<Beneficiary> mcList){
        // Appends to the existing rows rather than replacing them; call clear first to replace. If
        // a footer is present, the new rows land after it.
        items.addAll(mcList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the footer and type 1 a beneficiary row; onCreateViewHolder switches on the
        // same two numbers.
        Beneficiary m = items.get(position);
        // the footer item is recognised by its name
        if (m.getName().equals("Footer")) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BeneficiaryViewHolder) {
            BeneficiaryViewHolder beneficiaryViewHolder = (BeneficiaryViewHolder) holder;
            // Every bind, including rebinds after notifyDataSetChanged, replays the show animation
            // on the row.
            Animation animation = AnimationUtils.loadAnimation(context, AnimationRes.anim_recycler_item_show);
            beneficiaryViewHolder.itemView.startAnimation(animation);
            final Beneficiary beneficiary = items.get(position);
            beneficiaryViewHolder.nameText.setText(beneficiary.getName() + " - "
                    + beneficiary.getMobile());

            beneficiaryViewHolder.bankText.setText(beneficiary.getBankName());
            beneficiaryViewHolder.accountText.setText(beneficiary.getAccountNo() + " - " + beneficiary.getIfsc());
            // Only a value of exactly 1 counts as verified; the status text is appended in both
            // branches, e.g. "Account is " + status or "Account is not " + status.
            if (beneficiary.getVerified() == 1) {
                beneficiaryViewHolder.verifyText.setText("Account is " + beneficiary.getVerifyStatus());
            } else {
                beneficiaryViewHolder.verifyText.setText("Account is not " + beneficiary.getVerifyStatus());
            }
            // The click casts context to BeneficiaryListener, so the context given to the
            // constructor must implement it or the click throws ClassCastException. The position
            // passed is the one captured at bind time.
            beneficiaryViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BeneficiaryListener) context).onSendClick(position);
                }
            });

            // Verify and delete act on the bound Beneficiary object itself, so a successful verify
            // changes that same instance inside items.
            beneficiaryViewHolder.verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyBeneficiary(beneficiary);
                }
            });

            beneficiaryViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBeneficiary(beneficiary);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer (type 2) gets an empty view, which onBindViewHolder leaves alone; beneficiary
        // rows inflate the row layout.
        if (viewType == 2) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_recycler_view, parent, false);
        return new BeneficiaryViewHolder(v);
    }


    private class BeneficiaryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        TextView nameText, accountText, verifyText, bankText;
        Button verifyButton;
        Button deleteButton;
        Button sendButton;

        /**
         * Looks up every row widget once so that binding only sets text and listeners.
         */
        private BeneficiaryViewHolder(View view) {
            super(view);
            this.itemView = view;
            sendButton = (Button) view.findViewById(IdRes.sendButton);
            deleteButton = (Button) view.findViewById(IdRes.deleteButton);
            verifyButton = (Button) view.findViewById(IdRes.btnVerify);
            nameText = (TextView) view.findViewById(IdRes.recepient_name);
            accountText = (TextView) view.findViewById(IdRes.recepient_acno);
            verifyText = (TextView) view.findViewById(IdRes.recepient_acverify);
            bankText = (TextView) view.findViewById(IdRes.recepient_banknm);

        }
    }

    /**
     * Asks the server to verify the beneficiary's account for the sender whose mobile number is
     * stored in SenderPrefs, or an empty string if none is stored. When the network is unavailable
     * nothing is sent and nothing is shown. On STCODE 0 the beneficiary is renamed to the RNM
     * value and marked verified with status "Verified". The whole items list and the new name then
     * go to onBeneficiaryVerified; the adapter itself calls no notify method here.
     */
    private void verifyBeneficiary(final Beneficiary beneficiary) {
        basePage = new BasePage();
        mmBasePage = new MMBasePage();
        prefHelper = new SenderPrefs(context);
        try {
            if (BasePage.isNetworkAvailable(context)) {
                BasePage.showProgressDialog(context);
                // Request code "MVB" plus sender mobile, name, bank id, account number and IFSC
                // form the request that buildSoapEnvelope wraps under the MM_VerifyBeneficiary
                // action.
                String requestString = RequestBuilder.verifyBeneficiaryRequest("MVB", prefHelper.readString(SenderPrefs.senderMobNoKey, ""), beneficiary.getName(), beneficiary.getBankId(), beneficiary.getAccountNo(), beneficiary.getIfsc());
                String finalString = basePage.buildSoapEnvelope(requestString, "MM_VerifyBeneficiary");
                // Only verification builds this dedicated client, with three-minute connect, read
                // and write timeouts; the delete call uses the library's default client.
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(3, TimeUnit.MINUTES);
                builder.readTimeout(3, TimeUnit.MINUTES);
                builder.writeTimeout(3, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
                request.setContentType("application/soap+xml").addByteBody(finalString.getBytes()).setTag("MM_VerifyBeneficiary").setOkHttpClient(client).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // An error code of 0 means no server response arrived, so there is no body
                        // or code worth logging, only the detail.
                        if (anError.getErrorCode() != 0) {
                            Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                            Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        BasePage.dismissProgressDialog();
                        // The user sees the generic common_error string, never the network detail
                        // logged above.
                        mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, response);
                        if (!response.isEmpty()) {
                            try {
                                // The dialog is dismissed before parsing starts; the catch below
                                // dismisses again if parsing fails.
                                BasePage.dismissProgressDialog();
                                // the JSON payload is embedded in the SOAP response
                                JSONObject finalResponse = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d(tag, "" + finalResponse);
                                // The reply is cut from the first '{' to the last '}' inclusive
                                // before parsing, so "<x>{"MRRESP":{...}}</x>" yields the inner
                                // JSON. A reply with no '{' makes indexOf return -1, substring
                                // throws, and the catch shows the generic error.
                                JSONObject jRespObj = finalResponse.getJSONObject("MRRESP");
                                int status = jRespObj.getInt("STCODE");
                                // STCODE 0 means success; any other code shows the server's STMSG
                                // text as the error.
                                if (status == 0) {
                                    mmBasePage.showSuccessMessage(context, jRespObj.getString("STMSG"));
                                    beneficiary.setName(jRespObj.getString("RNM"));
                                    beneficiary.setVerified(1);
                                    beneficiary.setVerifyStatus("Verified");
                                    ((BeneficiaryListener) context).onBeneficiaryVerified(items, beneficiary.getName());
                                } else {
                                    mmBasePage.showErrorMessage(context, jRespObj.getString("STMSG"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();
                                mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                            }
                        } else {
                            BasePage.dismissProgressDialog();
                            mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Failures while building or sending the request are only printed to the stack trace;
            // no message is shown here.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the beneficiary by its id for the stored sender mobile, then rebuilds items from the
     * list the server returns. On STCODE 0 items is cleared first, including any footer, and
     * refilled from STMSG.RECP. A string RECP is shown as a toast and leaves the list empty; an
     * object RECP supplies BLIST. The rebuilt list goes to onBeneficiaryListChanged, and the
     * adapter calls no notify method itself.
     */
    private void deleteBeneficiary(final Beneficiary beneficiary) {
        basePage = new BasePage();
        mmBasePage = new MMBasePage();
        prefHelper = new SenderPrefs(context);
        try {
            if (BasePage.isNetworkAvailable(context)) {
                BasePage.showProgressDialog(context);
                // Request code "MMDB" with the beneficiary id and sender mobile, wrapped under the
                // MM_DeleteBeneficiary action.
                String requestString = RequestBuilder.buildDeleteBeneficiaryRequest("MMDB", beneficiary.getBeneficiaryId(), prefHelper.readString(SenderPrefs.senderMobNoKey, ""));
                String finalString = basePage.buildSoapEnvelope(requestString, "MM_DeleteBeneficiary");
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
                request.setContentType("application/soap+xml").addByteBody(finalString.getBytes()).setTag("MM_DeleteBeneficiary").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                            Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        BasePage.dismissProgressDialog();
                        mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, response);
                        if (!response.isEmpty()) {
                            try {
                                BasePage.dismissProgressDialog();
                                // the JSON payload is embedded in the SOAP response
                                JSONObject finalResponse = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d(tag, "" + finalResponse);
                                JSONObject jRespObj = finalResponse.getJSONObject("MRRESP");
                                int status = jRespObj.getInt("STCODE");
                                if (status == 0) {
                                    // Because clearing happens before parsing, a failure part way
                                    // through leaves items holding only the entries read so far
                                    // while the generic error is shown.
                                    items.clear();
                                    JSONObject stmsgObj = jRespObj.getJSONObject("STMSG");
                                    // RECP is either a message or the remaining beneficiary list
                                    if (stmsgObj.has("RECP")) {
                                        Object lMsg = stmsgObj.get("RECP");
                                        if (lMsg instanceof String) {
                                            Toast.makeText(context, stmsgObj.getString("RECP"), Toast.LENGTH_LONG).show();
                                        } else if (lMsg instanceof JSONObject) {
                                            JSONObject jObject = stmsgObj.getJSONObject("RECP");
                                            // BLIST may be an array or a single object. Both
                                            // shapes map to Beneficiary rows with the same field
                                            // mapping; any other type adds nothing.
                                            Object bListObj = jObject.get("BLIST");
                                            if (bListObj instanceof JSONArray) {
                                                JSONArray bListObjArray = jObject.getJSONArray("BLIST");
                                                for (int j = 0; j < bListObjArray.length(); j++) {
                                                    JSONObject bListObject = bListObjArray.getJSONObject(j);
                                                    Beneficiary newItem = new Beneficiary();
                                                    newItem.setBeneficiaryId(bListObject.getString("BID"));
                                                    newItem.setBankId(bListObject.getString("BKID"));
                                                    newItem.setBankName(bListObject.getString("BNKNM"));
                                                    newItem.setName(bListObject.getString("BNM"));
                                                    newItem.setMobile(bListObject.getString("BMOB"));
                                                    newItem.setIfsc(bListObject.getString("IFSC"));
                                                    newItem.setAccountNo(bListObject.getString("ACNO"));
                                                    // VER is read as an int, which is what the == 1
                                                    // check in onBindViewHolder compares against.
                                                    newItem.setVerified(bListObject.getInt("VER"));
                                                    newItem.setVerifyStatus(bListObject.getString("IVER"));
                                                    items.add(newItem);
                                                }
                                            } else if (bListObj instanceof JSONObject) {
                                                JSONObject bListObject = jObject.getJSONObject("BLIST");
                                                Beneficiary newItem = new Beneficiary();
                                                newItem.setBeneficiaryId(bListObject.getString("BID"));
                                                newItem.setBankId(bListObject.getString("BKID"));
                                                newItem.setBankName(bListObject.getString("BNKNM"));
                                                newItem.setName(bListObject.getString("BNM"));
                                                newItem.setMobile(bListObject.getString("BMOB"));
                                                newItem.setIfsc(bListObject.getString("IFSC"));
                                                newItem.setAccountNo(bListObject.getString("ACNO"));
                                                newItem.setVerified(bListObject.getInt("VER"));
                                                newItem.setVerifyStatus(bListObject.getString("IVER"));
                                                items.add(newItem);
                                            }
                                        }
                                    }
                                    ((BeneficiaryListener) context).onBeneficiaryListChanged(items);
                                } else {
                                    mmBasePage.showErrorMessage(context, jRespObj.getString("STMSG"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();
                                mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                            }
                        } else {
                            BasePage.dismissProgressDialog();
                            mmBasePage.showErrorMessage(context, context.getResources().getString(StringRes.common_error));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
