/*
 * Runs the home screen. onCreate requests storage and location permissions and copies the level
 * bounds from ApiResponse into AppConfig. On the first arrival in a process it starts either the
 * service-list or the member-list request. It then sets up the news ticker, the bottom navigation
 * and the tab named by the backpage extra. Location comes from the last known fix or, failing
 * that, from location updates, and is kept as three strings. Choosing a service opens a note
 * dialog whose proceed button posts a SOAP access-key request; a success starts NPHomePage with
 * the session, the key and those strings.
 */
package com.dalsavio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConfig;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.MemberListCallback;
import com.norvalia.callback.RefreshListener;
import com.norvalia.callback.ServiceListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.MemberItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.norvalia.request.MemberListRequest;
import com.norvalia.request.NewsListRequest;
import com.norvalia.request.ServiceListRequest;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.filters.ComplaintFragment;
import com.dalsavio.filters.HomeFragment;
import com.dalsavio.filters.ProfileFragment;
import com.dalsavio.filters.ReportFragment;
import com.dalsavio.listener.HomeActivityHost;
import com.nornenix.NPHomePage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hosts the four bottom-navigation tabs. On first arrival it loads either the service list or the
 * member list, depending on current against required level. It also collects a location fix that is
 * forwarded to the payment screen it launches.
 */
public class HomePage extends BaseActivity implements RefreshListener, c.h.a.c.a_2, HomeActivityHost {

    /**
     * Filled from the access-key response in requestAccessKey; all three must be non-null,
     * together with statusBarColor, before NPHomePage is started.
     */
    String sessionId, accessKey, accessTo;
    /**
     * Stays null until onServiceSelected sets it, so the null check in requestAccessKey passes
     * only after a service has been chosen.
     */
    Integer statusBarColor;
    /**
     * Set to 47 in onCreate and passed to checkAppUpdate; being static, it is shared by every
     * instance of this activity.
     */
    static double footerSpeed;
    DatabaseHelper databaseHelper;
    /**
     * The ticker view is static and is reassigned on every onCreate, so it always points at the
     * most recently created page.
     */
    static TextView footerText;
    ImageView backButton;
    private BottomNavigationView bottomNav;

    /**
     * The location strings start empty and change only when a fix arrives, so NPHomePage receives
     * empty strings if the access key comes back before any fix.
     */
    private String longitude = "";
    private String latitude = "";
    private String accuracy = "";

    /**
     * Assigned only in fetchLastLocation, on the path where no last known fix exists; n and
     * onRequestPermissionsResult both read it.
     */
    String[] locationPermissions;
    /**
     * Created only on the no-fix path of fetchLastLocation, and requestLocationUpdates calls into
     * it, so that method must run after this field is set.
     */
    private c.e.a.b.a_2 locationHelper;
    private c.h.a.b.b_2 permissionDialog;

    /**
     * Reads isNews and, only when that is set, isBal. A balance update (isBal) shows the balance
     * in this page's header.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNews = intent.getBooleanExtra("isNews", false);
            if (isNews) {
                intent.getBooleanExtra("isBal", false);
            }
            // The header text is a currency prefix, a tab, then the balance currently held in
            // ApiResponse.
            if (intent.getBooleanExtra("isBal", false)) {
                ((TextView) findViewById(R.id.homebal)).setText("\u20B9\t" + ApiResponse.getBalance());
            }
        }
    };

    /**
     * Does no location work unless both fine and coarse location are granted. Otherwise it asks
     * LocationManager for the best coarse, no-cost provider, including disabled ones because the
     * second argument is false, and reads that provider's last known fix. A fix fills all three
     * strings at once. No fix falls back to requestLocationUpdates, asking only for the fine
     * permission.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(HomePage.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomePage.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            // Concatenating with an empty string turns the double and float values into decimal
            // text; for example, a latitude of 12.97 becomes "12.97".
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            accuracy = "" + location.getAccuracy();
        } else {
            locationHelper = new c.e.a.b.a_2(this);
            locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
            requestLocationUpdates(locationPermissions);
        }
    }

    /**
     * Each show...Fragment method replaces whatever is in R.id.container with a new fragment
     * instance, so switching tabs discards the previous fragment's state. commit schedules the
     * change rather than applying it at once.
     */
    private void showSupportFragment() {
        ComplaintFragment fragment = new ComplaintFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void showHomeFragment() {
        HomeFragment fragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void showProfileFragment() {
        ProfileFragment fragment = new ProfileFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void showReportsFragment() {
        ReportFragment fragment = new ReportFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Without the permissions, it builds a dialog with the message below, stores it in
     * permissionDialog, shows it and stops. With the permissions, and only when locationHelper.i()
     * returns true, it registers a callback whose b method stores each delivered location as
     * strings and then calls k() on the helper.
     */
    private void requestLocationUpdates(String[] locationPermissions) {
        if (!hasPermissions(HomePage.this, locationPermissions)) {
            // we do not have the permission..
            c.h.a.b.b_2.e_2 builder = c.h.a.b.b_2.a()
                    .e(this)
                    .b(5000)
                    .d(HomePage.this)
                    .f(c.h.a.a.a_2.LOCATION);
            builder.c("Permissions are required for app to work properly");
            permissionDialog = builder.a();
            permissionDialog.e();
        } else {
            // we have the permission
            if (locationHelper.i()) {
                locationHelper.g(1);
                locationHelper.h(new c.e.a.b.b_2() {
                    @Override
                    public void a(String msg) {
                    }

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
     * Installs the tab listener, then unchecks every item view. The listener returns true for the
     * four known ids, so the tapped tab shows as selected; it returns false for any other id,
     * which leaves the selection unchanged.
     */
    @SuppressLint("RestrictedApi")
    private void setupBottomNavigation() {
        BottomNavigationHelper.configure(bottomNav);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        // Navigate to Home fragment
                        setupNavigationClicks();
                        showHomeFragment();
                        return true;
                    // The other tabs set the toolbar title from a string resource and hide the
                    // back button before swapping the fragment.
                    case R.id.nav_profile:
                        showToolbarTitle(getResources().getString(R.string.nav_profile));
                        backButton.setVisibility(View.GONE);
                        showProfileFragment();
                        return true;
                    case R.id.nav_reports:
                        // Navigate to Reports fragment
                        showToolbarTitle(getResources().getString(R.string.nav_reports));
                        backButton.setVisibility(View.GONE);
                        showReportsFragment();
                        return true;
                    case R.id.nav_support:
                        // Navigate to Support fragment
                        showToolbarTitle(getResources().getString(R.string.nav_support));
                        backButton.setVisibility(View.GONE);
                        showSupportFragment();
                        return true;
                }
                return false;
            }
        });

        // Uncheck all menu items
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        // The first child of the navigation view is cast to its internal menu view; the
        // RestrictedApi suppression on this method covers these internal item classes.
        for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
            itemView.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly. Only the Yes button runs logout, and No has a null
        // listener, so it just dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomePage.this);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Do you want to exit?");
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout(HomePage.this);
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        // The crash handler is installed only when the current default handler is not already a
        // CrashHandler, so later activities keep the first one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        backButton = findViewById(R.id.back);

        // All four permissions are requested together with request code 1. The location read
        // starts here only when every one is already granted; otherwise it waits for
        // onRequestPermissionsResult.
        String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!hasPermissions(HomePage.this, requiredPermissions)) {
            ActivityCompat.requestPermissions(HomePage.this, requiredPermissions, 1);
        } else {
            fetchLastLocation();
        }

        new SessionManage(HomePage.this);
        getImageStorageDir();
        enableNetworkReceiver(HomePage.this);
        databaseHelper = new DatabaseHelper(this);
        // Registers balanceReceiver for the home_bal_update action so the header balance can
        // change while this page is alive.
        registerLocalReceiver(HomePage.this, balanceReceiver, "home_bal_update");
        footerSpeed = 47;
        footerText = (TextView) findViewById(R.id.home_foter);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rootLayout);
        bottomNav = findViewById(R.id.bottomNavigation);
        try {
            // Both strings must be non-empty before either is parsed. If the first parses and the
            // second does not, currentLevel is updated, requiredLevel keeps its old value, and a
            // toast reports the error.
            if (!ApiResponse.getFrom().equalsIgnoreCase("") && !ApiResponse.getTo().equalsIgnoreCase("")) {
                // For example, from "5" and to "3" give currentLevel 5 and requiredLevel 3, which
                // then selects the service-list branch below.
                AppConfig.currentLevel = Integer.parseInt(ApiResponse.getFrom());
                AppConfig.requiredLevel = Integer.parseInt(ApiResponse.getTo());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Toast.makeText(this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
        }
        try {
            // currentLevel >= requiredLevel takes the service-list branch; otherwise the member-list
            // branch runs. Each branch clears its own pending flag at the end, so it runs once per
            // process. An exception before that point leaves the flag set and the branch retries
            // on the next onCreate.
            if (AppConfig.currentLevel >= AppConfig.requiredLevel) {
                if (BaseActivity.serviceListPending) {
                    fetchStateList(HomePage.this);
                    // The table is cleared right before it is read, so a null cursor or a zero row
                    // count, both of which lead to the request, depends on that clear.
                    databaseHelper.clearTable(DatabaseHelper.SERVICE_TABLE);
                    android.database.Cursor rs = databaseHelper.getAllRows(DatabaseHelper.SERVICE_TABLE);
                    if (rs == null || rs.getCount() <= 0) {
                        // The callback body is empty, so the loaded list is not used here. The
                        // request receives the column names to read and a true flag.
                        new ServiceListRequest(HomePage.this, new ServiceListCallback() {
                            @Override
                            public void onServiceListLoaded(ArrayList<OperatorItem> arrayOfService) {
                            }
                        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true).execute("GetServiceList");
                    }
                    // checkAppUpdate runs only inside this first-arrival branch, before the
                    // pending flag is cleared.
                    checkAppUpdate(HomePage.this, footerSpeed);
                    BaseActivity.serviceListPending = false;
                }
            } else {
                if (BaseActivity.memberListPending) {
                    fetchStateList(HomePage.this);
                    // The member request has its own catch, so a failure there is logged and still
                    // lets checkAppUpdate run and the flag clear. Unlike the service branch, this
                    // branch therefore does not retry after such a failure.
                    try {
                        new MemberListRequest(HomePage.this, new MemberListCallback() {
                            @Override
                            public void onMemberListLoaded(ArrayList<MemberItem> arrayOfMembers) {
                            }
                        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").execute("GetMemberList");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    checkAppUpdate(HomePage.this, footerSpeed);
                    BaseActivity.memberListPending = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // An empty NewsText hides the ticker. Otherwise selection is what lets a marquee TextView
        // scroll, and single-line keeps it on one row.
        if (BaseActivity.NewsText.equals("")) {
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setSelected(true);
            footerText.setSingleLine(true);
            footerText.setText(BaseActivity.NewsText);
        }
        // Navigation must be set up before the backpage switch below, because setSelectedItemId
        // triggers this listener, and the listener is what loads the fragment.
        setupBottomNavigation();
        // A failure in setupToolbar is printed and does not stop the rest of onCreate.
        try {
            setupToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no network a tap does nothing. Otherwise it shows a progress dialog and fetches the
        // news list. Status "0" stores the response as NewsText and replaces this page with
        // NewsTickerActivity; any other status shows the server message.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isNetworkAvailable(HomePage.this)) {
                        NewsListRequest newsRequest = new NewsListRequest(HomePage.this, new ApiCallback() {
                            @Override
                            public void onResponse(String response) {
                                // The progress dialog is dismissed first, on both the success and
                                // the error path.
                                dismissProgressDialog();
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    NewsText = response;
                                    Intent newsIntent = new Intent(HomePage.this, NewsTickerActivity.class);
                                    startActivity(newsIntent);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    finish();
                                } else {
                                    try {
                                        showErrorDialog(HomePage.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The dialog is shown before execute so that it covers the whole request.
                        showProgressDialog(HomePage.this);
                        newsRequest.execute("GetNewsList");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
        // An intent without backpage (Chat's Back) opens the home tab. An unknown value selects no
        // tab and loads no fragment.
        String backString = getIntent().getStringExtra("backpage");
        if (backString == null) {
            backString = "home";
        }
        switch (backString) {
            case "home":
                bottomNav.setSelectedItemId(R.id.nav_home);
                break;
            case "profile":
                bottomNav.setSelectedItemId(R.id.nav_profile);
                break;
            case "report":
                bottomNav.setSelectedItemId(R.id.nav_reports);
                break;
            case "support":
                bottomNav.setSelectedItemId(R.id.nav_support);
                break;
            default:
                break;
        }
    }

    /**
     * Re-enters requestLocationUpdates only when the granted list is as long as
     * locationPermissions; for example, one granted entry against the single fine-location entry.
     */
    @Override
    public void n(int requestCode, ArrayList<String> permissions) {
        if (locationPermissions.length == permissions.size()) {
            // all permissions granted
            requestLocationUpdates(locationPermissions);
        }
    }

    @Override
    public void d() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed before pausing so it does not stay attached once the
        // page leaves the screen.
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestcode, permissions, grantResults);
        // Runs for any request code, including the 1 used in onCreate, and reads location only
        // when every entry in locationPermissions is granted.
        if (BasePage.hasPermissions(HomePage.this, locationPermissions)) {
            fetchLastLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1236 expects StatusCode and Message extras and shows them as "code -
            // message"; for example, "1" and "Failed" show "1 - Failed". Other codes are ignored.
            case 1236:
                String StatusCode = data.getStringExtra("StatusCode");
                String Message = data.getStringExtra("Message");
                showErrorDialog(HomePage.this, StatusCode + " - " + Message, R.drawable.error);
                break;
        }
    }

    @Override
    public void onServiceSelected(int position) {
        // The position is not used. Any selection records the status bar colour, which
        // requestAccessKey later requires to be non-null, and then opens the note dialog.
        int colorId = getResources().getColor(R.color.statusBarColor);
        statusBarColor = colorId;
        showNoteDialog();
    }

    private void showNoteDialog() {
        final Dialog noteDialog = new Dialog(HomePage.this, R.style.DialogSlideAnim);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setContentView(R.layout.liveseric_note);
        // Back can dismiss the dialog. The proceed handler does not dismiss it, so the dialog
        // stays open while the access-key request runs.
        noteDialog.setCancelable(true);
        Button btn_proceedRC = (Button) noteDialog.findViewById(R.id.btn_proceed);
        btn_proceedRC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccessKey();
            }
        });
        noteDialog.show();
    }

    /**
     * With no network it does nothing and shows no progress dialog. Otherwise it builds an MRREQ
     * element from the request type, mobile number, SMS password and DID, wraps it in a SOAP
     * envelope for NWLA_GetAccessKey, and posts it to OtherService.asmx under the base URL.
     */
    private void requestAccessKey() {
        try {
            if (isNetworkAvailable(HomePage.this)) {
                showProgressDialog(HomePage.this);
                // Each double hyphen in the DID is collapsed to one; for example, "ab--cd" becomes
                // "ab-cd".
                String DID = ApiResponse.getDid().replace("--", "-");
                StringBuilder sb = new StringBuilder();
                sb.append("<MRREQ>");
                sb.append("<REQTYPE>");
                sb.append("NWGAK");
                sb.append("</REQTYPE>");
                sb.append("<MOBILENO>");
                sb.append(ApiResponse.getMobileNumber());
                sb.append("</MOBILENO>");
                sb.append("<SMSPWD>");
                sb.append(ApiResponse.getSmsPassword());
                sb.append("</SMSPWD>");
                sb.append("<DID>");
                sb.append(DID);
                sb.append("</DID>");
                sb.append("</MRREQ>");
                String element_request = sb.toString();
                String xml = buildSoapEnvelope(element_request, "NWLA_GetAccessKey");

                String SOAP_ACTION = "NWLA_GetAccessKey";
                String WEBMETHOD = "OtherService.asmx";
                String finalURL = UserSession.getBaseUrl() + WEBMETHOD;

                final ANRequest.PostRequestBuilder anrRequest = AndroidNetworking.post(finalURL);
                anrRequest.setContentType("application/soap+xml");
                // The body is the envelope encoded in the platform default charset, sent as
                // application/soap+xml with high priority and tagged with the SOAP action.
                anrRequest.addByteBody(xml.getBytes());
                anrRequest.setTag(SOAP_ACTION);
                anrRequest.setPriority(Priority.HIGH);
                anrRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {

                        // A zero error code logs only the detail, while a non-zero one also logs
                        // the code and body. In both cases the progress dialog is dismissed and a
                        // generic error is shown.
                        if (anError.getErrorCode() != 0) {
                            Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                            Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                            Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());

                        } else {
                            Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        BasePage.dismissProgressDialog();

                        BasePage.showErrorDialog(HomePage.this, getResources().getString(R.string.common_error), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (!response.isEmpty()) {
                            try {
                                BasePage.dismissProgressDialog();
                                // The JSON is cut out of the SOAP reply from the first { to the
                                // last } inclusive; for example, <x>{"MRRESP":{...}}</x> yields
                                // {"MRRESP":{...}}. If either brace is missing, substring throws
                                // and the catch shows the generic error.
                                int firstKeyPosition = response.indexOf("{");
                                int lastKeyPosition = response.lastIndexOf("}");
                                response = response.substring(firstKeyPosition, lastKeyPosition + 1);
                                JSONObject serverResp = new JSONObject(response);

                                JSONObject jsonRespObj = serverResp.getJSONObject("MRRESP");

                                // STCODE 0 means success; any other code shows STMSG. getString
                                // throws when a key is absent, and the catch turns that into the
                                // generic error, so the null check below mostly concerns
                                // statusBarColor.
                                if (jsonRespObj.getInt("STCODE") == 0) {
                                    jsonRespObj.getString("STMSG");
                                    sessionId = jsonRespObj.getString("SESSIONID");
                                    accessKey = jsonRespObj.getString("ACCESSKEY");
                                    accessTo = jsonRespObj.getString("ACCESSTO");

                                    if (sessionId == null || accessKey == null || accessTo == null || statusBarColor == null) {
                                        showErrorDialog(HomePage.this, "Empty Response", R.drawable.error);
                                    } else {
                                        // The extras carry the session and access keys, the three
                                        // location strings and the base URL; the result returns
                                        // under AppConfig.REQUEST_CODE_NP.
                                        Intent NPWIntent = new Intent(HomePage.this, NPHomePage.class);
                                        // Add Parameter
                                        NPWIntent.putExtra("sesionkey", sessionId);
                                        NPWIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                                        NPWIntent.putExtra("accesskey", accessKey);
                                        NPWIntent.putExtra("Latitude", latitude);
                                        NPWIntent.putExtra("Longitude", longitude);
                                        NPWIntent.putExtra("Accuracy", accuracy);
                                        NPWIntent.putExtra("URL", UserSession.getBaseUrl());
                                        NPWIntent.putExtra("Colour", "#264c8d");
                                        startActivityForResult(NPWIntent, AppConfig.REQUEST_CODE_NP);
                                    }
                                } else {
                                    showErrorDialog(HomePage.this, jsonRespObj.getString("STMSG"), R.drawable.error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(HomePage.this, getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // Reads the shared ApiResponse status after an operation. "0" broadcasts a balance update
        // and shows the status message with an OK button; anything else shows the message as an
        // error.
        if (ApiResponse.getStatusCode().equals("0")) {
            AlertDialog.Builder adb = new AlertDialog.Builder(HomePage.this);
            adb.setTitle(R.string.app_name);
            adb.setMessage(ApiResponse.getStatusMessage());
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            BasePage.broadcastBalanceUpdate(HomePage.this);
            adb.show();
        } else {
            BasePage.showErrorDialog(HomePage.this, ApiResponse.getStatusMessage(), R.drawable.error);
        }
    }
}
