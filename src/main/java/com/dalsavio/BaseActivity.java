/*
 * Shared base screen for the app's activities. It holds static state that other screens read and
 * write: the news text, the chosen wallet, the operator code and the list-loading flags. It
 * fetches news over a SOAP post and puts it in HomePage's footer, runs the payment-option and
 * wallet-selection dialogs, and logs the user out through a Volley post. A wallet payment goes
 * from showPaymentOptions to payWithWallet to a BalanceRequest, whose reply reaches
 * WalletResponseListener. While resumed, the activity listens for a local "token_send" broadcast,
 * stores the Firebase token and calls mapDevice.
 */
package com.dalsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.RequestUtil;
import com.norvalia.UserCache;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.request.BalanceRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends BasePage {
    /**
     * 1-based wallet choice: dialog item 0 is stored as 1, the dialog preselects index minus one,
     * and Cancel resets it to 1.
     */
    static int selectedWalletIndex = 1;
    /**
     * Static so the item-click listener in showPaymentOptions can dismiss it; it holds the most
     * recently created payment dialog.
     */
    static AlertDialog paymentDialog;

    public static String defaultMobile = "9999999999", appName = "AcmeTopUp", databasePath = "/data/data/com.dalsavio/databases/";
    /**
     * Raw STMSG value from the news reply; its runtime type decides whether a list or a single
     * item is parsed.
     */
    Object stmsgValue;

    static String baseUrl = "https://www.acmetopup.example";
    /**
     * statusCode is the last STCODE read from a news reply, and is mirrored into ApiResponse.
     */
    public static String statusCode, Message;

    String lastText;

    /**
     * Rebuilt empty on every fetchNewsList call, so news items do not pile up across fetches.
     */
    public static ArrayList<String> newsList;
    /**
     * Each news item followed by "..", for example "Offer" and "Sale" give "Offer..Sale..".
     */
    public static String NewsText = "";
    String newsId, news;

    StringBuilder newsBuffer;
    public static Boolean enabledDefault, enabled, disabledDefault;
    SessionManage session;

    /** Whether DTH offers the Topup/Scheme choice. */
    public static boolean rechargeTypeEnabled;
    /** The operator code of the operator picked on the recharge screens, sent with the payment. */
    public static String operatorCode;
    /**
     * Set at login; HomePage then loads the service list (retailers) or the member list once and
     * clears the flag.
     */
    public static boolean serviceListPending = true, memberListPending = true;
    /** The client this build is made for; LoginActivity hands them to UserSession. */
    public static String clientName, clientCode;
    /** The text of the confirmation dialog the recharge screens build. */
    String confirmMessage;

    /**
     * Disables NetworkStateReceiver at the package-manager level so it gets no broadcasts until
     * enableNetworkReceiver runs; DONT_KILL_APP keeps the running process alive. Logout calls
     * this.
     */
    public static void disableNetworkReceiver(Context c) {
        ComponentName receiver = new ComponentName(c, NetworkStateReceiver.class);
        PackageManager pm = c.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void enableNetworkReceiver(Context c) {
        ComponentName receiver = new ComponentName(c, NetworkStateReceiver.class);
        PackageManager pm = c.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    static {
        // enabled starts out as the same Boolean as enabledDefault, true, and disabledDefault is
        // false.
        enabledDefault = Boolean.valueOf(true);
        enabled = enabledDefault;
        disabledDefault = Boolean.valueOf(false);
    }

    /**
     * Posts a GetNewsList SOAP request and fills newsList, NewsText and HomePage's footer when the
     * reply arrives. The method returns before the reply is handled. Nothing is sent while
     * offline, and the outer catch only prints exceptions thrown while the request is built.
     */
    public void fetchNewsList(Context context) {
        String strEnvelope, strFunctionName;
        newsBuffer = new StringBuilder();
        newsList = new ArrayList<>();
        try {
            if (isNetworkAvailable(context)) {
                // The MRREQ body carries REQTYPE GNL plus the trimmed mobile number and SMS
                // password from ApiResponse; a null from either getter throws here and lands in
                // the outer catch.
                strEnvelope = buildSoapEnvelope("<MRREQ><REQTYPE>GNL</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD></MRREQ>", "GetNewsList");
                strFunctionName = "GetNewsList";

                // Posted to service.asmx under UserSession's base URL with the soap+xml content
                // type and tagged with the function name.
                ANRequest.PostRequestBuilder anr = AndroidNetworking.post(UserSession.getBaseUrl() + "service.asmx");
                anr.setContentType("application/soap+xml");
                anr.addByteBody(strEnvelope.getBytes());
                anr.setTag(strFunctionName);
                anr.setPriority(Priority.HIGH);

                anr.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // An empty reply is ignored, leaving the footer and NewsText as they were.
                        if (!response.isEmpty()) {
                            try {

                                // The JSON sits inside the SOAP wrapper, so it is cut out from the
                                // first '{' to the last '}'. With no brace, indexOf gives -1,
                                // substring throws, and the catch shows the error dialog.
                                int first = response.indexOf("{");
                                int last = response.lastIndexOf("}");
                                String json = response.substring(first, last + 1);

                                JSONObject mrResp = new JSONObject(json).getJSONObject("MRRESP");

                                statusCode = mrResp.getString("STCODE");
                                ApiResponse.setStatusCode(statusCode);
                                // "0" means success; any other code hides the footer and clears
                                // NewsText.
                                if (statusCode.equals("0")) {
                                    // STMSG holds either a list of news items or a single one
                                    stmsgValue = mrResp.get("STMSG");
                                    // A JSONArray means several items, each of whose NEWS text is
                                    // appended and added to newsList in order.
                                    if (stmsgValue instanceof org.json.JSONArray) {
                                        JSONArray jsonArray = mrResp.getJSONArray("STMSG");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);

                                            newsId = object.getString("NEWSID");
                                            news = object.getString("NEWS");

                                            newsBuffer.append(news);
                                            newsBuffer.append("..");
                                            newsList.add(news);
                                        }
                                    } else if (stmsgValue instanceof org.json.JSONObject) {
                                        if (statusCode.equals("0")) {
                                            JSONObject stmsgobj = mrResp.getJSONObject("STMSG");
                                            newsId = stmsgobj.getString("NEWSID");
                                            news = stmsgobj.getString("NEWS");

                                            newsBuffer.append(news);
                                            newsBuffer.append("..");
                                            newsList.add(news);
                                        } else {
                                            ApiResponse.setStatusMessage(mrResp.getString("STMSG"));
                                        }
                                    }
                                    // HomePage.footerText is a static view that must already
                                    // exist; if it is null, the exception falls into the catch
                                    // below.
                                    NewsText = newsBuffer.toString();
                                    HomePage.footerText.setText(NewsText);
                                } else {
                                    HomePage.footerText.setVisibility(View.GONE);
                                    NewsText = "";
                                }


                            } catch (Exception se) {
                                se.printStackTrace();
                                // Parsing or view failures show a generic error dialog instead of
                                // crashing.
                                BasePage.showErrorDialog(BaseActivity.this, "PayUMoneySDK Sample  " + getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A nonzero code means the server answered, so its code, body and detail
                        // are logged; both branches show the same common_error dialog.
                        if (error.getErrorCode() != 0) {
                            Log.d("DevTag", "onError errorCode : " + error.getErrorCode());
                            Log.d("DevTag", "onError errorBody : " + error.getErrorBody());
                            Log.d("DevTag", "onError errorDetail : " + error.getErrorDetail());
                            showErrorDialog(BaseActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                        } else {
                            Log.d("DevTag", "onError errorDetail : " + error.getErrorDetail());
                            showErrorDialog(BaseActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the current news, which HomePage's footer shows.
     */
    public void currentNews() {
        // Fetches using this activity as the context.
        fetchNewsList(this);
    }

    /**
     * Shows the check-internet toast and returns when no network is available; exceptions are
     * logged to Crashlytics.
     */
    public void showNoInternetToast(Context context, final String number, final double amt, final String rechargeType, final String strpayment_process, final String operatorCode) {
        try {
            if (!isNetworkAvailable(context))
            {
                Toast.makeText(context, getResources().getString(R.string.checkinternet), Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Offline, only a toast is shown. Online, a BalanceRequest is started with fixed "BALANCE",
     * "DISCOUNT" and "TRUE" values and 0, executed with requestType. Its reply goes to
     * WalletResponseListener, which fills the builder created here.
     */
    public void payWithWallet(Context context, final String number, final double amt, final String rechargeType, String requestType, final String operatorCode)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        try {
            if (isNetworkAvailable(context)) {
                BalanceRequest rchrg = new BalanceRequest(context, new WalletResponseListener(this, builder, context),
                        number, amt, 0, rechargeType, operatorCode, "BALANCE", "DISCOUNT", "TRUE");
                rchrg.execute(requestType);
            } else {
                Toast.makeText(context, getResources().getString(R.string.checkinternet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the focused view of the given activity but uses this activity's input service; with no
     * focused view it does nothing.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The success and error callbacks do the same cleanup, so logout always ends on LoginActivity
     * even if the server call fails. Both callbacks cast context to Activity, so the caller must
     * pass one.
     */
    public void logout(final Context context) {
        String tag_string_req = "Logout";
        String sRequest = RequestUtil.buildLogoutRequest();

        BasePage.showProgressDialog(context);

        Request<String> strReq = new StringRequest(Request.Method.POST, UserSession.getBaseUrl() + "service.asmx/DoLogout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(context, "Logging Out ... ", Toast.LENGTH_SHORT).show();

                        pendingRequests = 0;

                        Log.d("PayUMoneySDK Sample", response);
                        // Clears the cached user data and stops network-state broadcasts before
                        // leaving the signed-in screens.
                        UserCache.data = null;
                        disableNetworkReceiver(context);

                        // Drops any other queued requests tagged "Logout", which is the tag this
                        // request is added with.
                        AppController.getInstance().getRequestQueue().cancelAll("Logout");
                        dismissProgressDialog();

                        Intent i = new Intent(context, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        ((Activity) context).finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PayUMoneySDK Sample", "Error: " + error.getMessage());
                UserCache.data = null;
                disableNetworkReceiver(context);

                AppController.getInstance().getRequestQueue().cancelAll("Logout");
                dismissProgressDialog();

                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                ((Activity) context).finish();
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The logout request built before queuing is sent as the single form field
                // sRequest.
                Map<String, String> params = new HashMap<>();
                params.put("sRequest", sRequest);

                return params;
            }

        };
        //For retry requst.
        strReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1.0f));

        // The "Logout" tag matches the cancelAll calls in both callbacks.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Offers the wallet, labelled with the current ApiResponse balance, or online payment, with
     * nothing preselected (-1). Any pick dismisses the dialog at once. Wallet goes to
     * payWithWallet; online goes to showNoInternetToast with "PGPaymentProcess".
     */
    public void showPaymentOptions(Context context, final String number, final double amt, final String rechargeType,final String requestType, final String operatorCode) {
        final CharSequence[] mSelectSloatItems = {"Wallet Rs " + ApiResponse.getBalance(), "Online Payment"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Select Payment Option");
        builder.setSingleChoiceItems(mSelectSloatItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        payWithWallet(context, number, amt, rechargeType,requestType, operatorCode);
                        break;
                    }
                    case 1: {
                        showNoInternetToast(context, number, amt,rechargeType,"PGPaymentProcess", operatorCode);
                        break;
                    }

                }
                paymentDialog.dismiss();
                return;
            }
        });

        paymentDialog = builder.create();
        paymentDialog.show();
    }

    /**
     * context must implement HomeActivityHost. The dialog cannot be cancelled by back or an
     * outside tap, so it ends through OK, which reports selectedWalletIndex, or Cancel, which
     * resets it to 1 and reports cancellation. For example, tapping the third item (which 2)
     * stores 3, and OK then passes 3.
     */
    public void showWalletSelection(final Context context, final CharSequence[] mmSelectSloatItems) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Wallet Selection");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((HomeActivityHost) context).onWalletSelected(BaseActivity.selectedWalletIndex);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.selectedWalletIndex = 1;
                dialog.dismiss();
                ((HomeActivityHost) context).onWalletSelectionCancelled();
            }
        });
        // The checked item is the index minus one, so the default of 1 preselects the first
        // wallet.
        builder.setSingleChoiceItems(mmSelectSloatItems, BaseActivity.selectedWalletIndex - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.selectedWalletIndex = which + 1;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a CrashHandler only if the current default handler is not already one, so
        // creating more activities does not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "BaseActivity"));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistered in onPause and registered in onResume, so only the foreground activity
        // reacts to "token_send"; the two calls must stay paired.
        BasePage.unregisterLocalReceiver(this, tokenReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        BasePage.registerLocalReceiver(this,tokenReceiver,"token_send");
        super.onResume();
    }

    /**
     * On each "token_send" broadcast, it stores the current Firebase token in a new SessionManage
     * and calls mapDevice with the success_dialog and progressNeed extras, both defaulting to
     * false. Failures are logged to Crashlytics and shown as an error dialog.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            session = new SessionManage(context);
            String token = FirebaseInstanceId.getInstance().getToken();
            session.setFcmToken(token);
            try {
                mapDevice(BaseActivity.this, session,intent.getBooleanExtra("success_dialog", false)
                        ,intent.getBooleanExtra("progressNeed",false));
            }catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                BasePage.showErrorDialog(BaseActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
            }
        }
    };
}
