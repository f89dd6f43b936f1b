/*
 * Renders menu entries in a RecyclerView and routes taps on them. Each row shows a title and, when
 * the icon name contains "ic_", a drawable looked up by that name. A tap compares the row's title
 * with localized strings to pick a screen, then starts that screen and finishes the hosting
 * activity. The forgot-PIN entry instead sends a SOAP request and acts on the JSON status code
 * inside the reply. The context must be an Activity, because the click handler casts it to one.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;


import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.dalsavio.BaseActivity;
import com.dalsavio.ChangeMobNo;
import com.dalsavio.ChangePwd;
import com.dalsavio.ChangeSmspin;
import com.dalsavio.LoginActivity;
import com.dalsavio.MyProfile;
import com.dalsavio.R;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

import org.json.JSONObject;

public class MenuAdapter2 extends RecyclerView.Adapter< MenuAdapter2.MenuViewHolder> {

    private Context context;
    private ArrayList<MenuItem2> items;


    public MenuAdapter2(Context context, ArrayList<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    static class  MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View root;

        MenuViewHolder( View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgIcon);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            root = itemView;
        }
    }

    @Override
    public  MenuViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_row, parent, false);
        MenuViewHolder holder = new  MenuViewHolder(view);

        return holder;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( final MenuViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.title.setText(item.getTitle());

        // getIdentifier returns 0 when no drawable has that name. The "ic_" check below decides
        // whether the id is applied at all; otherwise the row keeps whatever icon its layout or an
        // earlier bind left in the recycled view.
        int image = context.getResources().getIdentifier(item.getIconName(), "drawable", context.getPackageName());
        if (item.getIconName().contains("ic_")) {
            holder.icon.setImageResource(image);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound position, so a row that
                // moved after binding still resolves to its current item.
                MenuItem2 currentItem = items.get(holder.getAdapterPosition());
                Intent intent = null;
                String title = currentItem.getTitle();
                // Matching uses the displayed title, so a title must equal one of these string
                // resources exactly in the current locale. A title that matches none of them does
                // nothing.
                if(title.equals(context.getResources().getString(R.string.txt_changepwd))) {
                    Log.d("Item3 ", "" + title);
                    intent = new Intent(context, ChangePwd.class);
                } else if(title.equals(context.getResources().getString(R.string.txt_changesmspin))) {
                    Log.d("Item2 ", "" + title);
                    intent = new Intent(context, ChangeSmspin.class);
                } else if(title.equals(context.getResources().getString(R.string.changemobileno))) {
                    intent = new Intent(context, ChangeMobNo.class);
                } else if(title.equals(context.getResources().getString(R.string.mydetails))) {
                    intent = new Intent(context, MyProfile.class);
                } else if(title.equals(context.getResources().getString(R.string.changeforgetpin))) {
                    sendForgotPinRequest(context);
                    return;
                } else {
                    return;
                }
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Sends the forgot SMS PIN request for the mobile number and SMS password held in ApiResponse.
     * The outcome is shown as an error dialog, or, on success, as a toast after the login screen
     * is opened.
     */
    private void sendForgotPinRequest(final Context ctx) {
        try {
            BaseActivity mBaseActivity = new BaseActivity();

            // Builds the inner request body with request type FORSMS; both session values are
            // trimmed before they are placed between their tags.
            String forsmsapi = "<MRREQ>" +
                    "<REQTYPE>FORSMS</REQTYPE>" +
                    "<MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO>"+
                    "<SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD>" +
                    "</MRREQ>";
            // A BaseActivity instance is created only to call buildSoapEnvelope with the request
            // and the operation name ForgotSMSPin.
            String envelope = mBaseActivity.buildSoapEnvelope(forsmsapi,"ForgotSMSPin");
            final String WEB_SERVICE_URL = UserSession.getBaseUrl() + "Service.asmx";

            // The progress dialog is shown before the call. Every branch of the reply dismisses
            // it; an empty reply shows the generic error.
            BasePage.showProgressDialog(ctx);
            ANRequest.PostRequestBuilder apiBuilder = AndroidNetworking.post(WEB_SERVICE_URL);
            // Posts the envelope bytes with the SOAP 1.2 content type. The tag lets the networking
            // library find pending requests by that name.
            apiBuilder.setContentType("application/soap+xml");
            apiBuilder.addByteBody(envelope.getBytes());
            apiBuilder.setTag("ForgotSMSPin");
            apiBuilder.setPriority(Priority.HIGH);
            apiBuilder.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError errorInfo) {
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(ctx, ctx.getResources().getString(R.string.error_occured),R.drawable.error);
                }

                @Override
                public void onResponse(String res) {

                    // An empty response shows the generic error (the else below).
                    if (!res.isEmpty()) {
                        try {
                            JSONObject jObj_Response = null;
                            int STCODE = 0;

                            // The JSON sits inside the SOAP reply, so the text from the first "{"
                            // to the last "}" inclusive is cut out; for example,
                            // "<r>{"MRRESP":{...}}</r>" yields "{"MRRESP":{...}}". A reply with no
                            // braces makes substring throw, and the catch then shows the generic
                            // error.
                            String responseData = res.substring(res.indexOf("{"), res.lastIndexOf("}") + 1);

                            jObj_Response = new JSONObject(responseData);
                            jObj_Response = jObj_Response.getJSONObject("MRRESP");
                            STCODE = jObj_Response.getInt("STCODE");
                            // Throws when STMSG is absent, which sends that case to the catch
                            // below before either branch runs.
                            jObj_Response.get("STMSG");

                            // STCODE 0 means success; any other code shows the server's STMSG as
                            // the error text.
                            if (STCODE == 0) {
                                BasePage.dismissProgressDialog();
                                Intent intent = new Intent(ctx, LoginActivity.class);
                                ctx.startActivity(intent);
                                Toast.makeText(ctx, jObj_Response.getString("STMSG"), Toast.LENGTH_LONG).show();
                            } else{
                                BasePage.showErrorDialog(ctx,jObj_Response.getString("STMSG"), R.drawable.error);
                                BasePage.dismissProgressDialog();
                            }
                        } catch (Exception e) {
                            BasePage.dismissProgressDialog();
                            e.printStackTrace();
                            BasePage.showErrorDialog(ctx, ctx.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(ctx, ctx.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
