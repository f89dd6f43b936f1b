/*
 * Drives two bill-payment flows end to end under Robolectric against a local test server. Each
 * test logs in, opens a category tile, picks a biller, waits for the form built from the server's
 * field list, fills it and checks what the screens and replies show. The first verifies and pays a
 * bill; the second reseeds the server with a biller that has extra dropdowns and checks their
 * options, the contact picker and the confirmation text. RechargeJobTest's helpers do the login,
 * the tile and row taps and the screen hops.
 */
package com.dalsavio;

import static com.dalsavio.RechargeJobTest.nextScreen;
import static com.dalsavio.RechargeJobTest.openTile;
import static com.dalsavio.RechargeJobTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.norvalia.AppController;
import com.norvalia.OSerDynamicDetail;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import server.Server;

/**
 * Utility bill payment (OSerDynamicDetail) from the home grid's category tiles, against the server
 * replacement: the biller's field list and master list, bill verification and payment.
 */
public class BillJobTest extends ServerTestBase {

    /** Grants the location permissions the bill form asks for and gives every provider this fix. */
    private static void giveTheDeviceALocation(Location here) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the fix, so whichever one the screen asks returns it.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    @Test
    public void electricityBillIsVerifiedAndPaidThroughTheBillersFields() throws Exception {
        // Logs in through RechargeJobTest's helper and lands on the home grid.
        HomePage home = RechargeJobTest.logInWithServices("9000000003", "ret123");
        OperatorGrid grid = openTile(home, R.string.lbl_electricity, OperatorGrid.class);
        tapRow(grid, R.id.recycler_view, "MSEDCL Electricity");
        // The form asks for the device's location, which the payment sends.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setAccuracy(20f);
        // Set before the screen starts, so a location read during start-up already finds the fix.
        giveTheDeviceALocation(here);
        OSerDynamicDetail bill = startActivity(OSerDynamicDetail.class, nextScreen(grid));
        ViewGroup form = bill.findViewById(R.id.detail_container);
        // The wait covers both the field list and field 312's master list. As the second test
        // shows, entry 0 is the select prompt, so a count of 4 means three options have arrived,
        // and selecting index 1 picks the first real option.
        idleUntil(() -> form.findViewWithTag("spinner312") != null
                && ((Spinner) form.findViewWithTag("spinner312")).getCount() == 4);

        ((EditText) form.findViewWithTag("txtField311")).setText("170012345678");
        ((Spinner) form.findViewWithTag("spinner312")).setSelection(1);
        bill.findViewById(R.id.btnVerify).performClick();
        EditText amount = form.findViewWithTag("txtField314");
        // The verification reply fills the amount field, so waiting on its text waits for that
        // reply; the same reply fills name field 313.
        idleUntil(() -> amount.getText().toString().equals("1250.00"));
        assertEquals("Ramesh Patil", ((EditText) form.findViewWithTag("txtField313")).getText().toString());

        ((EditText) form.findViewWithTag("txtFieldSMSPin")).setText("3333");
        bill.findViewById(R.id.btnSubmit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("170012345678"));
        // Logging in already showed a toast (the state list's); the reply shows the next one.
        int toasts = ShadowToast.shownToastCount();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("Bill payment of Rs 1250.00 for 170012345678 on MSEDCL Electricity is successful."));
        // The balances are kept as one string of two amounts joined by a bar.
        assertEquals("3750.00|2000.00", ApiResponse.getBalance());
        // The action of the next started intent names the home screen class, so a successful
        // payment returns home.
        assertEquals("com.dalsavio.HomePage", nextScreen(bill).getAction());
    }

    /** The phone's contacts, as the contact picker's answer is read: one contact with this number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row, whatever the uri or selection, holding the two
         * columns the screen reads; the other overrides do nothing because only query is used.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor contact = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // The number carries a country code and spaces; the second test expects 9822012345 in
            // the field, so the screen drops both.
            contact.addRow(new Object[]{"Asha", "+91 98220 12345"});
            return contact;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void billerWithTwoDropdownsListsEachItsOwnOptionsAndTakesAPickedContact() throws Exception {
        // The server gets a Google Play biller of the other-utility tile (its number field has the
        // phonebook icon) whose form also has two dropdowns, each with its own options.
        Path seed = Files.createTempFile("seed", ".txt");
        // Writes a copy of the shared seed to a temp file, with that biller's type changed and
        // three fields and their options appended, so the shared seed stays as it is for other
        // tests.
        Files.write(seed, (new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.txt")), StandardCharsets.UTF_8)
                .replace("name=Google Play Recharge|sms=OGP|type=11", "name=Google Play Recharge|sms=OGP|type=12")
                + "field|service=38|id=383|name=Region|type=master|max=4|pf=0|af=0|mnd=1\n"
                + "field|service=38|id=384|name=Card|type=choice|max=4|pf=0|af=0|mnd=1\n"
                // A dropdown that may be left empty, whose master list brings no entries.
                + "field|service=38|id=385|name=Plan|type=master|max=4|pf=0|af=0|mnd=0\n"
                + "option|field=383|df=North|vf=N1\noption|field=383|df=South|vf=S1\n"
                + "option|field=384|df=Gift card|vf=GC\noption|field=384|df=Top-up card|vf=TC\noption|field=384|df=Pass|vf=PS\n")
                .getBytes(StandardCharsets.UTF_8));
        // The base class's server is replaced by one started on the new seed. Port 0 takes any
        // free port, and the base URL property is pointed at it before login so every request goes
        // to the new server.
        server.stop();
        server = Server.start(0, seed);
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/WSA/");
        HomePage home = RechargeJobTest.logInWithServices("9000000003", "ret123");
        OperatorGrid grid = openTile(home, R.string.lbl_otherutility, OperatorGrid.class);
        tapRow(grid, R.id.recycler_view, "Google Play Recharge");
        giveTheDeviceALocation(new Location(LocationManager.NETWORK_PROVIDER));
        // The field list's reply queues a master-list request per dropdown; here both wait to be sent,
        // as they do behind other requests: the queue is held once the field list is answered.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        AtomicBoolean held = new AtomicBoolean();
        // compareAndSet lets only the first finished dispatch after this point stop the queue;
        // later events leave it alone.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && held.compareAndSet(false, true)) {
                queue.stop();
            }
        });
        OSerDynamicDetail bill = Robolectric.buildActivity(OSerDynamicDetail.class, nextScreen(grid)).setup().get();
        idleUntil(held::get);
        // Idling the main looper runs the field list's reply handler, which queues the master-list
        // requests on the stopped queue; restarting the queue then sends them together.
        shadowOf(Looper.getMainLooper()).idle();
        queue.start();
        idleUntilAnswered();
        ViewGroup form = bill.findViewById(R.id.detail_container);
        Spinner region = form.findViewWithTag("spinner383"), card = form.findViewWithTag("spinner384");
        // The three entries are the prompt plus North and South, and the card spinner's four are
        // the prompt plus its three options, so neither dropdown took the other's options.
        assertEquals(3, region.getCount());
        assertEquals(4, card.getCount());
        // allText of each row view ends with a newline, which is why every expected string does
        // too.
        assertEquals("--- Select ---\nNorth\nSouth\n", RechargeJobTest.allText(region.getAdapter().getView(0, null, region))
                + RechargeJobTest.allText(region.getAdapter().getView(1, null, region)) + RechargeJobTest.allText(region.getAdapter().getView(2, null, region)));
        assertEquals("Pass\n", RechargeJobTest.allText(card.getAdapter().getView(3, null, card)));

        // The phonebook icon opens the contact picker; the picked number fills the number field.
        EditText number = form.findViewWithTag("txtField381");
        // An ACTION_UP at x 10000 lies past the field's right edge, on the icon side, and opens
        // the picker.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 10, 0));
        // Registered under the contacts authority before the result arrives, so the screen's
        // lookup of the returned uri is answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Answers the picker intent the screen just started with RESULT_OK and a contacts data
        // uri.
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("9822012345", number.getText().toString());

        // Index 2 of region is South and index 1 of card is Gift card. The confirmation shows
        // option values, not labels, so they appear as S1 and GC, and the optional Plan, which has
        // no options, shows empty.
        region.setSelection(2);
        card.setSelection(1);
        ((EditText) form.findViewWithTag("txtField382")).setText("100");
        ((EditText) form.findViewWithTag("txtFieldSMSPin")).setText("3333");
        bill.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Mobile Number:9822012345\nAmount:100\nRegion:S1\nCard:GC\nPlan:",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
