/*
 * Shows a list of discounts fetched from a SOAP web service and lets some users choose which
 * pattern the list is built for. onCreate compares AppConfig.currentLevel with
 * AppConfig.requiredLevel. When the level is high enough it loads the matrix for pattern id 0 and
 * hides the filter button. Otherwise it loads the pattern list and shows the button, which opens a
 * FilterFragment only once patternsLoaded is true. A filter result arrives in onResult, which
 * takes the pattern id from the chosen "name-id" label and calls loadDiscountMatrix. Both loaders
 * unwrap MRRESP, treat STCODE 0 as success, and accept STMSG as either an array or a single
 * object.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;

import com.norvalia.AppController;
import com.norvalia.AppConfig;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.PatternItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.DiscountAdapter;
import com.dalsavio.filters.FilterFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that also acts as the listener for the fabulous filter fragment's result and
 * animation callbacks, so the fragment can report its selection back here.
 */
public class DiscountMatrix extends BaseActivity implements AAH_FabulousFragment.Callbacks,
        AAH_FabulousFragment.AnimationListener
{

    /**
     * Gets a new adapter, layout manager and animator on every successful matrix load, so earlier
     * rows are replaced rather than appended.
     */
    RecyclerView reportList;
    /**
     * Hidden as soon as any successful matrix response arrives, even when that response holds no
     * rows.
     */
    private TextView noDataText;
    private FilterFragment filterController;
    /**
     * Created empty in onCreate. This class only hands it out through getFilterMap and never adds
     * entries to it.
     */
    private ArrayMap<String, List<String>> discountMatrixMap;

    /**
     * One matrix row, filled from the SN, DP and DT fields of a response entry and kept as the
     * strings received. As a non-static inner class, each instance is tied to an enclosing
     * DiscountMatrix, which the response listeners supply implicitly.
     */
    public class DiscountItem {
        String percentage;
        String type;
        String name;

        public String getPercentage() {
            return percentage;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds the patterns from the last successful pattern-list response. It is cleared before
     * refilling, so a repeated load does not duplicate entries.
     */
    ArrayList<PatternItem> patternList;
    /**
     * Becomes true only after a successful pattern response is parsed, and nothing here resets it.
     * It decides whether the filter button opens the fragment or shows a toast.
     */
    private boolean patternsLoaded=false;

    @Override
    public void onBackPressed() {
        // Finishing first keeps this screen off the back stack. CLEAR_TOP then brings an existing
        // HomePage forward, and the "backpage" extra tells it which section the user came from.
        this.finish();
        Intent i = new Intent(DiscountMatrix.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "report");
        startActivity(i);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the transaction report layout, which must contain the back, rcReportList,
        // txtNodata and fab_filter views looked up below.
        setContentView(R.layout.transactionreportinput);
        this.setupToolbar();

        this.showToolbarTitle(getResources().getString(R.string.discount_matrix));

        ImageView ivBack = (ImageView) findViewById(R.id.back);

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        reportList = (RecyclerView) findViewById(R.id.rcReportList);
        noDataText = (TextView) findViewById(R.id.txtNodata);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_filter);

        patternList = new ArrayList<PatternItem>();

        discountMatrixMap = new ArrayMap<>();
        // Users at or above the required level get the unfiltered matrix straight away. Everyone
        // else must first pick a pattern, so only they get the pattern list and the visible filter
        // button.
        if (AppConfig.currentLevel >= AppConfig.requiredLevel){
            loadDiscountMatrix(0);
            fab.hide();
        }else{
            loadPatternList(1);
            fab.show();
        }

        // The fragment is created after the network calls start. Because those calls are
        // asynchronous, the click handler below checks patternsLoaded rather than assuming the
        // data is ready.
        filterController = FilterFragment.newInstance();
        filterController.setParentFab(fab);

        fab.setOnClickListener(view -> {
            if (patternsLoaded){
                filterController.show(getSupportFragmentManager(), filterController.getTag());
            }else{
                Toast.makeText(this,"Please try after sometime",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Checks connectivity, shows a progress dialog and posts an XML request wrapped by
     * buildSoapEnvelope with AndroidNetworking. The SDDP argument is written verbatim into the
     * request, so onCreate's call with 1 sends "<SDDP>1</SDDP>". Results land in patternList and
     * set patternsLoaded.
     */
    public void loadPatternList(int SDDP) {

        try {
            boolean isConnected = BasePage.isNetworkAvailable(this);
            if (isConnected) {
                BasePage.showProgressDialog(this);

                // The stored mobile number and SMS password are trimmed so that stray whitespace
                // does not reach the server inside the XML tags.
                final String requestString = "<MRREQ><REQTYPE>GPL</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SDDP>" + SDDP + "</SDDP></MRREQ>";


                final String SOAPAction = "GetPatternList";
                final String URL = UserSession.getBaseUrl() + "Service.asmx";
                final String soap = this.buildSoapEnvelope(requestString, SOAPAction);

                // The request is tagged with the SOAP action name, which lets AndroidNetworking
                // identify or cancel it by that tag.
                AndroidNetworking.post(URL)
                        .setContentType("application/soap+xml")
                        .addByteBody(soap.getBytes())
                        .setPriority(Priority.HIGH)
                        .setTag(SOAPAction)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                // A null result means no JSON could be pulled from the SOAP reply.
                                // That case falls through to the "Data Parsing Error" dialog
                                // below.
                                JSONObject jsonObject = BasePage.extractJsonObject(response);
                                if (jsonObject != null) {
                                    try {
                                        jsonObject = jsonObject.getJSONObject("MRRESP");
                                        if(jsonObject.getInt("STCODE") == 0) {

                                            JSONArray msgRes = null;
                                            if (patternList.size() > 0)
                                                patternList.clear();

                                            // The service sends STMSG as an array when there are
                                            // several patterns and as a single object when there
                                            // is one. Both branches build the same PatternItem
                                            // from PATTERNID and PATTERNNAME.
                                            if (jsonObject.get("STMSG") instanceof JSONArray) {
                                                msgRes = jsonObject.getJSONArray("STMSG");
                                                for (int i = 0; i < msgRes.length(); i++) {
                                                    JSONObject c = msgRes.getJSONObject(i);
                                                    PatternItem reguListitm = new PatternItem();

                                                    reguListitm.setPatternId(c.getString("PATTERNID"));
                                                    reguListitm.setPatternName(c.getString("PATTERNNAME"));
                                                    patternList.add(reguListitm);
                                                }
                                            }else{
                                                JSONObject c = jsonObject.getJSONObject("STMSG");
                                                PatternItem reguListitm = new PatternItem();

                                                reguListitm.setPatternId(c.getString("PATTERNID"));
                                                reguListitm.setPatternName(c.getString("PATTERNNAME"));
                                                patternList.add(reguListitm);
                                            }
                                            patternsLoaded=true;

                                        }else{
                                            // With a non-zero status code, STMSG carries the
                                            // server's error text instead of data, and it is shown
                                            // as is.
                                            BasePage.showErrorDialog(DiscountMatrix.this, jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.dismissProgressDialog();
                                    }
                                } else {
                                    BasePage.showErrorDialog(DiscountMatrix.this, "Data Parsing Error", R.drawable.error);
                                }
                                // Runs after every outcome of the response handler, so the
                                // progress dialog never outlives a reply.
                                BasePage.dismissProgressDialog();
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Transport failures close the dialog and show a generic message.
                                // patternsLoaded stays false, so the filter button keeps showing
                                // its toast.
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(DiscountMatrix.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        });

            } else {
                // No progress dialog was opened on this path, so there is nothing to dismiss.
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed, and no
            // dialog is shown.
            e.printStackTrace();
        }
    }

    public List<String> getPatternLabels(){
        List<String> patternLabels = new ArrayList<>();
        for (int i = 0; i < patternList.size(); i++){
            // Each label is "name-id", for example "Gold-12". The filter handler relies on the id
            // being the text after the last dash.
            patternLabels.add(patternList.get(i).getPatternName()+"-"+patternList.get(i).getPatternId());
        }
        // Returns an empty list when no patterns have been loaded, and a fresh list on each call.
        return patternLabels;
    }

    /**
     * Returns the live map instance rather than a copy, so changes made by the caller are visible
     * here.
     */
    public ArrayMap<String, List<String>> getFilterMap(){
        return discountMatrixMap;
    }

    /**
     * The four animation callbacks are required by AAH_FabulousFragment.AnimationListener and do
     * nothing on this screen.
     */
    @Override
    public void onOpenAnimationStart() {

    }

    @Override
    public void onCloseAnimationEnd() {

    }

    @Override
    public void onResult(Object appliedFilters) {
        // A swipe-down dismissal is reported as the plain string "swiped_down" instead of a map.
        // It is checked before the cast so that case returns without touching the list.
        if (appliedFilters.toString().equalsIgnoreCase("swiped_down")) {
            // no filter was applied
            return;
        }

        // filter was applied by selecting a option
        ArrayMap<String, List<String>> selectedFilters = (ArrayMap<String, List<String>>) appliedFilters;
        // An empty selection leaves the current matrix as it is. Each key in a non-empty selection
        // is handled once.
        if (selectedFilters.size() != 0) {
            for (Map.Entry<String, List<String>> entry : selectedFilters.entrySet()) {
                switch (entry.getKey()) {
                    case "pattern":
                        // the label is "name-id", so the id is the part after the last dash
                        int patternId = Integer.parseInt(entry.getValue().get(0).substring(entry.getValue().get(0).lastIndexOf("-") + 1));
                        loadDiscountMatrix(patternId);
                        break;
                    // Selecting a quality triggers no reload.
                    case "quality":
                        break;
                }
            }
        }
    }

    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    /**
     * Loads the matrix for one pattern id through the shared Volley queue. Unlike loadPatternList
     * it checks no connectivity, and a missing connection surfaces later as a NoConnectionError in
     * the error listener.
     */
    public void loadDiscountMatrix(int pattenId) {
        try {
            BasePage.showProgressDialog(this);
            // RequestBuilder supplies the "GDM" request text for the given pattern id, which is
            // then wrapped in the same kind of SOAP envelope as the pattern request.
            String requestString = RequestBuilder.buildRequest("GDM", pattenId);
            String SOAPAction = "GetDiscountMatrix";
            String soap = this.buildSoapEnvelope(requestString, SOAPAction);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    UserSession.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("DiscountMatrix", response);
                    // Cancels every request still queued under this method's tag, so a pending
                    // matrix request from an earlier call will not deliver its response to the
                    // screen.
                    AppController.getInstance().getRequestQueue().cancelAll("DiscountMatrix_Req");

                    try {
                        // Strips the SOAP wrapper by keeping everything from the first "{" to the
                        // last "}". For example, "<r>{"MRRESP":{…}}</r>" becomes the bare JSON. A
                        // reply with no braces makes substring throw, which the generic catch
                        // below handles.
                        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("jsonObject", jsonObject + "");
                        jsonObject = jsonObject.getJSONObject("MRRESP");
                        // The status code is stored in the shared ApiResponse holder, and the
                        // success check reads it back from there.
                        ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                        if (ApiResponse.getStatusCode().equals("0")) {

                            JSONArray msgRes = null;

                            ArrayList<DiscountItem> discountList = new ArrayList<DiscountItem>();

                            // As with patterns, STMSG may be an array of rows or a single row
                            // object. Any other type is kept as a status message, and the adapter
                            // is then built from an empty list.
                            if (jsonObject.get("STMSG") instanceof JSONArray) {
                                msgRes = jsonObject.getJSONArray("STMSG");
                                for (int i = 0; i < msgRes.length(); i++) {
                                    JSONObject c = msgRes.getJSONObject(i);

                                    DiscountItem rece = new DiscountItem();

                                    rece.setName(c.getString("SN"));
                                    rece.setPercentage(c.getString("DP"));
                                    rece.setType(c.getString("DT"));

                                    discountList.add(rece);
                                }
                            } else if (jsonObject.get("STMSG") instanceof JSONObject) {
                                JSONObject c = jsonObject.getJSONObject("STMSG");

                                DiscountItem rece = new DiscountItem();

                                rece.setName(c.getString("SN"));
                                rece.setPercentage(c.getString("DP"));
                                rece.setType(c.getString("DT"));

                                discountList.add(rece);
                            } else {
                                ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                            }

                            DiscountAdapter adapter;
                            // setting list adapters
                            adapter = new DiscountAdapter(DiscountMatrix.this, discountList,
                                    R.layout.discount_matrix_row);

                            // The layout manager and animator are reset on each load along with
                            // the adapter, so repeated filter selections fully redraw the list.
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(DiscountMatrix.this);
                            reportList.setLayoutManager(mLayoutManager);
                            reportList.setItemAnimator(new DefaultItemAnimator());
                            reportList.setAdapter(adapter);

                            noDataText.setVisibility(View.GONE);
                            reportList.setVisibility(View.VISIBLE);

                            BasePage.dismissProgressDialog();
                        } else {
                            // A non-zero status stores the server message and marks the result as
                            // cancelled. No dialog is shown, and the current list stays on screen.
                            ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                            BasePage.dismissProgressDialog();
                            setResult(RESULT_CANCELED);
                        }

                    } catch (JSONException je) {
                        // JSON errors and all other failures are handled the same way: close the
                        // dialog, print and report the exception to Crashlytics, then show the
                        // apology dialog.
                        BasePage.dismissProgressDialog();
                        je.printStackTrace();
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(je);
                    } catch (Exception e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Picks the message by error type. NoConnectionError is a subclass of
                    // NetworkError in Volley, so it must be tested before the NetworkError branch
                    // to get its own message.
                    VolleyLog.d("DiscountMatrix", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    if (error instanceof TimeoutError) {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof NoConnectionError) {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                    } else if (error instanceof AuthFailureError) {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof ServerError) {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);

                    } else if (error instanceof NetworkError) {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else {
                        BasePage.showErrorDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    }

                }
            }) {

                // The SOAP envelope is captured from the enclosing method and encoded with the
                // platform default charset.
                @Override
                public byte[] getBody() {
                    return soap.getBytes();

                }

                // Overridden because Volley's StringRequest would otherwise label the body as form
                // data instead of SOAP XML.
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }


            };

            // The socket timeout comes from BasePage.timeoutMillis. The retry count and backoff
            // multiplier stay at Volley's defaults.
            int socketTimeout = BasePage.timeoutMillis;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "DiscountMatrix_Req");


        } catch (Exception e) {
            // Failures while building the request are logged and reported to Crashlytics without
            // showing a dialog.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
