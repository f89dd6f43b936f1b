/*
 * Handles sign-in: it restores any remembered user ID and password from the local login table,
 * checks what the user types, and sends a login request whose outcome decides the next screen.
 * onCreate first sets the shared UserSession values and reads the saved login and theme rows, then
 * wires the buttons. The login click runs the checks, updates the remembered credentials, then
 * calls sendLoginRequest, which reads only the status string plus the values ApiResponse holds. On
 * success the device token is registered with the server when needed, and then either an OTP
 * dialog or the home page opens.
 */
package com.dalsavio;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.RequestBuilder;
import com.norvalia.ThemeConfig;
import com.norvalia.WebServiceRequest;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.request.LastRechargeRequest;
import com.norvalia.request.OutstandingRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalsavio.crash.CrashHandler;

import common.util.logging.ErrorLogger;

import java.io.File;
import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {

    /**
     * The SMS button opens a separate SMS flow and is hidden for some service hosts further down.
     */
    Button loginButton, smsButton;
    EditText userNameField;
    EditText passwordField;
    CheckBox rememberCheck;
    /**
     * Hold the user ID and password being used for the request in progress; sendLoginRequest
     * passes them on with the request XML.
     */
    String userId, password;
    TextView forgotPasswordView;
    TextView footerView;
    File appDir;
    /**
     * These are public and static, so other classes can reach them; each is closed in onCreate
     * once it has been read.
     */
    public static Cursor userCursor = null;
    public static Cursor themeCursor = null;
    BaseActivity objBase;
    /**
     * Device model, OS release and app build number, sent with every login request.
     */
    String mdevice, mosver; int mappver;
    /**
     * Time of the last back press that showed the exit toast; 0 until then.
     */
    private long lastBackTime;
    /**
     * Characters that may not appear in a password; both the text watcher and the login click
     * check for them.
     */
    char[] forbiddenChars = new char[]{(char) 39, (char) 34, (char) 32};
    SessionManage session;
    DatabaseHelper db = null;
    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast and
        // stores 10000; a second press at 11500 ms passes 12000 > 11500 and exits. Because
        // lastBackTime starts at 0, the first press only shows the toast.
        if (lastBackTime + (2000) > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(),"Please Press Back Again To Exit",Toast.LENGTH_SHORT).show();
        }
        lastBackTime = System.currentTimeMillis();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Installs the crash handler only if another screen has not already set one, so handlers
        // are not wrapped again on each launch.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof
                CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this,"LoginActivity"));
        }
        // These session values are set before anything else reads UserSession, such as the footer
        // text and the storage directory name below.
        UserSession.setAppId(23);
        UserSession.setClientName(BaseActivity.clientName);
        UserSession.setClientCode(BaseActivity.clientCode);
        UserSession.setPackageName("com.dalsavio");
        UserSession.setAppName(getResources().getString(R.string.app_name));
        UserSession.setBaseUrl("https://www.topupportal.example/serviceWSA/");
        UserSession.setAppIcon(R.drawable.icon);
        UserSession.setVersionName("5.8(47)");
        db = new DatabaseHelper(this);

        db.clearOlderThan(DatabaseHelper.TABLE_CACHE, -24);
        userCursor = db.getAllRows(DatabaseHelper.TABLE_LOGIN);
        themeCursor = db.getAllRows(DatabaseHelper.TABLE_THEME);
        objBase = new BaseActivity();
        mdevice = Build.MODEL;
        mosver = Build.VERSION.RELEASE;

        // Kept equal to the build number in the version name above; it is sent as the app version
        // in the login request.
        mappver =   47;
        loginButton = findViewById(R.id.btn);
        smsButton = findViewById(R.id.btn_sms);
        userNameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        forgotPasswordView = findViewById(R.id.forgot_password);
        rememberCheck = findViewById(R.id.chkRem);
        footerView = findViewById(R.id.footer_login);
        footerView.setText("Version: " +UserSession.getVersionName());
        // Both sides of each check are literals, so whether the SMS button is hidden is fixed by
        // the base URL built into this app.
        if ("https://www.topupportal.example/serviceWSA/".toLowerCase().contains("www.firstclient.example") || "https://www.topupportal.example/serviceWSA/".toLowerCase().contains("www.secondclient.example") || "https://www.topupportal.example/serviceWSA/".toLowerCase().contains("www.thirdclient.example")){
            smsButton.setVisibility(View.GONE);
        }


        // Set on every visit to the login screen, so these shared flags are always raised again
        // before the next sign-in.
        BaseActivity.serviceListPending = true;
        BaseActivity.memberListPending = true;
        // A new login starts without the lists the last member's screens loaded and show on opening.
        OutstandingRequest.outstandingItems = new ArrayList<>();
        LastRechargeRequest.resultList = new ArrayList<>();
        session = new SessionManage(LoginActivity.this);
        // This check the Forbidden character to Password field
        passwordField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any one of the forbidden characters sets the flag. A dialog then appears on
                // every keystroke until the character is removed.
                Boolean pwdErrChk = false;
                String sPwd = s.toString();
                for (char ch : forbiddenChars) {
                    if (sPwd.contains(Character.toString(ch))) {
                        pwdErrChk=true;
                    }
                }
                if (pwdErrChk) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                }
            }
        });


        appDir = objBase.getImageStorageDir();
        // Makes sure the image directory named by the session exists. If the first mkdirs returns
        // false, it is called once more.
        File dir = new File(appDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName());
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir.mkdirs();
            }
        }


        // The login table holds at most one row, because the login click always clears it before
        // inserting. So the first row is the remembered user, and a filled form starts with the
        // remember box ticked.
        if (userCursor != null) {
            if ((userCursor.getCount() > 0)) {
                userCursor.moveToFirst();
                userId = userCursor.getString(userCursor.getColumnIndex("UserID"));
                password = userCursor.getString(userCursor.getColumnIndex("Password"));
                userNameField.setText(userId);
                passwordField.setText(password);
                rememberCheck.setChecked(true);
            }
        }
        userCursor.close();


        // load the saved theme name
        if (themeCursor != null) {
            // Only the first theme row is read. If the table is empty, ThemeConfig keeps its
            // current theme name.
            if (themeCursor.moveToFirst()) {
                ThemeConfig.themeName = themeCursor.getString(themeCursor.getColumnIndex("Themename"));
            }
        }
        themeCursor.close();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loop is never repeated. Each failed check breaks out of it, and the final
                // break ends the single pass once the request has been sent or the offline error
                // shown.
                while (true) {
                    if (userNameField.getText().toString().length() == 0) {

                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                        userNameField.requestFocus();
                        break;
                    }

                    if (passwordField.getText().toString().length() == 0) {

                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                        passwordField.requestFocus();
                        break;
                    }
                    // Uses return rather than break, which has the same effect here: nothing after
                    // the check runs.
                    if (passwordField.getText().toString().length() > 0) {
                        for (char ch : forbiddenChars) {
                            if (passwordField.getText().toString().contains(Character.toString(ch))) {
                                BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                                return;
                            }
                        }
                    }

                    if (userNameField.getText().toString().length() != 0) {
  /*indicates whether non Alphanumeric ,present in userNameField.or not*/
                        Boolean flag = false;
                        // The user ID must contain only letters or digits.
                        // Character.isLetterOrDigit also accepts non-Latin letters and digits, so
                        // only symbols, spaces and punctuation are rejected.
                        for (int i = 0; i < userNameField.getText().toString().length(); i++) {

                            if (!Character.isLetterOrDigit(userNameField.getText().toString().charAt(i)))
                                flag = true;
                        }
                        if (flag) {
                            BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.uid_error), R.drawable.error);
                            userNameField.requestFocus();
                            break;

                        }
                    }

                    // Reached only after all checks pass. Ticked saves exactly one row with these
                    // credentials; unticked forgets any saved ones.
                    if (rememberCheck.isChecked()) {

                        db.clearTable(DatabaseHelper.TABLE_LOGIN);
                        db.insertLogin(userNameField.getText().toString(), passwordField.getText().toString());
                    } else {
                        db.clearTable(DatabaseHelper.TABLE_LOGIN);
                    }
                    userId = userNameField.getText().toString();
                    password = passwordField.getText().toString();

                    if (BasePage.isNetworkAvailable(LoginActivity.this)) {
                        String strXML;
                        // The last loginRequest argument is 0 when the mobile table already has a
                        // row whose MobileNumber equals this user ID, and 1 otherwise.
                        Cursor deviceIDCursor = db.getRowsByColumn(DatabaseHelper.TABLE_MOBILE, "MobileNumber", userId);
                        if (deviceIDCursor != null && (deviceIDCursor.getCount() > 0)) {

                            strXML = RequestBuilder.loginRequest(userId, password, mdevice, mosver, mappver, 0);
                        } else {
                            strXML = RequestBuilder.loginRequest(userId, password, mdevice, mosver, mappver, 1);
                        }
                        deviceIDCursor.close();

                        sendLoginRequest(LoginActivity.this, strXML, "DoLogin");
                    } else {
                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }

                    break;
                }
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent smsIntent = new Intent(LoginActivity.this, SMSActivityList.class);
                startActivity(smsIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent forgetPwdIntent = new Intent(LoginActivity.this, ForgetPwd.class);
                startActivityForResult(forgetPwdIntent, 1);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = BaseActivity.baseUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


            }
        });
    }

    /**
     * context is not used; the request and all dialogs use this activity. The callback handles
     * three cases: "0" means success, "2" opens this app's store listing, and any other value
     * shows ApiResponse's status message.
     */
    public void sendLoginRequest(final Context context, String requestXml, String key) {

        // "121" and key are passed through to WebServiceRequest together with the current
        // credentials. userId and password must already be set by the login click.
        new WebServiceRequest(LoginActivity.this).sendRequest("121", key, userId, password, requestXml, new ApiCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result.equalsIgnoreCase("0")) {

                        // If no token has been saved yet, one is fetched and the device is mapped.
                        // If a token is saved but differs from the one the server reports as
                        // registered, it is refreshed and mapped again. A matching token skips
                        // both steps.
                        if (!session.isTokenSaved()) {
                            session.setFcmToken(FirebaseInstanceId.getInstance().getToken());
                            // An empty token skips device mapping, but login still goes on to the
                            // OTP or home step.
                            if (!session.getFcmToken().isEmpty()) {
                                try {
                                    new BasePage().mapDevice(LoginActivity.this,session, false, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorLogger.logException(e);
                                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        } else if (!session.getFcmToken().equals(ApiResponse.getRegisteredToken())) {
                            session.setFcmToken(FirebaseInstanceId.getInstance().getToken());
                            if (!session.getFcmToken().isEmpty()) {
                                try {
                                    new BasePage().mapDevice(LoginActivity.this,session, false, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorLogger.logException(e);
                                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }

                        // Closes the progress dialog before the next screen or dialog appears. The
                        // "2" branch leaves it open, and onPause closes it when the store activity
                        // takes over.
                        BasePage.dismissProgressDialog();
                        // An OTP status of 1 keeps the user here behind a dialog that cannot be
                        // cancelled; any other value goes straight to the home page.
                        if (ApiResponse.getOtpStatus() == 1) {
                            FragmentManager manager = getFragmentManager();

                            DialogFragment frag = new OtpDialog();
                            frag.setCancelable(false);
                            frag.show(manager, "dialog");
                        } else {
                            Intent myIntent = new Intent(LoginActivity.this, HomePage.class);
                            myIntent.putExtra("backpage", "home");
                            startActivity(myIntent);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    } else if (result.equalsIgnoreCase("2")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        return;
                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(LoginActivity.this, ApiResponse.getStatusMessage(), R.drawable.error);
                    }
                } catch (NullPointerException e) {
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (ArithmeticException e) {
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes sure no progress dialog outlives the screen, whichever way it is left.
        BasePage.dismissProgressDialog();
    }

    /**
     * Its single View parameter matches the signature Android requires for a handler named in a
     * layout's onClick attribute. It finishes this screen before opening the enquiry screen.
     */
    public void openEnquiry(View view) {
        finish();
        Intent enquiryIntent = new Intent(LoginActivity.this, Enquiry.class);
        startActivity(enquiryIntent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


}
