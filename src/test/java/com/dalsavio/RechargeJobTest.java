/*
 * Robolectric tests that run recharges, bill payments and their reports as a user would, and check
 * both the screens and the balances the server reports back. Helpers open home grid tiles and
 * tabs, lay out RecyclerViews so their rows exist, find rows by any text they show, and turn
 * started intents into live activities. A payment follows the same order every time: fill fields,
 * click the action button, read the confirmation alert, press its positive button, then wait in
 * confirmAndPay until the progress indicator is gone and a newer reply alert shows. Results are
 * read from static state: ApiResponse's cached balance, the latest shadow dialogs and toasts, and
 * the started-intent queue.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.UserCache;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import server.Records;

/**
 * Recharges and their history against the server replacement, started as a user starts them: the
 * operator grid and general information, prepaid, DTH (operator check, customer info), postpaid
 * bills, the payment and wallet choices, check operator, the mini statement and last recharges,
 * transaction status with receipt and complaint; then the checks and refusals they rest on.
 */
public class RechargeJobTest extends ServerTestBase {

    /** Logs in and waits until the home page has stored the service list the recharge screens read. */
    static HomePage logInWithServices(String userId, String password) throws InterruptedException {
        // The recharge screens read the operator and service data from the local database table
        // that the home page fills after login, so tests that open them must wait for at least one
        // row.
        HomePage home = logIn(userId, password);
        idleUntil(() -> {
            // A new helper and cursor are opened on every poll, so each cursor is closed before
            // the result is returned.
            Cursor services = new DatabaseHelper(home).getAllRows(DatabaseHelper.SERVICE_TABLE);
            boolean stored = services.getCount() > 0;
            services.close();
            return stored;
        });
        return home;
    }

    /** A list laid out tall enough to hold all its rows. */
    static RecyclerView laidOut(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Fixed width and a height of up to 10000 pixels, so every row is laid out as a child; a
        // list whose rows need more height would still lose its last ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /** Taps the row of a list or grid that shows the given text. */
    static void tapRow(Activity activity, int listId, String title) {
        RecyclerView list = laidOut(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A substring match on all the row's text, so the first row in layout order that
            // contains the title anywhere is tapped; a short title can match a longer name.
            if (allText(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        // The failure message lists the list's whole text, so it shows which rows were there.
        throw new AssertionError("No row " + title + " in " + allText(list));
    }

    /** All the text a view tree shows, one piece a line. */
    static String allText(View view) {
        // A TextView and its subclasses, such as EditText and Button, are leaves; other leaf views
        // add nothing. Text is collected depth first, one value per line, so a grid of two tiles
        // reads "A\nB\n".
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
        // The loop skips implicit intents addressed to the permission controller package, which
        // the app starts to ask for permissions. It returns null once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getPackage() != null
                && intent.getPackage().contains("permissioncontroller"));
        return intent;
    }

    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the profile tests' helper, a dismissed dialog counts as none, so a confirmation
        // that has already closed is not read as the reply.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the latest plain dialog (the info dialogs), or "" when none shows. */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" rather than null so callers can call contains on the result. The text comes
        // from the whole window, title and buttons included.
        return dialog == null || !dialog.isShowing() ? "" : allText(dialog.getWindow().getDecorView());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String selectedOperator(Activity activity) {
        // The spinner's items are OperatorItem objects; the selected one's name is the operator
        // the screen will pay.
        return ((OperatorItem) ((Spinner) activity.findViewById(R.id.oprList)).getSelectedItem()).getOperatorName();
    }

    static void pickOperator(Activity activity, String name) throws InterruptedException {
        Spinner spinner = activity.findViewById(R.id.oprList);
        for (int i = 0; i < spinner.getCount(); i++) {
            // String.valueOf turns a null operator name into "null", so an item without a name is
            // skipped rather than throwing.
            if (String.valueOf(((OperatorItem) spinner.getItemAtPosition(i)).getOperatorName()).equals(name)) {
                spinner.setSelection(i);
                // A condition that is already true only makes the looper run its pending work, so
                // the spinner's selection listener has fired before the caller goes on.
                idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("No operator " + name);
    }

    /** Clicks CONFIRM on the confirmation dialog, then waits for the payment's reply dialog. */
    static String confirmAndPay() throws InterruptedException {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog must be the latest alert when this is called, so callers must
        // have passed the screen's own checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for a different dialog keeps the still-latest confirmation from counting as the
        // reply. Waiting for the progress to close means the request has been fully handled.
        idleUntil(() -> !BasePage.isProgressShowing() && ShadowAlertDialog.getLatestAlertDialog() != confirm
                && latestAlert() != null);
        return latestAlert();
    }

    /** Opens a home grid tile, then the screen it starts. */
    static <T extends Activity> T openTile(HomePage home, int titleRes, Class<T> screen) throws InterruptedException {
        tapRow(home, R.id.home_recycler_view, home.getString(titleRes));
        Intent started = nextScreen(home);
        // Checks that the tile opened the expected screen before building it, so a wrong tile
        // fails here and not with a cast error later.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return startActivity(screen, started);
    }

    /** Opens a tab of HomePage's bottom navigation. */
    static void openTab(HomePage home, int itemId) throws InterruptedException {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(itemId);
        // Setting the selected item only queues the tab change; idling lets the new tab's views
        // appear.
        idleUntil(() -> true);
    }

    /** A prepaid recharge through the Prepaid screen the home grid opens; returns the reply shown. */
    static String rechargePrepaid(HomePage home, String operator, String number, String amount) throws InterruptedException {
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);
        pickOperator(prepaid, operator);
        type(prepaid, R.id.pCustomermobile, number);
        type(prepaid, R.id.pAmount, amount);
        // The SMS PIN the seeded member has on the server; a different value is refused locally.
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button4).performClick();
        return confirmAndPay();
    }

    @Test
    public void prepaidRechargeFromTheHomeGridPaysFromTheWallet() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);

        pickOperator(prepaid, "Jio");
        type(prepaid, R.id.pCustomermobile, "7012345678");
        type(prepaid, R.id.pAmount, "100");
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button4).performClick();
        // The confirmation repeats the operator, number and amount exactly as typed, one per line.
        assertEquals("Operator : Jio\nMobile No : 7012345678\nAmount : 100", latestAlert());

        String reply = confirmAndPay();
        assertTrue(reply, reply.startsWith("Recharge of Rs 100.00 for 7012345678 on Jio is successful."));
        // The balance is cached as two pipe-separated amounts. Every test starts from
        // 5000.00|2000.00, so a 100 recharge leaves 4900.00 in the first part and the second
        // unchanged.
        assertEquals("4900.00|2000.00", ApiResponse.getBalance());
        // Pressing OK on the reply and idling must send the user back to the home page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomePage.class.getName(), nextScreen(prepaid).getComponent().getClassName());
    }

    @Test
    public void dthRechargeFindsTheOperatorShowsTheCustomerAndPays() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        DTH dth = openTile(home, R.string.lbl_dth, DTH.class);

        // Typed digit by digit: the prefix sets the id's length, which starts the operator check.
        EditText customerId = dth.findViewById(R.id.pCustomermobile);
        for (int i = 1; i <= 10; i++) {
            // Each setText fires the watcher with one more digit, from "1" to "1234567890".
            customerId.setText("1234567890".substring(0, i));
        }
        // idleUntilAnswered comes from the base class and waits out the operator lookup that the
        // id started.
        idleUntilAnswered();
        assertEquals("TATA PLAY", selectedOperator(dth));

        dth.findViewById(R.id.info_btn).performClick();
        // The info button fetches the customer's details into a plain dialog, which must be
        // dismissed before the payment so later dialog reads are not confused.
        idleUntil(() -> latestDialogText().contains("Customer Name : Vikram Singh"));
        assertTrue(latestDialogText().contains("Monthly Recharge : Rs 350.00"));
        ShadowDialog.getLatestDialog().dismiss();

        type(dth, R.id.pAmount, "350");
        type(dth, R.id.pPin, "3333");
        dth.findViewById(R.id.button4).performClick();
        assertEquals("Operator : TATA PLAY\nType : Topup\nCustomer ID : 1234567890\nAmount : 350", latestAlert());
        String reply = confirmAndPay();
        assertTrue(reply, reply.startsWith("Recharge of Rs 350.00 for 1234567890 on TATA PLAY is successful."));
        // 5000 minus 350 gives 4650.00; the second balance is untouched.
        assertEquals("4650.00|2000.00", ApiResponse.getBalance());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomePage.class.getName(), nextScreen(dth).getComponent().getClassName());
    }

    @Test
    public void postpaidBillFromTheOperatorGridShowsTheBillAndPaysIt() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        OperatorGrid grid = openTile(home, R.string.lbl_postpaid, OperatorGrid.class);
        tapRow(grid, R.id.recycler_view, "Airtel Postpaid");
        Postpaid postpaid = startActivity(Postpaid.class, nextScreen(grid));
        assertEquals("Airtel Postpaid", selectedOperator(postpaid));
        // The operator's customer care number comes with the grid's selection and is shown on the
        // bill screen.
        assertEquals("121", ((TextView) postpaid.findViewById(R.id.txtcus_num)).getText().toString());

        type(postpaid, R.id.pCustomermobile, "9812345678");
        // The same button fetches the bill before payment and again after it.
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
        // The bill amount of 799 is taken from the first balance: 5000 - 799 = 4201.00.
        assertEquals("4201.00|2000.00", ApiResponse.getBalance());

        // The bill is settled on the server.
        postpaid.findViewById(R.id.btnRoffer).performClick();
        // The second fetch shows a zero bill, so the payment was recorded on the server and not
        // only in the app's balance.
        idleUntil(() -> latestDialogText().contains("Bill Amount : 0.00"));
    }

    @Test
    public void operatorGridListsTheCategorysOperatorsWithTheirLogosAndOpensTheOneTapped() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);
        // Back on the prepaid screen starts the operator grid, which is the intent read next.
        prepaid.onBackPressed();
        OperatorGrid grid = startActivity(OperatorGrid.class, nextScreen(prepaid));
        // All four prepaid operators are shown, in the server's order.
        assertEquals("Airtel\nJio\nVi\nBSNL\n", allText(grid.findViewById(R.id.recycler_view)));
        // The logos the rows lack are fetched and kept for the next time.
        File logos = new File(new BasePage().getImageStorageDir(), UserSession.getDirectoryName());
        // Two logo files are expected to be written by the grid after the screen opens; the wait
        // fails if they never appear.
        idleUntil(() -> new File(logos, "pr3.jpg").exists() && new File(logos, "pr4.jpg").exists());

        tapRow(grid, R.id.recycler_view, "Vi");
        Intent opened = nextScreen(grid);
        assertEquals(Prepaid.class.getName(), opened.getComponent().getClassName());
        // The grid passes the tapped operator's customer care number as the "operhelp" extra; the
        // prepaid screen shows it.
        assertEquals("199", opened.getStringExtra("operhelp"));
        prepaid = startActivity(Prepaid.class, opened);
        assertEquals("Vi", selectedOperator(prepaid));
        assertEquals("199", ((TextView) prepaid.findViewById(R.id.txtcus_num)).getText().toString());
    }

    @Test
    public void generalInformationListsACategorysOperatorsWithTheirCustomerCare() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        openTab(home, R.id.nav_support);
        tapRow(home, R.id.complaint_recycler_view, home.getString(R.string.genralinfo));
        GeneralInformation info = startActivity(GeneralInformation.class, nextScreen(home));
        tapRow(info, R.id.recycler_view, info.getString(R.string.lbl_postpaid));

        Intent category = nextScreen(info);
        // The category tap passes a TAG extra that makes the operator grid list that category with
        // customer care numbers.
        assertEquals("Postpaidtollfree", category.getStringExtra("TAG"));
        OperatorGrid grid = startActivity(OperatorGrid.class, category);
        // Only the category's operators are listed.
        assertEquals("Airtel Postpaid\nJio Postpaid\n", allText(grid.findViewById(R.id.recycler_view)));
        tapRow(grid, R.id.recycler_view, "Jio Postpaid");
        Postpaid postpaid = startActivity(Postpaid.class, nextScreen(grid));
        assertEquals("199", ((TextView) postpaid.findViewById(R.id.txtcus_num)).getText().toString());
    }

    @Test
    public void dthActivationOpensTheChosenOperatorsDthScreen() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        DTHActivation_connection activation = openTile(home, R.string.dth_activation, DTHActivation_connection.class);
        // The activation screen lists the DTH operators, and the row tapped selects that operator
        // on the DTH screen.
        assertEquals("TATA PLAY\nAIRTEL DIGITAL TV\nDISH TV\n", allText(activation.findViewById(R.id.recycler_view)));
        tapRow(activation, R.id.recycler_view, "DISH TV");
        DTH dth = startActivity(DTH.class, nextScreen(activation));
        assertEquals("DISH TV", selectedOperator(dth));

        // An 11-digit id is typed here; it is only used for the info lookup, which reports the
        // account's status.
        type(dth, R.id.pCustomermobile, "01234567890");
        dth.findViewById(R.id.info_btn).performClick();
        idleUntil(() -> latestDialogText().contains("Status : Deactive"));
    }

    @Test
    public void checkOperatorShowsTheOperatorFoundInTheResultSheet() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        home.findViewById(R.id.nav_support).performClick();
        idleUntil(() -> home.findViewById(R.id.complaint_recycler_view) != null);
        // The profile tests' helpers are reused here: their row search uses the txtTitle view and
        // their intent wait filters by class.
        ProfileJobTest.clickRow(home.findViewById(R.id.complaint_recycler_view), "Check Operator");
        CheckOperator check = startActivity(CheckOperator.class, ProfileJobTest.nextStarted(home, CheckOperator.class));
        type(check, R.id.pCustomermobile, "3012345678");
        check.findViewById(R.id.button4).performClick();
        idleUntil(() -> latestDialogText().contains("AIRTEL DIGITAL TV"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // On a hit, the result sheet shows the operator block and hides the input block.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.operator_view).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.checkoperinp).getVisibility());
        sheet.dismiss();

        // Prepaid numbers are not looked up yet; the radios switch the field shown.
        ((RadioButton) check.findViewById(R.id.radio1)).setChecked(true);
        assertEquals(View.VISIBLE, check.findViewById(R.id.mobileid).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.customerid).getVisibility());
        check.findViewById(R.id.button4).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        ((RadioButton) check.findViewById(R.id.radio0)).setChecked(true);
        assertEquals(View.VISIBLE, check.findViewById(R.id.customerid).getVisibility());
    }

    @Test
    public void checkOperatorLoadsTheFoundOperatorsLogoAndLooksUpAgainAfterPrepaid() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        java.util.List<String> loaded = new java.util.ArrayList<>();
        // Picasso's static singleton is replaced by reflection with one whose request transformer
        // records every URI requested, so the test can see which logo was asked for. The old
        // instance is shut down so it does not stay running.
        Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        com.squareup.picasso.Picasso before = (com.squareup.picasso.Picasso) singleton.get(null);
        singleton.set(null, new com.squareup.picasso.Picasso.Builder(home).requestTransformer(request -> {
            loaded.add(String.valueOf(request.uri));
            return request;
        }).build());
        if (before != null) {
            before.shutdown();
        }
        CheckOperator check = startActivity(CheckOperator.class, new Intent(home, CheckOperator.class));
        ((RadioButton) check.findViewById(R.id.radio1)).setChecked(true);
        ((RadioButton) check.findViewById(R.id.radio0)).setChecked(true);
        type(check, R.id.pCustomermobile, "3012345678");
        check.findViewById(R.id.button4).performClick();
        // The wait needs both the sheet and at least one recorded image request, since the logo
        // loads separately from the reply.
        idleUntil(() -> latestDialogText().contains("AIRTEL DIGITAL TV") && !loaded.isEmpty());
        // Only the URI's ending is compared, so the test does not depend on the server's host or
        // port.
        assertTrue(String.valueOf(loaded), loaded.get(0).endsWith("/WSA/Web/Images/companylogo/12.jpg"));
    }

    @Test
    public void paymentOptionsOfferTheWalletWhenTheGatewayIsOn() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        // A member whose login reply turns the payment gateway on for its level.
        UserCache.data = new JSONObject(UserCache.data.toString()).put("GATEWAYSTATUS", "1")
                .put("GATEWAYLEVEL", "2").put("WALLETLEVEL", "1");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);
        pickOperator(prepaid, "Airtel");
        type(prepaid, R.id.pCustomermobile, "9812345678");
        type(prepaid, R.id.pAmount, "50");
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button4).performClick();
        // The gateway turns CONFIRM into a choice of payment method instead of paying straight
        // away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The options dialog is a list dialog, so a non-null list view marks it as the one now
        // showing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);

        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select Payment Option", options.getTitle().toString());
        // The first item shows the wallet with the cached two-part balance.
        assertEquals("Wallet Rs 5000.00|2000.00", options.getItems()[0].toString());
        assertEquals("Online Payment", options.getItems()[1].toString());
        // Choosing the wallet goes on to the normal payment and its reply.
        options.clickOnItem(0);
        idleUntil(() -> latestAlert() != null && latestAlert().startsWith("Recharge of Rs 50.00 for 9812345678 on Airtel"));
    }

    @Test
    public void walletChoiceHandsThePickedWalletToTheScreen() throws Exception {
        // A distributor holds a regular and a DMR wallet; a top-up to a member asks which one.
        logIn("9000000002", "dist123");
        // An intent built as the member screen would build it, with the member to top up and the
        // page type as extras.
        Intent topup = new Intent(RuntimeEnvironment.getApplication(), TopupTransfer.class)
                .putExtra("membercode", "RT1003").putExtra("memberfname", "Kumar Mobiles")
                .putExtra("membermob", "9000000003").putExtra("pagetype", "lowebal");
        // Opening the screen asks at once which wallet to use.
        TopupTransfer transfer = startActivity(TopupTransfer.class, topup);
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Wallet Selection", choice.getTitle().toString());
        assertEquals("DMR Wallet", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        // Picking an item only marks it; the positive button confirms the choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> transfer.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE);
        // The picked item at position 1 ends up stored as 2 in the shared static field.
        assertEquals(2, BaseActivity.selectedWalletIndex);
        assertEquals(transfer.getString(R.string.dmr_bal), ((TextView) transfer.findViewById(R.id.txt_bal)).getText().toString());
    }

    @Test
    public void miniStatementFromTheReportsTabListsTheLastRecharges() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        // A recharge made first gives the mini statement one row to show.
        rechargePrepaid(home, "Vi", "9712345678", "49");
        openTab(home, R.id.nav_reports);
        tapRow(home, R.id.report_recycler_view, home.getString(R.string.ministatement));
        LastRecharge mini = startActivity(LastRecharge.class, nextScreen(home));
        mini.findViewById(R.id.btnReferesh).performClick();
        ListView list = mini.findViewById(R.id.listLastRecharge);
        // The refresh request fills the ListView's adapter, and the wait needs exactly one row,
        // the recharge just made.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The adapter builds the row outside any layout, which is enough to read its text.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(allText(row), allText(row).contains("Vi  9712345678") && allText(row).contains("Rs : 49.00")
                && allText(row).contains("Success"));
    }

    @Test
    public void lastRechargeStatusFromAScreensMenuShowsTheLastRecharges() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        rechargePrepaid(home, "Airtel", "9812345678", "10");
        rechargePrepaid(home, "Jio", "7012345678", "20");
        AddMoney addMoney = openTile(home, R.string.txt_addmoney, AddMoney.class);
        shadowOf(addMoney).clickMenuItem(R.id.action_recharge_status);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        CharSequence[] lines = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // Two recharges give two lines, newest first.
        assertEquals(2, lines.length);
        assertTrue(lines[0].toString(), lines[0].toString().contains("Jio  7012345678\nRs 20.00  Success"));
        assertTrue(lines[1].toString(), lines[1].toString().contains("Airtel  9812345678\nRs 10.00  Success"));
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void transactionStatusFindsARechargePrintsItsReceiptAndTakesAComplaint() throws Exception {
        HomePage home = logInWithServices("9000000003", "ret123");
        String reply = rechargePrepaid(home, "Jio", "7012345678", "20");
        // The transaction number is the text between "Trn No " (7 characters) and the first comma
        // of the reply. For "... Trn No 42, ..." it gives "42"; this needs the first comma to come
        // after the number.
        String trnNo = reply.substring(reply.indexOf("Trn No ") + 7, reply.indexOf(","));
        TransactionStatus status = startActivity(TransactionStatus.class, new Intent(home, TransactionStatus.class));
        type(status, R.id.trn_custMob, "7012345678");
        status.findViewById(R.id.btn_trnstatus).performClick();
        RecyclerView list = status.findViewById(R.id.listTrnReport);
        idleUntil(() -> list.getAdapter() != null);
        // The list must be laid out before it has a first child to read.
        View row = laidOut(status, R.id.listTrnReport).getChildAt(0);
        assertTrue(allText(row).contains(trnNo));
        assertTrue(allText(row).contains("Rs : 20.00\nSuccess"));

        // Receipt: the page is rendered off screen and handed to the print service once loaded.
        row.findViewById(R.id.downloadrecip).performClick();
        // The adapter's basePage field and that page's webView field are read by reflection, since
        // the receipt WebView is never attached to a window.
        Object basePage = field(list.getAdapter(), "basePage");
        WebView receipt = (WebView) field(basePage, "webView");
        assertTrue(shadowOf(receipt).getLastLoadDataWithBaseURL().data.contains(trnNo));
        // Simulates the page finishing its load, which is when the app hands the page to the print
        // service.
        shadowOf(receipt).getWebViewClient().onPageFinished(receipt, null);
        // PrintRecorder recorded the job name, so the hand-off happened.
        assertEquals("Document", PrintRecorder.jobName);
        // After printing, the page's webView reference is cleared.
        assertNull(field(basePage, "webView"));

        // Complaint on the transaction.
        row.findViewById(R.id.cmplnt_image).performClick();
        idleUntil(() -> latestAlert() != null && latestAlert().startsWith("Trn No : " + trnNo));
        AlertDialog complaint = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty complaint the positive button must leave the dialog open.
        complaint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(complaint.isShowing());
        ((EditText) shadowOf(complaint).getView()).setText("Recharge not received");
        complaint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> latestAlert() != null && latestAlert().startsWith("Complaint registered."));
    }

    @Test
    public void prepaidChecksOperatorNumberAmountAndPinBeforeAnyRequest() throws Exception {
        // Each click below is checked right away, so each rule runs before any request. The rules
        // are checked in order: operator, number length, amount present, amount above zero, PIN
        // present, PIN length and PIN value.
        HomePage home = logInWithServices("9000000003", "ret123");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);
        View recharge = prepaid.findViewById(R.id.button4);
        recharge.performClick();
        assertEquals("Please select the operator", latestAlert());
        pickOperator(prepaid, "Jio");
        type(prepaid, R.id.pCustomermobile, "70123");
        recharge.performClick();
        assertEquals("Please enter a 10 digit mobile number", latestAlert());
        type(prepaid, R.id.pCustomermobile, "7012345678");
        recharge.performClick();
        assertEquals("Please enter the amount", latestAlert());
        type(prepaid, R.id.pAmount, "0");
        recharge.performClick();
        assertEquals("Please enter a correct amount", latestAlert());
        type(prepaid, R.id.pAmount, "10");
        recharge.performClick();
        assertEquals("Please enter your SMS PIN", latestAlert());
        type(prepaid, R.id.pPin, "33");
        recharge.performClick();
        assertEquals("The SMS PIN must have 4 digits", latestAlert());
        type(prepaid, R.id.pPin, "1234");
        recharge.performClick();
        assertEquals("Please enter the correct SMS PIN", latestAlert());
        idleUntil(() -> true);
        // The balance is still the starting value, so no refused attempt reached the server.
        assertEquals("5000.00|2000.00", ApiResponse.getBalance());
    }

    @Test
    public void aRechargeBeyondTheBalanceIsRefusedAndCanBeTriedAgain() throws Exception {
        // This member pays without an SMS PIN and holds Rs 200.
        HomePage home = logInWithServices("9000000005", "ret555");
        Prepaid prepaid = openTile(home, R.string.lbl_prepaid, Prepaid.class);
        // For this member the PIN field is hidden, so the screen goes to confirmation with only
        // operator, number and amount.
        assertEquals(View.GONE, prepaid.findViewById(R.id.pin).getVisibility());
        pickOperator(prepaid, "Airtel");
        type(prepaid, R.id.pCustomermobile, "9812345678");
        type(prepaid, R.id.pAmount, "500");
        View recharge = prepaid.findViewById(R.id.button4);
        recharge.performClick();
        // The server's refusal comes back as the reply dialog with the available balance.
        assertEquals("Insufficient balance. Available balance is Rs 200.00", confirmAndPay());
        // After the refusal the button must be clickable again so the recharge can be tried again.
        assertTrue(recharge.isClickable());
    }

    @Test
    public void aReusedTransactionRowShowsOnlyItsOwnCustomerName() throws Exception {
        for (String amount : new String[]{"100", "200", "300"}) {
            // Three recharges and one bill with a customer name are added straight to the server
            // for the same number, so they are all found by one search.
            Records.txn(server, "9000000003", "1", "5000123456", amount, 0, "Success");
        }
        Records.txn(server, "9000000003", "32", "5000123456", "640", 0, "Success");
        logIn("9000000003", "ret123");
        TransactionStatus status = startActivity(TransactionStatus.class, new Intent(RuntimeEnvironment.getApplication(), TransactionStatus.class));
        type(status, R.id.trn_custMob, "5000123456");
        status.findViewById(R.id.btn_trnstatus).performClick();
        RecyclerView list = status.findViewById(R.id.listTrnReport);
        idleUntil(() -> list.getAdapter() != null);
        // Newest first: the gas bill of Sunita Desai, then the recharges, in a list one row high
        // that keeps no rows aside: the bill's row comes back for a recharge.
        list.setItemViewCacheSize(0);
        View bill = null;
        // The loop goes on while the bill's view is not yet known, is detached, or still shows the
        // bill amount, for at most four positions. It stops once that view is attached again
        // showing another transaction.
        for (int i = 0; i < 4 && (bill == null || bill.getParent() == null || allText(bill).contains("Rs : 640.00")); i++) {
            list.scrollToPosition(i);
            // A 300-pixel height leaves room for only one row, so each scroll moves the previous
            // view off the screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 300);
            if (i == 0) {
                bill = list.getChildAt(0);
                assertEquals("Sunita Desai", ((TextView) bill.findViewById(R.id.custnm)).getText().toString());
            }
        }
        // The same View object is back in the list bound to a recharge, so the following check is
        // on a reused view.
        assertTrue(bill.getParent() == list && !allText(bill).contains("Rs : 640.00"));
        // The name view must be hidden when a row has no name, not left showing the bill's
        // customer name.
        assertEquals(View.GONE, bill.findViewById(R.id.custnm).getVisibility());
    }

    @Test
    public void transactionStatusNeedsExactlyOneKeyAndReportsAMiss() throws Exception {
        logIn("9000000003", "ret123");
        TransactionStatus status = startActivity(TransactionStatus.class, new Intent(RuntimeEnvironment.getApplication(), TransactionStatus.class));
        View search = status.findViewById(R.id.btn_trnstatus);
        search.performClick();
        // With both keys empty, the search is refused locally.
        assertEquals("Please enter the transaction number or the mobile number", latestAlert());
        type(status, R.id.trnno, "1");
        type(status, R.id.trn_custMob, "7012345678");
        search.performClick();
        // Both keys at once are refused too; clearing the transaction number leaves only the
        // mobile number, which is sent.
        assertEquals("Please enter either the transaction number or the mobile number, not both", latestAlert());
        type(status, R.id.trnno, "");
        search.performClick();
        // A number with no transactions gives the server's not-found message.
        idleUntil(() -> "Transaction not found".equals(latestAlert()));
    }

    /** Stands in for the system print service: keeps the name of the job the app hands it. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static, so a job name from one test stays for the next unless a print replaces it.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            // Returns null instead of a PrintJob; the app is not expected to use the return value.
            return null;
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
