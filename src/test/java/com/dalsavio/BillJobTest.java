package com.dalsavio;

import static com.dalsavio.RechargeJobTest.nextScreen;
import static com.dalsavio.RechargeJobTest.openTile;
import static com.dalsavio.RechargeJobTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.OSerDynamicDetail;
import com.norvalia.model.ApiResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Utility bill payment (OSerDynamicDetail) from the home grid's category tiles, against the server
 * replacement: the biller's field list and master list, bill verification and payment.
 */
public class BillJobTest extends ServerTestBase {

    @Test
    public void electricityBillIsVerifiedAndPaidThroughTheBillersFields() throws Exception {
        HomePage home = RechargeJobTest.logInWithServices("9000000003", "ret123");
        OperatorGrid grid = openTile(home, R.string.lbl_electricity, OperatorGrid.class);
        tapRow(grid, R.id.recycler_view, "MSEDCL Electricity");
        // The form asks for the device's location, which the payment sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setAccuracy(20f);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        OSerDynamicDetail bill = startActivity(OSerDynamicDetail.class, nextScreen(grid));
        ViewGroup form = bill.findViewById(R.id.detail_container);
        idleUntil(() -> form.findViewWithTag("spinner312") != null
                && ((Spinner) form.findViewWithTag("spinner312")).getCount() == 4);

        ((EditText) form.findViewWithTag("txtField311")).setText("170012345678");
        ((Spinner) form.findViewWithTag("spinner312")).setSelection(1);
        bill.findViewById(R.id.btnVerify).performClick();
        EditText amount = form.findViewWithTag("txtField314");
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
        assertEquals("3750.00|2000.00", ApiResponse.getBalance());
        assertEquals("com.dalsavio.HomePage", nextScreen(bill).getAction());
    }
}
