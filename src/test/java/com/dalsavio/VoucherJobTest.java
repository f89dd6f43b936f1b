/*
 * Drives the voucher entry and voucher summary screens through their real views as a distributor
 * member, with every reply coming from the test server. The helpers log in and wait for the member
 * rows to be stored. They then pick a firm through the autocomplete and the wallet dialog, and
 * fill and submit the form. The tests read the latest dialog message, the outstanding text and the
 * report list. Each save depends on a pick that finished loading its outstanding. A firm name that
 * was only typed, or whose load failed, is refused.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Records;

/**
 * Voucher entry and the voucher report with delete, by the distributor 9000000002, against the
 * server replacement.
 */
public class VoucherJobTest extends WalletTestBase {

    /**
     * Waits until the member table holds three rows, so the firm search that pick relies on has
     * its data before any screen opens.
     */
    private static HomePage distributor() throws InterruptedException {
        HomePage home = logInAs("9000000002", "dist123");
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.MEMBER_TABLE).getCount() == 3);
        return home;
    }

    /** Voucher entry with Kumar Mobiles picked from the firm search and the regular wallet. */
    private static VoucherEntry entryForKumar() throws InterruptedException {
        VoucherEntry screen = openTile(distributor(), R.string.txt_voucher, VoucherEntry.class);
        pickKumar(screen);
        return screen;
    }

    /**
     * The second form section becoming visible is taken as the sign that the picked firm's
     * outstanding has arrived.
     */
    private static void pickKumar(VoucherEntry screen) throws InterruptedException {
        pick(screen, "Kumar", 1);
        idleUntil(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE);
    }

    /** Picks the firm the text finds and the wallet; the outstanding request is then on its way. */
    private static void pick(VoucherEntry screen, String text, int wallet) throws InterruptedException {
        // Waiting for exactly one match before clicking position 0 makes the click select the
        // single firm the text found, not a stale suggestion.
        AutoCompleteTextView firm = screen.findViewById(R.id.autoCompleteTextView1);
        firm.setText(text);
        idleUntil(() -> firm.getAdapter().getCount() == 1);
        // The click listener is called directly with null parent and view, so the screen's handler
        // must work from the position alone.
        firm.getOnItemClickListener().onItemClick((AdapterView<?>) null, null, 0, 0);
        chooseWallet(wallet);
    }

    /**
     * All three fields are set before the click. The second test's messages show the checks run in
     * the order ref, amount, remarks, so an earlier empty field hides a later one.
     */
    private static void fill(VoucherEntry screen, String ref, String amount, String remarks) {
        ((EditText) screen.findViewById(R.id.refno)).setText(ref);
        ((EditText) screen.findViewById(R.id.voucher_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.voucher_remarks)).setText(remarks);
        screen.findViewById(R.id.voucher_button).performClick();
    }

    /**
     * Builds day/month/year without zero padding, adding one to the month because Calendar.MONTH
     * counts from 0; day 5 with MONTH 2 gives "5/3/" followed by the year.
     */
    private static String day(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /**
     * Walks the view tree depth-first and collects every DatePicker in layout order, because the
     * filter dialog's pickers are reached without ids here.
     */
    private static void findPickers(View view, List<DatePicker> out) {
        if (view instanceof DatePicker) {
            out.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void voucherEntryRecordsAPaymentFromAMember() throws Exception {
        VoucherEntry screen = entryForKumar();
        // The picked firm owes nothing before any voucher is booked.
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.topup_outstanding)).getText().toString());
        fill(screen, "CHQ-11", "300", "Cash collected");
        // The voucher number is assigned by the server, so only its digits are matched by pattern.
        idleUntil(() -> message() != null && message().matches("Voucher \\d+ of Rs 300.00 saved for Kumar Mobiles"));
        press(android.R.id.button1);
        // After OK the form is cleared and the outstanding section hidden, which is why the firm
        // has to be picked again below.
        assertEquals("", ((EditText) screen.findViewById(R.id.refno)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.topup_layout2).getVisibility());

        // The member now owes Rs 300 less.
        pickKumar(screen);
        // A payment lowers what is owed, so 0.00 minus 300 shows as -300.00.
        assertEquals("-300.00", ((TextView) screen.findViewById(R.id.topup_outstanding)).getText().toString());
    }

    @Test
    public void voucherEntryChecksItsFieldsAndRefusesAFutureDate() throws Exception {
        VoucherEntry screen = entryForKumar();
        fill(screen, "", "300", "Cash");
        assertEquals("Please Enter Ref No", message());
        fill(screen, "R1", "", "Cash");
        assertEquals("Please enter the amount", message());
        fill(screen, "R1", "300", "");
        assertEquals("Please Enter Remarks", message());
        // A zero amount and one far past the int range (3000000000 is above 2147483647) are both
        // refused with the same message.
        fill(screen, "R1", "0", "Cash");
        assertEquals("Please enter a correct amount", message());
        fill(screen, "R1", "3000000000", "Cash");
        assertEquals("Please enter a correct amount", message());

        // Opens the date dialog and sets it one day ahead; the date is checked only after the
        // other fields, so the later fill uses valid values for everything else.
        screen.findViewById(R.id.setVoucherdate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) dialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(android.R.id.button1);
        fill(screen, "R1", "300", "Cash");
        assertEquals("Please enter proper date", message());
    }

    @Test
    public void aFailedVoucherIsRetriedOnTheChosenWalletAndEachVoucherNeedsAVerifiedPick() throws Exception {
        VoucherEntry screen = openTile(distributor(), R.string.txt_voucher, VoucherEntry.class);
        TextView outstanding = screen.findViewById(R.id.topup_outstanding);
        pick(screen, "Kumar", 2);
        idleUntil(() -> "0.00".equals(outstanding.getText().toString()));
        // A wrong pin on the server makes the next request fail authentication; restoring it lets
        // the identical second fill go through on the wallet chosen earlier.
        Records.changePin(server, "9000000002", "9999");
        fill(screen, "R1", "300", "DMR float");
        waitForMessage("Invalid Mobile No or SMS Password");
        Records.changePin(server, "9000000002", "2222");
        fill(screen, "R1", "300", "DMR float");
        idleUntil(() -> message() != null && message().endsWith("saved for Kumar Mobiles"));
        press(android.R.id.button1);

        // The cleared form books nothing for a typed firm name that was not picked.
        screen.findViewById(R.id.setVoucherdate).performClick();
        press(android.R.id.button1);
        ((AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView1)).setText("Kumar Mobiles");
        fill(screen, "R2", "100", "Cash");
        assertEquals("Firm name is not Valid", message());

        // The retried voucher was booked to the DMR wallet.
        pick(screen, "Kumar", 2);
        // Picking the same firm on wallet 2 shows -300.00, which proves the retried voucher was
        // booked to that wallet.
        idleUntil(() -> "-300.00".equals(outstanding.getText().toString()));

        // A firm whose outstanding fails to load is not taken for the earlier one's.
        Records.changePin(server, "9000000002", "9999");
        pick(screen, "Shah", 1);
        waitForMessage("Invalid Mobile No or SMS Password");
        Records.changePin(server, "9000000002", "2222");
        fill(screen, "R2", "100", "Cash");
        assertEquals("Please select the wallet", message());
    }

    @Test
    public void voucherSummaryListsTheRangeAndDeletesAVoucher() throws Exception {
        HomePage home = distributor();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Seeds two regular-wallet vouchers, one dated today and one yesterday, through the app's
        // own request class instead of the form.
        send(home, "MemberVoucherEntry", "RT1003", "R1", "300", day(Calendar.getInstance()), "Cash", "1");
        send(home, "MemberVoucherEntry", "RT1004", "R2", "200", day(yesterday), "Cheque", "1");

        VoucherReportsInput screen = openTile(home, R.string.txt_vouchersummary, VoucherReportsInput.class);
        RecyclerView list = screen.findViewById(R.id.rcReportList);
        // The report opens with a range that holds only today's voucher.
        assertEquals(1, list.getAdapter().getItemCount());

        // The filter dialog is a fragment, so pending transactions are run before its view tree is
        // searched.
        screen.findViewById(R.id.fab_filter).performClick();
        screen.getFragmentManager().executePendingTransactions();
        List<DatePicker> pickers = new ArrayList<>();
        findPickers(dialog().getWindow().getDecorView(), pickers);
        // The first picker found is set to yesterday, which widens the range to take in both
        // vouchers.
        pickers.get(0).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        press(android.R.id.button1);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        row(list, R.id.firmname, "Kumar Mobiles").findViewById(R.id.cancel_voucher).performClick();
        assertEquals("Are you sure you want to delete this?", message());
        press(android.R.id.button1);
        // Also waits for the progress dialog to close, so the row lookup below sees the list after
        // the delete's reply.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && !com.norvalia.BasePage.isProgressShowing());
        // row throws when no row matches, so this checks the other firm's voucher is the one left.
        row(list, R.id.firmname, "Shah Telecom");
    }

    @Test
    public void voucherSummaryOpenedOfflineListsEveryMemberAndReportsANetworkError() throws Exception {
        HomePage home = distributor();
        // This voucher is booked to wallet 2, the only one the DMR filter below should list.
        send(home, "MemberVoucherEntry", "RT1003", "R1", "300", day(Calendar.getInstance()), "Cash", "2");
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // With no active network, opening the screen shows the connectivity message instead of
        // loading.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        VoucherReportsInput screen = openTile(home, R.string.txt_vouchersummary, VoucherReportsInput.class);
        assertEquals(screen.getString(R.string.checkinternet), message());
        shadowOf(connectivity).setDefaultNetworkActive(true);

        // Typed text that picks no member filters nothing.
        ((AutoCompleteTextView) screen.findViewById(R.id.member_autocomplete)).setText("Kum");
        RadioGroup wallets = screen.findViewById(R.id.wallet_group);
        wallets.getChildAt(1).performClick();
        RecyclerView list = screen.findViewById(R.id.rcReportList);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && !com.norvalia.BasePage.isProgressShowing());

        // With the server stopped, switching the wallet again fails the reload and shows the
        // common error message.
        server.stop();
        wallets.getChildAt(0).performClick();
        waitForMessage(screen.getString(R.string.common_error));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstReplyRemoveTheirOwnVouchers() throws Exception {
        HomePage home = distributor();
        send(home, "MemberVoucherEntry", "RT1003", "R1", "300", day(Calendar.getInstance()), "Cash", "1");
        send(home, "MemberVoucherEntry", "RT1004", "R2", "200", day(Calendar.getInstance()), "Cheque", "1");
        RecyclerView list = openTile(home, R.string.txt_vouchersummary, VoucherReportsInput.class).findViewById(R.id.rcReportList);
        // row lays out the whole list, so the child views at positions 0 and 1 exist for the
        // direct lookups below.
        row(list, R.id.firmname, "Kumar Mobiles");
        View second = list.getChildAt(1);
        list.getChildAt(0).findViewById(R.id.cancel_voucher).performClick();
        press(android.R.id.button1);
        // The first reply is in before the second delete is confirmed.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        second.findViewById(R.id.cancel_voucher).performClick();
        press(android.R.id.button1);
        // The test waits for the server's not-found reply to the second confirmed delete, which is
        // handled only after the first reply.
        waitForMessage("Voucher Not Found");
    }
}
