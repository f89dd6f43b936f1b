/*
 * Drives the AEPS and Aadhaar Pay screens end to end under Robolectric, acting as the RD service
 * app by answering each INFO and CAPTURE request the screen starts for a result. The helpers run
 * in a fixed order. launchPartner logs in and finds HomePage's REQUEST_CODE_NP start, open and
 * start build the chosen screen and drop earlier recorded starts, reveal fills the first step and
 * answers INFO, and pickBank and consent complete the form before Confirm. Dialog text and buttons
 * are found by walking the latest dialog's view tree. Printed receipts land in the static
 * PrintStandIns lists, which setUp empties before every test.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.HomePage;
import com.dalsavio.ServerTestBase;
import com.nornenix.model.AepsSession;
import com.norvalia.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * AEPS and Aadhaar Pay, opened the way a retailer opens them: log in, the Live Services tile, the
 * note's Proceed (NWLA_GetAccessKey), then the AEPS home. The tests answer the RD service app's
 * INFO and CAPTURE as a fingerprint device would, and stand in for the print service.
 */
@Config(qualifiers = "w360dp-h740dp", shadows = {PrintStandIns.LoadingWebView.class, PrintStandIns.PrintService.class})
public class AepsTest extends ServerTestBase {
    // Aadhaar numbers linked in seed.txt: one at State Bank of India (Rs 15000), one at Bank of Baroda (Rs 8000)
    private static final String SBI_UID = "999941057058", SBI_CUSTOMER = "9811111111";
    // Customer pair used by the Aadhaar Pay tests; the seeded Rs 8000 less a Rs 500 payment gives
    // the Rs 7500 balance asserted later.
    private static final String BOB_UID = "999971658847", BOB_CUSTOMER = "9822222222";
    // The srno parameter here is what the screen copies into CustOpts of the capture request's
    // PID_OPTIONS, as the cash withdrawal test asserts.
    private static final String DEVICE_INFO =
            "<DeviceInfo dpId=\"MANTRA.MSIPL\"><additional_info><Param name=\"srno\" value=\"2188\"/></additional_info></DeviceInfo>";
    // Tests build a failed capture by replacing only the errCode attribute of this XML, so
    // everything else in the PID stays the same.
    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\"/><Data type=\"X\">MTIz</Data></PidData>";
    // Positions in the npserviceOption spinner; the validation test never sets it and gets "Please
    // Select Device Type", so the default position counts as no device.
    private static final int MANTRA = 1, MORPHO = 2;

    // Set by launchPartner and kept so a finished AEPS home's result can be delivered back to this
    // HomePage.
    private HomePage home;

    @Before
    public void setUp() {
        // Spinners tell their listener on layout, with the selected view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The lists are static and live for the whole JVM, so without clearing, a print from an
        // earlier test would satisfy a later test's wait on jobs.
        PrintStandIns.jobs.clear();
        PrintStandIns.pages.clear();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the real spinner selection behaviour from reaching test
        // classes run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void liveServicesTileOpensTheAepsHomeWithTheSession() throws Exception {
        // The intent HomePage started for REQUEST_CODE_NP carries the sesionkey and accesskey
        // extras that the AEPS home copies into AepsSession's static fields.
        IntentForResult launch = launchPartner();
        assertEquals(NPHomePage.class.getName(), launch.intent.getComponent().getClassName());

        // Built from the same launch intent, so the asserts below compare AepsSession's fields
        // with that intent's extras.
        NPHomePage aepsHome = Robolectric.buildActivity(NPHomePage.class, launch.intent).setup().get();
        assertEquals(launch.intent.getStringExtra("sesionkey"), AepsSession.sessionId);
        assertEquals(launch.intent.getStringExtra("accesskey"), AepsSession.apiKey);
        assertEquals("Dalsavio", AepsSession.dialogTitle);
        aepsHome.findViewById(R.id.npaeps).performClick();
        assertEquals(NPAeps.class.getName(), shadowOf(aepsHome).getNextStartedActivity().getComponent().getClassName());
        aepsHome.findViewById(R.id.npadharpay).performClick();
        assertEquals(NPAdharpay.class.getName(), shadowOf(aepsHome).getNextStartedActivity().getComponent().getClassName());

        // Leaving it hands HomePage the StatusCode and Message it shows
        aepsHome.finish();
        // Robolectric does not route results on its own; receiveResult hands HomePage the code and
        // intent the finished screen set, keyed by the launch intent so they match the original
        // request.
        shadowOf(home).receiveResult(launch.intent, shadowOf(aepsHome).getResultCode(), shadowOf(aepsHome).getResultIntent());
        assertTrue(dialogText().contains("1 - Cancelled"));
    }

    @Test
    public void cashWithdrawalPaysOutAndPrintsTheReceipt() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        // After reveal, the transaction type is still at its first entry, Cash Withdraw.
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        assertEquals("Cash Withdraw", ((TextView) aeps.findViewById(R.id.txnaction)).getText().toString());
        pickBank(aeps, "State");
        // The asserts below expect the confirm dialog to report an amount of 1000 after this tap.
        aeps.findViewById(R.id.hundred).performClick();
        consent(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        // Confirm starts a fresh INFO request before CAPTURE, so the two answers must come in this
        // order; answerCapture asserts the CAPTURE action and fails otherwise.
        answerInfo(aeps, "READY");
        Intent capture = answerCapture(aeps, Activity.RESULT_OK, PID);
        // The RD package follows the device chosen in reveal, MANTRA;
        // chosenDeviceIsKeptWhenAepsIsOpenedAgain shows a different package for MORPHO.
        assertEquals("com.mantra.rdservice", capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("<CustOpts><Param name=\"srno\" value=\"2188\"/></CustOpts>"));
        assertTrue(dialogText().contains("Bank : State Bank of India"));
        assertTrue(dialogText().contains("Amount : 1000"));

        // OK sends the transaction to the server; its reply comes back asynchronously, hence the
        // wait for the result dialog.
        tap("OK");
        // Worked example: the seeded Rs 15000 less the Rs 1000 withdrawal leaves Rs 14000.
        idleUntil(() -> dialogText().contains("Cash Withdrawal successful. Amount Rs 1000.00. Account balance Rs 14000.00"));
        // Yes answers the print prompt; the print happens asynchronously, so the test waits for a
        // recorded job.
        tap("Yes");
        idleUntil(() -> !PrintStandIns.jobs.isEmpty());
        // The job name the app passes to the print service.
        assertEquals("Document", PrintStandIns.jobs.get(0));
        String receipt = PrintStandIns.pages.get(0);
        assertTrue(receipt.contains("State Bank of India"));
        assertTrue(receipt.contains("Cash Withdrawal"));
        // Total = AMT + CCF (0.5 % fee)
        assertTrue(receipt.contains(">1005.0</td>"));
        // After the receipt, the form returns to its first step: the bank part is hidden and the
        // Aadhaar field is empty.
        assertEquals(View.GONE, aeps.findViewById(R.id.llbank).getVisibility());
        assertEquals("", ((EditText) aeps.findViewById(R.id.npet_uid)).getText().toString());
    }

    @Test
    public void balanceEnquiryShowsTheAccountBalance() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        ((Spinner) aeps.findViewById(R.id.sp_trntype)).setSelection(1);
        // The spinner listener updates the action label only after layout, which is why the test
        // waits instead of asserting at once.
        idleUntil(() -> "Balance Enquiry".equals(((TextView) aeps.findViewById(R.id.txnaction)).getText().toString()));
        // Balance Enquiry hides the amount field, so this flow never picks an amount.
        assertEquals(View.GONE, aeps.findViewById(R.id.npet_walletamount).getVisibility());
        pickBank(aeps, "State");
        consent(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        answerInfo(aeps, "READY");
        answerCapture(aeps, Activity.RESULT_OK, PID);
        assertTrue(dialogText().contains("Type : Balance Enquiry"));

        tap("OK");
        // An enquiry moves no money, so the balance stays at the seeded Rs 15000.
        idleUntil(() -> dialogText().contains("Balance Enquiry successful. Account balance Rs 15000.00"));
        // No declines the print, so jobs stays empty and the form is back on its first step with
        // Add visible again.
        tap("No");
        assertTrue(PrintStandIns.jobs.isEmpty());
        assertEquals(View.VISIBLE, aeps.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
    }

    @Test
    public void miniStatementIsPrinted() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        ((Spinner) aeps.findViewById(R.id.sp_trntype)).setSelection(2);
        // Position 2 of the type spinner is Mini Statement.
        idleUntil(() -> "Mini Statement".equals(((TextView) aeps.findViewById(R.id.txnaction)).getText().toString()));
        pickBank(aeps, "State");
        consent(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        answerInfo(aeps, "READY");
        answerCapture(aeps, Activity.RESULT_OK, PID);
        // No Yes is tapped here; the statement reaches the print service after OK alone, as the
        // wait on jobs shows.
        tap("OK");

        idleUntil(() -> !PrintStandIns.jobs.isEmpty());
        String statement = PrintStandIns.pages.get(0);
        // The printed page is the HTML the WebView loaded, captured by
        // PrintStandIns.LoadingWebView.
        assertTrue(statement.contains("<h3>Mini Statement</h3>"));
        assertTrue(statement.contains("Balance: Rs 15000.00"));
        assertEquals(View.GONE, aeps.findViewById(R.id.llbank).getVisibility());
    }

    @Test
    public void aadhaarPayPaysAndPrintsTheReceipt() throws Exception {
        NPAdharpay pay = open(NPAdharpay.class, R.id.npadharpay);
        // Aadhaar Pay has a single transaction kind, so the type spinner is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.sp_trntype).getVisibility());
        reveal(pay, BOB_UID, BOB_CUSTOMER);
        pickBank(pay, "Bank of");
        // The confirm dialog later reports Amount : 500 after this tap.
        pay.findViewById(R.id.fivehundred).performClick();
        consent(pay);
        pay.findViewById(R.id.buttonConfirm).performClick();
        answerInfo(pay, "READY");
        answerCapture(pay, Activity.RESULT_OK, PID);
        assertTrue(dialogText().contains("Amount : 500"));
        assertTrue(dialogText().contains("Bank : Bank of Baroda"));

        tap("OK");
        // Worked example: Rs 8000 less Rs 500 leaves Rs 7500.
        idleUntil(() -> dialogText().contains("Aadhaar Pay successful. Amount Rs 500.00. Account balance Rs 7500.00"));
        tap("Yes");
        idleUntil(() -> !PrintStandIns.jobs.isEmpty());
        String receipt = PrintStandIns.pages.get(0);
        assertTrue(receipt.contains("Aadhaar Pay"));
        // Total = AMT + CCF (1 % charge)
        assertTrue(receipt.contains(">505.0</td>"));
    }

    @Test
    public void chosenDeviceIsKeptWhenAepsIsOpenedAgain() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        ((Spinner) aeps.findViewById(R.id.npserviceOption)).setSelection(MORPHO);
        // Idling lets the spinner listener record the choice before the screen is left.
        shadowOf(Looper.getMainLooper()).idle();

        // Back starts a new NPHomePage, so the test follows that intent instead of going back to
        // the old one.
        aeps.onBackPressed();
        Intent back = shadowOf(aeps).getNextStartedActivity();
        assertEquals(NPHomePage.class.getName(), back.getComponent().getClassName());
        NPHomePage aepsHome = Robolectric.buildActivity(NPHomePage.class, back).setup().get();
        aepsHome.findViewById(R.id.npaeps).performClick();
        // start drops earlier recorded starts, so the next start read below is this screen's own
        // INFO request.
        NPAeps again = start(NPAeps.class, shadowOf(aepsHome).getNextStartedActivity());
        // The new screen comes back with the MORPHO position the earlier screen recorded.
        assertEquals(MORPHO, ((Spinner) again.findViewById(R.id.npserviceOption)).getSelectedItemPosition());
        ((EditText) again.findViewById(R.id.npet_uid)).setText(SBI_UID);
        ((EditText) again.findViewById(R.id.npet_mobile)).setText(SBI_CUSTOMER);
        // Add runs the same checks as in aadhaarNumberMobileAndDeviceAreCheckedBeforeTheDevice
        // and, with all three valid, starts INFO.
        again.findViewById(R.id.npaepsaddmoney_btn).performClick();
        // The started intent carries the RD service request as its EXTRA_INTENT extra, so the
        // package is read from that inner intent.
        Intent info = shadowOf(again).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.scl.rdservice", info.getPackage());
    }

    @Test
    public void aadhaarNumberMobileAndDeviceAreCheckedBeforeTheDevice() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        View add = aeps.findViewById(R.id.npaepsaddmoney_btn);
        // The checks run in order: Aadhaar number, then mobile length, then device; each press
        // stops at the first failure.
        add.performClick();
        assertTrue(dialogText().contains("Please enter the Aadhaar number"));
        ((EditText) aeps.findViewById(R.id.npet_uid)).setText(SBI_UID);
        ((EditText) aeps.findViewById(R.id.npet_mobile)).setText("981111111");
        add.performClick();
        // The mobile given had 9 digits, one short of the 10 required.
        assertTrue(dialogText().contains("Please enter a 10 digit mobile number"));
        ((EditText) aeps.findViewById(R.id.npet_mobile)).setText(SBI_CUSTOMER);
        add.performClick();
        assertTrue(dialogText().contains("Please Select Device Type"));
        // Null shows that no INFO request was started while any of the three checks failed.
        assertNull(shadowOf(aeps).getNextStartedActivityForResult());
    }

    @Test
    public void cashWithdrawalNeedsAnAmountAndABank() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        consent(aeps);
        View confirm = aeps.findViewById(R.id.buttonConfirm);
        confirm.performClick();
        // On Confirm, amount is checked before bank, and an empty amount gets its own message.
        assertTrue(dialogText().contains("Please enter the amount"));
        ((EditText) aeps.findViewById(R.id.npet_walletamount)).setText("0");
        confirm.performClick();
        // Zero is rejected with a message distinct from an empty field.
        assertTrue(dialogText().contains("Please enter a correct amount"));
        ((EditText) aeps.findViewById(R.id.npet_walletamount)).setText("100");
        confirm.performClick();
        // With a valid amount, the missing bank is reported next; reveal never picks a bank.
        assertTrue(dialogText().contains("Please Select Bank"));
        // reveal's INFO start was already answered, so null means Confirm started nothing new.
        assertNull(shadowOf(aeps).getNextStartedActivityForResult());
    }

    @Test
    public void aadhaarPayNeedsBothConsentsAndAGoodCapture() throws Exception {
        NPAdharpay pay = open(NPAdharpay.class, R.id.npadharpay);
        reveal(pay, BOB_UID, BOB_CUSTOMER);
        View confirm = pay.findViewById(R.id.buttonConfirm);
        confirm.performClick();
        // Agent consent is checked before customer consent.
        assertTrue(dialogText().contains("Please Accept Agent Consent."));
        pay.findViewById(R.id.chkAgentConsent).performClick();
        confirm.performClick();
        assertTrue(dialogText().contains("Please Accept Customer Consent."));
        // Null shows that no INFO request starts while a consent is missing.
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
        pay.findViewById(R.id.chkCustomerConsent).performClick();
        confirm.performClick();
        // With both consents, Confirm starts INFO; the capture below then comes back with a
        // non-zero errCode.
        answerInfo(pay, "READY");
        // A capture the device reports as failed (errCode other than 0) is not sent
        answerCapture(pay, Activity.RESULT_OK, PID.replace("errCode=\"0\"", "errCode=\"720\""));
        assertTrue(dialogText().contains("Capture Failed"));
    }

    @Test
    public void failedOrEmptyCaptureIsNotSent() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        pickBank(aeps, "State");
        aeps.findViewById(R.id.hundred).performClick();
        consent(aeps);
        View confirm = aeps.findViewById(R.id.buttonConfirm);
        confirm.performClick();
        answerInfo(aeps, "NOTREADY");
        // A NOTREADY status stops the flow before CAPTURE, as the null below shows.
        assertTrue(dialogText().contains("The fingerprint device is not ready"));
        assertNull(shadowOf(aeps).getNextStartedActivityForResult());

        // Each retry starts again at INFO, so every CAPTURE below comes after a READY answer.
        confirm.performClick();
        answerInfo(aeps, "READY");
        // A cancelled result with no data intent gives the capture failed message.
        answerCapture(aeps, Activity.RESULT_CANCELED, null);
        assertTrue(dialogText().contains("Fingerprint capture failed! , please try again"));
        confirm.performClick();
        answerInfo(aeps, "READY");
        // An empty PID_DATA string is rejected with its own message, separate from a cancelled
        // capture.
        answerCapture(aeps, Activity.RESULT_OK, "");
        assertTrue(dialogText().contains("Empty data capture , please try again"));
    }

    @Test
    public void serversRefusalIsShownAndTheFormStartsAgain() throws Exception {
        NPAeps aeps = open(NPAeps.class, R.id.npaeps);
        reveal(aeps, SBI_UID, SBI_CUSTOMER);
        // The Aadhaar number is linked at another bank, so the server refuses and its message is
        // shown.
        pickBank(aeps, "HDFC");
        aeps.findViewById(R.id.hundred).performClick();
        consent(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        answerInfo(aeps, "READY");
        answerCapture(aeps, Activity.RESULT_OK, PID);
        tap("OK");

        idleUntil(() -> dialogText().contains("Aadhaar number is not linked with HDFC Bank"));
        tap("OK");
        // After the refusal is dismissed, the form returns to its first step, as after a success.
        assertEquals(View.GONE, aeps.findViewById(R.id.llbank).getVisibility());
        assertEquals(View.VISIBLE, aeps.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
    }

    /** Logs in, taps Live Services and Proceed on the note; gives what HomePage starts. */
    private IntentForResult launchPartner() throws Exception {
        // logIn comes from ServerTestBase; the number and password are the retailer's seeded
        // credentials.
        home = logIn("9000000003", "ret123");
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        // Clicks every child whose label reads Live Services; only laid-out children are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.item_text)).getText().toString().equals("Live Services")) {
                tile.performClick();
            }
        }
        // The tile shows a note dialog, and its Proceed button starts the AEPS home for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_proceed).performClick();
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        IntentForResult[] started = new IntentForResult[1];
        // Other starts (HomePage itself, its location permission request) are on record too
        idleUntil(() -> {
            // Each poll drains every recorded start and keeps the REQUEST_CODE_NP one, so the
            // other starts from HomePage never come back out of the queue.
            for (IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == AppConfig.REQUEST_CODE_NP) started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Opens one of the two screens from the AEPS home. */
    private <T extends Activity> T open(Class<T> screen, int button) throws Exception {
        // Each call logs in and launches anew, so every test starts from a fresh HomePage and AEPS
        // home.
        NPHomePage aepsHome = Robolectric.buildActivity(NPHomePage.class, launchPartner().intent).setup().get();
        aepsHome.findViewById(button).performClick();
        return start(screen, shadowOf(aepsHome).getNextStartedActivity());
    }

    /** Starts the screen and waits for its bank list. */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        // setup runs the activity through create, start and resume.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Forget the starts so far (the app's record of them is shared), so the next is the screen's own
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        AutoCompleteTextView banks = activity.findViewById(R.id.bankList);
        // The bank adapter is set only once the bank list has loaded asynchronously, and pickBank
        // needs it.
        idleUntil(() -> banks.getAdapter() != null);
        return activity;
    }

    /** Fills the first step with a Mantra device, taps Add and answers INFO: the bank part shows. */
    private static void reveal(Activity screen, String uid, String customer) throws Exception {
        ((EditText) screen.findViewById(R.id.npet_uid)).setText(uid);
        ((EditText) screen.findViewById(R.id.npet_mobile)).setText(customer);
        ((Spinner) screen.findViewById(R.id.npserviceOption)).setSelection(MANTRA);
        // Idling lets the spinner listener record the device before Add is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.npaepsaddmoney_btn).performClick();
        answerInfo(screen, "READY");
        // A READY answer to the INFO request is what makes the bank part appear.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llbank).getVisibility());
    }

    /** Types the start of a bank's name and taps the first suggestion. */
    private static void pickBank(Activity screen, String typed) throws Exception {
        AutoCompleteTextView bank = screen.findViewById(R.id.bankList);
        bank.setText(typed);
        // setText filters the suggestions asynchronously, so the test waits until the first entry
        // starts with the typed text.
        idleUntil(() -> bank.getAdapter().getItem(0).toString().startsWith(typed));
        bank.showDropDown();
        // Calls the listener directly with position 0, the first filtered suggestion, and passes
        // no parent or view.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static void consent(Activity screen) {
        // performClick toggles each box, so calling consent twice would uncheck both.
        screen.findViewById(R.id.chkAgentConsent).performClick();
        screen.findViewById(R.id.chkCustomerConsent).performClick();
    }

    /** The RD service app answers the INFO request the screen started. */
    private static void answerInfo(Activity screen, String status) {
        // Takes the oldest unread start for result; the action assert fails if the screen started
        // something other than INFO.
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent info = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.getAction());
        // The screen reads the status attribute of RD_SERVICE_INFO to decide whether the device is
        // ready, and reads DEVICE_INFO for the capture options.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"" + status + "\" info=\"Mantra Authentication Vendor Device Manager\"/>")
                .putExtra("DEVICE_INFO", DEVICE_INFO));
        // Idling runs the work the result handler posted, such as showing the bank part or
        // starting CAPTURE.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The RD service app answers CAPTURE (the PID XML, or nothing when the capture failed). */
    private static Intent answerCapture(Activity screen, int result, String pid) {
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent capture = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // When pid is null no data intent is returned, as when the capture is cancelled.
        shadowOf(screen).receiveResult(asked.intent, result, pid == null ? null : new Intent().putExtra("PID_DATA", pid));
        shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    /** The text of the latest dialog shown. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists, so contains checks fail instead of
        // throwing.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // Depth-first, each TextView's text followed by a newline; Buttons are TextViews, so their
        // labels are included too.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps the button of the latest dialog that reads label. */
    private static void tap(String label) {
        // Only an exact, case-sensitive match on the button text counts, and a missing button
        // fails with its label in the message.
        View button = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue("no button " + label, button != null);
        button.performClick();
        // Idling runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(View view, String label) {
        // Returns the first match in depth-first order.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
