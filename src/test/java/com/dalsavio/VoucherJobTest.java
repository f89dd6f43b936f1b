package com.dalsavio;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Voucher entry and the voucher report with delete, by the distributor 9000000002, against the
 * server replacement.
 */
public class VoucherJobTest extends WalletTestBase {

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

    private static void pickKumar(VoucherEntry screen) throws InterruptedException {
        AutoCompleteTextView firm = screen.findViewById(R.id.autoCompleteTextView1);
        firm.setText("Kumar");
        idleUntil(() -> firm.getAdapter().getCount() == 1);
        firm.getOnItemClickListener().onItemClick((AdapterView<?>) null, null, 0, 0);
        chooseWallet(1);
        idleUntil(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE);
    }

    private static void fill(VoucherEntry screen, String ref, String amount, String remarks) {
        ((EditText) screen.findViewById(R.id.refno)).setText(ref);
        ((EditText) screen.findViewById(R.id.voucher_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.voucher_remarks)).setText(remarks);
        screen.findViewById(R.id.voucher_button).performClick();
    }

    private static String day(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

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
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.topup_outstanding)).getText().toString());
        fill(screen, "CHQ-11", "300", "Cash collected");
        idleUntil(() -> message() != null && message().matches("Voucher \\d+ of Rs 300.00 saved for Kumar Mobiles"));
        press(android.R.id.button1);
        assertEquals("", ((EditText) screen.findViewById(R.id.refno)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.topup_layout2).getVisibility());

        // The member now owes Rs 300 less.
        pickKumar(screen);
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
        fill(screen, "R1", "0", "Cash");
        assertEquals("Please enter a correct amount", message());

        screen.findViewById(R.id.setVoucherdate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) dialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(android.R.id.button1);
        fill(screen, "R1", "300", "Cash");
        assertEquals("Please enter proper date", message());
    }

    @Test
    public void voucherSummaryListsTheRangeAndDeletesAVoucher() throws Exception {
        HomePage home = distributor();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        send(home, "MemberVoucherEntry", "RT1003", "R1", "300", day(Calendar.getInstance()), "Cash", "1");
        send(home, "MemberVoucherEntry", "RT1004", "R2", "200", day(yesterday), "Cheque", "1");

        VoucherReportsInput screen = openTile(home, R.string.txt_vouchersummary, VoucherReportsInput.class);
        RecyclerView list = screen.findViewById(R.id.rcReportList);
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.fab_filter).performClick();
        screen.getFragmentManager().executePendingTransactions();
        List<DatePicker> pickers = new ArrayList<>();
        findPickers(dialog().getWindow().getDecorView(), pickers);
        pickers.get(0).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        press(android.R.id.button1);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        row(list, R.id.firmname, "Kumar Mobiles").findViewById(R.id.cancel_voucher).performClick();
        assertEquals("Are you sure you want to delete this?", message());
        press(android.R.id.button1);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && !com.norvalia.BasePage.isProgressShowing());
        row(list, R.id.firmname, "Shah Telecom");
    }
}
