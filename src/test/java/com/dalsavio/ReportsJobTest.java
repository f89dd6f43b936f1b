/*
 * Drives the report screens reached from the home page's reports tab against the seeded server.
 * Each test records transactions or topups through Records, logs in, and opens a report through
 * openReport. It then narrows the report with filter or pickRange and checks the rows. The helpers
 * find rows and chips by the text they display; list lays a RecyclerView out before it is
 * searched, while rowCount reads the adapter's count. Every helper that clicks something that
 * sends a request waits for the reply, so the assertions after it see the updated screen.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import server.Records;

/**
 * The reports, opened from the reports tab, listing what the server replacement recorded.
 */
public class ReportsJobTest extends ServerTestBase {

    /** Opens the reports tab and taps the row with this title; returns the screen it opens. */
    private static <T extends Activity> T openReport(HomePage home, int title, Class<T> screen) throws InterruptedException {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_reports);
        // The recycler belongs to the reports tab's content, which appears only after the main
        // looper runs the tab change, so it is waited for before being searched.
        idleUntil(() -> home.findViewById(R.id.report_recycler_view) != null);
        // The row is found by its displayed title; the list is laid out first because a
        // RecyclerView that is not laid out has no row views to search.
        View row = find(laidOut(home.findViewById(R.id.report_recycler_view)), home.getString(title));
        // Without this check, a missing title would surface only as a NullPointerException on the
        // next line.
        assertNotNull("no row " + home.getString(title), row);
        ((View) row.getParent()).performClick();
        // getNextStartedActivity removes the intent from Robolectric's record, so each report
        // takes exactly the intent its own click produced.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the click started, and startActivity waits for
        // its first requests before returning it.
        return startActivity(screen, started);
    }

    /** The first text view under the view that shows this text. */
    private static TextView find(View view, String text) {
        // Depth-first, pre-order search: a node is checked before its children, and the whole text
        // must match exactly, so "Hold" would not match "On Hold".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Children are searched in index order and the first hit anywhere below wins, so among
        // duplicate texts the earlier child's match is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no text view in the subtree shows the text; callers that click the result then
        // fail with a NullPointerException.
        return null;
    }

    /** Opens the screen's filter sheet and waits for its chips. */
    private static Dialog openFilter(FragmentActivity screen) throws InterruptedException {
        screen.findViewById(R.id.fab_filter).performClick();
        // The sheet's fragment is added only once the looper runs the fragment transaction.
        idleUntil(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        // The first support fragment is taken as the sheet.
        Dialog sheet = ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // The chips are filled in after the dialog shows; either text marks a sheet whose chips
        // are in place, whichever of the two chip sets the screen's sheet has.
        idleUntil(() -> find(sheet.getWindow().getDecorView(), "Today's Trn") != null
                || find(sheet.getWindow().getDecorView(), "Patterns") != null);
        return sheet;
    }

    /** Taps the filter sheet's chips with these texts (a selected chip is tapped off) and applies; waits for the reply. */
    private static void filter(FragmentActivity screen, String... chips) throws InterruptedException {
        Dialog sheet = openFilter(screen);
        for (String chip : chips) {
            // Chips are tapped in the order given, so tapping the selected chip and then another
            // in the same group moves the choice, as the period test does.
            find(sheet.getWindow().getDecorView(), chip).performClick();
        }
        // Applying sends the filtered request; idleUntilAnswered waits for the reply and for the
        // progress dialog to close.
        sheet.findViewById(R.id.imgbtn_apply).performClick();
        idleUntilAnswered();
    }

    /** Picks a date range in the screen's range picker, as a user would, and waits for the reply. */
    private static void pickRange(Activity screen, LocalDate from, LocalDate to) throws InterruptedException {
        screen.findViewById(R.id.fab_filter).performClick();
        // This picker is a framework android.app.DialogFragment, so it is looked up by tag in the
        // platform fragment manager, not the support one.
        idleUntil(() -> screen.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        AlertDialog picker = (AlertDialog) ((android.app.DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("Datepickerdialog")).getDialog();
        // Slot 0 receives the first DatePicker in the dialog's view tree, used as the start date,
        // and slot 1 the next one, the end date.
        DatePicker[] pickers = new DatePicker[2];
        collect(picker.getWindow().getDecorView(), pickers);
        // DatePicker months count from zero and LocalDate's from one, so March (3) is passed as 2.
        pickers[0].updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickers[1].updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilAnswered();
    }

    /**
     * Fills slot 0 with the first DatePicker met in tree order and slot 1 with each later one, so
     * with exactly two the second in tree order ends in slot 1.
     */
    private static void collect(View view, DatePicker[] pickers) {
        if (view instanceof DatePicker) {
            pickers[pickers[0] == null ? 0 : 1] = (DatePicker) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    /**
     * Reads the last AlertDialog Robolectric saw; it stays the latest until another appears or
     * ShadowAlertDialog.reset clears it, so checks that need a new dialog reset first.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has appeared; the CharSequence message becomes a String for
        // assertEquals.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * A RecyclerView creates row views only during layout; measuring with zero specs (unspecified)
     * and laying out to a full-screen frame binds the rows into child views that find can reach.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static RecyclerView list(Activity screen) {
        return laidOut(screen.findViewById(R.id.rcReportList));
    }

    private static int rowCount(Activity screen) {
        // Counts adapter items, not laid-out children; a hidden list or one without an adapter
        // counts as zero.
        RecyclerView list = screen.findViewById(R.id.rcReportList);
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    private static boolean noData(Activity screen) {
        return screen.findViewById(R.id.txtNodata).getVisibility() == View.VISIBLE;
    }

    @Test
    public void transactionReportListsTodaysTransactions() throws Exception {
        // The first record has day argument 0, the second 1 and another service; the opening
        // report is expected to list only the first.
        String trn = Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        Records.txn(server, "9000000003", "11", "1234567890", "300", 1, "Success");
        HomePage home = logIn("9000000003", "ret123");

        TransactionReportInput report = openReport(home, R.string.trnreport, TransactionReportInput.class);

        assertEquals(1, rowCount(report));
        // The row shows the id Records returned and the number the record was made for.
        assertNotNull(find(list(report), trn));
        assertNotNull(find(list(report), "9812345678"));
    }

    @Test
    public void transactionReportPeriodFilterSendsItsDatesAndAnEmptyPeriodShowsNoData() throws Exception {
        // Neither record has day argument 0, so the report opens with no rows.
        String older = Records.txn(server, "9000000003", "1", "9812345678", "100", 5, "Success");
        String yesterday = Records.txn(server, "9000000003", "2", "7012345678", "150", 1, "Success");
        HomePage home = logIn("9000000003", "ret123");
        TransactionReportInput report = openReport(home, R.string.trnreport, TransactionReportInput.class);
        assertTrue(noData(report));

        // The Yesterday chip is expected to select only the record made with 1.
        filter(report, "Yesterday's Trn");
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), yesterday));

        // One period at a time: the chosen one is tapped off before another is taken.
        filter(report, "Yesterday's Trn", "Last 7 Days Trn");
        // Last 7 Days widens the range to the record made with 5 as well, hence two rows.
        assertEquals(2, rowCount(report));
        assertNotNull(find(list(report), older));
    }

    @Test
    public void transactionReportStatusFilterSendsEachStatusCode() throws Exception {
        Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        // Both records are today's, one with the failure status the "System Failed" chip is
        // expected to select.
        String failed = Records.txn(server, "9000000003", "1", "9812345679", "200", 0, "System Fail");
        HomePage home = logIn("9000000003", "ret123");
        TransactionReportInput report = openReport(home, R.string.trnreport, TransactionReportInput.class);
        assertEquals(2, rowCount(report));

        filter(report, "System Failed");
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), failed));

        // The failure chip is tapped off and "Hold" on; no record has that status, so the no-data
        // view shows.
        filter(report, "System Failed", "Hold");
        assertTrue(noData(report));
    }

    @Test
    public void reportErrorReplyShowsTheServersMessageAndANetworkErrorClosesTheProgress() throws Exception {
        Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        HomePage home = logIn("9000000003", "ret123");
        // Changing the PIN after login leaves the session's credentials out of date, so the
        // report's request is expected to be refused with the server's message.
        Records.changePin(server, "9000000003", "9999");

        TransactionReportInput report = openReport(home, R.string.trnreport, TransactionReportInput.class);

        assertEquals("Invalid Mobile No or SMS Password", latestDialogMessage());
        assertEquals(0, rowCount(report));

        // No server at all: the progress dialog closes (filter() waits for that).
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:1/WSA/");
        // Nothing listens on loopback port 1, so the connection fails; filter returns only after
        // the progress dialog closes, which is what this step checks.
        filter(report, "Yesterday's Trn");
        assertEquals(0, rowCount(report));
    }

    @Test
    public void offlineReportListsBillPaymentsByServiceAndStatus() throws Exception {
        // Of the three records, the offline report is expected to list only the two made under
        // services 31 and 32.
        String bill = Records.txn(server, "9000000003", "31", "170012345678", "500", 0, "Success");
        String gas = Records.txn(server, "9000000003", "32", "5000123456", "300", 0, "System Fail");
        Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        HomePage home = logIn("9000000003", "ret123");
        // The service filter's labels come from the local service table, filled after login, so
        // the test waits for it before opening the report.
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.SERVICE_TABLE).getCount() > 0);

        OSerRptInput report = openReport(home, R.string.offlineservices, OSerRptInput.class);
        assertEquals(2, rowCount(report));
        assertNotNull(find(list(report), bill));
        assertNotNull(find(list(report), "170012345678"));

        String electricity = null;
        // The loop keeps the last label with the prefix; if none has it, electricity stays null
        // and the filter call fails inside find.
        for (String label : report.getServiceFilterItems()) {
            if (label.startsWith("MSEDCL Electricity-")) {
                electricity = label;
            }
        }
        filter(report, electricity);
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), bill));

        // A filter left out keeps its value, so the service is set back to All.
        filter(report, electricity, "All-0", "System Failed");
        // The electricity chip is tapped off, All-0 and the failure status on, leaving only the
        // failed record.
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), gas));
    }

    @Test
    public void serviceAndPatternNamesWithADashFilterTheReports() throws Exception {
        String jio = Records.txn(server, "9000000003", "2", "7012345678", "150", 0, "Success");
        Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        String water = Records.txn(server, "9000000003", "33", "1234567890", "200", 0, "Success");
        Records.txn(server, "9000000003", "31", "170012345678", "500", 0, "Success");
        // The new names contain a dash, the same character that joins a label to its id in the
        // labels used below.
        Records.rename(server, "service", "2", "Jio-Prepaid");
        Records.rename(server, "service", "33", "Pune Water-Supply");
        Records.rename(server, "pattern", "3", "Retailer-Standard");
        HomePage home = logIn("9000000003", "ret123");
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.SERVICE_TABLE).getCount() > 0);

        TransactionReportInput report = openReport(home, R.string.trnreport, TransactionReportInput.class);
        // findFirst().get() throws when no label has the prefix, failing the test at this line.
        filter(report, report.getServiceNames().stream().filter(l -> l.startsWith("Jio-Prepaid-")).findFirst().get());
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), jio));

        OSerRptInput offline = openReport(home, R.string.offlineservices, OSerRptInput.class);
        filter(offline, offline.getServiceFilterItems().stream().filter(l -> l.startsWith("Pune Water-Supply-")).findFirst().get());
        assertEquals(1, rowCount(offline));
        assertNotNull(find(list(offline), water));

        // The discount matrix is checked under a distributor's login, so a second session is
        // opened.
        DiscountMatrix matrix = openReport(logIn("9000000002", "dist123"), R.string.discount_matrix, DiscountMatrix.class);
        filter(matrix, "Retailer-Standard-3");
        idleUntil(() -> rowCount(matrix) > 0);
        assertNotNull(find(list(matrix), "2.0 %"));
    }

    @Test
    public void reportsShowABracelessReplyAndANetworkErrorAsErrors() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        // Every request now gets an empty body, which the report is expected to show as a parsing
        // error.
        com.sun.net.httpserver.HttpServer empty = emptyReplies();
        openReport(home, R.string.trnreport, TransactionReportInput.class);
        assertEquals("Data Parsing Error", latestDialogMessage());
        empty.stop(0);

        // The generic error text is read from the app's resources, so the check follows whatever
        // the app ships.
        String error = home.getString(R.string.error_occured);
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:1/WSA/");
        // Each reset clears the last dialog so the next check sees only the dialog of the report
        // just opened.
        ShadowAlertDialog.reset();
        openReport(home, R.string.trnreport, TransactionReportInput.class);
        assertEquals(error, latestDialogMessage());
        ShadowAlertDialog.reset();
        openReport(home, R.string.offlineservices, OSerRptInput.class);
        assertEquals(error, latestDialogMessage());
        ShadowAlertDialog.reset();
        openReport(home, R.string.topuprcv, TopupReceiveList.class);
        assertEquals(error, latestDialogMessage());
        ShadowAlertDialog.reset();
        openReport(home, R.string.lbl_myledger, MyLedger.class);
        assertEquals(error, latestDialogMessage());

        // Logging in needs a working server, so the URL points back at the test's server for the
        // distributor's login and at the dead port only afterwards.
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/WSA/");
        HomePage distributor = logIn("9000000002", "dist123");
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:1/WSA/");
        ShadowAlertDialog.reset();
        openReport(distributor, R.string.discount_matrix, DiscountMatrix.class);
        assertEquals(error, latestDialogMessage());
    }

    @Test
    public void topupReceiveListShowsTheTopupsReceivedByPeriodAndStatus() throws Exception {
        Records.topup(server, "9000000003", "1000", 0, 1);
        Records.topup(server, "9000000003", "500", 0, 0);
        Records.topup(server, "9000000003", "700", 3, 9);
        HomePage home = logIn("9000000003", "ret123");

        TopupReceiveList report = openReport(home, R.string.topuprcv, TopupReceiveList.class);
        // Of the three recorded topups, the report opens with two.
        assertEquals(2, rowCount(report));
        assertNotNull(find(list(report), "Accepted"));
        assertNotNull(find(list(report), "Nair Distributors"));

        // The sheet is expected to hold two tabs; it is dismissed without applying, and the wait
        // lets anything the dismissal sends finish.
        Dialog sheet = openFilter(report);
        TabLayout tabs = sheet.findViewById(R.id.tabs_types);
        assertEquals(2, tabs.getTabCount());
        sheet.dismiss();
        idleUntilAnswered();

        // The wider period and the rejected status leave only the 700 topup.
        filter(report, "Last 7 Days Trn", "Rejected");
        assertEquals(1, rowCount(report));
        assertNotNull(find(list(report), "700.00"));
    }

    @Test
    public void myLedgerListsTheWalletLinesOfThePickedDatesAndWallet() throws Exception {
        Records.txn(server, "9000000003", "1", "9812345678", "100", 0, "Success");
        Records.txn(server, "9000000003", "2", "7012345678", "150", 3, "Success");
        HomePage home = logIn("9000000003", "ret123");

        MyLedger ledger = openReport(home, R.string.lbl_myledger, MyLedger.class);
        assertEquals(1, rowCount(ledger));
        assertNotNull(find(list(ledger), "100.00"));

        // From five days back to two days back covers only the record made with day argument 3.
        pickRange(ledger, LocalDate.now().minusDays(5), LocalDate.now().minusDays(2));
        assertEquals(1, rowCount(ledger));
        assertNotNull(find(list(ledger), "150.00"));

        pickRange(ledger, LocalDate.now().minusDays(10), LocalDate.now().minusDays(9));
        // With no records in the range, the reply's message shows in a dialog and the no-data view
        // replaces the list.
        assertEquals("Transaction Not Found", latestDialogMessage());
        assertTrue(noData(ledger));

        // The DMR wallet (nothing spent from it) over the whole range.
        pickRange(ledger, LocalDate.now().minusDays(5), LocalDate.now());
        assertEquals(2, rowCount(ledger));
        ((android.widget.RadioGroup) ledger.findViewById(R.id.wallet_group)).getChildAt(1).performClick();
        // The second radio button switches wallet; nothing was spent from it, so no lines show.
        idleUntilAnswered();
        assertTrue(noData(ledger));
    }

    @Test
    public void memberOutstandingListsTheMembersOfTheChosenWallet() throws Exception {
        Records.topup(server, "9000000003", "1000", 0, 1);
        HomePage home = logIn("9000000002", "dist123");
        MemberOutstanding screen = openReport(home, R.string.moutstanding, MemberOutstanding.class);

        // Choosing this wallet sends the member list request; three rows and the total are
        // expected.
        screen.findViewById(R.id.rd_raguler).performClick();
        idleUntilAnswered();
        ListView rows = screen.findViewById(R.id.listMoutstanding);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("1000.00", ((TextView) screen.findViewById(R.id.txt_ttloutstanding)).getText().toString());

        screen.findViewById(R.id.rd_dmr).performClick();
        idleUntilAnswered();
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.txt_ttloutstanding)).getText().toString());
    }

    @Test
    public void discountMatrixOfAPatternPickedByADistributor() throws Exception {
        HomePage home = logIn("9000000002", "dist123");
        DiscountMatrix screen = openReport(home, R.string.discount_matrix, DiscountMatrix.class);
        // A distributor's matrix stays empty until a pattern is picked.
        assertEquals(0, rowCount(screen));

        filter(screen, "Retailer Standard-3");
        // The rows themselves are waited for before their count is checked.
        idleUntil(() -> rowCount(screen) > 0);

        assertEquals(12, rowCount(screen));
        assertNotNull(find(list(screen), "Jio"));
        assertNotNull(find(list(screen), "2.0 %"));
    }

    @Test
    public void discountMatrixOfARetailerIsItsOwnPattern() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        DiscountMatrix screen = openReport(home, R.string.discount_matrix, DiscountMatrix.class);
        // A retailer's matrix loads with no filter applied.
        idleUntil(() -> rowCount(screen) > 0);

        assertEquals(12, rowCount(screen));
        assertFalse(screen.findViewById(R.id.fab_filter).isShown());
    }

    @Test
    public void memberDiscountLedgerListsTheDiscountEarned() throws Exception {
        String trn = Records.txn(server, "9000000003", "1", "9812345678", "200", 0, "Success");
        HomePage home = logIn("9000000003", "ret123");

        MemberDiscLedgerReportInput screen = openReport(home, R.string.lbl_memberdiscledger, MemberDiscLedgerReportInput.class);

        assertEquals(1, rowCount(screen));
        // The row text joins the operator name, the number and the id Records returned.
        assertNotNull(find(list(screen), "Airtel 9812345678 Trn " + trn));
        assertNotNull(find(list(screen), "5.00"));
    }
}
