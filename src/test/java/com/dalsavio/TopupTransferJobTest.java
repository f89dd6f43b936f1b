/*
 * Runs the distributor's transfers to its members and its debits from them. distributor() waits
 * until the local member table holds three rows, because member balances are read back from that
 * table after a transfer. A transfer screen is opened with the intent the member list or
 * low-balance list built, carrying membercode and pagetype. The wallet is then chosen in a dialog,
 * and the confirmation text, the result message and the distributor's "regular|DMR" balance in
 * ApiResponse are checked. The distributor's SMS PIN in these tests is 2222.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.ApiResponse;
import com.dalsavio.adapter.TopupTransferFirst;

import org.junit.Test;

/**
 * Top-up transfer to a member (from the member list and from the low-balance list) and member
 * debit, by the distributor 9000000002, against the server replacement.
 */
public class TopupTransferJobTest extends WalletTestBase {

    /** Logs the distributor in and waits until its members are in the local table. */
    private static HomePage distributor() throws InterruptedException {
        HomePage home = logInAs("9000000002", "dist123");
        // The members are stored locally after login; three rows means the load has finished.
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.MEMBER_TABLE).getCount() == 3);
        return home;
    }

    private static String balanceOf(String memberCode) {
        // Reads Balance from the first row of the local member table whose MemberCode matches.
        Cursor c = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .getRowsByColumn(DatabaseHelper.MEMBER_TABLE, "MemberCode", memberCode);
        c.moveToFirst();
        return c.getString(c.getColumnIndex("Balance"));
    }

    /** TopupTransfer for Kumar Mobiles, opened from the member list, with the wallet picked (1 regular, 2 DMR). */
    private static TopupTransfer transferToKumar(int wallet) throws InterruptedException {
        TopupTransferFirst members = openTile(distributor(), R.string.txt_topup, TopupTransferFirst.class);
        tapRow(members.findViewById(R.id.listTrnReport), R.id.firmname, "Kumar Mobiles");
        Intent intent = started(members);
        assertEquals("RT1003", intent.getStringExtra("membercode"));
        assertEquals("topuptransfer", intent.getStringExtra("pagetype"));
        TopupTransfer screen = startActivity(TopupTransfer.class, intent);
        chooseWallet(wallet);
        // The amount layout shows only after the wallet is chosen and its balance is loaded.
        idleUntil(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void submit(TopupTransfer screen, String amount, String pin) {
        ((EditText) screen.findViewById(R.id.topup_amnt)).setText(amount);
        ((EditText) screen.findViewById(R.id.smspin)).setText(pin);
        screen.findViewById(R.id.button).performClick();
    }

    @Test
    public void topupTransferToAMemberMovesTheMoneyAndReloadsTheMembers() throws Exception {
        TopupTransfer screen = transferToKumar(1);
        // Kumar Mobiles holds 5000.00 in the regular wallet with no outstanding.
        assertEquals("5000.00", ((TextView) screen.findViewById(R.id.topup_bal1)).getText().toString());
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.topup_outstanding)).getText().toString());

        submit(screen, "1000", "2222");
        // The amount is shown as parsed ("1000.0"); the balance is the member's 5000.00.
        assertEquals("Are you sure you want to transfer money? \nMCode : RT1003\nFirm : Kumar Mobiles\nAmount : 1000.0\nBalance : 5000.00",
                message());
        press(android.R.id.button1);
        idleUntil(() -> message() != null && message().matches("Top-up of Rs 1000.00 to Kumar Mobiles is successful. Trn No \\d+"));
        // 50000.00 - 1000.00 = 49000.00 in the distributor's regular wallet.
        assertEquals("49000.00|5000.00", ApiResponse.getBalance());

        press(android.R.id.button1);
        assertEquals(TopupTransferFirst.class.getName(), started(screen).getComponent().getClassName());
        // OK goes back to the member list, which reloads the members: 5000.00 + 1000.00 = 6000.00
        // in the local table.
        assertEquals("6000.00", balanceOf("RT1003"));
    }

    @Test
    public void topupTransferChecksAmountPinAndBalance() throws Exception {
        TopupTransfer screen = transferToKumar(2);
        // Checks run in order: empty amount, zero amount, empty PIN, wrong PIN; each is asserted
        // without idling.
        submit(screen, "", "2222");
        assertEquals("Please enter the amount", message());
        submit(screen, "0", "2222");
        assertEquals("Please enter a correct amount", message());
        submit(screen, "100", "");
        assertEquals("Please enter your SMS PIN", message());
        submit(screen, "100", "1234");
        assertEquals("Please enter the correct SMS PIN", message());

        // Cancelled once, the transfer still goes from the DMR wallet shown, which holds Rs 5000.
        submit(screen, "100", "2222");
        press(android.R.id.button2);
        submit(screen, "6000", "2222");
        press(android.R.id.button1);
        // The DMR wallet holds 5000.00, so 6000 is refused and both of the distributor's balances
        // stay as they were.
        waitForMessage("Insufficient balance. Available balance is Rs 5000.00");
        assertEquals("50000.00|5000.00", ApiResponse.getBalance());
    }

    @Test
    public void lowBalanceMemberOpensTopupTransfer() throws Exception {
        LowBalanceMemList screen = openTile(distributor(), R.string.txt_lowbalmemlist, LowBalanceMemList.class);
        RecyclerView list = screen.findViewById(R.id.listTrnReport);
        // Only Sheikh Communication (Rs 200) is below the low-balance limit of Rs 500.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, R.id.firmname, "Sheikh Communication");
        clearStarted();
        row.findViewById(R.id.topuptrans).performClick();

        Intent intent = started(screen);
        assertEquals(TopupTransfer.class.getName(), intent.getComponent().getClassName());
        assertEquals("RT1005", intent.getStringExtra("membercode"));
        // "lowebal" is the page type exactly as this list sends it.
        assertEquals("lowebal", intent.getStringExtra("pagetype"));
    }

    @Test
    public void memberDebitTakesMoneyBackFromAMember() throws Exception {
        memberdebit screen = openTile(distributor(), R.string.txt_mdebit, memberdebit.class);
        screen.findViewById(R.id.md_submit).performClick();
        // Submitting before a firm is chosen stops at the firm check.
        assertEquals("Please select the firm", message());

        AutoCompleteTextView firm = screen.findViewById(R.id.md_firm);
        firm.setText("Kumar");
        idleUntil(() -> firm.getAdapter().getCount() == 1);
        // Typing "Kumar" filters the suggestions to one; the item listener is called directly at
        // position 0, since no popup is clicked.
        firm.getOnItemClickListener().onItemClick((AdapterView<?>) null, null, 0, 0);
        ((EditText) screen.findViewById(R.id.md_amount)).setText("700");
        ((EditText) screen.findViewById(R.id.md_remarks)).setText("Excess top-up");
        ((EditText) screen.findViewById(R.id.md_smspin)).setText("2222");
        screen.findViewById(R.id.md_submit).performClick();
        chooseWallet(1);
        assertEquals("Are you sure you want to debit money? \nMCode : RT1003\nFirm : Kumar Mobiles\nAmount : 700.0\nWallet : Regular Wallet",
                message());
        press(android.R.id.button1);
        idleUntil(() -> message() != null && message().matches("Rs 700.00 debited from Kumar Mobiles. Trn No \\d+"));
        // 50000.00 + 700.00 = 50700.00 in the regular wallet, and the firm field is emptied after
        // success.
        assertEquals("50700.00|5000.00", ApiResponse.getBalance());
        assertTrue(firm.getText().toString().isEmpty());
    }
}
