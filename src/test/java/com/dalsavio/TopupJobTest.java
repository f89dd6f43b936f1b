/*
 * Exercises top-ups between a retailer (9000000003) and its parent distributor (9000000002), plus
 * the distributor's direct transfers and their reversal, on the WalletTestBase helpers. A
 * retailer's request is made either through the TopupRequest screen or directly with send in
 * pendingRequest. The distributor then reads it in TopupRequestList, an expandable list grouped by
 * firm, and accepts, rejects or opens the receipt from the first child row. Balances are read from
 * ApiResponse.getBalance as "regular|DMR". The asserted figures imply a start of 50000.00|5000.00
 * for the distributor and 5000.00|2000.00 for the retailer.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.TopupRequestItem;
import com.norvalia.model.UserSession;
import com.norvalia.request.BalanceRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Top-up requests (sent from the pay button, accepted or rejected by the parent, receipts) and the
 * reversal of a top-up from the reports tab, against the server replacement.
 */
public class TopupJobTest extends WalletTestBase {

    /**
     * A 4x4 bitmap encoded as PNG, which ignores the quality argument. It serves both as the
     * receipt sent by pendingRequest and as the content of the picked image.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The retailer sends its parent a cash request of Rs 500 to the regular wallet, with a receipt. */
    private void pendingRequest() throws InterruptedException {
        HomePage retailer = logInAs("9000000003", "ret123");
        // The receipt goes Base64-encoded with the DEFAULT flag, which wraps lines; "slip" and
        // "png" are the name and type under which receiptOfARequestIsShownAndSaved later finds the
        // saved file.
        send(retailer, "TopupRequest", "1", "500", "0", "Paid in cash", "1", "1", "", "slip", "png",
                Base64.encodeToString(png(), Base64.DEFAULT), "CASH7");
    }

    /** The distributor opens its received requests from the grid and the first request's row. */
    private static ExpandableListView openRequests() throws InterruptedException {
        HomePage parent = logInAs("9000000002", "dist123");
        TopupRequestList screen = openTile(parent, R.string.topuprequestlist, TopupRequestList.class);
        ExpandableListView list = screen.findViewById(R.id.exp_list);
        // Group 0 is expanded so its children have views that row and getChild can reach.
        list.expandGroup(0);
        return list;
    }

    /** The row of the first request, under its firm's header. */
    private static View requestRow(ExpandableListView list) {
        TopupRequestItem first = (TopupRequestItem) list.getExpandableListAdapter().getChild(0, 0);
        // The displayed row is located through the text of its order-id view, matched against the
        // first child item's order id.
        return row(list, R.id.trl_oid, first.getOrderId());
    }

    private static DialogFragment openTopupDialog(ExpandableListView list) {
        Activity screen = (Activity) list.getContext();
        requestRow(list).findViewById(R.id.btntopup).performClick();
        // Commits the fragment transaction the button started, so the lookup by tag finds the
        // dialog at once instead of returning null.
        screen.getFragmentManager().executePendingTransactions();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void payButtonSendsATopupRequestThatReachesTheParent() throws Exception {
        HomePage home = logInAs("9000000003", "ret123");
        // Clears intents recorded during login so that started(home) returns the one from the pay
        // button.
        clearStarted();
        home.findViewById(R.id.topup_bal).performClick();
        Intent intent = started(home);
        // Checks that the package manager resolves the intent to TopupRequest, not just that some
        // intent was started.
        assertEquals(TopupRequest.class.getName(), home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        TopupRequest screen = startActivity(TopupRequest.class, intent);

        // The payment modes come from the server (the local table is empty), the banks from the parent.
        Spinner modes = screen.findViewById(R.id.paymentOption);
        // Five entries while the local table is empty; index 3 is the mode that needs a bank,
        // shown later as "UPI".
        assertEquals(5, modes.getCount());
        modes.setSelection(3);
        Spinner banks = screen.findViewById(R.id.bankOption);
        // The bank list arrives after a request, so the wait covers two entries and the progress
        // dialog closing.
        idleUntil(() -> banks.getAdapter() != null && banks.getCount() == 2 && !BasePage.isProgressShowing());
        banks.setSelection(1);
        ((EditText) screen.findViewById(R.id.amount)).setText("500");
        ((EditText) screen.findViewById(R.id.remarks)).setText("Paid by UPI");
        ((EditText) screen.findViewById(R.id.RefNo)).setText("UTR123");
        ((EditText) screen.findViewById(R.id.et_smspin)).setText("3333");

        screen.findViewById(R.id.receipt_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/slip.png");
        // A stream is registered for the URI so the screen can read the picked image when the
        // result is delivered on the next line.
        shadowOf(screen.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));

        screen.findViewById(R.id.buttonSubmit).performClick();
        // Wallet 2 is the DMR wallet, which is why the confirmation shows the retailer's DMR
        // balance of 2000.00.
        chooseWallet(2);
        assertEquals("Are you sure you want to send topup request? \nTopup Amount : 500\nWallet Type : DMR Balance"
                + "\nRequest To : Parent\nCurrent Bal : 2000.00", message());
        press(android.R.id.button1);
        idleUntil(() -> message() != null && message().startsWith("Top-up request of Rs 500.00 sent to Parent. Order No "));
        // OK empties the form for the next request, which goes to the parent again, without this receipt.
        press(android.R.id.button1);
        assertEquals("", ((EditText) screen.findViewById(R.id.amount)).getText().toString());
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rd_parent)).isChecked());
        // The receipt's Base64 held in ApiResponse is emptied too, so the next request would not
        // carry this image.
        assertEquals("", ApiResponse.getImageBase64());

        ExpandableListView list = openRequests();
        // One group: the single firm that has sent a request.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = requestRow(list);
        assertEquals("ICICI Bank", ((TextView) row.findViewById(R.id.trl_bankValue)).getText().toString());
        assertEquals("UPI", ((TextView) row.findViewById(R.id.trl_pmode)).getText().toString());
        assertEquals("UTR123", ((TextView) row.findViewById(R.id.trl_refno)).getText().toString());
        assertEquals("DMR Wallet", ((TextView) row.findViewById(R.id.trl_wallet)).getText().toString());
        // The receipt button shows only because the request carried an image.
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_receipt).getVisibility());
    }

    @Test
    public void requestInAModeWithoutBankSendsNoBankPickedBefore() throws Exception {
        logInAs("9000000003", "ret123");
        // Opening by action string shows the screen is reachable through its implicit intent.
        TopupRequest screen = startActivity(TopupRequest.class, new Intent("com.dalsavio.TopupRequest"));
        Spinner modes = screen.findViewById(R.id.paymentOption);
        modes.setSelection(3);
        Spinner banks = screen.findViewById(R.id.bankOption);
        idleUntil(() -> banks.getAdapter() != null && banks.getCount() == 2 && !BasePage.isProgressShowing());
        banks.setSelection(1);
        ((EditText) screen.findViewById(R.id.amount)).setText("500");
        ((EditText) screen.findViewById(R.id.remarks)).setText("Paid in cash");
        ((EditText) screen.findViewById(R.id.et_smspin)).setText("3333");
        screen.findViewById(R.id.buttonSubmit).performClick();
        chooseWallet(1);
        // Cancelled at the confirmation; the member pays in cash instead.
        press(android.R.id.button2);
        modes.setSelection(1);
        // After the mode changes to one without a bank, the looper is idled so the spinner's
        // selection listener runs before the next submit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.buttonSubmit).performClick();
        chooseWallet(1);
        press(android.R.id.button1);
        idleUntil(() -> message() != null && message().startsWith("Top-up request of Rs 500.00 sent to Parent."));

        // An empty bank value shows that the bank picked under UPI was not sent with the cash
        // request.
        assertEquals("", ((TextView) requestRow(openRequests()).findViewById(R.id.trl_bankValue)).getText().toString());
    }

    @Test
    public void topupDialogIsRecreatedWithItsRequestAfterARotation() throws Exception {
        pendingRequest();
        HomePage parent = logInAs("9000000002", "dist123");
        tapTile(parent, R.string.topuprequestlist);
        org.robolectric.android.controller.ActivityController<TopupRequestList> screen =
                org.robolectric.Robolectric.buildActivity(TopupRequestList.class, started(parent)).setup();
        idleUntilAnswered();
        ExpandableListView list = screen.get().findViewById(R.id.exp_list);
        list.expandGroup(0);
        String order = ((TopupRequestItem) list.getExpandableListAdapter().getChild(0, 0)).getOrderId();
        openTopupDialog(list);

        // Recreation stands in for a rotation; the dialog must come back under the same tag with
        // the same order id and still accept.
        screen.recreate();
        idleUntilAnswered();
        DialogFragment dialog = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialog");
        assertEquals(order, ((TextView) dialog.getDialog().findViewById(R.id.dialog_oid)).getText().toString());
        dialog.getDialog().findViewById(R.id.btnAccept).performClick();
        // 510.00 is the Rs 500 request plus the retailer's 2% discount of Rs 10.
        idleUntil(() -> message() != null && message().matches("Top-up request \\d+ of Rs 510.00 accepted"));
    }

    @Test
    public void topupRequestChecksComeBeforeAnyRequest() throws Exception {
        logInAs("9000000003", "ret123");
        TopupRequest screen = startActivity(TopupRequest.class, new Intent("com.dalsavio.TopupRequest"));
        screen.findViewById(R.id.buttonSubmit).performClick();
        // Checks run in order (mode, amount, PIN, bank), and each message is asserted with no
        // idling, so none of them waits on the server.
        assertEquals("Please select the payment mode", message());
        ((Spinner) screen.findViewById(R.id.paymentOption)).setSelection(1);
        ((EditText) screen.findViewById(R.id.amount)).setText("0");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please enter a correct amount", message());
        ((EditText) screen.findViewById(R.id.amount)).setText("100");
        ((EditText) screen.findViewById(R.id.remarks)).setText("Cash");
        ((EditText) screen.findViewById(R.id.et_smspin)).setText("3334");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please enter the correct SMS PIN", message());
        ((Spinner) screen.findViewById(R.id.paymentOption)).setSelection(2);
        // Mode 2 needs a bank, so the bank request is answered first; with the right PIN 3333 the
        // only failing check left is the bank.
        idleUntilAnswered();
        ((EditText) screen.findViewById(R.id.et_smspin)).setText("3333");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please Select Bank", message());
    }

    @Test
    public void parentAcceptsARequestAndTheMoneyMoves() throws Exception {
        pendingRequest();
        ExpandableListView list = openRequests();
        DialogFragment dialog = openTopupDialog(list);
        ((EditText) dialog.getDialog().findViewById(R.id.remarks)).setText("Cash received");
        dialog.getDialog().findViewById(R.id.btnAccept).performClick();
        idleUntil(() -> message() != null && message().matches("Top-up request \\d+ of Rs 510.00 accepted"));
        // Rs 500 plus the retailer's 2% discount leaves the parent's regular wallet.
        assertEquals("49490.00|5000.00", ApiResponse.getBalance());
        press(android.R.id.button1);
        // After OK the accepted request is gone, and with it the firm's group.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        HomePage retailer = logInAs("9000000003", "ret123");
        // 5000.00 + 510.00 = 5510.00 in the regular wallet; the DMR 2000.00 is untouched. The text
        // starts with the rupee sign and a tab.
        assertEquals("\u20B9\t5510.00|2000.00", ((TextView) retailer.findViewById(R.id.homebal)).getText().toString());
    }

    @Test
    public void rejectSendsItsRemarksAndMovesNoMoney() throws Exception {
        pendingRequest();
        ExpandableListView list = openRequests();
        DialogFragment dialog = openTopupDialog(list);
        ((EditText) dialog.getDialog().findViewById(R.id.remarks)).setText("No cash seen");
        dialog.getDialog().findViewById(R.id.btnReject).performClick();
        idleUntil(() -> message() != null && message().matches("Top-up request \\d+ rejected: No cash seen"));
        // After the reject both of the distributor's wallets keep their starting values.
        assertEquals("50000.00|5000.00", ApiResponse.getBalance());
    }

    @Test
    public void receiptOfARequestIsShownAndSaved() throws Exception {
        pendingRequest();
        ExpandableListView list = openRequests();
        // Write permission is granted so the receipt can be saved, and any earlier file is removed
        // so that exists proves this run wrote it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(new BasePage().getImageStorageDir(), UserSession.getAppName() + "/slip.png");
        saved.delete();

        requestRow(list).findViewById(R.id.download_receipt).performClick();
        // The wait ends only when the progress dialog has closed and the file is on disk under the
        // app's name with the sent file name.
        idleUntil(() -> !BasePage.isProgressShowing() && saved.exists());
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.imageview) != null);
        // Sharing hands WhatsApp a content URI of the image, which it can read.
        clearStarted();
        dialog().findViewById(R.id.iv_share).performClick();
        // The share intent is read from the application's shadow, and its EXTRA_STREAM must be a
        // content URI that opens and yields at least one byte.
        Uri image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void topupTransferIsReadAsItsOwnReplyWhileABalanceCheckIsOnItsWay() throws Exception {
        HomePage home = logInAs("9000000002", "dist123");
        idleUntilAnswered();
        AtomicBoolean answered = new AtomicBoolean();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                answered.compareAndSet(false, event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED));
        boolean[] done = new boolean[1];
        new BalanceRequest(home, reply -> done[0] = true, "RT1003", 300, 1, "0", "", "BALANCE", "DISCOUNT", "TRUE")
                .execute("TopupTransfer");
        // The transfer's reply waits on the main looper while a balance check is sent.
        while (!answered.get()) {
            Thread.sleep(10);
        }
        new BalanceRequest(home, reply -> { }, "", 0, 0, "", "", "BALANCE", "DISCOUNT", "FALSE").execute("GetBalance");
        idleUntilAnswered();
        assertTrue(done[0]);
        // The status message is the transfer's (Rs 300.00), not the balance check's, and 50000.00
        // - 300.00 = 49700.00 is kept.
        assertTrue(ApiResponse.getStatusMessage(), ApiResponse.getStatusMessage().contains("Rs 300.00"));
        assertEquals("49700.00|5000.00", ApiResponse.getBalance());
    }

    /** The distributor tops Kumar Mobiles up by Rs 300 and opens the reports tab's top-up list: the top-up's row. */
    private static View topupRowOfTheReportsTab() throws Exception {
        HomePage home = logInAs("9000000002", "dist123");
        boolean[] done = new boolean[1];
        new BalanceRequest(home, reply -> done[0] = true, "RT1003", 300, 1, "0", "", "BALANCE", "DISCOUNT", "TRUE")
                .execute("TopupTransfer");
        idleUntil(() -> done[0]);
        assertEquals("49700.00|5000.00", ApiResponse.getBalance());

        home.findViewById(R.id.nav_reports).performClick();
        idleUntil(() -> home.findViewById(R.id.report_recycler_view) != null);
        // The reports tab's list is clicked by title text; the resulting intent then starts
        // TopupList.
        tapRow(home.findViewById(R.id.report_recycler_view), R.id.txtTitle, home.getString(R.string.topuplist));
        TopupList screen = startActivity(TopupList.class, started(home));
        return row(screen.findViewById(R.id.list_report), R.id.fname, "Kumar Mobiles");
    }

    @Test
    public void topupListOfTheReportsTabReversesATopup() throws Exception {
        View row = topupRowOfTheReportsTab();
        assertEquals("300.00", ((TextView) row.findViewById(R.id.tamount)).getText().toString());

        row.findViewById(R.id.btnReverse).performClick();
        // The first press without remarks only prompts; the same button shows the confirmation
        // once remarks are typed.
        assertEquals("Enter Remarks", message());
        ((EditText) row.findViewById(R.id.edtRemarks)).setText("Sent twice");
        row.findViewById(R.id.btnReverse).performClick();
        assertEquals("Are you sure you want to reverse money? \nFirm : Kumar Mobiles\nAmount : 300.00\nRemarks : Sent twice", message());
        press(android.R.id.button1);
        idleUntil(() -> message() != null && message().matches("Top-up \\d+ of Rs 300.00 reversed from Kumar Mobiles"));
        // The reversal returns the 300.00, bringing the regular wallet back to 50000.00.
        assertEquals("50000.00|5000.00", ApiResponse.getBalance());
    }

    @Test
    public void aReversalAnsweredWithoutBalancesKeepsThemAndReloadsTheList() throws Exception {
        View row = topupRowOfTheReportsTab();
        ListView list = (ListView) row.getParent();
        ((EditText) row.findViewById(R.id.edtRemarks)).setText("Sent twice");
        row.findViewById(R.id.btnReverse).performClick();
        // The reversal succeeds with no BALANCE, DISCOUNT or OS; the reload then lists no top-up.
        HttpServer reversed = replies("{\"MRRESP\":{\"STCODE\":\"0\",\"STMSG\":\"Reversed\"}}");
        press(android.R.id.button1);
        idleUntilAnswered();
        assertEquals("Reversed", message());
        assertEquals(0, list.getAdapter().getCount());
        // The balance stays at the value set by the transfer, since the reply carried none to
        // replace it.
        assertEquals("49700.00|5000.00", ApiResponse.getBalance());
        // Stops the server started by replies.
        reversed.stop(0);
    }
}
