/*
 * Exercises the wallet transfer, discount redemption and add-money screens as a retailer. Each is
 * opened from the home grid and driven through its views. Dialog messages, view text and the
 * balances cached in ApiResponse are checked after every reply. Balances are read as a
 * "regular|DMR" string, starting from 5000.00 and 2000.00 for this member.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.GridItem;
import com.norvalia.request.BalanceRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Wallet transfer, discount redemption and add money, by the retailer 9000000003 (regular Rs 5000,
 * DMR Rs 2000), against the server replacement.
 */
public class WalletJobTest extends WalletTestBase {

    /**
     * Reads any TextView's text by id, including the EditText fields, which extend TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the amount, then submits. The amount checks run on the click, so each call in the
     * validation test triggers one check.
     */
    private static void transfer(WalletTransfer screen, String amount) {
        ((EditText) screen.findViewById(R.id.samount)).setText(amount);
        screen.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void walletTransferMovesMoneyToTheDmrWalletLessTheCharge() throws Exception {
        WalletTransfer screen = openTile(logInAs("9000000003", "ret123"), R.string.txt_wallet_transfer, WalletTransfer.class);
        assertEquals("5000.00", text(screen, R.id.avamount));
        ((EditText) screen.findViewById(R.id.remarks)).setText("Float for DMR");
        transfer(screen, "1000");
        // The confirmation is shown before anything is sent and lists the 1% charge: 1% of 1000 is
        // 10.00.
        idleUntil(() -> "Amount : 1000.0\nDisc(%) : 1.0\nDisc(Rs) : 10.00\nTransfer Amount : 1000.0\n".equals(message()));
        press(android.R.id.button1);
        // What reaches the DMR wallet is the amount less the charge: 1000 − 10 = 990.00.
        idleUntil(() -> message() != null && message().matches("Rs 990.00 transferred to your DMR wallet. Trn No \\d+"));

        // Regular 5000 − 1000 = 4000.00 and DMR 2000 + 990 = 2990.00, joined by a bar.
        assertEquals("4000.00|2990.00", ApiResponse.getBalance());
        assertEquals("4000.00", text(screen, R.id.avamount));
        // The remarks field is cleared after a successful transfer.
        assertEquals("", text(screen, R.id.remarks));
    }

    @Test
    public void walletTransferChecksTheAmountAgainstTheAvailableBalance() throws Exception {
        WalletTransfer screen = openTile(logInAs("9000000003", "ret123"), R.string.txt_wallet_transfer, WalletTransfer.class);
        transfer(screen, "");
        assertEquals("Please Enter Transfer Amount", message());
        // A fraction below one and a bare decimal point get the same validity message.
        transfer(screen, "0.5");
        assertEquals("Please Enter Valid Transfer Amount", message());
        transfer(screen, ".");
        assertEquals("Please Enter Valid Transfer Amount", message());
        // One paisa more than the 5000.00 available is refused before any request is sent.
        transfer(screen, "5000.01");
        assertEquals("Insufficient Available Amount for Settlement", message());
    }

    @Test
    public void walletTransferReportsAnEmptyReplyToTheConfirmation() throws Exception {
        WalletTransfer screen = openTile(logInAs("9000000003", "ret123"), R.string.txt_wallet_transfer, WalletTransfer.class);
        transfer(screen, "1000");
        idleUntil(() -> message() != null && message().startsWith("Amount : 1000.0"));
        // The empty-reply server is started only after the confirmation has appeared. Only the
        // confirmed transfer meets it, and it is stopped at the end.
        HttpServer empty = emptyReplies();
        press(android.R.id.button1);
        waitForMessage(screen.getString(R.string.common_error));
        empty.stop(0);
    }

    @Test
    public void redeemMovesEarnedDiscountIntoTheWallet() throws Exception {
        HomePage home = logInAs("9000000003", "ret123");
        // A Rs 200 Airtel recharge earns the retailer 2.5%, Rs 5.
        boolean[] done = new boolean[1];
        // Sends a recharge of 200 directly through the request class, so the retailer has discount
        // to redeem; the callback only flags completion.
        new BalanceRequest(home, reply -> done[0] = true, "9812345678", 200, 0, "", "RA", "BALANCE", "DISCOUNT", "TRUE")
                .execute("MobileRecharge");
        idleUntil(() -> done[0]);
        // No build of the grid lists the redeem tile; the grid opens the dialog for one that does.
        AppGlobals.serviceList.add(new GridItem(home.getString(R.string.redeem), R.drawable.ic_wallet));
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        grid.getAdapter().notifyDataSetChanged();
        tapTile(home, R.string.redeem);
        home.getFragmentManager().executePendingTransactions();
        DialogFragment redeem = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        // 2.5% of the 200 recharge gives 5.00 discount.
        assertEquals("Discount : 5.00", ((TextView) redeem.getDialog().findViewById(R.id.redeem_discount)).getText().toString());

        EditText amount = redeem.getDialog().findViewById(R.id.redeem_amount);
        // Asking for 6 is above the 5.00 available and is refused with the limit in the message.
        amount.setText("6");
        redeem.getDialog().findViewById(R.id.btnRedeem).performClick();
        waitForMessage("You can redeem up to Rs 5.00");
        amount.setText("5");
        redeem.getDialog().findViewById(R.id.btnRedeem).performClick();
        idleUntil(() -> message() != null && message().matches("Rs 5.00 discount redeemed to your wallet. Trn No \\d+"));
        // Regular 5000 − 200 recharge + 5 redeemed = 4805.00; DMR is untouched and the discount
        // drops to 0.00.
        assertEquals("4805.00|2000.00", ApiResponse.getBalance());
        assertEquals("0.00", ApiResponse.getDiscount());
    }

    @Test
    public void addMoneyShowsThePayInAccountsAndPaysByUpi() throws Exception {
        AddMoney screen = openTile(logInAs("9000000003", "ret123"), R.string.txt_addmoney, AddMoney.class);
        assertEquals("State Bank of India", text(screen, R.id.bankname));
        assertEquals("30012345678", text(screen, R.id.accountno));
        assertEquals("SBIN0001234", text(screen, R.id.ifsc));
        assertEquals("dalsavio@upi", text(screen, R.id.upi));

        // Tapping the pay-in ID copies it to the clipboard.
        screen.findViewById(R.id.upi).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dalsavio@upi", clipboard.getText().toString());

        ((EditText) screen.findViewById(R.id.ed_amount)).setText("250");
        screen.findViewById(R.id.btnupi).performClick();
        // The pay button starts a chooser for a result with request code 123, and the payment
        // intent is carried inside it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(123, chooser.requestCode);
        Intent pay = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The typed 250 appears as the am parameter of the payment URI, in INR.
        assertEquals(Uri.parse("upi://pay?pa=dalsavio@upi&pn=Ravi Kumar&am=250&cu=INR"), pay.getData());
        // A RESULT_OK result for the chooser clears the amount field.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("", text(screen, R.id.ed_amount));
    }

    @Test
    public void addMoneyDownloadsAndSharesTheQrCode() throws Exception {
        AddMoney screen = openTile(logInAs("9000000003", "ret123"), R.string.txt_addmoney, AddMoney.class);
        File qr = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DalsavioQRCODE/QRCode.jpeg");
        // Any earlier file is removed first, so a non-zero length proves this download wrote it.
        qr.delete();

        screen.findViewById(R.id.btnsdownload).performClick();
        waitForMessage("Download Completed Please Check IN File Meanger /DalsavioQRCODE");
        assertTrue(qr.length() > 0);

        // Earlier started activities are dropped, so started returns the share intent from this
        // tap.
        clearStarted();
        screen.findViewById(R.id.btnshare).performClick();
        Intent share = started(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The shared image is a content URI the resolver can open; read returns -1 only at end of
        // stream, so a result of 0 or more means at least one byte.
        assertTrue(screen.getContentResolver().openInputStream(image).read() >= 0);
    }
}
