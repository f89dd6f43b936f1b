/*
 * Serves as a base activity and a set of static helpers for screens that handle services, members,
 * balances and transactions. setContentView wraps each subclass layout in a shared frame, then
 * calls initViews, which loads the profile and binds the toolbar, navigation-header and balance
 * views that refreshBalances and the toolbar methods later write to. Static state is shared by
 * every activity: the single progressDialog, the balance TextViews and validationMessage all hold
 * whatever the latest caller set. Network helpers build an XML request and wrap it with
 * buildSoapEnvelope. They post it to service.asmx under the session base URL, cut the JSON object
 * out of the SOAP reply, and record STCODE and STMSG in ApiResponse before acting on them. Loader
 * methods read rows from the local SQLite helper into model lists, often with a leading
 * placeholder entry.
 */
package com.norvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.FirmContact;
import com.norvalia.model.MemberItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.RechargeRecord;
import com.norvalia.model.RecordItem;
import com.norvalia.model.StateItem;
import com.norvalia.model.UserSession;
import com.norvalia.request.LastRechargeRequest;
import com.norvalia.requests.MapDeviceRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must set their layout through the overridden setContentView so that initViews runs;
 * the toolbar, balance and navigation methods below rely on the fields it binds.
 */
public class BasePage extends AppCompatActivity {

    TextView paymentRequestButton;
    ImageView notificationIcon;
    /**
     * Holds the reason for the most recent validateSmsPin failure. Callers read it after a false
     * return. A successful check does not clear it, so it may still hold an older message.
     */
    public static String validationMessage="";
    LinearLayout homeToolLayout;
    /**
     * These views are static so that the static refreshBalances can reach them. They point at the
     * views of whichever activity last ran initViews, and they stay null until one has.
     */
    static TextView userName;
    static TextView userDiscount;
    static TextView userBalance;
    static TextView userOutstanding;
    /**
     * One dialog is shared by showProgressDialog, dismissProgressDialog, isProgressShowing and
     * showErrorDialog. Each showProgressDialog call replaces this reference with a new dialog.
     */
    static ProgressDialog progressDialog;
    public RelativeLayout baseLayout;
    /**
     * Most loader methods reassign this field with a new DatabaseHelper. fetchStateList's response
     * listener reads the field when the reply arrives, so it uses whatever helper the field holds
     * at that moment.
     */
    DatabaseHelper dbHelper;
    public static HashMap<String, Integer> codeMap;
    /**
     * Inflated in setContentView before initViews runs, because initViews looks up the header's
     * name, balance, discount and outstanding TextViews through it.
     */
    View navHeaderView;
    /**
     * Holds the intent most recently started from the notification or payment-request click
     * handlers.
     */
    Intent pendingIntent;
    Toolbar toolbar;

    /**
     * Holds the toolbar balance label; homeBalance is the home-screen label. initViews writes the
     * balance with a rupee sign and a tab in front, while refreshBalances writes the raw balance
     * string.
     */
    static TextView balance;
    static TextView homeBalance;
    /**
     * Counts requests that are still pending.
     */
    public static int pendingRequests = 0;
    /**
     * Sets the initial socket timeout, in milliseconds, that fetchStateList gives its Volley retry
     * policy; 60000 ms is 60 seconds per attempt.
     */
    public static int timeoutMillis = 60000;
    static TextView pageTitle;
    /**
     * Keeps the off-screen receipt WebView referenced while its page loads; onPageFinished clears
     * it after printing.
     */
    private WebView webView;

    /**
     * Cancels the dialog only when one exists and is showing. cancel also fires any cancel
     * listener, unlike dismiss. With no dialog, or one already closed, the call does nothing.
     */
    public static void dismissProgressDialog(){
        if((progressDialog!=null)&&(progressDialog.isShowing())){
            progressDialog.cancel();
        }
    }

    /**
     * Uses the same day-month-year pattern as currentDateTimeText, so that method's output parses
     * back. A malformed or null string is caught, logged, and returns null, so callers must check
     * for null.
     */
    public static Date parseDateTime(String time) {
        Date strDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            strDate = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Needs API 19 or later to get the print service and build A4 attributes; the WebView print
     * adapter is requested only on API 21 or later. The job and the adapter are both named
     * "Document", and the system print UI takes over from here.
     */
    private void printWebView(Context context, WebView webView) {

        PrintManager printManager = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        }

        PrintDocumentAdapter printAdapter = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document");
        }

        PrintAttributes.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            builder = new PrintAttributes.Builder();
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            printManager.print("Document", printAdapter, builder.build());
        }

    }

    /**
     * String.valueOf turns a null argument into the text "null" before escaping. Characters such
     * as <, >, & and quotes become entities, so the values cannot change the receipt's markup.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Reverses encodeBitmapBase64. Base64.decode throws IllegalArgumentException on bad input.
     * BitmapFactory returns null when the bytes are not a supported image, and saveBase64Image
     * then fails when it calls compress on that null.
     */
    public static Bitmap decodeBase64Bitmap(String base64StrImage) {
        byte[] decodedString = Base64.decode(base64StrImage, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    /**
     * Builds a new formatter on each call, so no SimpleDateFormat state is shared between callers.
     * The result uses the default time zone and locale.
     */
    public static  String currentDateTimeText(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Returns true without checking anything when the device is below API 21 or when context or
     * permissions is null. An empty permission list also yields true. Otherwise every listed
     * permission must be granted; the first denied one returns false.
     */
    public static  boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans every network the ConnectivityManager reports, logging each state. It returns true at
     * the first one in CONNECTED state. It returns false when the manager or the list is missing
     * or nothing is connected. The context must be non-null.
     */
    public static  boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivitymanager = null;
        connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivitymanager != null) {
            NetworkInfo[] networkinfo = connectivitymanager.getAllNetworkInfo();
            if (networkinfo != null) {
                for (NetworkInfo info : networkinfo) {
                    Log.i("Class", info.getState().toString());

                    if (info.getState() == NetworkInfo.State.CONNECTED)

                    {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Matches the whole string against Android's built-in email pattern. Null yields false, and so
     * does an empty string, because the pattern needs a local part, an @ and a domain.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds the filter from one action string, such as the "home_bal_update" action that
     * broadcastBalanceUpdate sends. Each registration should be paired with
     * unregisterLocalReceiver on the same context's manager.
     */
    public static  void registerLocalReceiver(Context context,BroadcastReceiver receiver , String filterString){

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(filterString));
    }

    /**
     * Copies the discount, outstanding amount and balance from ApiResponse into the static views.
     * It throws NullPointerException if no activity has run initViews yet.
     */
    public static void refreshBalances() {
        userDiscount.setText(ApiResponse.getDiscount());
        userOutstanding.setText(ApiResponse.getOutstanding());
        userBalance.setText(ApiResponse.getBalance());
        balance.setText(ApiResponse.getBalance());
        homeBalance.setText(ApiResponse.getBalance());
    }

    /**
     * Creates a new non-cancelable, indeterminate dialog with a transparent window and the custom
     * progress_dialog layout. It catches only ClassCastException, which it reports through
     * showErrorDialog; other exceptions reach the caller.
     */
    public static void showProgressDialog(Context context) {

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Runs after show(), so the custom layout replaces the content the dialog built on
            // showing.
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (ClassCastException e) {
            e.printStackTrace();

            showErrorDialog(context,context.getResources().getString(R.string.error_occured),R.drawable.error);
        }

    }

    /**
     * Reports only the most recently created progress dialog.
     */
    public static boolean isProgressShowing(){
        if(progressDialog != null && progressDialog.isShowing()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a new nine-entry array on each call, so callers may modify it. Entries are kept in
     * the order written, not sorted.
     */
    public static String[] getGroup3Codes(){
        return new String[]{"301", "302", "311", "304", "305", "303", "318", "319", "317"};
    }

    /**
     * Shows a single modal alert titled with the app name and closed only by its Ok button. A
     * NullPointerException is rethrown as is. An IllegalStateException is replaced by a new one
     * with no message. Any other exception is only printed.
     */
    public static void showErrorDialog(Context context, String message,int icon) {

        try {
            // Closes the spinner first so the alert is not left sitting under, or next to, a
            // still-running progress dialog.
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setTitle(UserSession.getAppName()).setIcon(icon).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // Publishes the alert in GlobalVariables so other code can reach the most recent error
            // dialog; each call overwrites the previous one.
            GlobalVariables.alertDialog = builder.create();
            GlobalVariables.alertDialog.setCancelable(false);
            GlobalVariables.alertDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must receive the same receiver instance that was registered, or the manager has nothing to
     * remove.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Updates the static views directly for the current screen, then tells other screens by a
     * local broadcast. Receivers registered for "home_bal_update" can use the isBal and isNews
     * extras to tell a balance change from a news change.
     */
    public static void broadcastBalanceUpdate(Context context) {
        // Update UI
        refreshBalances();
        // Broadcast
        Intent intent = new Intent("home_bal_update");
        intent.putExtra("isBal", true);
        intent.putExtra("isNews", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Takes the text from the first "{" to the last "}" inclusive. For example, <r>{"a":1}</r>
     * gives a start index of 3, a tail of {"a":1}</r>, and a last brace at 6, so substring(0, 7)
     * parses as {"a":1}. Null input, no "{" (substring(-1) throws), no closing brace (an empty
     * string) or invalid JSON are all caught and return null.
     */
    public static JSONObject extractJsonObject(String xml) {
        JSONObject jsonObject = null;
        String startString = "{";
        String endString = "}";
        try
        {
            int startIndex = xml.indexOf(startString);
            String jsonStringWithExtraCharacter = xml.substring(startIndex);
            int endIndex = jsonStringWithExtraCharacter.lastIndexOf(endString);
            jsonObject = new JSONObject(jsonStringWithExtraCharacter.substring(0,endIndex + 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Pairs by position with getServiceLabels: both have 18 entries, so index n here is the icon
     * for label n there. Reordering one array requires the same reorder in the other.
     */
    public static int[] getServiceIcons(){
        int serviceIcons[] = {R.drawable.ic_prepaid, R.drawable.ic_dth, R.drawable.ic_prepaid,
                R.drawable.liveservices, R.drawable.ic_electricity, R.drawable.ic_landline,
                R.drawable.ic_gas, R.drawable.ic_insurance, R.drawable.ic_water,
                R.drawable.ic_broadband, R.drawable.ic_otherutils, R.drawable.ic_fastag,
                R.drawable.ic_emi, R.drawable.ic_dthactivation, R.drawable.ic_ecommerce,
                R.drawable.ic_topuptransfer, R.drawable.ic_wallet, R.drawable.ic_addmoney};
        return serviceIcons;
    }

    /**
     * Returns a new 18-entry array on each call; the order is kept as written.
     */
    public static String[] getGroup4Codes(){
        return new String[]{"401", "402", "403", "466", "440", "441", "442", "443", "444", "445", "446", "448", "447",
                "418", "421", "415", "439", "438"};
    }

    /**
     * Has nine entries, the same count and order as getMenuTitles (registration through add
     * money). getReportLabels returns only eight because it leaves out the low-balance member
     * list.
     */
    public static int[] getReportIcons(){
        int reportIcons[] = {R.drawable.ic_regestration, R.drawable.ic_topuptransfer, R.drawable.ic_rechargereport, R.drawable.ic_voucher, R.drawable.ic_lastrecharge,
                R.drawable.ic_debitmoney, R.drawable.ic_wallet, R.drawable.ic_list_outstanding, R.drawable.ic_addmoney};
        return reportIcons;
    }

    /**
     * Returns a new nine-entry array on each call, in the same layout as getGroup3Codes.
     */
    public static String[] getGroup2Codes(){
        return new String[]{"201", "202", "211", "204", "205", "203", "218", "219", "217"};
    }

    /**
     * Besides building the array, it overwrites the matching GlobalVariables strings with text for
     * the context's current locale, so code that compares titles against those globals sees the
     * same text.
     */
    public static String[] getMenuTitles(Context context){


        GlobalVariables.registration = context.getResources().getString(R.string.txt_Registration);
        GlobalVariables.topup = context.getResources().getString(R.string.txt_topup);
        GlobalVariables.topupRequestList = context.getResources().getString(R.string.topuprequestlist);
        GlobalVariables.voucher = context.getResources().getString(R.string.txt_voucher);
        GlobalVariables.voucherSummary = context.getResources().getString(R.string.txt_vouchersummary);
        GlobalVariables.memberDebit = context.getResources().getString(R.string.txt_mdebit);
        GlobalVariables.walletTransfer = context.getResources().getString(R.string.txt_wallet_transfer);
        GlobalVariables.lowBalanceMemberList = context.getResources().getString(R.string.txt_lowbalmemlist);
        GlobalVariables.addMoney = context.getResources().getString(R.string.txt_addmoney);

        String menuTitles[] = {GlobalVariables.registration, GlobalVariables.topup, GlobalVariables.topupRequestList, GlobalVariables.voucher, GlobalVariables.voucherSummary, GlobalVariables.memberDebit, GlobalVariables.walletTransfer,GlobalVariables.lowBalanceMemberList,GlobalVariables.addMoney};

        return menuTitles;
    }


    /**
     * Refreshes 18 GlobalVariables labels from resources, then returns them in the order that
     * getServiceIcons expects. walletTransfer and addMoney are shared with the menu methods, so
     * any of them rewrites those two globals.
     */
    public static String[] getServiceLabels(Context context){

        GlobalVariables.prepaid = context.getResources().getString(R.string.lbl_prepaid);
        GlobalVariables.dth = context.getResources().getString(R.string.lbl_dth);
        GlobalVariables.postpaid = context.getResources().getString(R.string.lbl_postpaid);
        GlobalVariables.electricity = context.getResources().getString(R.string.lbl_electricity);
        GlobalVariables.landline = context.getResources().getString(R.string.lbl_landline);
        GlobalVariables.gas = context.getResources().getString(R.string.lbl_gas);
        GlobalVariables.insurance = context.getResources().getString(R.string.lbl_insurance);
        GlobalVariables.water = context.getResources().getString(R.string.lbl_water);
        GlobalVariables.internet = context.getResources().getString(R.string.lbl_internet);
        GlobalVariables.otherService = context.getResources().getString(R.string.lbl_otherservice);
        GlobalVariables.otherUtility = context.getResources().getString(R.string.lbl_otherutility);
        GlobalVariables.emiCollection = context.getResources().getString(R.string.lbl_emicollection);
        GlobalVariables.dthActivation = context.getResources().getString(R.string.dth_activation);
        GlobalVariables.ecommerce = context.getResources().getString(R.string.ecommerce);
        GlobalVariables.moneyTransfer = context.getResources().getString(R.string.mtransfer);
        GlobalVariables.walletTransfer = context.getResources().getString(R.string.txt_wallet_transfer);
        GlobalVariables.addMoney = context.getResources().getString(R.string.txt_addmoney);
        GlobalVariables.liveServices = context.getResources().getString(R.string.txt_liveservices);

        String serviceTitles[] = {GlobalVariables.prepaid, GlobalVariables.dth, GlobalVariables.postpaid, GlobalVariables.liveServices, GlobalVariables.electricity, GlobalVariables.landline, GlobalVariables.gas, GlobalVariables.insurance, GlobalVariables.water, GlobalVariables.internet, GlobalVariables.otherUtility, GlobalVariables.otherService, GlobalVariables.emiCollection, GlobalVariables.dthActivation, GlobalVariables.ecommerce
                , GlobalVariables.moneyTransfer,GlobalVariables.walletTransfer,GlobalVariables.addMoney };

        return serviceTitles;

    }

    /**
     * Works like getMenuTitles but returns eight titles, without the low-balance member list, and
     * leaves that global untouched.
     */
    public static String[] getReportLabels(Context context){


        GlobalVariables.registration = context.getResources().getString(R.string.txt_Registration);
        GlobalVariables.topup = context.getResources().getString(R.string.txt_topup);
        GlobalVariables.topupRequestList = context.getResources().getString(R.string.topuprequestlist);
        GlobalVariables.voucher = context.getResources().getString(R.string.txt_voucher);
        GlobalVariables.voucherSummary = context.getResources().getString(R.string.txt_vouchersummary);
        GlobalVariables.memberDebit = context.getResources().getString(R.string.txt_mdebit);
        GlobalVariables.walletTransfer = context.getResources().getString(R.string.txt_wallet_transfer);
        GlobalVariables.addMoney = context.getResources().getString(R.string.txt_addmoney);

        String menuTitles[] = {GlobalVariables.registration, GlobalVariables.topup, GlobalVariables.topupRequestList, GlobalVariables.voucher, GlobalVariables.voucherSummary, GlobalVariables.memberDebit, GlobalVariables.walletTransfer,GlobalVariables.addMoney};

        return menuTitles;
    }

    /**
     * Compresses into memory at the given quality; PNG ignores quality. It returns Base64 with the
     * DEFAULT flag, which inserts line breaks. decodeBase64Bitmap accepts that output. A null
     * bitmap throws NullPointerException.
     */
    public static String encodeBitmapBase64 (Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Checks, in order: the PIN is not empty, it is exactly four characters, and it equals the
     * stored SMS password. For example, "123" fails the length check before any comparison. The
     * first failure writes its message to validationMessage. pin must be non-null.
     */
    public boolean validateSmsPin(Context context, String pin) {
        String SMSPIN = ApiResponse.getSmsPassword();

        if (pin.isEmpty()) {
            validationMessage = context.getResources().getString(R.string.plsentersmspin);
            return false;
        } else if (pin.length() != 4) {
            validationMessage = context.getResources().getString(R.string.plsdigitsmspin);
            return false;
        } else if (!pin.equals(SMSPIN)) {
            validationMessage = context.getResources().getString(R.string.pinentercorrect);
            return false;
        }

        return true;
    }

    /**
     * Compares the running version with the latest and minimum versions from ApiResponse. A
     * mandatory update shows a blocking dialog whose Ok opens the update URL; an optional one only
     * shows a notice.
     */
    public void checkAppUpdate(final Context context,
                               double version)
    {
        // Both checks run before the try block, so a missing or non-numeric version string throws
        // out of this method instead of being caught below.
        boolean is_update_available = isUpdateAvailable(version);
        boolean is_update_mandatory = isUpdateMandatory(version);
        getPackageName();

        // The mandatory case is tested first. A version below the minimum is usually also below
        // the latest, and should get the blocking dialog rather than the plain notice.
        if(is_update_mandatory){
            try {
                new AlertDialog.Builder(context)
                        .setMessage("Please Update Application. It's Mandatory").setTitle(UserSession.getAppName())
                        .setIcon(R.drawable.error).setCancelable(false)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Sends ACTION_VIEW for the update URL, so the system picks the
                                // app that handles it. With no handler, the
                                // ActivityNotFoundException is thrown inside the click callback,
                                // outside the surrounding try.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(ApiResponse.getUpdateUrl())));
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(is_update_available){
            showErrorDialog(context,"Please Update Application",R.drawable.error);
        }
    }

    public boolean isUpdateAvailable(double appVersion) {
        // Returns true when the given version is older than the latest one.
        double newestVersion = Double.parseDouble(ApiResponse.getLatestVersion());
        // Written as !(>=) rather than <, which matters only for NaN: a NaN appVersion yields
        // true. For example, appVersion 1.4 with latest "1.5" gives true, and with latest "1.4"
        // gives false. A null or non-numeric server string throws from parseDouble.
        return !(appVersion >= newestVersion);
    }

    public boolean isUpdateMandatory(double appVersion) {
        // Returns true when the given version is older than the minimum supported one.
        double minimumVersion = Double.parseDouble(ApiResponse.getMinimumVersion());
        // Follows the same rule with the minimum version: appVersion 1.4 against a minimum of
        // "1.2" gives false, and against "1.5" gives true.
        return !(appVersion >= minimumVersion);
    }

    /**
     * Renders a receipt as HTML in an off-screen WebView and prints it once the page finishes
     * loading, closing the progress dialog at that point. Each text value is escaped through
     * htmlText. custName must be non-null, because it is compared before use.
     */
    public void showTransactionReceipt(final Context context,
                                       String txnNumber,
                                       String txnDateTime,
                                       String serviceName,
                                       String custNo,
                                       String status,
                                       String amount,
                                       String serviceIcon,
                                       String operatorTxnID,
                                       String custName) {
        showProgressDialog(context);

        // The WebView is never attached to a layout; it exists only to lay out the page for the
        // print adapter.
        WebView receiptView = new WebView(context);
        // Held until onPageFinished has printed it.
        webView = receiptView;
        receiptView.setWebViewClient(new WebViewClient() {
            // Printing waits until the page has finished loading, because an adapter made earlier
            // could print an empty document.
            public void onPageFinished(WebView view, String url) {

                printWebView(context, view);
                dismissProgressDialog();
                // Releases the held WebView once printing has been handed to the print service.
                webView = null;
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // The footer time uses the Asia/Calcutta zone whatever the device zone is. Calendar.MONTH
        // counts from zero, hence the +1. Fields are joined without zero padding, so 9 h 5 min
        // shows as "9:5".
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
        calendar.setTimeZone(timeZone);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        int mSecond = calendar.getActualMinimum(Calendar.SECOND);
        String currentTimeStamp = String.valueOf(mDay)+ "/" + String.valueOf(mMonth) + "/" + String.valueOf(mYear) + "/" + String.valueOf(mHour) + ":" + String.valueOf(mMinute) + ":" + String.valueOf(mSecond);

        // The page is split into pieces so that the customer-name row can be inserted between the
        // customer-number row and the status row.
        String html = "<!DOCTYPE html>\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "    <title></title>\n" +
                "    <style type=\"text/css\">\n" +
                "        body {\n" +
                "            font-family: Verdana;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style2 {\n" +
                "            text-align: justify;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style4 {\n" +
                "            text-align: right;\n" +
                "            height: 2px;\n" +
                "            /*margin-top: -71px;*/\n" +
                "            font-size: 20px;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style5 {\n" +
                "            text-align: right;\n" +
                "            height: 4px;\n" +
                "            margin-top: 50px;\n" +
                "            font-size: 15px;\n" +
                "        }\n" +
                "\n" +
                "        tr {\n" +
                "            border-bottom: 1px solid black;\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "\n" +
                "        \u200b.newStyle1 {\n" +
                "            font-family: Georgia, serif;\n" +
                "        }\n" +
                "\n" +
                "        /*.newStyle2 {\n" +
                "            border-collapse: collapse;\n" +
                "        }*/\n" +
                "    </style>\n" +
                "    <script type=\"text/javascript\">\n" +
                "        function gotoHtml() {\n" +
                "            var queryString = new Array();\n" +
                "            if (queryString.length == 0) {\n" +
                "                if (window.location.search.split('?').length > 1) {\n" +
                "                    var params = window.location.search.split('?')[1].split('&');\n" +
                "                    for (var i = 0; i < params.length; i++) {\n" +
                "                        var key = params[i].split('=')[0];\n" +
                "                        var value = decodeURIComponent(params[i].split('=')[1]);\n" +
                "                        queryString[key] = value;\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "            txtTID.innerText = queryString[\"TransNo\"];\n" +
                "            txtOprID.innerText = queryString[\"OprTrnID\"];\n" +
                "            txtSN.innerText = queryString[\"ServName\"];\n" +
                "            txtCustMob.innerText = queryString[\"CustMobile\"];\n" +
                "            txtTxDate.innerText = queryString[\"TransDate\"];\n" +
                "            txtStatus.innerText = queryString[\"status\"];\n" +
                "            txtAmt.innerText = queryString[\"Amnt\"];\n" +
                "            imgServiceId.src = queryString[\"ServiceId\"];\n" +
                "            //txtCCare.innerText = queryString[\"CCare\"];\n" +
                "            // txtGSTNo.innerText = queryString[\"GSTNo\"];\n" +
                "            //txtSiteName.innerText = queryString[\"SiteName\"];\n" +
                "            txtFirmName.innerText = queryString[\"receivedBy\"];\n" +
                "\n" +
                "            txtFooter.innerText = \"Receipt generated date and time : \" + queryString[\"currTime\"];\n" +
                "            if (queryString[\"TCharge\"] == undefined || queryString[\"TCharge\"] == \"\")\n" +
                "                txtSCharge.innerText = 0;\n" +
                "            else\n" +
                "                txtSCharge.innerText = queryString[\"TCharge\"];\n" +
                "\n" +
                "            if (queryString[\"ClientId\"] == \"176\") {\n" +
                "                document.getElementById(\"divCharge\").style.display = \"none\";\n" +
                "                //document.getElementById(\"lblHCharge\").style.visibility = \"hidden\";\n" +
                "                document.getElementById(\"lblDCharge\").style.visibility = \"hidden\";\n" +
                "                //document.getElementById(\"txtSCharge\").style.visibility = \"hidden\";\n" +
                "            }\n" +
                "            else {\n" +
                "                //document.getElementById(\"lblHCharge\").style.visibility = \"visible\";\n" +
                "                document.getElementById(\"txtSCharge\").style.visibility = \"visible\";\n" +
                "                // document.getElementById(\"lblDCharge\").style.visibility = \"visible\";\n" +
                "            }\n" +
                "            if (queryString[\"TAmnt\"] == undefined || queryString[\"TAmnt\"] == \"\")\n" +
                "                txtTAmount.innerText = queryString[\"Amnt\"];\n" +
                "            else\n" +
                "                txtTAmount.innerText = queryString[\"TAmnt\"];\n" +
                "\n" +
                "            setTimeout('window.print()', 150);\n" +
                "            //window.print();\n" +
                "        };\n" +
                "    </script>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" +
                "    <table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none; margin-bottom: auto; align:center;\">\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <h2 style=\"text-align:center;\"><span id=\"txtFirmName\">"+htmlText(ApiResponse.getFirmName())+"</span></h2>\n" +
                "            </td>\n" +
                "            <td style=\"width:30%;text-align:center;\">\n" +
                "                <div style=\"float:right;\"> <img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/icon.png\" style=\"width:150px; height:100px;\" /></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <!--<tr>\n" +
                "            <td></td>\n" +
                "            <td>\n" +
                "                <h5 style=\"text-align:right;\">Customer Care : <span id=\"txtCCare\"></span></h5>\n" +
                "            </td>\n" +
                "        </tr>-->\n" +
                "    </table>\n" +
                "    <table style=\"width: 100%; border-top: 1px solid black; border-bottom: 1px solid black; margin-bottom: auto;\">\n" +
                "        <tr>\n" +
                "            <td style=\"width:30%;text-align:center;\">\n" +
                "                <img id=\"imgServiceId\" style=\"width:65px;height:auto;\" src=\""+htmlText(serviceIcon)+"\" />\n" +
                "            </td>\n" +
                "            <td style=\"width:50%;\">\n" +
                "                <h5 class=\"auto-style4\" style=\"text-align:left;margin-top:auto;\"><i>TRANSACTION RECEIPT</i></h5>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "\n" +
                "    <table style=\"width: 100%;border-bottom: 1px solid black;\">\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Transaction ID : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtTID\" style=\"width:30%;font-weight:bold;\">"+htmlText(txnNumber)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Operator Id : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtOprID\" style=\"width:30%;font-weight:bold;\">"+htmlText(operatorTxnID)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Txn Date : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtTxDate\" style=\"width:30%;font-weight:bold;\">"+htmlText(txnDateTime)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Service : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtSN\" style=\"width:30%;font-weight:bold;\">"+htmlText(serviceName)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Cust ID/No : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtCustMob\" style=\"width:30%;font-weight:bold;\">"+htmlText(custNo)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" ;
        // Opens with an empty spacer row before the name row, matching the spacing of the other
        // rows.
        String custNameHtml = "" +
                "<tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "       <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Cust Name : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtCustMob\" style=\"width:30%;font-weight:bold;\">"+htmlText(custName)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" ;

        // Leaves the name row out when the name is empty or the placeholder "-", so receipts
        // without a name show no blank label.
        if(!custName.equals("") && !custName.equals("-")){
            html = html + custNameHtml;
        }

        // Amount fills both the Amount and Total cells, and Charge starts at 0. The footer carries
        // the timestamp built above.
        html = html +  "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Status : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtStatus\" style=\"width:30%;font-weight:bold;\">"+htmlText(status)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Amount : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtAmt\" style=\"width:30%;font-weight:bold;\">"+htmlText(amount)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Charge : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtSCharge\" style=\"width:30%;font-weight:bold;\">0</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">Total : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtTAmount\" style=\"width:30%;font-weight:bold;\">"+htmlText(amount)+"</td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <!--<tr>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "            <td style=\"width:30%;font-size:20px;font-weight:500;text-align:right;\">GST Number : &nbsp;&nbsp;&nbsp;</td>\n" +
                "            <td id=\"txtGSTNo\" style=\"width:30%;font-weight:bold;\"></td>\n" +
                "            <td style=\"width:20%;\"></td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>-->\n" +
                "    </table>\n" +
                "    <table style=\"width: 100%;\">\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:1px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"text-align: center;\" id=\"txtFooter\">Receipt generated data and time "+currentTimeStamp+"<font name=\"Times new Roman\"> <span class=\"newStyle1\"></span> </font></td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "<table style=\"width: 100%;\"><tr><td><div style=\"height:1px\"></div> \n" +
                "</td></tr><tr><td style=\"text-align: center\">This is a system generated receipt hence does not require any signature <span class=\"newStyle1\"></span></td>\n" +
                "</tr></table></body>\n" +
                "</html>\n";

        receiptView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);


    }

    /**
     * Loads service rows for groups "1,2,3" into operator items. An "All" entry with icon 0 and
     * empty codes comes first, so the list has one more item than there are rows. No rows gives an
     * empty list with no "All" entry.
     */
    public ArrayList<OperatorItem> getOperatorServices(Context context){

        dbHelper = new DatabaseHelper(context);
        Cursor cursor = null;

        cursor = dbHelper.getServicesByGroup(DatabaseHelper.SERVICE_TABLE, "1,2,3");

        ArrayList<OperatorItem> list = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {

            int counter = 0;
            // looping through all rows and adding to list
            cursor.moveToFirst();
            do {
                // counter is zero only on the first pass, so the "All" placeholder is added
                // exactly once and only when at least one row exists.
                if (counter == 0) {
                    OperatorItem addAll = new OperatorItem();
                    addAll.setIcon(0);
                    addAll.setServiceName("All");
                    addAll.setSmsCode("");
                    addAll.setOperatorId("");
                    addAll.setServiceId("");
                    list.add(addAll);
                }

                String operatorId = cursor.getString(cursor.getColumnIndex("OperatorID"));
                String serviceName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                String smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));
                String serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));

                OperatorItem item = new OperatorItem();
                // Every database row gets the same placeholder icon; only the "All" entry uses 0.
                item.setIcon(R.drawable.imagenotavailable);
                item.setServiceName(serviceName);
                item.setSmsCode(smsCode);
                item.setOperatorId(operatorId);
                item.setServiceId(serviceId);

                list.add(item);

                counter = counter + 1;

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Reads the picked phone contact from the intent's data URI and returns only its digits,
     * capped to the last ten. The URI must resolve to at least one row, or reading the first row
     * throws.
     */
    public String getContactPhoneNumber(Intent intent){
        String phoneNumber = "";
        String displayName = "";
        Uri contactData = intent.getData();
        // Matches each run of digits, so spaces, dashes, brackets and plus signs between them are
        // dropped.
        Pattern p = Pattern.compile("\\d+");
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        };

        Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
        cursor.moveToFirst();

        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        displayName = cursor.getString(column);

        String number = cursor.getString(numberColumn);

        // A null number leaves this empty, and the method then returns "". For example, "+1 (555)
        // 010-9999" joins into "15550109999".
        String extractedPh = "";
        if(number != null) {
            Matcher m = p.matcher(number);
            while (m.find())
                extractedPh += m.group(0);
        }


        // Longer results keep their last ten digits, which drops any country prefix: "15550109999"
        // has 11 digits, and substring(1, 11) gives "5550109999". Ten digits or fewer are returned
        // as they are.
        if(extractedPh.length()>10){
            phoneNumber = extractedPh.substring(extractedPh.length() - 10,extractedPh.length());
        }else{
            phoneNumber = extractedPh;
        }
        cursor.close();


        return phoneNumber;
    }

    /**
     * Prefers the provider's display name for content URIs. Otherwise, or when the name is
     * missing, it uses the last path segment: "/storage/x/pic.jpg" gives "pic.jpg". The URI's
     * scheme must be non-null.
     */
    public String getFileNameFromUri(Uri imageUri,Context context) {
        String result = null;
        if (imageUri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(imageUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Covers both non-content schemes and content queries that returned no row or a null name.
        // A path with no "/" is returned whole.
        if (result == null) {
            result = imageUri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Returns service rows whose UBServices column equals "1", including mode and flag. When
     * includeAll is set and rows exist, it puts an "All" entry first with sms code "0";
     * fetchServiceLogo treats that code specially.
     */
    public ArrayList<OperatorItem> getUbServices(Context context,boolean includeAll){

        dbHelper = new DatabaseHelper(context);
        Cursor cursor = null;

        cursor = dbHelper.getRowsByColumn(DatabaseHelper.SERVICE_TABLE,"UBServices","1");

        ArrayList<OperatorItem> list = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {

            if(includeAll){
                OperatorItem addAll = new OperatorItem();
                addAll.setServiceName("All");
                addAll.setSmsCode("0");
                list.add(addAll);
            }

            // looping through all rows and adding to list
            cursor.moveToFirst();
            do {

                String serviceID = cursor.getString(cursor.getColumnIndex("ServiceID"));
                String serviceName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                String smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));

                OperatorItem item = new OperatorItem();
                item.setServiceId(serviceID);
                item.setServiceName(serviceName);
                item.setSmsCode(smsCode);
                item.setServiceMode(cursor.getString(cursor.getColumnIndex("ServiceMode")));
                item.setUbServices(cursor.getInt(cursor.getColumnIndex("UBServices")));

                list.add(item);

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Uses the public DCIM folder when external storage is mounted; otherwise it falls back to the
     * system data directory.
     */
    public File getImageStorageDir() {
        if (isExternalStorageMounted())
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        else
            return Environment.getDataDirectory();
    }

    /**
     * context must be an Activity because of the cast below. The field names passed to the request
     * set the keys read from each record. Any failure, after being passed to Crashlytics.logException, is
     * rethrown as a RuntimeException with no cause.
     */
    public void checkLastRecharge(final Context context){

        // The try covers both branches, so a failure in the request constructor, the execute call
        // or the offline dialog goes through the catch below.
        try{

            if (isNetworkAvailable(context)) {
                // The ten names tell the request which keys to read from each returned record;
                // changing them changes what the records hold.
                new LastRechargeRequest(context, new LastRechargeCallback() {
                    @Override
                    public void onLastRechargeLoaded(ArrayList<RechargeRecord> records) {
                        // Reads the outcome from the shared ApiResponse status the request stored,
                        // not from the records argument. Code "0" opens the non-cancelable
                        // last-recharge dialog under the tag "dialog", and any other code shows
                        // the server's message.
                        if(ApiResponse.getStatusCode().equals("0")){
                            FragmentManager fm = ((Activity) context).getFragmentManager();
                            DialogFragment dialog = new LastRechargeDialog();
                            dialog.setCancelable(false);
                            dialog.show(fm, "dialog");
                        }else{
                            showErrorDialog(context,ApiResponse.getStatusMessage(),R.drawable.error);
                        }
                    }
                },"TRNNO","SERNAME","CUSTNO","AMT","STATUS","TRNDATE","OPRID", "STATUSMSG", "SERID", "SERTYPE").execute("GetLastRecharge");
            } else {
                // Offline, no request is made; the user sees the check-internet error instead.
                showErrorDialog(context,getResources().getString(R.string.checkinternet),R.drawable.error);
            }

        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new RuntimeException();
        }
    }

    /**
     * Runs from setContentView after the base layout is attached, so findViewById can reach the
     * toolbar, home-tool and balance views. It also binds the static views that refreshBalances
     * later uses.
     */
    protected void initViews() {
        getResources().getString(R.string.home_page);
        getResources().getString(R.string.trnstatus);
        getResources().getString(R.string.balance);
        getResources().getString(R.string.contactus);
        getResources().getString(R.string.btn_logout);
        getResources().getString(R.string.syncuser);
        getResources().getString(R.string.ministatement);
        getResources().getString(R.string.comingsoon);
        getResources().getString(R.string.notification_txt);
        getResources().getString(R.string.ctc_tequest);

        // Loads the profile before anything reads the firm name, balances or limits from
        // ApiResponse below.
        ApiResponse.loadProfile();
        dbHelper = new DatabaseHelper(BasePage.this);

        // These IDs come from basexml and the subclass layout inflated into it; a layout without
        // them leaves the fields null and the setText calls below throw.
        paymentRequestButton = (TextView)findViewById(R.id.topup_bal);
        notificationIcon = (ImageView)findViewById(R.id.notification);
        toolbar = (Toolbar)findViewById(R.id.toolbarhome);
        homeToolLayout = (LinearLayout)findViewById(R.id.hometool);
        // The header is looked up through navHeaderView, because it is inflated separately and not
        // part of the activity's view tree here.
        userName = (TextView) navHeaderView.findViewById(R.id.header_userName);
        userBalance = (TextView) navHeaderView.findViewById(R.id.userBal);
        userDiscount = (TextView) navHeaderView.findViewById(R.id.userDisc);
        userOutstanding = (TextView) navHeaderView.findViewById(R.id.userOutstanding);

        // Using for showing balance on home
        homeBalance = (TextView)findViewById(R.id.homebal);
        balance = (TextView)findViewById(R.id.bal);
        pageTitle = (TextView)findViewById(R.id.title);

        paymentRequestButton.setText("PAYMENT\n REQUEST");
                // Limits are parsed only when the string is non-empty, so empty values keep the
                // previous GlobalVariables limits. A non-numeric value throws
                // NumberFormatException.
                if (!ApiResponse.getPrimaryLimit().isEmpty())
            GlobalVariables.primaryLimit = Integer.parseInt(ApiResponse.getPrimaryLimit());

        if (!ApiResponse.getSecondaryLimit().isEmpty())
            GlobalVariables.secondaryLimit = Integer.parseInt(ApiResponse.getSecondaryLimit());

        userName.setText(ApiResponse.getFirmName());
        userBalance.setText(ApiResponse.getBalance());
        userDiscount.setText(ApiResponse.getDiscount());
        userOutstanding.setText(ApiResponse.getOutstanding());

        // Home and toolbar balances get the rupee sign and a tab in front; the header balance does
        // not.
        homeBalance.setText("\u20B9\t" + ApiResponse.getBalance());
        balance.setText("\u20B9\t" + ApiResponse.getBalance());

        }

    /**
     * Requests a service's logo and saves it as a JPEG in the app's image folder. When the device
     * is offline, it does nothing and shows nothing. Results arrive in the callback, and this
     * method returns at once.
     */
    public void fetchServiceLogo(final Context context, final String serviceId, final String smsCode, final String serviceName){
        try {
            if(isNetworkAvailable(context)){
                // The request carries the user's mobile number and SMS password, with whitespace
                // trimmed, and the service ID. serviceId is inserted as it is, without escaping.
                String transXml = "<MRREQ><REQTYPE>GSLOGO</REQTYPE><MOBILENO>"+ ApiResponse.getMobileNumber().trim() +"</MOBILENO><SMSPWD>"+ ApiResponse.getSmsPassword().trim() +"</SMSPWD><SID>"+serviceId+"</SID></MRREQ>";

                // The envelope URL-encodes this XML into its sRequest element.
                String envelope = buildSoapEnvelope(transXml,"GetServiceLogo");

                ANRequest.PostRequestBuilder request;
                // Posts with the SOAP 1.2 content type under the tag "GetServiceLogo", so the
                // request can be found or cancelled by that tag.
                request = AndroidNetworking.post(UserSession.getBaseUrl()+"service.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(envelope.getBytes());
                request.setTag("GetServiceLogo");
                request.setPriority(Priority.HIGH);

                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body is ignored with no message, and the status fields in
                        // ApiResponse keep their previous values.
                        if (!response.isEmpty()) {
                            try {
                                // Cuts the JSON out of the SOAP reply the same way
                                // extractJsonObject does. A body without braces throws
                                // StringIndexOutOfBoundsException, which the catch turns into an
                                // error dialog naming the service.
                                JSONObject jsonObject1 = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject jObject = jsonObject1.getJSONObject("MRRESP");
                                String resCode = jObject.getString("STCODE");
                                ApiResponse.setStatusCode(resCode);

                                if(resCode.equals("0")){

                                    JSONObject stObject = jObject.getJSONObject("STMSG");
                                    String base64Logo = stObject.getString("LOGO");

                                    // The file is named after the service ID when the sms code is
                                    // "0", the value getUbServices gives its "All" entry, and
                                    // after the sms code otherwise. For example, serviceId 12 with
                                    // smsCode "0" gives "12.jpg".
                                    if(smsCode.equals("0")){
                                        saveBase64Image(base64Logo,serviceId+".jpg",".jpg");
                                    }else{
                                        saveBase64Image(base64Logo,smsCode+".jpg",".jpg");
                                    }
                                }else{
                                    // On a non-zero code, STMSG is read as a plain message string
                                    // and stored for other screens; no dialog is shown here.
                                    ApiResponse.setStatusMessage(jObject.getString("STMSG"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(context, serviceName + "  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        String error = null;
                        // A non-zero error code means the server answered, so its code and body
                        // are logged. Either way the user sees the generic error dialog.
                        if (anError.getErrorCode() != 0) {

                            Log.d("Corwin", "onError errorCode : " + anError.getErrorCode());
                            Log.d("Corwin", "onError errorBody : " + anError.getErrorBody());

                            error = "onError errorDetail : " + anError.getErrorDetail();
                        } else {
                            error = "onError errorDetail : " + anError.getErrorDetail();
                        }
                        Log.d("Corwin", error);
                        showErrorDialog(context, context.getResources().getString(R.string.error_occured),R.drawable.error);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes the Base64 image and writes it to <storage>/<app name>/<fileName>, replacing any
     * existing file, then returns that File. A .jpg or .jpeg extension writes JPEG at quality 90
     * and .png writes PNG. Any other extension leaves an empty file. Write errors throw
     * IOException.
     */
    public File saveBase64Image(String base64String, String fileName, String ext) throws IOException {
        File file = null;
        Bitmap bitmap = decodeBase64Bitmap(base64String);
        OutputStream out;
        File storageDirectory = getImageStorageDir();
        File appFolder = new File(storageDirectory.getAbsoluteFile() + "/" + UserSession.getAppName());

        if (!appFolder.exists()) {

            if(!appFolder.mkdirs()){
                appFolder.mkdirs();
            }
        }

        // The same path as filePath below, built as a File so an old copy can be deleted and the
        // result returned.
        file = new File(storageDirectory.getAbsoluteFile() + "/" + UserSession.getAppName() + "/" + fileName);
        if (file.exists()) {
            file.delete();
        }

        // The stream is opened on this path and truncates or creates the file.
        String filePath = appFolder.getAbsolutePath() + "/" + fileName;
        out = new FileOutputStream(filePath);

        if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else if (ext.equalsIgnoreCase(".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }

        out.flush();
        out.close();

        return file;
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only and removed states count as not mounted.
     */
    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The mapped flag is true only for STCODE "0"; any other code clears it. When offline, nothing
     * happens and the flag is unchanged. showProgress is passed through to the request.
     */
    public void mapDevice(final Context context, final SessionManage session, final boolean showDialog, final boolean showProgress) {
        // The helper is created before the network check, so the field is replaced even when the
        // device is offline and no request is sent.
        dbHelper = new DatabaseHelper(context);

        try {
            if (isNetworkAvailable(context)) {

                new MapDeviceRequest(context, new ApiCallback() {
                    @Override
                    public void onResponse(String result) {
                        // The status comes from the shared ApiResponse set by the request, not
                        // from the result string. The comparison ignores case.
                        if (ApiResponse.getStatusCode().equalsIgnoreCase("0"))
                            session.setDeviceMapped(true);
                        else
                            session.setDeviceMapped(false);
                        // The refresh dialog sends the user to the home screen, so callers pass
                        // false when they only need the flag updated.
                        if (showDialog)
                            showRefreshDialog(context);
                    }
                }, session.getDeviceId()).execute("MapDeviceID",showProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
    /**
     * Shows a success dialog whose Ok opens the home screen and finishes the current activity.
     * context must be an Activity, because finish is reached through a cast that the
     * ActivityNotFoundException catch does not cover.
     */
    public void showRefreshDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(
                    R.string.refresh)).setCancelable(false).setTitle(UserSession.getAppName())
                    .setIcon(R.drawable.success).setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            try {

                                // Launches by an implicit action named after the package, so an
                                // activity must declare that action in an intent filter or the
                                // catch below runs.
                                Intent i = new Intent(context.getPackageName() + ".HomePage");
                                context.startActivity(i);
                                ((Activity) context).finish();
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                dismissProgressDialog();
                                try{
                                    BasePage.showErrorDialog(context, context.getResources()
                                            .getString(R.string.error_occured),R.drawable.error);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
            AlertDialog alert = builder.create();
            // The spinner is closed just before the alert appears, so the two are never on screen
            // together.
            dismissProgressDialog();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showErrorDialog(context, context.getResources()
                    .getString(R.string.error_occured),R.drawable.error);
        }

    }

    /**
     * Wraps the request XML in a SOAP 1.2 envelope. The header carries the SOAP user ID, the
     * password and version "1.0", and the body element is named after soapMethod. It returns null
     * only if encoding fails, and the UTF-8 charset is always available.
     */
    public String buildSoapEnvelope(String request,String soapMethod) {
        String envelope=null;
        try {

            // URL-encoding keeps the inner XML from being read as envelope markup: "<A>1 2</A>"
            // becomes "%3CA%3E1+2%3C%2FA%3E".
            String enCodedRequest = URLEncoder.encode(request,"utf-8");
            envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Header><NRSoapHeader xmlns=\"http://tempuri.org/\"><UserID>"+ ApiResponse.getSoapUserId() +"</UserID><Password>"+ ApiResponse.getSoapPassword() +"</Password><Version>1.0</Version></NRSoapHeader></soap:Header><soap:Body><"+soapMethod+" xmlns=\"http://tempuri.org/\"><sRequest>"+enCodedRequest+"</sRequest></"+soapMethod+"></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return envelope;
    }

    /**
     * Builds "<responseType>  <reason> <try again>", with two spaces after the type. For example,
     * a TimeoutError with type "561" gives "561  " + timeout text + " " + try-again text. Every
     * branch sets the message, so the result is never empty.
     */
    public String getErrorMessage(Context context, String responseType, VolleyError volleyError){
        String message="";

        // The order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
        // must be tested before NetworkError or it would get the generic network message.
        if (volleyError instanceof TimeoutError) {
            message = responseType + "  "+context.getResources().getString(R.string.timeout)+" "+context.getResources()
                    .getString(R.string.tryAgain);
        } else if (volleyError instanceof NoConnectionError) {
            // A NoConnectionError while the device reports no connected network becomes the
            // check-internet hint; otherwise it is reported as a connection error with a retry
            // hint.
            if (!isNetworkAvailable(context)) {
                message = responseType + "  "+
                        context.getString(R.string.checkinternet);
            } else {

                message = responseType + "  "+context.getResources().getString(R.string.connection_error)+" "+context.getResources()
                        .getString(R.string.tryAgain);
            }

        } else if (volleyError instanceof AuthFailureError) {
            message = responseType + "  "+context.getResources().getString(R.string.networkAuth)+" "+context.getResources()
                    .getString(R.string.tryAgain);
        } else if (volleyError instanceof ServerError) {
            message = responseType + "  "+context.getResources().getString(R.string.serverError)+" "+context.getResources()
                    .getString(R.string.tryAgain);
        } else if (volleyError instanceof NetworkError) {
            message = responseType + "  "+context.getResources().getString(R.string.networkError)+" "+context.getResources()
                    .getString(R.string.tryAgain);
        } else {
            message = responseType + "  "+context.getResources().getString(R.string.error_occured)+" "+context.getResources()
                    .getString(R.string.tryAgain);
        }

        return message;
    }

    /**
     * Returns field1 and field2 of each row whose MobileNumber equals the logged-in number, as
     * key/value items. No rows or a null cursor gives an empty list. loadMobileRecordsAlt fills
     * the alt key and value instead.
     */
    public ArrayList<RecordItem> loadMobileRecords(Context context, String tableName, String field1, String field2) {
        ArrayList<RecordItem> records = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new DatabaseHelper(context);

        cursor = dbHelper.getRowsByColumn(tableName, "MobileNumber", ApiResponse.getMobileNumber());

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String key = cursor.getString(cursor.getColumnIndex(field1));
                String value = cursor.getString(cursor.getColumnIndex(field2));

                RecordItem item = new RecordItem();
                item.setKey(key);
                item.setValue(value);

                records.add(item);
            } while (cursor.moveToNext());
        }

        return records;

    }

    /**
     * Validates only when validateStr is "validatebothFromToDate"; any other value returns true.
     * Months are 1-based. The check fails when the from date comes after the to date or either
     * date is in the future. An error dialog is then shown and false returned.
     */
    public boolean validateDateRange(Context context,int fromMonth,int fromYear,int fromDate,int toMonth,int toYear,int toDate,String validateStr){
        boolean flag = true;
        try {
            String dateFormatStr ="dd/MM/yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
            DecimalFormat df = new DecimalFormat("00");
            df.setRoundingMode(RoundingMode.DOWN);
            Calendar cal = Calendar.getInstance(); // creates calendar
            Calendar selectedDateFrom = Calendar.getInstance();
            Calendar selectedDateTo = Calendar.getInstance();
            if("validatebothFromToDate".equals(validateStr)){
                // Each part is zero-padded to two digits before parsing: day 5, month 3 and year Y
                // give "05/03/Y". Parsing is lenient by default, so "31/02" rolls into March
                // rather than failing.
                selectedDateFrom.setTime(sdf.parse(df.format(fromDate) + "/" + df.format(Integer.parseInt(df.format(fromMonth))) + "/" + fromYear)); // assigns calendar to given date
                selectedDateTo.setTime(sdf.parse(df.format(toDate) + "/" + df.format(Integer.parseInt(df.format(toMonth))) + "/" + toYear)); // assigns calendar to given date
            }

            // The parsed dates are at midnight and cal holds the current time, so today's date
            // passes the future check. A parse error is only logged and leaves the flag true.
            if("validatebothFromToDate".equals(validateStr) && (selectedDateFrom.after(selectedDateTo) ||
                    selectedDateTo.before(selectedDateFrom) ||
                    selectedDateFrom.after(cal) || selectedDateTo.after(cal))){
                showErrorDialog(context,"Please enter proper date",R.drawable.error);
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return flag;
    }

    /**
     * Copies eight columns from every member row into MemberItems. A null cursor is logged and
     * gives an empty list, and so does an empty table.
     */
    public ArrayList<MemberItem> loadMembers(Context context){
        ArrayList<MemberItem>  memberList = new ArrayList<>();
        Cursor cursorCheckSN = new DatabaseHelper(context).getAllRows(DatabaseHelper.MEMBER_TABLE);
        if (cursorCheckSN != null) {
            if (cursorCheckSN.moveToFirst()) {
                do {
                    MemberItem member = new MemberItem();
                    String MemberName = cursorCheckSN.getString(cursorCheckSN.getColumnIndex("MemberName"));
                    String MemberCode = cursorCheckSN.getString(cursorCheckSN.getColumnIndex("MemberCode"));
                    String MemberId = cursorCheckSN.getString(cursorCheckSN.getColumnIndex("MemberId"));
                    String FirmName = cursorCheckSN.getString(cursorCheckSN.getColumnIndex("FirmName"));
                    String MobileNumber = cursorCheckSN.getString( cursorCheckSN
                            .getColumnIndex("MobileNumber"));
                    String comm = cursorCheckSN.getString( cursorCheckSN
                            .getColumnIndex("Commision"));
                    String Balance = cursorCheckSN.getString( cursorCheckSN
                            .getColumnIndex("Balance"));
                    String dmrbal = cursorCheckSN.getString( cursorCheckSN
                            .getColumnIndex("DMRBal"));

                    member.setMemberName(MemberName);
                    member.setMemberCode(MemberCode);
                    member.setMemberId(MemberId);
                    member.setFirmName(FirmName);
                    member.setMobileNumber(MobileNumber);
                    member.setCommission(comm);
                    member.setBalance(Balance);
                    member.setDmrBalance(dmrbal);
                    memberList.add(member);

                } while (cursorCheckSN.moveToNext());
            }
        } else {
            Log.d("Cursor null", "Cursor null");
        }
        return memberList;
    }

    /**
     * An empty query lists every member; otherwise the helper's searchRows narrows the rows. Only
     * the firm name, mobile number, member code and balance are copied. query must be non-null.
     */
    public ArrayList<FirmContact> loadMembersByFilter(Context context, String query) {
        dbHelper = new DatabaseHelper(context);
        Cursor cursor;
        if(query.isEmpty()){
            cursor = dbHelper.getAllRows(DatabaseHelper.MEMBER_TABLE);
        }else{
            cursor = dbHelper.searchRows(query, DatabaseHelper.MEMBER_TABLE);
        }

        ArrayList<FirmContact> contacts = new ArrayList<FirmContact>();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                FirmContact contact = new FirmContact();

                String FirmName = cursor.getString(cursor
                        .getColumnIndex("FirmName"));
                String MobNum = cursor.getString(cursor
                        .getColumnIndex("MobileNumber"));
                String memberCode = cursor.getString(cursor
                        .getColumnIndex("MemberCode"));
                String Balance = cursor.getString(cursor
                        .getColumnIndex("Balance"));

                contact.setFirmName(FirmName);
                contact.setMobileNumber(MobNum);
                contact.setMemberCode(memberCode);
                contact.setBalance(Balance);

                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        return contacts;
    }

    /**
     * Uses the same query and loop as loadMobileRecords, but stores the columns in the alt key and
     * alt value, so the same RecordItem type can back a second list.
     */
    public ArrayList<RecordItem> loadMobileRecordsAlt(Context context, String tableName, String field1, String field2) {
        ArrayList<RecordItem> records = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new DatabaseHelper(context);

        cursor = dbHelper.getRowsByColumn(tableName, "MobileNumber", ApiResponse.getMobileNumber());

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String key = cursor.getString(cursor.getColumnIndex(field1));
                String value = cursor.getString(cursor.getColumnIndex(field2));

                RecordItem item = new RecordItem();
                item.setAltKey(key);
                item.setAltValue(value);

                records.add(item);
            } while (cursor.moveToNext());
        }

        return records;

    }

    /**
     * Reads STATE_ID as an int and STATE_NAME as a string from every row of the given table. A
     * null cursor or an empty table gives an empty list.
     */
    public ArrayList<StateItem> loadStates(Context context, String tableName) {
        ArrayList<StateItem> states = new ArrayList<>();
        Cursor cursor = null;
        dbHelper = new DatabaseHelper(context);

        cursor = dbHelper.getAllRows(tableName);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int stateid = cursor.getInt(cursor.getColumnIndex("STATE_ID"));

                String statename = cursor.getString(cursor.getColumnIndex("STATE_NAME"));

                StateItem item = new StateItem();
                item.setStateId(stateid);
                item.setStateName(statename);

                states.add(item);
            } while (cursor.moveToNext());
        }

        return states;

    }

    /**
     * Fills the local state table from the server, but only while the table has no rows; once
     * states are stored, later calls send nothing. The reply is handled later on the Volley
     * callback, and a toast reports the result.
     */
    public void fetchStateList(final Context context) {
        try {
            dbHelper = new DatabaseHelper(context);
            Cursor cursorCheckSN = dbHelper.getAllRows(DatabaseHelper.STATE_TABLE);
            // A null cursor also skips the request, because the count test is only reached when
            // the cursor exists.
            if (cursorCheckSN != null && cursorCheckSN.getCount() <= 0) {
                String MRREQ = RequestBuilder.build("GSTL");

                String envelope = buildSoapEnvelope(MRREQ, "GetStateList");

                String url = UserSession.getBaseUrl() + "service.asmx";
                final String finalEnvelope = envelope;
                String REQ_TAG = "StateList_Req";

                // The request overrides getBody and getBodyContentType to send the SOAP envelope
                // as raw bytes. Its retry policy allows one retry with a backoff multiplier of
                // 1.0, so both attempts use the 60 s timeout.
                Request<String> strReq = new StringRequest(Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                // Reads the JSON out of the SOAP reply by brace positions; a reply
                                // without braces throws and is only logged, with no toast.
                                JSONObject jsonObject1 = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d("jsonObject  group2", "" + jsonObject1);
                                JSONObject jObject = jsonObject1.getJSONObject("MRRESP");
                                String resCode = jObject.getString("STCODE");

                                ApiResponse.setStatusCode(resCode);
                                Object responseObject = jObject.get("STMSG");
                                Toast msg;

                                if (resCode.equals("0")) {

                                    ArrayList<StateItem> stateObj = new ArrayList<StateItem>();

                                    // The table is emptied before STMSG is parsed. If parsing
                                    // throws, no states are inserted, and because the table is
                                    // empty again the next call sends a new request.
                                    dbHelper.clearTable(DatabaseHelper.STATE_TABLE);

                                    // STMSG may be an array of states or a single object, so both
                                    // shapes become a list before the one insert.
                                    if(responseObject instanceof JSONArray){
                                        JSONArray jsonArray = jObject.getJSONArray("STMSG");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            StateItem state = new StateItem();
                                            state.setStateId(jsonObject.getInt("STID"));
                                            state.setStateName(jsonObject.getString("STNM"));
                                            stateObj.add(state);
                                        }
                                    }else if(responseObject instanceof JSONObject){
                                        JSONObject jsonObject = jObject.getJSONObject("STMSG");
                                        StateItem state = new StateItem();
                                        state.setStateId(jsonObject.getInt("STID"));
                                        state.setStateName(jsonObject.getString("STNM"));
                                        stateObj.add(state);
                                    }

                                    dbHelper.insertStates(DatabaseHelper.STATE_TABLE, stateObj);

                                    msg =  Toast.makeText(context, "561State Updated Successfully", Toast.LENGTH_LONG);
                                } else {
                                    ApiResponse.setStatusMessage(jObject.getString("STMSG"));
                                    msg = Toast.makeText(context, "561 " + ApiResponse.getStatusMessage(), Toast.LENGTH_LONG);
                                }
                                msg.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the failure, reports it to Crashlytics, and shows the message built
                        // by getErrorMessage with "561" in front.
                        VolleyLog.d("561", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        Toast.makeText(context, "561 " + getErrorMessage(context,"561",error), Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        return finalEnvelope.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }
                };
                // Adding request to request queue
                strReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1.0f));

                // Queued under the tag "StateList_Req", so the request can be cancelled by that
                // tag.
                AppController.getInstance().addToRequestQueue(strReq, REQ_TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads operators for whereClause. For any caller except "OperatorGrid", a placeholder titled
     * with lbl_operator comes first. PLANS_LINK is read only when group_type is "pr", ignoring
     * case, and is "" otherwise. fromActivity and group_type must be non-null.
     */
    public ArrayList<OperatorItem> loadOperatorServices(Context context, String whereClause, String group_type, String fromActivity){

        dbHelper = new DatabaseHelper(context);
        Cursor cursor = null;

        cursor = dbHelper.getServicesByGroup(DatabaseHelper.SERVICE_TABLE, whereClause);

        ArrayList<OperatorItem> list = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {

            int counter = 0;
            // looping through all rows and adding to list
            cursor.moveToFirst();
            do {

                // The grid shows operators as tiles, so it gets no placeholder; list-style pickers
                // use it as the unselected first choice.
                if(!fromActivity.equals("OperatorGrid")){
                    if (counter == 0) {
                        OperatorItem addAll = new OperatorItem();
                        addAll.setIcon(0);
                        addAll.setServiceName(context.getResources().getString(R.string.lbl_operator));
                        addAll.setSmsCode("");
                        addAll.setOperatorId("");
                        addAll.setServiceId("");
                        addAll.setRemarks("");
                        addAll.setServiceType("");
                        addAll.setCustomerCare("");
                        list.add(addAll);
                    }
                }

                String operatorId = cursor.getString(cursor.getColumnIndex("OperatorID"));
                String serviceName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                String smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));
                String serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
                String planLink = "";
                if(group_type.equalsIgnoreCase("pr")){
                    planLink = cursor.getString(cursor.getColumnIndex("PLANS_LINK"));
                }
                String remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                String serviceType = cursor.getString(cursor.getColumnIndex("ServiceType"));
                String customerCare = cursor.getString(cursor.getColumnIndex("OpeCuCare"));

                OperatorItem item = new OperatorItem();
                item.setServiceName(serviceName);
                item.setSmsCode(smsCode);
                item.setOperatorId(operatorId);
                item.setServiceId(serviceId);
                item.setPlanLink(planLink);
                item.setRemarks(remarks);
                item.setServiceType(serviceType);
                item.setCustomerCare(customerCare);

                list.add(item);
                counter = counter + 1;

            } while (cursor.moveToNext());
        }

        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Switches from the home tool bar to the page toolbar and shows title. It requires initViews
     * to have run, or the views are null.
     */
    public void showToolbarTitle(String title){
        homeToolLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        pageTitle.setText(title);
    }

    /**
     * Shows the page toolbar (back arrow, title and balance) in place of the home tool bar;
     * setContentView must have run first.
     */
    public void setupToolbar() {
        homeToolLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the home tool bar in place of the page toolbar and wires the notification and
     * payment-request buttons. It requires initViews to have bound those views.
     */
    public void setupNavigationClicks() {
        homeToolLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons launch implicit actions named after the package,
                // ".NotificationList" and ".TopupRequest", and slide the new screen in from the
                // right.
                pendingIntent = new Intent(getPackageName() + ".NotificationList");
                startActivity(pendingIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        paymentRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingIntent = new Intent(getPackageName() + ".TopupRequest");
                startActivity(pendingIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

    }

    /**
     * Inflates basexml and places the subclass layout inside its activity_content frame, so every
     * page shares the same frame. It then binds views and checks the session. The frame must
     * contain that FrameLayout, and its root must be a RelativeLayout, or the casts throw.
     */
    @Override
    public void setContentView(int layoutResID){

        LayoutInflater layoutInflater = getLayoutInflater();
        baseLayout = (RelativeLayout) layoutInflater.inflate(R.layout.basexml, null);
        // The header is inflated on its own without a parent; initViews reads its TextViews from
        // this instance.
        navHeaderView = getLayoutInflater().inflate(R.layout.nav_header,null,false);
        FrameLayout activityContainer = (FrameLayout) baseLayout.findViewById(R.id.activity_content);
        // Passing true attaches the subclass layout to the frame directly, so its views are found
        // through the activity after the next line.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        // Must run before initViews, because findViewById on the activity only sees views once
        // they are attached.
        super.setContentView(baseLayout);

        initViews();

        // The session check runs last, after the profile has been loaded in initViews.
        ApiResponse.checkSession();

    }
}
