/*
 * Checks BasePage helpers on Robolectric: the SMS PIN and date-range rules, and the service and
 * member lists read from the local database. setUp fills UserCache.data with the member's mobile
 * and SMS PIN and then calls ApiResponse.loadProfile, giving validateSmsPin a PIN to compare
 * against. Each failing check leaves its message in the static BasePage.validationMessage, or in
 * an alert for dates. The list tests insert rows through DatabaseHelper and read them back through
 * BasePage's loaders.
 */
package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.FirmContact;
import com.norvalia.model.MemberItem;
import com.norvalia.model.OperatorItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The rules BasePage's screens rest on: the SMS PIN and date-range checks, and the service and
 * member lists read back from the local tables.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePageRulesTest {

    private Context context;
    /**
     * BasePage is built with new rather than as an activity; each helper is given a context
     * instead.
     */
    private final BasePage page = new BasePage();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // UserCache.data must be set before loadProfile, which reads the profile from it.
        UserCache.data = new JSONObject().put("MOBILENO", "9000000003").put("SMSPWD", "3333");
        com.norvalia.model.ApiResponse.loadProfile();
    }

    @Test
    public void smsPinMustBeGivenFourLongAndTheMembersPin() {
        // Checks run in order: empty, then length, then match with the PIN from setUp, each with
        // its own message.
        assertFalse(page.validateSmsPin(context, ""));
        assertEquals("Please enter your SMS PIN", BasePage.validationMessage);
        assertFalse(page.validateSmsPin(context, "33"));
        assertEquals("The SMS PIN must have 4 digits", BasePage.validationMessage);
        assertFalse(page.validateSmsPin(context, "1234"));
        assertEquals("Please enter the correct SMS PIN", BasePage.validationMessage);
        assertTrue(page.validateSmsPin(context, "3333"));
    }

    @Test
    public void dateRangeMustRunForwardAndNotIntoTheFuture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar today = Calendar.getInstance();
        // Calendar months count from 0, so one is added to match the 1-based month the helper
        // takes.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);

        // The helper takes day, year and month for each end of the range; the first of January
        // last year through today passes.
        assertTrue(page.validateDateRange(activity, 1, y - 1, 1, m, y, d, "validatebothFromToDate"));
        // Swapping the ends makes the range run backward, which fails with a dialog.
        assertFalse(page.validateDateRange(activity, m, y, d, 1, y - 1, 1, "validatebothFromToDate"));
        assertEquals("Please enter proper date", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // An end date a year ahead is rejected as in the future.
        assertFalse(page.validateDateRange(activity, 1, y - 1, 1, m, y + 1, d, "validatebothFromToDate"));
        // Any other check name skips the range.
        assertTrue(page.validateDateRange(activity, m, y, d, 1, y - 1, 1, ""));
    }

    @Test
    public void operatorListsComeFromTheServiceTableByGroup() {
        ArrayList<OperatorItem> services = new ArrayList<>();
        // Four services with types 1 to 4; only the last is flagged as a bill service.
        services.add(service("1", "Airtel", "RA", "1", "0"));
        services.add(service("11", "Tata Play", "DT", "2", "0"));
        services.add(service("21", "Airtel Postpaid", "PA", "3", "0"));
        services.add(service("31", "MSEDCL Electricity", "EMS", "4", "1"));
        new DatabaseHelper(context).insertServices(DatabaseHelper.SERVICE_TABLE, services);

        // Type 2 gives the one DTH service, with a Select Operator prompt row put first.
        ArrayList<OperatorItem> dth = page.loadOperatorServices(context, "2", "d", "DTH");
        assertEquals(2, dth.size());
        assertEquals("Select Operator", dth.get(0).getName());
        assertEquals("Tata Play", dth.get(1).getOperatorName());
        assertEquals("DT", dth.get(1).getOperatorCode());
        assertEquals("11", dth.get(1).getServiceId());
        // The operator grid lists the operators without the prompt row.
        assertEquals(1, page.loadOperatorServices(context, "2", "d", "OperatorGrid").size());

        // The report list starts with an All row and, with these four services inserted, has four
        // rows in all.
        ArrayList<OperatorItem> report = page.getOperatorServices(context);
        assertEquals(4, report.size());
        assertEquals("All", report.get(0).getName());

        // With true, the bill list has a first row with SMS code 0, then the one flagged service,
        // EMS.
        ArrayList<OperatorItem> bills = page.getUbServices(context, true);
        assertEquals(2, bills.size());
        assertEquals("0", bills.get(0).getSmsCode());
        assertEquals("EMS", bills.get(1).getCode());
    }

    @Test
    public void memberSearchMatchesTheStartOfFirmNameOrNumber() {
        ArrayList<MemberItem> members = new ArrayList<>();
        members.add(member("RT1003", "Kumar Mobiles", "9000000003"));
        members.add(member("RT1004", "Shah Telecom", "9000000004"));
        new DatabaseHelper(context).insertMembers(DatabaseHelper.MEMBER_TABLE, members);

        // An empty filter returns both members.
        assertEquals(2, page.loadMembersByFilter(context, "").size());
        ArrayList<FirmContact> found = page.loadMembersByFilter(context, "Shah");
        assertEquals(1, found.size());
        assertEquals("RT1004", found.get(0).getMemberId());
        assertEquals("9000000004", found.get(0).getMobileNo());
        assertEquals(1, page.loadMembersByFilter(context, "9000000003").size());
        // Telecom is inside a firm name but not at its start, so nothing matches.
        assertEquals(0, page.loadMembersByFilter(context, "Telecom").size());
        assertEquals("Kumar Mobiles", page.loadMembers(context).get(0).getFirmName());
    }

    /**
     * The same id is used for the service and the operator, and the flag is parsed to an int.
     */
    private static OperatorItem service(String id, String name, String sms, String type, String ub) {
        OperatorItem item = new OperatorItem();
        item.setServiceId(id);
        item.setServiceName(name);
        item.setSmsCode(sms);
        item.setServiceType(type);
        item.setOperatorId(id);
        item.setUbServices(Integer.parseInt(ub));
        item.setRemarks("");
        item.setCustomerCare("");
        return item;
    }

    private static MemberItem member(String code, String firm, String mobile) {
        MemberItem item = new MemberItem();
        item.setMemberCode(code);
        item.setFirmName(firm);
        item.setMemberName(firm);
        item.setMobileNumber(mobile);
        item.setBalance("100.00");
        return item;
    }
}
