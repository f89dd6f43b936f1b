/*
 * Exercises login, OTP and logout against the test server. submit builds a fresh LoginActivity,
 * fills in the user ID, password and remember box, and clicks the button. Tests then read the
 * alert text through latestDialogMessage, the intents started on the activity's shadow, or the OTP
 * dialog fragment. Work that depends on a server reply is awaited with idleUntil, while checks
 * made on the screen itself are read right after the click.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.UserCache;
import com.norvalia.model.ApiResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Log in, OTP and log out, against the server replacement.
 */
public class LoginJobTest extends ServerTestBase {

    /**
     * Holds the activity from the latest submit, so a test can read its dialogs, fragments and
     * started intents.
     */
    private LoginActivity login;

    private void submit(String userId, String password, boolean remember) {
        // Each call builds a new screen, so fields and dialogs from a previous submit do not carry
        // over; stored preferences and tables do.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(remember);
        login.findViewById(R.id.btn).performClick();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown; otherwise it returns the message converted to
        // a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void goodCredentialsOpenHomePageWithTheMembersBalance() throws Exception {
        HomePage home = logIn("9000000003", "ret123");

        // Login opens HomePage with "home" as its backpage.
        assertEquals("home", home.getIntent().getStringExtra("backpage"));
        assertEquals("\u20B9\t5000.00|2000.00", ((TextView) home.findViewById(R.id.homebal)).getText().toString());
        assertEquals("9000000003", ApiResponse.getMobileNumber());
        // A retailer's first home page loads the services into the local table, and the login maps
        // this device and its push token.
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.SERVICE_TABLE).getCount() > 0);
        idleUntil(() -> new SessionManage(home).isTokenSent());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        submit("9000000003", "wrong", false);
        idleUntil(() -> "Invalid User ID or Password".equals(latestDialogMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login starts no screen and leaves UserCache.data null.
        assertNull(UserCache.data);
    }

    @Test
    public void loginChecksRunBeforeAnyRequest() throws Exception {
        submit("", "ret123", false);
        // Each message is read without idling, which shows the check ran on the screen before any
        // request. The order is: empty ID, empty password, password with a space, then ID with a
        // hyphen.
        assertEquals("Please enter your user ID", latestDialogMessage());
        submit("9000000003", "", false);
        assertEquals("Please enter your password", latestDialogMessage());
        submit("9000000003", "ret 123", false);
        assertEquals("The password may not hold quotes or spaces", latestDialogMessage());
        submit("90000-03", "ret123", false);
        assertEquals("The user ID may hold letters and digits only", latestDialogMessage());
    }

    @Test
    public void rememberedCredentialsFillTheNextLoginScreen() throws Exception {
        submit("9000000003", "ret123", true);
        // Waiting for the started screen makes sure the login finished, so the remembered
        // credentials were stored before the next screen reads them.
        idleUntil(() -> shadowOf(login).getNextStartedActivity() != null);

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("9000000003", ((EditText) next.findViewById(R.id.username)).getText().toString());
        assertEquals("ret123", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRem)).isChecked());

        submit("9000000003", "ret123", false);
        idleUntil(() -> shadowOf(login).getNextStartedActivity() != null);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A later successful login with remember unchecked clears the stored ID.
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void emptyOtpReplyClosesTheProgressWithAMessage() throws Exception {
        submit("9000000004", "otp123", false);
        // The OTP dialog is a framework DialogFragment tagged "dialog" in the platform fragment
        // manager, not the support one.
        idleUntil(() -> login.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment otp = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog");
        ((EditText) otp.getDialog().findViewById(R.id.otp)).setText("123456");
        // The empty-reply server is started only after the OTP dialog is up, so the login was
        // answered normally and only the OTP check gets an empty body. stop(0) shuts it down
        // without delay.
        HttpServer empty = emptyReplies();
        otp.getDialog().findViewById(R.id.btnAccept).performClick();
        idleUntil(() -> login.getString(R.string.inconvinience).equals(latestDialogMessage()));
        // The progress indicator must be closed as well as the message shown.
        assertFalse(BasePage.isProgressShowing());
        empty.stop(0);
    }

    @Test
    public void otpIsAskedThenCheckedBeforeHomePage() throws Exception {
        submit("9000000004", "otp123", false);
        idleUntil(() -> login.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment otp = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog");
        EditText otpField = otp.getDialog().findViewById(R.id.otp);
        Button accept = otp.getDialog().findViewById(R.id.btnAccept);

        accept.performClick();
        // An empty OTP is refused on the input layout's error, without a request or an alert.
        assertEquals("Enter OTP", String.valueOf(
                ((com.google.android.material.textfield.TextInputLayout) otp.getDialog().findViewById(R.id.otpInputLayout)).getError()));

        otpField.setText("000000");
        accept.performClick();
        idleUntil(() -> "Invalid OTP".equals(latestDialogMessage()));
        // A wrong OTP shows the server's message and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        otpField.setText("123456");
        accept.performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Only the correct OTP opens HomePage.
        assertEquals(HomePage.class.getName(), started[0].getComponent().getClassName());
        // The device was mapped when DoLogin answered, before the OTP.
        assertTrue(new SessionManage(login).isTokenSent());
        // The number that passed the OTP is kept, so the next login says this device is known.
        Cursor known = new DatabaseHelper(RuntimeEnvironment.getApplication())
                .getRowsByColumn(DatabaseHelper.TABLE_MOBILE, "MobileNumber", "9000000004");
        assertEquals(1, known.getCount());
    }

    @Test
    public void exitFromHomePageLogsOutToLoginActivity() throws Exception {
        HomePage home = logIn("9000000003", "ret123");

        home.onBackPressed();
        androidx.appcompat.app.AlertDialog confirm =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Back on the home page asks for confirmation in an AppCompat dialog; its positive button
        // logs out.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);

        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // CLEAR_TOP is set on the login intent, so the screens above an existing login screen are
        // removed.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
        assertNull(UserCache.data);
        // After logout the network-state receiver component is no longer in the enabled state.
        assertFalse(home.getPackageManager().getComponentEnabledSetting(
                new android.content.ComponentName(home, NetworkStateReceiver.class))
                == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
