package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recharges from the home grid against the server replacement: prepaid, DTH (operator check,
 * customer info, payment), and the checks and refusals they rest on.
 */
public class RechargeJobTest extends ServerTestBase {

    /** Taps the row of a list or grid whose text (item_text) is the given title. */
    static void tapRow(Activity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (allText(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + title + " in " + allText(list));
    }

    /** All the text a view tree shows, one piece a line. */
    static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The next screen an activity started, past the system's permission prompts. */
    static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getPackage() != null
                && intent.getPackage().contains("permissioncontroller"));
        return intent;
    }

    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the latest plain dialog (the info dialogs), or "" when none shows. */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : allText(dialog.getWindow().getDecorView());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void pickOperator(Activity activity, String name) throws InterruptedException {
        Spinner spinner = activity.findViewById(R.id.oprList);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(((com.norvalia.model.OperatorItem) spinner.getItemAtPosition(i)).getOperatorName()).equals(name)) {
                spinner.setSelection(i);
                idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("No operator " + name);
    }

    /** Clicks CONFIRM on the confirmation dialog, then waits for the payment's reply dialog. */
    static String confirmAndPay() throws InterruptedException {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !BasePage.isProgressShowing() && ShadowAlertDialog.getLatestAlertDialog() != confirm
                && latestAlert() != null);
        return latestAlert();
    }

    /** Opens a home grid tile, then the screen it starts. */
    static <T extends Activity> T openTile(HomePage home, int titleRes, Class<T> screen) throws InterruptedException {
        tapRow(home, R.id.home_recycler_view, home.getString(titleRes));
        Intent started = nextScreen(home);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return startActivity(screen, started);
    }

    @Test
    public void prepaidRechargeFromTheHomeGridPaysFromTheWallet() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);

        pickOperator(prepaid, "Jio");
        type(prepaid, R.id.pCustomermobile, "7012345678");
        type(prepaid, R.id.pAmount, "100");
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button4).performClick();
        assertEquals("Operator : Jio\nMobile No : 7012345678\nAmount : 100", latestAlert());

        String reply = confirmAndPay();
        assertTrue(reply, reply.startsWith("Recharge of Rs 100.00 for 7012345678 on Jio is successful."));
        assertEquals("4900.00|2000.00", ApiResponse.getBalance());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HomePage.class.getName(), nextScreen(prepaid).getComponent().getClassName());
    }

    @Test
    public void dthRechargeFindsTheOperatorShowsTheCustomerAndPays() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        DTH dth = openTile(home, R.string.lbl_dth, DTH.class);

        // Typed digit by digit: the prefix sets the id's length, which starts the operator check.
        EditText customerId = dth.findViewById(R.id.pCustomermobile);
        for (int i = 1; i <= 10; i++) {
            customerId.setText("1234567890".substring(0, i));
        }
        idleUntil(() -> !BasePage.isProgressShowing());
        assertEquals("TATA PLAY", ((com.norvalia.model.OperatorItem) ((Spinner) dth.findViewById(R.id.oprList)).getSelectedItem()).getOperatorName());

        dth.findViewById(R.id.info_btn).performClick();
        idleUntil(() -> latestDialogText().contains("Customer Name : Vikram Singh"));
        assertTrue(latestDialogText().contains("Monthly Recharge : Rs 350.00"));
        ShadowDialog.getLatestDialog().dismiss();

        type(dth, R.id.pAmount, "350");
        type(dth, R.id.pPin, "3333");
        dth.findViewById(R.id.button4).performClick();
        assertEquals("Operator : TATA PLAY\nType : Topup\nCustomer ID : 1234567890\nAmount : 350", latestAlert());
        String reply = confirmAndPay();
        assertTrue(reply, reply.startsWith("Recharge of Rs 350.00 for 1234567890 on TATA PLAY is successful."));
        assertEquals("4650.00|2000.00", ApiResponse.getBalance());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HomePage.class.getName(), nextScreen(dth).getComponent().getClassName());
    }

    @Test
    public void postpaidBillFromTheOperatorGridShowsTheBillAndPaysIt() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        OperatorGrid grid = openTile(home, R.string.lbl_postpaid, OperatorGrid.class);
        tapRow(grid, R.id.recycler_view, "Airtel Postpaid");
        Postpaid postpaid = startActivity(Postpaid.class, nextScreen(grid));
        assertEquals("Airtel Postpaid", ((com.norvalia.model.OperatorItem) ((Spinner) postpaid.findViewById(R.id.oprList)).getSelectedItem()).getOperatorName());
        assertEquals("121", ((TextView) postpaid.findViewById(R.id.txtcus_num)).getText().toString());

        type(postpaid, R.id.pCustomermobile, "9812345678");
        postpaid.findViewById(R.id.btnRoffer).performClick();
        idleUntil(() -> latestDialogText().contains("Bill Amount : 799.00"));
        assertTrue(latestDialogText().contains("PP5001\nPriya Menon"));
        ShadowDialog.getLatestDialog().dismiss();

        type(postpaid, R.id.pAmount, "799");
        type(postpaid, R.id.pPin, "3333");
        postpaid.findViewById(R.id.button2).performClick();
        assertEquals("Operator : Airtel Postpaid\nMobile No : 9812345678\nAmount : 799", latestAlert());
        String reply = confirmAndPay();
        assertTrue(reply, reply.startsWith("Bill payment of Rs 799.00 for 9812345678 on Airtel Postpaid is successful."));
        assertEquals("4201.00|2000.00", ApiResponse.getBalance());

        // The bill is settled on the server.
        postpaid.findViewById(R.id.btnRoffer).performClick();
        idleUntil(() -> latestDialogText().contains("Bill Amount : 0.00"));
    }
}
