/*
 * Drives the money-transfer screens end to end in Robolectric against the server replacement set
 * up by ServerTestBase, which also supplies logIn, startActivity, idleUntil and emptyReplies.
 * Helpers chain in the order a user moves: openMoneyTransfer logs in and opens the money-transfer
 * home, openPage starts one of its pages, lookUpKiran fills the send screen, and quote or
 * sendAndConfirm work the send dialog, so each helper expects the screen the previous one left.
 * Views are found by the text they show and tapped, and results are read from the latest dialog,
 * alert or toast. Checks the app makes on its own are asserted right after the tap, while anything
 * the server answers is awaited with idleUntil on a condition about the screen.
 */
package com.solritra.MMDMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsavio.HomePage;
import com.dalsavio.MMHomePage;
import com.dalsavio.ServerTestBase;
import com.norvalia.BasePage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * Money transfer (com.solritra.MMDMR), started from the home grid's tile, against the server
 * replacement: its seed has the sender 9800000001 (Kiran Joshi) with the verified beneficiary Meera
 * Iyer, the registration OTP 654321 and the retailer 9000000003 (PIN 3333, DMR wallet Rs 2000).
 * The screen is tall enough for the home grid to show every tile.
 */
@Config(qualifiers = "w411dp-h1600dp")
public class MoneyTransferJobTest extends ServerTestBase {

    /** The device's last known fix, which the send-money screen needs before a lookup. */
    @Before
    public void giveTheDeviceALocation() {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the app's permission check passes and
        // its location request gets no refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A network fix with 20 m accuracy; the coordinates only need to be a valid latitude and
        // longitude.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setAccuracy(20);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is set for every provider the shadow manager lists, so a
        // last-known-location call on any provider gets this fix.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
    }

    /** Lets posted work and layout passes run. */
    private static void settle() {
        // Advances the paused main looper's clock by 50 ms, running whatever was posted with a
        // delay up to that; work delayed longer needs a bigger step, as in the pull-to-refresh
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first shown view under root that reads exactly this text. */
    private static View withText(View root, String text) {
        // Depth-first in child order, so the first match wins; isShown skips hidden copies of the
        // same text, and contentEquals lets styled text match too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that reads this text (or the row holding it). */
    private static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing reads " + text, view);
        // Labels are rarely clickable themselves, so the walk climbs to the nearest ancestor with
        // a click listener, such as the row or button around the text; it stops at root, so the
        // tap never leaves the searched subtree.
        while (!view.hasOnClickListeners() && view != root) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Null when no dialog was shown or the latest one is dismissed; otherwise its decor view, so
     * the view searches can look inside it.
     */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    private static boolean dialogReads(String text) {
        // Both calls to dialog() read the same latest dialog, so the null check and the search
        // agree.
        return dialog() != null && withText(dialog(), text) != null;
    }

    /** The message of the alert (the app's error and success messages) showing now. */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest AlertDialog counts, so a newer alert hides an older one; String.valueOf
        // turns a null message into the text "null", not into null.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next screen the app started (permission requests aside), or null. */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            // Each call takes an intent off the queue of started activities, so asking twice for
            // one launch gives null the second time.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * setText runs any text watchers, which is why typing into the bank search needs a settle
     * before the list is read; the id must belong to an EditText or the cast fails.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Logs in, taps the home grid's money-transfer tile and returns the money-transfer home. */
    private static MMHomePage openMoneyTransfer() throws Exception {
        return openMoneyTransfer("9000000003", "ret123");
    }

    /**
     * Each call logs in again, so the user and password must be a member seeded on the server.
     */
    private static MMHomePage openMoneyTransfer(String user, String password) throws Exception {
        HomePage home = logIn(user, password);
        click(home.findViewById(com.dalsavio.R.id.home_recycler_view), "Money Transfer");
        Intent intent = nextScreen(home);
        // Checks the started class before starting it, so a wrong tile fails here and not later on
        // a missing view.
        assertEquals(MMHomePage.class.getName(), intent.getComponent().getClassName());
        MMHomePage mmHome = startActivity(MMHomePage.class, intent);
        // Lets the new home lay out its pages before openPage searches them by title.
        settle();
        return mmHome;
    }

    /** Taps a page of the money-transfer home and opens the screen it starts. */
    private static <T extends Activity> T openPage(MMHomePage mmHome, String title, Class<T> type) throws Exception {
        // R here is this package's resource class, while the home screen's ids come from
        // com.dalsavio.R.
        click(mmHome.findViewById(R.id.hicvp), title);
        Intent intent = nextScreen(mmHome);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return startActivity(type, intent);
    }

    private static MMMTSend submitSender(String mobile) throws Exception {
        // Opens a fresh send screen through a new login; the two-argument form reuses one already
        // open.
        return submitSender(openPage(openMoneyTransfer(), "Send Money", MMMTSend.class), mobile);
    }

    private static MMMTSend submitSender(MMMTSend send, String mobile) {
        type(send.getWindow().getDecorView(), R.id.senderMob, mobile);
        // Only submits; the lookup's reply is not awaited here, so a caller that needs the result
        // must wait for it.
        send.findViewById(R.id.btnSubmit).performClick();
        return send;
    }

    /** Looks up the seeded sender and waits for their beneficiaries. */
    private static MMMTSend lookUpKiran() throws Exception {
        return lookUpKiran(openPage(openMoneyTransfer(), "Send Money", MMMTSend.class));
    }

    private static MMMTSend lookUpKiran(final MMMTSend send) throws Exception {
        submitSender(send, "9800000001");
        // The detail layout turns visible once the lookup reply is shown; the settle after it lets
        // the beneficiary rows bind before they are searched.
        idleUntil(() -> send.findViewById(R.id.senderDetailLayout).getVisibility() == View.VISIBLE);
        settle();
        return send;
    }

    /**
     * The beneficiary list; text searches go through it so they can't match the sender's own
     * fields.
     */
    private static View list(Activity send) {
        return send.findViewById(R.id.recycler_view_recycler_view);
    }

    /** Send on Meera Iyer's row, the amount and PIN, Send; returns once the quote shows. */
    private static View quote(MMMTSend send, String amount, String pin) throws Exception {
        // With one seeded beneficiary there is one Send label; the form dialog is read right after
        // the tap, so it must show without waiting.
        click(list(send), "Send");
        View form = dialog();
        type(form, R.id.send_amount, amount);
        type(form, R.id.smsPin, pin);
        // An empty amount or a wrong PIN gets an alert at once, while a valid form goes to the
        // server and the Yes dialog shows later; the form is returned so a caller can retype and
        // tap again.
        form.findViewById(R.id.bottomDialog_send).performClick();
        return form;
    }

    private static void sendAndConfirm(MMMTSend send, String amount) throws Exception {
        // 3333 is the PIN of the default retailer, so this helper suits only that login.
        quote(send, amount, "3333");
        // The transfer's own result is not awaited; the caller waits for its alert.
        idleUntil(() -> dialogReads("Yes"));
        click(dialog(), "Yes");
    }

    private static MMAddRecipient openAddBeneficiary(MMMTSend send) throws Exception {
        // The floating button opens the add-beneficiary screen, checked by its class before it
        // starts.
        send.findViewById(R.id.fab_filter).performClick();
        Intent intent = nextScreen(send);
        assertEquals(MMAddRecipient.class.getName(), intent.getComponent().getClassName());
        return startActivity(MMAddRecipient.class, intent);
    }

    /** Opens the bank picker, searches and taps the bank. */
    private static void pickBank(MMAddRecipient add, String search, String bank) {
        add.findViewById(R.id.selectbank).performClick();
        // The bank dialog must still be the latest one, since dialog() is read again on the next
        // step.
        type(dialog(), R.id.dialog_et_operator, search);
        // Lets the bank list redraw for the search text before its rows are searched.
        settle();
        click(dialog().findViewById(R.id.dialog_banklist), bank);
    }

    private static void submitReport(MMMTReport report) {
        report.findViewById(R.id.btnSubmit).performClick();
    }

    // J0

    @Test
    public void moneyTransferHomeOffersSendMoneyAndTheReport() throws Exception {
        // Both titles are tapped on the same home, and each nextScreen takes only the intent of
        // its own tap.
        MMHomePage mmHome = openMoneyTransfer();
        View pages = mmHome.findViewById(R.id.hicvp);
        click(pages, "Send Money");
        assertEquals(MMMTSend.class.getName(), nextScreen(mmHome).getComponent().getClassName());
        click(pages, "Money Transfer Report");
        assertEquals(MMMTReport.class.getName(), nextScreen(mmHome).getComponent().getClassName());
    }

    // J1

    @Test
    public void senderLookupShowsTheSenderAndTheirBeneficiaries() throws Exception {
        MMMTSend send = lookUpKiran();
        assertEquals("Kiran Joshi", ((TextView) send.findViewById(R.id.sender_name)).getText().toString());
        // The limit is shown with two decimals.
        assertEquals("25000.00", ((TextView) send.findViewById(R.id.sender_limit)).getText().toString());
        assertNotNull(withText(list(send), "Meera Iyer - 9800000002"));
        assertNotNull(withText(list(send), "50100012345678 - HDFC0000001"));
        assertNotNull(withText(list(send), "Account is Verified"));
    }

    @Test
    public void lookupNeedsASenderMobile() throws Exception {
        // An empty mobile is refused before any request, so the alert is there at once and the
        // input layout stays shown.
        MMMTSend send = submitSender("");
        assertEquals("Kindly Provide Sender Mobile No.", alert());
        assertEquals(View.VISIBLE, send.findViewById(R.id.senderInputLayout).getVisibility());
    }

    @Test
    public void eachMembersSenderIsKeptUnderTheirOwnId() throws Exception {
        lookUpKiran();
        // A second member logs in and looks up the same sender after the first.
        lookUpKiran(openPage(openMoneyTransfer("9000000005", "ret555"), "Send Money", MMMTSend.class));
        // The preference file and the key both carry the logged-in member's mobile as a prefix, so
        // the second member's sender is found under their own name.
        SharedPreferences own = RuntimeEnvironment.getApplication().getSharedPreferences("9000000005_isSendToken", Context.MODE_PRIVATE);
        assertEquals("9800000001", own.getString("9000000005_Sender_Mob_No_KEY", null));
    }

    // J2

    @Test
    public void unknownSenderRegistersWithTheOtpAndIsLookedUp() throws Exception {
        final MMMTSend send = submitSender("9800000009");
        // An unknown sender gets a message dialog, and its OK opens the registration form filled
        // in with the mobile just typed.
        idleUntil(() -> dialogReads("Sender 9800000009 is not registered. Please register the sender."));
        click(dialog(), "OK");
        View form = dialog();
        assertEquals("9800000009", ((EditText) form.findViewById(R.id.SenderMob)).getText().toString());
        type(form, R.id.SenderFName, "Asha");
        type(form, R.id.SenderLName, "More");
        type(form, R.id.otp, "654321");
        form.findViewById(R.id.bottomDialog_register).performClick();
        // After the success dialog's OK the sender is looked up again, so the new sender's details
        // replace the form.
        idleUntil(() -> dialogReads("Sender Asha More registered successfully"));
        click(dialog(), "OK");
        idleUntil(() -> send.findViewById(R.id.senderDetailLayout).getVisibility() == View.VISIBLE);
        assertEquals("Asha More", ((TextView) send.findViewById(R.id.sender_name)).getText().toString());
        assertEquals("9800000009", ((TextView) send.findViewById(R.id.sender_mobile)).getText().toString());
    }

    @Test
    public void registrationChecksTheFormAndTheOtp() throws Exception {
        submitSender("9800000009");
        idleUntil(() -> dialogReads("OK"));
        click(dialog(), "OK");
        final View form = dialog();
        View register = form.findViewById(R.id.bottomDialog_register);
        // Empty form: the OTP is checked first.
        register.performClick();
        assertEquals("Kindly Provide OTP", alert());
        type(form, R.id.otp, "111111");
        // Nine digits, so the mobile check fails next.
        type(form, R.id.SenderMob, "980000000");
        register.performClick();
        assertEquals("Kindly Provide 10 Digit Sender Mobile No.", alert());
        type(form, R.id.SenderMob, "9800000009");
        register.performClick();
        // Then the name; only a full form reaches the server, which refuses the wrong OTP.
        assertEquals("Kindly Provide Sender Name", alert());
        type(form, R.id.SenderFName, "Asha");
        type(form, R.id.SenderLName, "More");
        register.performClick();
        idleUntil(() -> "Invalid OTP".equals(alert()));
        // The form stays open after the refusal, so the user can fix the OTP and retry.
        assertTrue(form.isShown());
    }

    @Test
    public void emptyReplyToTheRegistrationClosesTheProgressAndSaysSo() throws Exception {
        submitSender("9800000009");
        idleUntil(() -> dialogReads("OK"));
        click(dialog(), "OK");
        View form = dialog();
        type(form, R.id.SenderFName, "Asha");
        type(form, R.id.SenderLName, "More");
        type(form, R.id.otp, "654321");
        // Replies turn empty only from here, so the lookup and the form came from the real server.
        HttpServer empty = emptyReplies();
        form.findViewById(R.id.bottomDialog_register).performClick();
        idleUntil(() -> "Something went wrong. Please try again.".equals(alert()));
        // The progress indicator must close even when the reply can't be read.
        assertFalse(BasePage.isProgressShowing());
        empty.stop(0);
    }

    // J3

    @Test
    public void sendMoneyQuotesTheChargeAndTransfersOnYes() throws Exception {
        MMMTSend send = lookUpKiran();
        quote(send, "100", "3333");
        idleUntil(() -> dialogReads("Yes"));
        // texts ends each text with a newline, so the contains check needs these four lines as
        // neighbouring text views in this order: 100 plus the 10.00 charge gives the 110.00 total.
        String quote = texts(dialog());
        assertTrue(quote, quote.contains("Amount : 100\nCharge : 10.00\nTotal Amt : 110.00\nTrnMode : IMPS"));
        click(dialog(), "Yes");
        // Only the start is compared, as the message goes on after the first sentence.
        idleUntil(() -> alert() != null && alert().startsWith("Rs 100.00 sent to Meera Iyer by IMPS."));
    }

    @Test
    public void sendMoneyChecksAmountAndPinAndTheServerRefusesWhatTheWalletCannotPay() throws Exception {
        MMMTSend send = lookUpKiran();
        View form = quote(send, "", "3333");
        View proceed = form.findViewById(R.id.bottomDialog_send);
        // The empty amount is refused on the first tap, inside quote.
        assertEquals("Kindly Enter Amount", alert());
        type(form, R.id.send_amount, "100");
        type(form, R.id.smsPin, "1234");
        proceed.performClick();
        // A wrong PIN is refused without a request, so it is compared at once.
        assertEquals("Kindly Check SMS Pin", alert());
        type(form, R.id.send_amount, "30000");
        type(form, R.id.smsPin, "3333");
        proceed.performClick();
        // 30000 is over the 25000.00 limit, so the server refuses it before any quote.
        idleUntil(() -> "Amount exceeds the sender's monthly limit. Limit left Rs 25000.00".equals(alert()));
        // Rs 2000 and its Rs 20 charge are more than the DMR wallet's Rs 2000.
        type(form, R.id.send_amount, "2000");
        proceed.performClick();
        // This amount passes the limit, so the quote shows and the wallet refuses it only after
        // Yes.
        idleUntil(() -> dialogReads("Yes"));
        click(dialog(), "Yes");
        idleUntil(() -> "Insufficient balance. Available balance is Rs 2000.00".equals(alert()));
    }

    // J4

    @Test
    public void verifyingABeneficiaryTakesTheNameTheBankGives() throws Exception {
        final MMMTSend send = lookUpKiran();
        click(list(send), "Verify");
        // The name at the bank comes back in capitals and replaces the name on the row.
        idleUntil(() -> "MEERA IYER".equals(alert()));
        // Lets the list rebind so the new name is on screen.
        settle();
        assertNotNull(withText(list(send), "MEERA IYER - 9800000002"));
    }

    // J5

    @Test
    public void deletingTheLastBeneficiaryLeavesNone() throws Exception {
        final MMMTSend send = lookUpKiran();
        // The seeded sender has one beneficiary, so after this delete the list is empty.
        click(list(send), "Delete");
        idleUntil(() -> "Beneficiary Deleted Successfully".equals(alert()));
        // The toast comes after the alert and the empty view shows in place of the list.
        assertEquals("No beneficiary left", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, send.findViewById(R.id.nofound).getVisibility());
    }

    // J6

    @Test
    public void pullToRefreshRedrawsTheList() throws Exception {
        MMMTSend send = lookUpKiran();
        SwipeRefreshLayout swipe = send.findViewById(R.id.swipe_refresh_layout_recycler_view);
        // A pull shows the spinner and, once its view animation ends, calls the listener; Robolectric
        // runs no view animations, so the test ends the pull that way itself.
        swipe.setRefreshing(true);
        // Reads the private listener by name, so a library release that renames the field makes
        // this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner is still on right after the listener runs; it only stops once the refresh's
        // work has run.
        assertTrue(swipe.isRefreshing());
        // Three seconds of looper time let that work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(swipe.isRefreshing());
        assertNotNull(withText(list(send), "Meera Iyer - 9800000002"));
    }

    // J7

    @Test
    public void addedBeneficiaryIsVerifiedAddedAndListed() throws Exception {
        final MMMTSend send = lookUpKiran();
        final MMAddRecipient add = openAddBeneficiary(send);
        // The charge is shown before any verification.
        assertEquals("A/c Verify Charge Rs. 3.00", ((TextView) add.findViewById(R.id.txt_verifycharge)).getText().toString());
        pickBank(add, "ICI", "ICICI Bank");
        // Picking the bank fills in its IFSC.
        assertEquals("ICIC0000001", ((EditText) add.findViewById(R.id.ifsc)).getText().toString());
        type(add.getWindow().getDecorView(), R.id.acno, "000401234567");
        add.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "Account verified. Name at bank: RAHUL VERMA".equals(alert()));
        // A verified account takes the name at the bank into the name field.
        assertEquals("RAHUL VERMA", ((EditText) add.findViewById(R.id.rec_name)).getText().toString());
        add.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogReads("Beneficiary added successfully"));
        click(dialog(), "OK");
        // OK closes the screen with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The two screens were started on their own, so the result is handed to the send screen by
        // hand; the intent names the same screen the send screen started.
        shadowOf(send).receiveResult(new Intent(send, MMAddRecipient.class), Activity.RESULT_OK, null);
        idleUntil(() -> {
            // Each poll lets layout run, because new rows bind only on a layout pass.
            settle();
            return withText(list(send), "RAHUL VERMA - 9800000001") != null;
        });
        // The seeded beneficiary stays listed next to the new one.
        assertNotNull(withText(list(send), "Meera Iyer - 9800000002"));
    }

    @Test
    public void beneficiaryAddedUnverifiedIsListedAsNotVerified() throws Exception {
        final MMMTSend send = lookUpKiran();
        MMAddRecipient add = openAddBeneficiary(send);
        pickBank(add, "ICI", "ICICI Bank");
        type(add.getWindow().getDecorView(), R.id.acno, "000401234567");
        // No Verify tap: the name is typed in, so the account is added as not verified.
        type(add.getWindow().getDecorView(), R.id.rec_name, "Rahul Verma");
        add.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogReads("Beneficiary added successfully"));
        shadowOf(send).receiveResult(new Intent(send, MMAddRecipient.class), Activity.RESULT_OK, null);
        idleUntil(() -> {
            settle();
            return withText(list(send), "Account is not Verified") != null;
        });
    }

    @Test
    public void accountChangedAfterItsVerificationIsAddedAsNotVerified() throws Exception {
        final MMMTSend send = lookUpKiran();
        MMAddRecipient add = openAddBeneficiary(send);
        pickBank(add, "ICI", "ICICI Bank");
        type(add.getWindow().getDecorView(), R.id.acno, "000401234567");
        add.findViewById(R.id.btnVerify).performClick();
        idleUntil(() -> "Account verified. Name at bank: RAHUL VERMA".equals(alert()));
        // The number changes after verification, so the verification no longer matches and the new
        // account is added as not verified.
        type(add.getWindow().getDecorView(), R.id.acno, "000409999999");
        add.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogReads("Beneficiary added successfully"));
        shadowOf(send).receiveResult(new Intent(send, MMAddRecipient.class), Activity.RESULT_OK, null);
        idleUntil(() -> {
            settle();
            return withText(list(send), "000409999999 - ICIC0000001") != null;
        });
        assertNotNull(withText(list(send), "Account is not Verified"));
    }

    @Test
    public void addBeneficiaryChecksItsFieldsAndTheBankSearch() throws Exception {
        MMAddRecipient add = openAddBeneficiary(lookUpKiran());
        View page = add.getWindow().getDecorView();
        View submit = add.findViewById(R.id.btnSubmit);
        // Checks run in order: bank, account number, name, then mobile, each refused with an alert
        // at once.
        submit.performClick();
        assertEquals("Please select the bank", alert());
        add.findViewById(R.id.selectbank).performClick();
        View banks = dialog();
        type(banks, R.id.dialog_et_operator, "Zzz");
        // A search that matches no bank is refused as it is typed.
        assertEquals("Banklist Not Found,Please try after sometime or Invalid Operator Character", alert());
        type(banks, R.id.dialog_et_operator, "Sta");
        settle();
        click(banks.findViewById(R.id.dialog_banklist), "State Bank of India");
        submit.performClick();
        assertEquals("Please Enter Account No", alert());
        type(page, R.id.acno, "99999999");
        submit.performClick();
        assertEquals("Please Enter Recepient Name", alert());
        type(page, R.id.rec_name, "Ravi");
        // Five digits, so the mobile check refuses it.
        type(page, R.id.rec_mobno, "98000");
        submit.performClick();
        assertEquals("Please Enter Recepient Mobile No", alert());
        add.findViewById(R.id.btnVerify).performClick();
        // Verify still reaches the server, which reports the unknown account with the IFSC it was
        // given.
        idleUntil(() -> "Account 99999999 with IFSC SBIN0000001 not found".equals(alert()));
    }

    // J8

    @Test
    public void transferReportListsTheDaysTransfersAsCards() throws Exception {
        MMHomePage mmHome = openMoneyTransfer();
        // The same money-transfer home opens both pages, so one login sends Rs 100 and then
        // reports it.
        sendAndConfirm(lookUpKiran(openPage(mmHome, "Send Money", MMMTSend.class)), "100");
        idleUntil(() -> alert() != null && alert().startsWith("Rs 100.00 sent"));
        final MMMTReport report = openPage(mmHome, "Money Transfer Report", MMMTReport.class);
        submitReport(report);
        // One-element array because the lambda can only assign into an effectively final holder;
        // each poll takes the next started screen until the details screen appears.
        final Intent[] details = new Intent[1];
        idleUntil(() -> (details[0] = nextScreen(report)) != null);
        MMMTReportDetails cards = startActivity(MMMTReportDetails.class, details[0]);
        settle();
        // The cards are read as one block of text; each check looks for one line.
        String card = texts(cards.findViewById(R.id.viewPager));
        assertTrue(card, card.contains("Status : Success"));
        assertTrue(card, card.contains("Sender : Kiran Joshi - 9800000001"));
        assertTrue(card, card.contains("Amount : 100.00"));
        assertTrue(card, card.contains("Charge : 10.00"));
    }

    @Test
    public void reportChecksMobilesAndDatesAndSaysWhenNothingMatches() throws Exception {
        final MMMTReport report = openPage(openMoneyTransfer(), "Money Transfer Report", MMMTReport.class);
        View page = report.getWindow().getDecorView();
        type(page, R.id.senderMob, "98000");
        submitReport(report);
        // 98000 has five digits, so the sender mobile is refused without a request.
        assertEquals("Please Enter 10 Digit Sender Mobile No", alert());
        type(page, R.id.senderMob, "");
        type(page, R.id.recepientMob, "98000");
        submitReport(report);
        assertEquals("Please Enter 10 Digit Recepient Mobile No", alert());
        type(page, R.id.recepientMob, "");
        // With both mobiles empty the form goes to the server, which finds nothing, and no details
        // screen starts.
        submitReport(report);
        idleUntil(() -> "Transaction Not Found".equals(alert()));
        assertNull(nextScreen(report));

        report.findViewById(R.id.fromDate).performClick();
        settle();
        // The date tap shows an AlertDialog holding the pickers, so it is the latest alert.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar tomorrow = Calendar.getInstance();
        // A day ahead of now, which the report refuses.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View pickers = picker.getWindow().getDecorView();
        for (DatePicker p : new DatePicker[]{datePicker(pickers, 0), datePicker(pickers, 1)}) {
            // Calendar's months count from 0, as updateDate expects.
            p.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        submitReport(report);
        // The future date is refused without a request.
        assertEquals("Please enter proper date", alert());
    }

    /** All texts under root, one a line. */
    private static String texts(View root) {
        // Unlike withText this doesn't check isShown, so hidden texts are included; the order is
        // depth-first, parents before children.
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static DatePicker datePicker(View root, int index) {
        // A one-element array so the count carries across the recursive calls.
        int[] seen = {0};
        return find(root, index, seen);
    }

    private static DatePicker find(View root, int index, int[] seen) {
        if (root instanceof DatePicker) {
            // Each DatePicker met is counted; only the one whose count equals index is returned.
            // For index 1 the first picker counts 0 and is passed over, the second counts 1 and is
            // returned; with fewer pickers the result is null.
            return seen[0]++ == index ? (DatePicker) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DatePicker found = find(((ViewGroup) root).getChildAt(i), index, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
