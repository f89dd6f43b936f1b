/*
 * Checks the login screen's other doors and the registration of a new member against the test
 * server. Each test opens LoginActivity, or logs in, and clicks a control. It takes the screen
 * that was started with nextStarted from ProfileJobTest, builds that screen with startActivity,
 * fills its fields with type, and waits on latestDialogMessage for the reply.
 */
package com.dalsavio;

import static com.dalsavio.ProfileJobTest.latestDialogMessage;
import static com.dalsavio.ProfileJobTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login screen's other doors (SMS formats, forgot password, enquiry) and the registration of a
 * new member from the home grid, against the server replacement.
 */
public class LoginDoorsJobTest extends ServerTestBase {

    /**
     * Sets the text directly, without typing, so no key events are sent.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void smsButtonListsTheSmsFormats() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sms).performClick();
        SMSActivityList sms = startActivity(SMSActivityList.class, nextStarted(login, SMSActivityList.class));

        ListView list = sms.findViewById(R.id.list_report);
        assertTrue(list.getAdapter().getCount() > 1);
        // The first row names the number to send SMS to, and the rows after it give the message
        // formats.
        assertEquals("Send SMS to 9000012345", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().endsWith("<Amount> <SMS PIN>"));
    }

    @Test
    public void forgotPasswordIsSentToTheRegisteredMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        ForgetPwd screen = startActivity(ForgetPwd.class, nextStarted(login, ForgetPwd.class));

        type(screen, R.id.fp_userid, "9000000003");
        screen.findViewById(R.id.btn_forgetpwd).performClick();
        idleUntil(() -> "Your password has been sent to your registered mobile number 9000000003".equals(latestDialogMessage()));
        // Confirming the success dialog returns the user to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(screen, LoginActivity.class);
    }

    @Test
    public void enquiryIsSentWithItsChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The enquiry handler is called as the layout's click would call it, here with a null
        // view.
        login.openEnquiry(null);
        Enquiry screen = startActivity(Enquiry.class, nextStarted(login, Enquiry.class));

        type(screen, R.id.enq_name, "Sunil");
        type(screen, R.id.enq_mobile, "98765");
        screen.findViewById(R.id.btn_enquiry).performClick();
        // A five-digit number is rejected on the screen itself: the dialog is read right after the
        // click, with no waiting.
        assertEquals("Please enter a 10 digit mobile number", latestDialogMessage());

        type(screen, R.id.enq_mobile, "9876512345");
        type(screen, R.id.enq_message, "I want to become a retailer");
        screen.findViewById(R.id.btn_enquiry).performClick();
        // Until a dialog appears the message is null; String.valueOf turns it into "null", so
        // startsWith never throws while polling.
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("Thank you for your enquiry. Enquiry No "));
    }

    @Test
    public void registeredMemberCanLogIn() throws Exception {
        HomePage home = logIn("9000000002", "dist123");
        // The registration screen fills its state spinner from the local state table, so the test
        // waits for states to be loaded before opening it.
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.STATE_TABLE).getCount() > 0);
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        // This class sets no screen size, so the grid is measured and laid out by hand at 480 by
        // 4000 pixels. Without this it may have no child views to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // The tile is matched by its displayed text, so the match depends on the default
            // locale's strings.
            if (((TextView) tile.findViewById(R.id.item_text)).getText().toString().equals("Registration")) {
                tile.performClick();
            }
        }
        Registration screen = startActivity(Registration.class, nextStarted(home, Registration.class));
        assertTrue(((Spinner) screen.findViewById(R.id.reg_state)).getCount() > 0);

        type(screen, R.id.reg_fname, "Sunil");
        type(screen, R.id.reg_firm, "Sunil Mobiles");
        type(screen, R.id.reg_mobile, "9876500011");
        screen.findViewById(R.id.btn_registration).performClick();
        // The reply names the firm and a member code that starts with RT.
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("Member Sunil Mobiles registered with member code RT"));

        while (org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity() != null) {
            // logIn takes the next screen started: drop the ones started before.
        }
        // The test passes only if the new number can log in with this password.
        logIn("9876500011", "Pass@0011");
    }
}
