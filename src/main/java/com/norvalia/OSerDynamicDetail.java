/*
 * Builds a payment form at run time from a field list the server sends, lets the user verify the
 * bill, then submits the payment with the device location. onCreate posts a UB_GetFieldList SOAP
 * envelope through Volley and, on status "0", turns each entry of fields into a tagged EditText,
 * or into a Spinner filled by its own UB_GetMasterList request. Verification, submission and
 * buildSummary find those views again by their tags and read their values. The location methods
 * fill the static latitude, longitude and accuracy strings that the verify and payment requests
 * carry.
 */
package com.norvalia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;

import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.FormField;
import com.norvalia.model.UserSession;
import com.norvalia.request.ApiRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSerDynamicDetail extends BasePage implements c.h.a.c.a_2 {
    /**
     * Holds the STMSG value of the response being parsed. It is a JSONArray when the server sends
     * several entries and a JSONObject when it sends one. The field list callback and each master
     * list callback overwrite it and test its type right after setting it.
     */
    public Object responseMessage;
    /**
     * Replaced with a new list each time the field list arrives with status "0". The verify,
     * submit, summary, contact-result and focus code walk it in order and rebuild view tags from
     * each field id, so it must stay in step with the views in the form.
     */
    ArrayList<FormField> fields;
    /**
     * The field list request and both bill verification paths assign these before queuing. Their
     * getBody reads soapBody when Volley sends, so the body sent is whatever the field holds at
     * that moment. Master list requests keep their own final copy instead.
     */
    String requestData, soapBody;
    /**
     * A separate BasePage instance made in onCreate, not this activity. It is used here for SOAP
     * envelopes, error texts, SMS PIN validation and the last recharge check.
     */
    BasePage basePage;
    private c.h.a.b.b_2 permissionHelper;
    /**
     * permissions holds both fine and coarse location; it is the set checked in onCreate,
     * onResume, the permission result and on submit. locationPermissions holds fine location alone
     * and is set by requestLocation just before it hands over to requestLocationAccess.
     */
    String[] permissions, locationPermissions;
    /**
     * Static, so a stored fix carries over into later instances of this screen. All three start
     * empty, are sent with every verify and payment request, and hold the text form of the
     * doubles, for example "12.9716". Submission stops while all three are still empty.
     */
    static String longitude = "", latitude = "", accuracy = "";
    String serviceId, serviceName, prefix, remarks, serviceType;
    private c.e.a.b.a_2 locationHelper;
    FrameLayout detailContainer;
    TextView noteView;
    AlertDialog.Builder confirmDialog;
    /**
     * Filled from the "operhelp" extra in onCreate, with null turned into an empty string.
     */
    static String operatorHelp = "";
    /**
     * True when the field list reply has ISVBE equal to 1; it decides whether the verify button is
     * added to the form.
     */
    private boolean isVerifiable = false;
    /**
     * Primary field text at the last verifyBill response that parsed; the focus listener skips
     * verification while the field still holds this text. Being static, it carries over to later
     * instances of the screen, and the verify button does not update it.
     */
    private static String lastInput = "";
    /**
     * Set by buildSummary and shown as the confirm dialog message before payment.
     */
    String summary;


    /**
     * Does nothing unless both fine and coarse location are granted. With both granted it takes
     * the provider's cached fix at once; when there is none it creates the location helper and
     * passes on to requestLocationAccess with fine location alone. onCreate, onResume, the
     * permission result and the submit button all call it, so each call may overwrite the static
     * values with a newer cached fix.
     */
    private void requestLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE); // approximate location
            criteria.setCostAllowed(false);

            // Passing false lets a provider that is turned off be chosen too; a cached fix may
            // still exist for it.
            String bestProvider = locationManager.getBestProvider(criteria, false);

            // getLastKnownLocation returns a stored fix without waiting and gives null when the
            // provider has none yet, which is the case the else branch handles.
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                // Use last known location
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
                accuracy = "" + location.getAccuracy();
            } else {
                // A new helper is made on each call that finds no cached fix.
                // requestLocationAccess uses it directly in its granted branch, so this assignment
                // has to come before that call.
                locationHelper = new c.e.a.b.a_2(this);
                locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                requestLocationAccess(locationPermissions);
            }
        }
    }

    /**
     * Two paths. When fine location is missing it builds and starts the permission helper with
     * this activity passed in; n later routes back here. When it is present it registers a
     * callback on the helper made by requestLocation and stores the location delivered to it.
     */
    private void requestLocationAccess(String[] locationPermissions) {
        // check if user has granted the permission required for this action
        if (!hasPermissions(this, locationPermissions)) {
            // permission not granted yet, request it
            c.h.a.b.b_2.e_2 helperBuilder = c.h.a.b.b_2
                    .a()
                    .e(this)
                    .b(5_000)
                    .d(this)
                    .f(c.h.a.a.a_2.LOCATION);
            helperBuilder.c("Permissions are required for app to work properly");
            permissionHelper = helperBuilder.a();

            permissionHelper.e();
        } else {
            // locationHelper is set only in requestLocation, just before the first call here; the
            // call coming from n reuses that same helper.
            if (locationHelper.i()) {
                locationHelper.g(1);
                locationHelper.h(new c.e.a.b.b_2() {
                    @Override
                    public void a(String s) {

                    }

                    // Writes the same static strings as the cached-fix path in requestLocation.
                    // String.valueOf gives the same text as string concatenation, so verify and
                    // payment see one format from either source.
                    @Override
                    public void b(Location location) {
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        accuracy = String.valueOf(location.getAccuracy());

                        locationHelper.k();

                    }
                });
            }
        }
    }

    /**
     * Runs when the primary text field loses focus with new text. It walks fields in order and
     * builds "id|value" entries each ended by "$": text fields give their text, dropdowns give the
     * chosen option's value. An empty primary-flag text field, or a primary-flag dropdown left at
     * position 0, stops it with a dialog before anything is sent. Only the primary flag is checked
     * here; submission checks the mandatory flag instead.
     */
    private void verifyBill(final EditText editText) {
        StringBuilder content = new StringBuilder();
        ViewGroup vg = findViewById(R.id.detail_container);
        for (int i = 0; i < fields.size(); i++) {
            if (!fields.get(i).getFieldType().equalsIgnoreCase("master") && !fields.get(i).getFieldType().equalsIgnoreCase("choice")) {
                EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                if (fields.get(i).getPrimaryFlag() == 1) {
                    if (dv.getText().toString().length() <= 0) {
                        BasePage.showErrorDialog(this, "Enter " + fields.get(i).getFieldName(), R.drawable.error);
                        return;
                    }
                }
                // Example: field 11 holding "98765" followed by dropdown 12 with value "A" builds
                // "11|98765$12|A$".
                content.append(fields.get(i).getFieldId()).append("|").append(dv.getText().toString());
            } else {
                Spinner sp = vg.findViewWithTag("spinner" + fields.get(i).getFieldId());
                if (fields.get(i).getPrimaryFlag() == 1) {
                    if (sp.getSelectedItemPosition() == 0) {
                        BasePage.showErrorDialog(this, "Select " + fields.get(i).getFieldName(), R.drawable.error);
                        return;
                    }
                }
                // The spinner's own options hold the placeholder at 0 and server entries from 1 on.
                // The option value is sent, not its label.
                content.append(fields.get(i).getFieldId()).append("|").append(((Option) sp.getSelectedItem()).getValue());
            }
            content.append("$");

        }
        // Each field adds at least "$", so the string is empty only when fields is empty, and then
        // no request is made.
        if (content.toString().length() > 0) {
            try {
                BasePage.showProgressDialog(this);

                // Drops the final "$": the example above becomes "11|98765$12|A".
                String dynamicContent = content.toString().substring(0, content.length() - 1);
                if (isNetworkAvailable(this)) {
                    String url = UserSession.getBaseUrl() + "service.asmx";

                    // The packed values go out with the service id and the three location strings,
                    // which may still be empty here, since verification does not wait for a fix.
                    requestData = RequestBuilder.buildBillVerifyRequest("UBVB", serviceId, dynamicContent, longitude, latitude, accuracy);
                    soapBody = basePage.buildSoapEnvelope(requestData, "UB_VerifyBill");

                    Request<String> jsonReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Keeps the text from the first "{" to the last "}", dropping
                                // whatever surrounds the JSON. With no "{" the start is -1,
                                // substring throws, the catch below logs it, and the progress
                                // dialog is still dismissed after the try.
                                int start = response.indexOf("{");
                                int end = response.lastIndexOf("}") + 1;

                                String jstr = response.substring(start, end);

                                JSONObject object = new JSONObject(jstr);
                                JSONObject jsonObject = object.getJSONObject("MRRESP");

                                // The status lands in the shared static ApiResponse, so it holds
                                // the code of whichever response was parsed last.
                                ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                                if (ApiResponse.getStatusCode().equals("0")) {
                                    // On success STMSG is read as an object of detail pairs; an
                                    // array here would throw into the catch.
                                    JSONObject json = jsonObject.getJSONObject("STMSG");

                                    StringBuilder content = new StringBuilder();
                                    Iterator<String> iterator = json.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        String value = json.getString(key);
                                        // Hyphens in keys become spaces: a pair "Due-Amount" :
                                        // "250" shows as the line "Due Amount : 250".
                                        content.append(key.replace("-", " ")).append(" : ").append(value).append("\n");
                                    }

                                    for (int i = 0; i < fields.size(); i++) {

                                        EditText amountText = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                        // For amount-flag fields the top-level BAMT wins when it
                                        // is not empty, then the Due-Amount detail; with neither,
                                        // the field is cleared. Example: BAMT "" with Due-Amount
                                        // "250" puts 250 in the field.
                                        if (fields.get(i).getAmountFlag() == 1) {
                                            String amount;
                                            if (!jsonObject.getString("BAMT").equals("")) {
                                                amount = jsonObject.getString("BAMT");
                                                amountText.setText(amount);
                                            } else {
                                                if (!json.has("Due-Amount")) {
                                                    amountText.setText("");
                                                } else {
                                                    amount = json.getString("Due-Amount");
                                                    amountText.setText(amount);
                                                }
                                            }
                                        }

                                        EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                        // Matches by field name with a case-sensitive contains, so
                                        // a field named "Customer Name (as on bill)" qualifies.
                                        // Its text is replaced only when the reply has
                                        // Customer-Name.
                                        if (fields.get(i).getFieldName().contains("Customer Name")) {
                                            if (dv != null) {
                                                if (json.has("Customer-Name")) {
                                                    dv.setText(json.getString("Customer-Name"));
                                                }
                                            }
                                        }
                                    }

                                    // show the fetched bill details
                                    AwesomeInfoDialog alert = new AwesomeInfoDialog(OSerDynamicDetail.this);
                                    alert.setTitle(R.string.app_name);
                                    alert.setMessage(content.toString());
                                    alert.setColoredCircle(R.color.dialogInfoBackgroundColor);
                                    alert.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                    alert.setCancelable(true);
                                    alert.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                    alert.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                    alert.setPositiveButtonTextColor(R.color.white);
                                    // The closure given to the OK button has an empty body, so
                                    // tapping OK adds no action of its own.
                                    alert.setPositiveButtonClick(new Closure() {
                                        @Override
                                        public void exec() {

                                        }
                                    });
                                    alert.show();
                                } else {
                                    BasePage.showErrorDialog(OSerDynamicDetail.this, jsonObject.getString("STMSG"), R.drawable.error);
                                }
                                // Recorded on both the success and the error-status branch, but
                                // not when parsing throws before this line, so a failed parse lets
                                // the next focus loss try again.
                                lastInput = editText.getText().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sits outside the try, so the progress dialog shown before queuing is
                            // dismissed whether parsing succeeded or threw.
                            BasePage.dismissProgressDialog();
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("582", "Error: " + error.getMessage());
                                    Crashlytics.logException(error);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.getErrorMessage(OSerDynamicDetail.this, "582", error), R.drawable.error);
                                }
                            }) {

                        @Override
                        public byte[] getBody() {
                            // Reads the soapBody field at send time rather than a copy taken when
                            // the request was made.
                            return soapBody.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            // Declares the body as a SOAP 1.2 envelope; a StringRequest would
                            // otherwise send Volley's default form content type.
                            return "application/soap+xml";
                        }
                    };

                    // Volley's DefaultRetryPolicy with one retry and a backoff multiplier of 1.0
                    // gives up to two attempts, each with the same BasePage.timeoutMillis timeout.
                    jsonReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
                    // Queued under "billVerify_req", the same tag the verify button uses.
                    AppController.getInstance().addToRequestQueue(jsonReq, "billVerify_req");
                } else {
                    BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Re-enters requestLocationAccess when the list passed in has as many entries as
     * locationPermissions, which requestLocation sets to one entry. That method checks the
     * permission again before taking its granted path.
     */
    @Override
    public void n(int i, ArrayList<String> arrayList) {
        if (locationPermissions.length == arrayList.size()) {
            requestLocationAccess(locationPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one the contact picker launch uses; other codes get only the base
        // class handling.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                ViewGroup vg = findViewById(R.id.detail_container);
                String selectedPhoneNumber = getContactPhoneNumber(data);
                for (int i = 0; i < fields.size(); i++) {
                    EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                    // The picked number goes into every text field with amount flag 0, not only the
                    // one whose icon was tapped; dropdowns have no text field under that tag.
                    if (fields.get(i).getAmountFlag() == 0 && dv != null) {
                        dv.setText(selectedPhoneNumber);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first. The operator grid screen is then started by its action
        // name with CLEAR_TOP and the prefix extra under "TAG". The back arrow in the toolbar
        // routes here as well.
        super.onBackPressed();
        Intent returnIntent = new Intent(getPackageName() + ".OperatorGrid");
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra("TAG", prefix);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oser_detail_layout);

        // Created here but given its id, text, listener and layout only once the field list
        // arrives.
        Button btnSubmit = new Button(this);
        setupToolbar();

        ImageView btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Extras from the launching screen: "serid" goes into the field list, verify and payment
        // requests; "sernm" is the toolbar title; "pre" is handed back on back press; "remarks"
        // fills the note; "oprservicetype" picks field behaviour and the submit label. remarks and
        // serviceType have methods called on them, so the caller must supply both, using an empty
        // string when there is nothing to show.
        serviceId = intent.getStringExtra("serid");
        serviceName = intent.getStringExtra("sernm");
        prefix = intent.getStringExtra("pre");
        remarks = intent.getStringExtra("remarks");
        serviceType = intent.getStringExtra("oprservicetype");

        operatorHelp = intent.getStringExtra("operhelp");

        if (operatorHelp == null) {
            operatorHelp = "";
        }

        showToolbarTitle(serviceName);

        // Request code 1. onRequestPermissionsResult does not look at the code and calls
        // requestLocation once both permissions are granted.
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!hasPermissions(this, permissions)) {
            // Permissions not granted, request permissions
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            requestLocation();
        }


        detailContainer = findViewById(R.id.detail_container);
        noteView = findViewById(R.id.note);

        // Made before the request below, so the envelope builder and the reply callbacks have it.
        basePage = new BasePage();

        // The note view stays in its layout state unless remarks has text.
        if (!remarks.equals("")) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(remarks);
        }

        // Shown until the field list reply is handled; each branch of its callbacks dismisses it.
        BasePage.showProgressDialog(this);

        try {


            String url = UserSession.getBaseUrl() + "service.asmx";
            // Field list request for this service. Its envelope goes into soapBody, which this
            // request's getBody reads when sent.
            requestData = RequestBuilder.buildFieldListRequest("UBGFL", serviceId);
            soapBody = basePage.buildSoapEnvelope(requestData, "UB_GetFieldList");

            Request<String> fieldReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // check response
                    Log.d("581", response);
                    // Removes any other request still queued under the field list tag as soon as
                    // one reply arrives.
                    AppController.getInstance().getRequestQueue().cancelAll("ServiceField_Req");
                    try {

                        int start = response.indexOf("{");
                        int end = response.lastIndexOf("}") + 1;
                        String jstr = response.substring(start, end);

                        JSONObject object = new JSONObject(jstr);
                        JSONObject jsonObject = object.getJSONObject("MRRESP");

                        ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                        // Status "0" builds the whole form. Any other status dismisses progress
                        // and shows STMSG as an error, leaving the container empty.
                        if (ApiResponse.getStatusCode().equals("0")) {
                            fields = new ArrayList<>();
                            responseMessage = jsonObject.get("STMSG");
                            JSONObject jsonchild;
                            FormField ff;

                            // STMSG may be an array of field objects or a single field object.
                            // Both branches map FLDID, FLDNAME, FLDTYPE, MAXLEN, ISPF and ISAF the
                            // same way; an ISMND of 1 means mandatory, and any other number means
                            // optional. A missing key throws JSONException, which is handled at
                            // the end of this callback.
                            if (responseMessage instanceof JSONArray) {
                                JSONArray jsonArr = jsonObject.getJSONArray("STMSG");
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    jsonchild = jsonArr.getJSONObject(i);
                                    ff = new FormField();
                                    ff.setFieldId(jsonchild.getString("FLDID"));
                                    ff.setFieldName(jsonchild.getString("FLDNAME"));
                                    ff.setFieldType(jsonchild.getString("FLDTYPE"));
                                    ff.setMaxLength(jsonchild.getInt("MAXLEN"));
                                    ff.setPrimaryFlag(jsonchild.getInt("ISPF"));
                                    ff.setAmountFlag(jsonchild.getInt("ISAF"));
                                    if (jsonchild.getInt("ISMND") == 1) {
                                        ff.setMandatory(true);
                                    } else {
                                        ff.setMandatory(false);
                                    }
                                    fields.add(ff);

                                }


                            } else {
                                jsonchild = jsonObject.getJSONObject("STMSG");
                                ff = new FormField();
                                ff.setFieldId(jsonchild.getString("FLDID"));
                                ff.setFieldName(jsonchild.getString("FLDNAME"));
                                ff.setFieldType(jsonchild.getString("FLDTYPE"));
                                ff.setMaxLength(jsonchild.getInt("MAXLEN"));
                                ff.setPrimaryFlag(jsonchild.getInt("ISPF"));
                                ff.setAmountFlag(jsonchild.getInt("ISAF"));
                                if (jsonchild.getInt("ISMND") == 1) {
                                    ff.setMandatory(true);
                                } else {
                                    ff.setMandatory(false);
                                }
                                fields.add(ff);

                            }

                            // ISVBE is read from MRRESP itself, beside STMSG, not from a field
                            // entry.
                            isVerifiable = jsonObject.getInt("ISVBE") == 1;


                            // The horizontal margin dimension in pixels, used as padding on all
                            // four sides of the form.
                            int space = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

                            LinearLayout formLayout = new LinearLayout(OSerDynamicDetail.this);
                            formLayout.setOrientation(LinearLayout.VERTICAL);

                            EditText dynamicEditText;

                            Spinner dynamicSpinner;


                            // One pass per field, in server order. Types "master" and "choice", in
                            // any case, get a label and a spinner; every other type gets a text
                            // field. The tags built here from field ids are how all later code
                            // finds these views, and findViewWithTag returns the first match, so
                            // field ids must be unique.
                            for (int i = 0; i < fields.size(); i++) {
                                if (fields.get(i).getFieldType().equalsIgnoreCase("master") || fields.get(i).getFieldType().equalsIgnoreCase("choice")) {
                                    TextView label;
                                    label = new TextView(OSerDynamicDetail.this);
                                    label.setText(fields.get(i).getFieldName());
                                    LinearLayout.LayoutParams labelLp = createLayoutParams(0);
                                    label.setLayoutParams(labelLp);

                                    formLayout.setPadding(space, space, space, space);
                                    formLayout.addView(label, labelLp);

                                    dynamicSpinner = new Spinner(OSerDynamicDetail.this);
                                    dynamicSpinner.setTag("spinner" + fields.get(i).getFieldId());

                                    // Each spinner has its own option list; the first entry is the empty choice.
                                    final OptionList options = new OptionList();
                                    Option placeholder = new Option();
                                    placeholder.setLabel("--- Select ---");
                                    placeholder.setValue("");
                                    options.add(0, placeholder);

                                    // The base adapter starts with the placeholder alone, so a
                                    // master list that fails or brings no entries still leaves
                                    // position 0 chosen. Rows are drawn from items by position.
                                    final OptionAdapter dataAdapter = new OptionAdapter(OSerDynamicDetail.this, R.layout.listview_raw, options.getItems());
                                    dataAdapter.add(placeholder);

                                    dynamicSpinner.setAdapter(dataAdapter);
                                    dynamicSpinner.setBackground(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(R.drawable.white_background_border, null)
                                            : getResources().getDrawable(R.drawable.white_background_border));

                                    // 35 dp converted to pixels for the spinner's fixed height.
                                    int size = dpToPx(35, OSerDynamicDetail.this);

                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, size);
                                    dynamicSpinner.setLayoutParams(lp);
                                    formLayout.setPadding(space, space, space, space);
                                    formLayout.addView(dynamicSpinner, lp);

                                    try {
                                        // One master list request per dropdown, keyed by its field
                                        // id. Replies can arrive in any order, and each fills only
                                        // its own option list and adapter.
                                        requestData = RequestBuilder.buildMasterListRequest(fields.get(i).getFieldId());
                                        // Each field's request keeps its own envelope and tag: the loop
                                        // queues one request per dropdown before any is sent.
                                        final String masterBody = basePage.buildSoapEnvelope(requestData, "UB_GetMasterList");
                                        final String masterTag = "master_Req" + fields.get(i).getFieldId();

                                        String masterUrl = UserSession.getBaseUrl() + "service.asmx";

                                        Request<String> jsonReq = new StringRequest(Request.Method.POST, masterUrl, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // check response
                                                Log.d("581", response);
                                                // As with the field list, a reply cancels any
                                                // request still queued under this dropdown's own
                                                // tag.
                                                AppController.getInstance().getRequestQueue().cancelAll(masterTag);
                                                try {
                                                    // A null or empty body is skipped with no dialog,
                                                    // leaving the placeholder as the only choice.
                                                    if (response != null && !response.isEmpty()) {
                                                        int start = response.indexOf("{");
                                                        int end = response.lastIndexOf("}") + 1;

                                                        String jstr = response.substring(start, end);
                                                        JSONObject jsonRootObject = new JSONObject(jstr);
                                                        Log.d("jsonObject", "" + jsonRootObject);
                                                        JSONObject jsonObject = jsonRootObject.getJSONObject("MRRESP");

                                                        ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                                                        if (ApiResponse.getStatusCode().equals("0")) {

                                                            responseMessage = jsonObject.get("STMSG");

                                                            JSONObject masterchild;

                                                            if (responseMessage instanceof JSONArray) {
                                                                JSONArray jsonArr_master = jsonObject.getJSONArray("STMSG");
                                                                // j starts at 1 so the placeholder keeps position 0,
                                                                // and array entry j-1 is inserted at j. Example: two
                                                                // entries give [placeholder, entry0, entry1], with
                                                                // each insert landing at the end of the list.
                                                                for (int j = 1; j <= jsonArr_master.length(); j++) {
                                                                    masterchild = jsonArr_master.getJSONObject(j - 1);
                                                                    Option op = new Option();
                                                                    // DF becomes the label shown in the spinner; VF
                                                                    // becomes the value sent in requests and shown in
                                                                    // the summary.
                                                                    op.setLabel(masterchild.getString("DF"));
                                                                    op.setValue(masterchild.getString("VF"));
                                                                    options.add(j, op);
                                                                }

                                                            } else if (responseMessage instanceof JSONObject) {

                                                                masterchild = jsonObject.getJSONObject("STMSG");
                                                                Option op = new Option();
                                                                op.setLabel(masterchild.getString("DF"));
                                                                op.setValue(masterchild.getString("VF"));
                                                                options.add(1, op);
                                                            }
                                                            // Runs only on a "0" status; on any other status the
                                                            // adapter keeps the placeholder alone.
                                                            dataAdapter.clear();
                                                            // The adapter counts rows from its own list but
                                                            // draws them from items. After clear and addAll,
                                                            // both hold the same entries in the same order, so
                                                            // position k shows option k.
                                                            dataAdapter.addAll(options.getItems());
                                                            dataAdapter.notifyDataSetChanged();
                                                        } else {
                                                            // Each failing dropdown shows its own dialog, so
                                                            // several failing lists show several dialogs.
                                                            ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                                        }

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Crashlytics.logException(e);
                                                    BasePage.dismissProgressDialog();
                                                    showErrorDialog(OSerDynamicDetail.this, "581  " + getResources().getString(R.string.error_occured), R.drawable.error);
                                                }

                                            }
                                        },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        VolleyLog.d("581", "Error: " + error.getMessage());
                                                        Crashlytics.logException(error);
                                                        BasePage.dismissProgressDialog();
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.getErrorMessage(OSerDynamicDetail.this, "581", error), R.drawable.error);
                                                    }
                                                }) {

                                            @Override
                                            public byte[] getBody() {
                                                return masterBody.getBytes();
                                            }

                                            @Override
                                            public String getBodyContentType() {
                                                return "application/soap+xml";
                                            }
                                        };

                                        jsonReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
                                        AppController.getInstance().addToRequestQueue(jsonReq, masterTag);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        showErrorDialog(OSerDynamicDetail.this, "581  " + getResources().getString(R.string.error_occured), R.drawable.error);
                                        // Stops the loop, so fields after this one get no view,
                                        // while the PIN field and the buttons below are still
                                        // added.
                                        break;
                                    }
                                } else {

                                    dynamicEditText = new EditText(OSerDynamicDetail.this);
                                    dynamicEditText.setTag("txtField" + fields.get(i).getFieldId());
                                    dynamicEditText.setTypeface(null, Typeface.BOLD);
                                    // MAXLEN caps how many characters the field accepts.
                                    dynamicEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fields.get(i).getMaxLength())});

                                    TextInputLayout textInputLayout = new TextInputLayout(OSerDynamicDetail.this);

                                    dynamicEditText.setHint(fields.get(i).getFieldName());

                                    // For the service type matching the otherserviceid string,
                                    // primary non-amount fields turn typed letters to upper case.
                                    if (serviceType.equals(getResources().getString(R.string.otherserviceid))) {
                                        if (fields.get(i).getPrimaryFlag() == 1 && fields.get(i).getAmountFlag() == 0) {
                                            dynamicEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                                        }
                                    }


                                    // The phonebook icon goes only on primary non-amount fields,
                                    // and only when both the utility service type and the specific
                                    // service name match, the name compared without case.
                                    if (serviceType.equals(getResources().getString(R.string.otherutilityid)) &&
                                            serviceName.equalsIgnoreCase("Google Play recharge")) {
                                        if (fields.get(i).getPrimaryFlag() == 1 && fields.get(i).getAmountFlag() == 0) {

                                            // Index 2 of the compound drawables is the right-hand
                                            // one, which the touch listener measures.
                                            dynamicEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phonebook, 0);
                                            dynamicEditText.setCompoundDrawablePadding(space);

                                            final EditText editText = dynamicEditText;

                                            final int fieldsLoc = i;

                                            // tapping the phonebook icon opens the contact picker
                                            editText.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    // The same three conditions are checked again inside
                                                    // the listener before any tap is treated as a picker
                                                    // request.
                                                    if (serviceType.equals(getResources().getString(R.string.otherutilityid)) &&
                                                            serviceName.equalsIgnoreCase("Google Play recharge") &&
                                                            fields.get(fieldsLoc).getPrimaryFlag() == 1 && fields.get(fieldsLoc).getAmountFlag() == 0) {
                                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                                            // A lift counts as an icon tap when its raw x lies
                                                            // within the icon's width of the field's right edge.
                                                            // Example: a right edge of 1000 and an icon width of
                                                            // 64 make any x of 936 or more open the picker.
                                                            if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                                                                Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                                                pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                                                // Request code 3 is matched in onActivityResult.
                                                                // Returning true consumes the lift; other touches
                                                                // fall through to normal editing by returning false.
                                                                startActivityForResult(pickIntent, 3);
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                    return false;
                                                }
                                            });
                                        }
                                    }

                                    // Final copies, so the focus listener can reach this field and
                                    // its index after the loop has moved on.
                                    final EditText fieldEditText = dynamicEditText;

                                    final int fieldIndex = i;

                                    // verify the bill when the primary field loses focus with a new value
                                    dynamicEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            // Verification needs all of these: focus just lost, a
                                            // primary non-amount field, text different from
                                            // lastInput, and more than three characters. Example:
                                            // "1234" qualifies, "123" does not, and "1234" again
                                            // after a parsed reply does not.
                                            if (!hasFocus) {
                                                if (fields.get(fieldIndex).getPrimaryFlag() == 1 && fields.get(fieldIndex).getAmountFlag() == 0) {
                                                    if (!lastInput.equals(fieldEditText.getText().toString())) {
                                                        if (fieldEditText.getText().toString().length() > 3) {
                                                            verifyBill(fieldEditText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    textInputLayout.setHintAnimationEnabled(true);

                                    LinearLayout.LayoutParams lp = createLayoutParams(0);
                                    formLayout.setPadding(space, space, space, space);

                                    // Only the type "Numeric", in any case, gets the number
                                    // keypad; all other text types get plain text input.
                                    if (fields.get(i).getFieldType().equalsIgnoreCase("Numeric")) {
                                        dynamicEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    } else {
                                        dynamicEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    }
                                    dynamicEditText.setLayoutParams(lp);
                                    textInputLayout.setLayoutParams(lp);
                                    // The EditText sits inside a TextInputLayout, so its hint, the
                                    // field name, floats above once text is typed.
                                    textInputLayout.addView(dynamicEditText, lp);
                                    formLayout.addView(textInputLayout, lp);
                                }
                            }


                            // The PIN field appears when the shared ApiResponse flag is set;
                            // submit reads it back by the "txtFieldSMSPin" tag under the same
                            // flag.
                            if (ApiResponse.isSmsPinRequired()) {

                                EditText pinEditText = new EditText(OSerDynamicDetail.this);
                                pinEditText.setTag("txtFieldSMSPin");
                                pinEditText.setTypeface(null, Typeface.BOLD);
                                // Length capped by the smspin_length integer resource.
                                pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.smspin_length))});

                                TextInputLayout textInputLayout = new TextInputLayout(OSerDynamicDetail.this);

                                pinEditText.setHint(getResources().getString(R.string.smspin));

                                textInputLayout.setHintAnimationEnabled(true);

                                LinearLayout.LayoutParams lp = createLayoutParams(0);
                                formLayout.setPadding(space, space, space, space);

                                pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pinEditText.setLayoutParams(lp);
                                textInputLayout.setLayoutParams(lp);
                                textInputLayout.addView(pinEditText, lp);
                                formLayout.addView(textInputLayout, lp);
                            }

                            // 40 dp in pixels, reused below as the submit button's height and top
                            // margin.
                            int size = dpToPx(40, OSerDynamicDetail.this);

                            // The verify button exists only when ISVBE was 1.
                            if (isVerifiable) {
                                Button verifyBtn = new Button(OSerDynamicDetail.this);


                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                verifyBtn.setId(R.id.btnVerify);
                                verifyBtn.setBackgroundResource(R.drawable.buttonshape);
                                verifyBtn.setText(R.string.btn_verify);
                                verifyBtn.setTextSize(15);
                                size = dpToPx(40, OSerDynamicDetail.this);
                                lp.setMargins(0, size, 0, 0);

                                lp.gravity = Gravity.CENTER;
                                verifyBtn.setGravity(Gravity.CENTER);

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    verifyBtn.setTextColor(getResources().getColor(R.color.btn_text, null));
                                } else {
                                    verifyBtn.setTextColor(getResources().getColor(R.color.btn_text));
                                }
                                // Same steps as verifyBill, started by this click instead of a
                                // focus change: primary-flag checks, "id|value$" packing, the
                                // UB_VerifyBill request and the same reply handling. It does not
                                // set lastInput, so a later focus loss on the primary field can
                                // still trigger its own verification.
                                verifyBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StringBuilder content = new StringBuilder();
                                        ViewGroup vg = findViewById(R.id.detail_container);
                                        for (int i = 0; i < fields.size(); i++) {
                                            if (!fields.get(i).getFieldType().equalsIgnoreCase("master") && !fields.get(i).getFieldType().equalsIgnoreCase("choice")) {
                                                EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                                if (fields.get(i).getPrimaryFlag() == 1) {
                                                    if (dv.getText().toString().length() <= 0) {
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, "Enter " + fields.get(i).getFieldName(), R.drawable.error);
                                                        return;
                                                    }
                                                }
                                                content.append(fields.get(i).getFieldId()).append("|").append(dv.getText().toString());
                                            } else {
                                                Spinner sp = vg.findViewWithTag("spinner" + fields.get(i).getFieldId());
                                                if (fields.get(i).getPrimaryFlag() == 1) {
                                                    if (sp.getSelectedItemPosition() == 0) {
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, "Select " + fields.get(i).getFieldName(), R.drawable.error);
                                                        return;
                                                    }
                                                }
                                                content.append(fields.get(i).getFieldId()).append("|").append(((Option) sp.getSelectedItem()).getValue());
                                            }
                                            content.append("$");

                                        }
                                        if (content.toString().length() > 0) {
                                            try {
                                                BasePage.showProgressDialog(OSerDynamicDetail.this);

                                                String dynamicContent = content.toString().substring(0, content.length() - 1);
                                                if (isNetworkAvailable(OSerDynamicDetail.this)) {
                                                    String url = UserSession.getBaseUrl() + "service.asmx";

                                                    requestData = RequestBuilder.buildBillVerifyRequest("UBVB", serviceId, dynamicContent, longitude, latitude, accuracy);
                                                    soapBody = basePage.buildSoapEnvelope(requestData, "UB_VerifyBill");

                                                    Request<String> jsonReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                int start = response.indexOf("{");
                                                                int end = response.lastIndexOf("}") + 1;

                                                                String jstr = response.substring(start, end);

                                                                JSONObject object = new JSONObject(jstr);
                                                                JSONObject jsonObject = object.getJSONObject("MRRESP");

                                                                ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                                                                if (ApiResponse.getStatusCode().equals("0")) {
                                                                    JSONObject json = jsonObject.getJSONObject("STMSG");

                                                                    StringBuilder content = new StringBuilder();
                                                                    Iterator<String> iterator = json.keys();
                                                                    while (iterator.hasNext()) {
                                                                        String key = iterator.next();
                                                                        String value = json.getString(key);
                                                                        content.append(key.replace("-", " ")).append(" : ").append(value).append("\n");
                                                                    }

                                                                    // As in verifyBill, amount-flag fields take BAMT
                                                                    // when it is not empty, then Due-Amount, and are
                                                                    // otherwise cleared; fields named with "Customer
                                                                    // Name" take Customer-Name when the reply has it.
                                                                    for (int i = 0; i < fields.size(); i++) {

                                                                        EditText editText = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                                                        if (fields.get(i).getAmountFlag() == 1) {
                                                                            String amount;
                                                                            if (!jsonObject.getString("BAMT").equals("")) {
                                                                                amount = jsonObject.getString("BAMT");
                                                                                editText.setText(amount);
                                                                            } else {
                                                                                if (!json.has("Due-Amount")) {
                                                                                    editText.setText("");
                                                                                } else {
                                                                                    amount = json.getString("Due-Amount");
                                                                                    editText.setText(amount);
                                                                                }
                                                                            }
                                                                        }

                                                                        EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                                                        if (fields.get(i).getFieldName().contains("Customer Name")) {
                                                                            if (dv != null) {
                                                                                if (json.has("Customer-Name")) {
                                                                                    dv.setText(json.getString("Customer-Name"));
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // show the fetched bill details
                                                                    AwesomeInfoDialog alert = new AwesomeInfoDialog(OSerDynamicDetail.this);
                                                                    alert.setTitle(R.string.app_name);
                                                                    alert.setMessage(content.toString());
                                                                    alert.setColoredCircle(R.color.dialogInfoBackgroundColor);
                                                                    alert.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                                                    alert.setCancelable(true);
                                                                    alert.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                                                    alert.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                                                    alert.setPositiveButtonTextColor(R.color.white);
                                                                    alert.setPositiveButtonClick(new Closure() {
                                                                        @Override
                                                                        public void exec() {

                                                                        }
                                                                    });
                                                                    alert.show();
                                                                } else {
                                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            BasePage.dismissProgressDialog();
                                                        }
                                                    },
                                                            new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    VolleyLog.d("582", "Error: " + error.getMessage());
                                                                    Crashlytics.logException(error);
                                                                    BasePage.dismissProgressDialog();
                                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.getErrorMessage(OSerDynamicDetail.this, "582", error), R.drawable.error);
                                                                }
                                                            }) {

                                                        @Override
                                                        public byte[] getBody() {
                                                            // Like the other requests, the body is the soapBody
                                                            // field as it stands when Volley sends.
                                                            return soapBody.getBytes();
                                                        }

                                                        @Override
                                                        public String getBodyContentType() {
                                                            return "application/soap+xml";
                                                        }
                                                    };

                                                    jsonReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
                                                    AppController.getInstance().addToRequestQueue(jsonReq, "billVerify_req");
                                                } else {
                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    }
                                });
                                verifyBtn.setLayoutParams(lp);
                                formLayout.addView(verifyBtn, lp);
                            }

                            // A nonzero argument gives a fixed-height layout, unlike the
                            // WRAP_CONTENT params the fields use.
                            LinearLayout.LayoutParams lp = createLayoutParams(size);

                            btnSubmit.setId(R.id.btnSubmit);
                            btnSubmit.setBackgroundResource(R.drawable.buttonshape);
                            // The otherserviceid type is labelled as a recharge; every other type
                            // is labelled as a bill payment.
                            btnSubmit.setText(serviceType.equals(getResources().getString(R.string.otherserviceid)) ? R.string.recharge : R.string.paybill);
                            btnSubmit.setTextSize(15);
                            size = dpToPx(40, OSerDynamicDetail.this);
                            lp.setMargins(0, size, 0, 0);

                            lp.gravity = Gravity.CENTER;
                            btnSubmit.setGravity(Gravity.CENTER);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                btnSubmit.setTextColor(getResources().getColor(R.color.btn_text, null));
                            } else {
                                btnSubmit.setTextColor(getResources().getColor(R.color.btn_text));
                            }
                            // Validation here uses each field's mandatory flag, not the primary
                            // flag that verification uses: an empty mandatory text field, or a
                            // mandatory dropdown at position 0, stops with a dialog. Then come the
                            // PIN check, the location check, the summary and a confirm dialog; the
                            // payment request is sent only from that dialog's CONFIRM button.
                            btnSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StringBuilder content = new StringBuilder();

                                    ViewGroup vg = findViewById(R.id.detail_container);
                                    for (int i = 0; i < fields.size(); i++) {
                                        if (!fields.get(i).getFieldType().equalsIgnoreCase("master") && !fields.get(i).getFieldType().equalsIgnoreCase("choice")) {

                                            EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());

                                            if (fields.get(i).isMandatory()) {
                                                if (dv.getText().toString().length() <= 0) {
                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, "Enter " + fields.get(i).getFieldName(), R.drawable.error);
                                                    return;
                                                }
                                            }

                                            content.append(fields.get(i).getFieldId()).append("|").append(dv.getText().toString());
                                        } else {
                                            Spinner sp = vg.findViewWithTag("spinner" + fields.get(i).getFieldId());
                                            if (fields.get(i).isMandatory()) {
                                                if (sp.getSelectedItemPosition() == 0) {
                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, "Select " + fields.get(i).getFieldName(), R.drawable.error);
                                                    return;
                                                }
                                            }
                                            content.append(fields.get(i).getFieldId()).append("|").append(((Option) sp.getSelectedItem()).getValue());
                                        }
                                        content.append("$");

                                    }

                                    // With a PIN required, BasePage.validateSmsPin decides. On
                                    // failure its validationMessage is shown and focus returns to
                                    // the PIN field.
                                    if (ApiResponse.isSmsPinRequired()) {
                                        EditText editText = vg.findViewWithTag("txtFieldSMSPin");

                                        String pin = editText.getText().toString();
                                        if (!basePage.validateSmsPin(OSerDynamicDetail.this, pin)) {
                                            BasePage.showErrorDialog(OSerDynamicDetail.this, BasePage.validationMessage, R.drawable.error);
                                            editText.requestFocus();
                                            return;
                                        }
                                    }
                                    // location is required before paying
                                    if (longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                                        if (!hasPermissions(OSerDynamicDetail.this, permissions)) {
                                            // Permissions not granted, request permissions
                                            ActivityCompat.requestPermissions(OSerDynamicDetail.this, permissions, 1);
                                        } else {
                                            requestLocation();
                                        }
                                        return;
                                    }

                                    // Refreshes summary from the current field contents just
                                    // before the dialog shows it.
                                    buildSummary();

                                    confirmDialog = new AlertDialog.Builder(OSerDynamicDetail.this);
                                    confirmDialog.setTitle(R.string.app_name);
                                    confirmDialog.setIcon(R.drawable.confirmation);
                                    confirmDialog.setMessage(summary);
                                    confirmDialog.setPositiveButton("CONFIRM",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {


                                                    // content is the string built when submit was
                                                    // tapped, captured by this listener; the trailing
                                                    // "$" is removed as in verification.
                                                    if (content.toString().length() > 0) {
                                                        try {
                                                            String dynamicContent = content.toString().substring(0, content.length() - 1);

                                                            if (isNetworkAvailable(OSerDynamicDetail.this)) {
                                                                // On result "0" the status message is toasted and
                                                                // the home screen is started with CLEAR_TOP and
                                                                // "backpage" set to "home". Any other result shows
                                                                // the ApiResponse status message as an error. The
                                                                // operation name passed to execute is
                                                                // UB_BillPayment.
                                                                ApiRequest billPayment = new ApiRequest(OSerDynamicDetail.this, new ApiCallback() {
                                                                    @Override
                                                                    public void onResponse(String result) {
                                                                        if (result.equals("0")) {
                                                                            Toast.makeText(OSerDynamicDetail.this, ApiResponse.getStatusMessage(), Toast.LENGTH_SHORT).show();
                                                                            Intent returnIntent = new Intent(getPackageName() + ".HomePage");
                                                                            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            returnIntent.putExtra("backpage", "home");
                                                                            startActivity(returnIntent);
                                                                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                                                        } else {
                                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                                                        }
                                                                    }
                                                                }, serviceId, dynamicContent, longitude, latitude, accuracy, "", "", "");
                                                                billPayment.execute("UB_BillPayment");
                                                            } else {
                                                                BasePage.showErrorDialog(OSerDynamicDetail.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Crashlytics.logException(e);
                                                        }
                                                    }
                                                    // The dialog closes right after the request is
                                                    // started; the callback arrives later.
                                                    dialog.dismiss();
                                                }
                                            });

                                    confirmDialog.setNegativeButton("CANCEL",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    confirmDialog.show();
                                }
                            });
                            btnSubmit.setLayoutParams(lp);
                            formLayout.addView(btnSubmit, lp);
                            // The form is attached in one step after every view is built, so the
                            // user never sees it half built; master list replies fill the
                            // dropdowns afterwards.
                            detailContainer.addView(formLayout);
                            BasePage.dismissProgressDialog();
                        } else {
                            BasePage.dismissProgressDialog();
                            ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                            BasePage.showErrorDialog(OSerDynamicDetail.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        }
                    } catch (JSONException e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        BasePage.showErrorDialog(OSerDynamicDetail.this, "581  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        showErrorDialog(OSerDynamicDetail.this, "581  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("581", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // Network failures and error replies come here after the retry; the dialog
                    // text comes from basePage, given the same code string that the log line uses.
                    BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.getErrorMessage(OSerDynamicDetail.this, "581", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    return soapBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // Same retry policy as the other requests: one retry at the same timeout.
            fieldReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
            // The "ServiceField_Req" tag matches the cancelAll at the start of the reply handler.
            AppController.getInstance().addToRequestQueue(fieldReq, "ServiceField_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /** The menu whose items onOptionsItemSelected handles: last recharge status and sign out. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sign out is not done here. A local broadcast with action "drawer_menu" carries the
        // logout label under "menu_name" to whatever receiver is registered for it.
        if (id == R.id.action_signout) {
            Intent mIntent = new Intent("drawer_menu");
            mIntent.putExtra("menu_name",getResources().getString(R.string.btn_logout) );
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        } else if (id == R.id.action_recharge_status) {
            // Delegated to basePage, with this activity as the context.
            basePage.checkLastRecharge(this);
        }
        // Returns true for any item id, so unknown items are also reported as handled.
        return true;
    }

    /**
     * Ignores the request code and the grant array and checks both location permissions afresh, so
     * a grant from either onCreate or the submit button leads to requestLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions(this, this.permissions)) {
            requestLocation();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, before the base class, refreshing the static location from the
        // cached fix whenever both permissions are held.
        if (hasPermissions(this, this.permissions)) {
            requestLocation();
        }
        super.onResume();
    }

    /**
     * One dropdown entry: label is what the spinner shows, and value is what requests and the
     * summary use. The placeholder's value is an empty string.
     */
    class Option {
        String label;
        String value;

        String getLabel() {
            return label;
        }

        void setLabel(String label) {
            this.label = label;
        }

        String getValue() {
            return value;
        }

        void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * A spinner adapter that keeps two lists. The ArrayAdapter's own list sets the row count; it
     * is empty at construction because only the resource is passed to super. items is the shared
     * OptionList list, from which row text is read. The two must hold the same entries in the same
     * order.
     */
    public class OptionAdapter extends ArrayAdapter<Option> {
        ArrayList<Option> items;
        int layoutRID;

        public OptionAdapter(Context context, int resource, ArrayList<Option> options) {
            super(context, resource);
            items = options;
            layoutRID = resource;
        }

        @NonNull
        public View createView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated from layoutRID on each call, and its desc TextView gets the
            // label of items at this position; the ViewHolder is local to the call.
            View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRID, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.label = v.findViewById(R.id.desc);
            Option option = items.get(position);
            viewHolder.label.setText(option.getLabel());

            return v;
        }

        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The open list and the closed spinner both use createView, so they look the same.
            return createView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return createView(position, convertView, parent);
        }

        class ViewHolder {
            TextView label;
        }
    }

    /**
     * Wraps an ArrayList of options. add inserts at an index and shifts later entries, so the
     * index must be between 0 and the size. getItems returns the same list object, which the
     * adapter reads as items.
     */
    public class OptionList {
        private ArrayList<Option> items;

        public OptionList() {
            items = new ArrayList<>();
        }

        public void add(int index, Option option) {
            items.add(index, option);
        }

        public Option get(int index) {
            return items.get(index);
        }

        public ArrayList<Option> getItems() {
            return items;
        }
    }

    /**
     * Multiplies dp by the screen density and truncates: 35 dp at density 2.75 is 96.25, giving 96
     * pixels.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Zero gives full width with a WRAP_CONTENT height; any other value is used as the height
     * exactly as passed.
     */
    public LinearLayout.LayoutParams createLayoutParams(int dpHeight) {
        LinearLayout.LayoutParams lp;
        if (dpHeight != 0) {
            int size = dpToPx(dpHeight, this);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeight);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * Builds one "Name:value" line per field, where dropdowns show the option value, not its
     * label, so a summary can read "Account:98765\nCircle:A". summary is reassigned after each
     * field and ends with all lines minus the last newline; with no fields it keeps its previous
     * value. The PIN is not included.
     */
    public void buildSummary() {
        StringBuilder content = new StringBuilder();
        ViewGroup vg = findViewById(R.id.detail_container);
        for (int i = 0; i < fields.size(); i++) {
            if (!fields.get(i).getFieldType().equalsIgnoreCase("master") && !fields.get(i).getFieldType().equalsIgnoreCase("choice")) {
                EditText dv = vg.findViewWithTag("txtField" + fields.get(i).getFieldId());
                content.append(fields.get(i).getFieldName()).append(":").append(dv.getText().toString());
            } else {
                Spinner sp = vg.findViewWithTag("spinner" + fields.get(i).getFieldId());
                content.append(fields.get(i).getFieldName()).append(":").append(((Option) sp.getSelectedItem()).getValue());
            }
            content.append("\n");
            summary = content.toString().substring(0, content.length() - 1);

        }
    }
}
