/*
 * Robolectric tests that drive the profile tab and its settings screens by real clicks and check
 * what the server then holds. Each test logs in with the base class's logIn, reaches a screen by
 * tapping list rows, and turns the intent the app started into a live activity with startActivity,
 * because Robolectric records started intents instead of launching them. It then types into
 * fields, clicks, and polls with idleUntil until the expected dialog or toast appears. State is
 * shared across steps through static values: the latest alert dialog, the app-wide queue of
 * started intents, ApiResponse's cached member fields and BasePage's progress flag.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.ApiRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile tab, my details, edit profile and the settings list (change password, change SMS
 * PIN, forgot PIN, change mobile number), against the server replacement.
 */
public class ProfileJobTest extends ServerTestBase {

    /**
     * Reads the most recently created alert dialog, even one already dismissed, and returns null
     * only before any dialog exists.
     */
    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps the row of a menu list whose title is the given text. */
    static void clickRow(RecyclerView list, String title) {
        // A RecyclerView has no child views until it is measured and laid out, so without this the
        // loop would find no rows. Only rows that fit in the 2000-pixel height become children; a
        // title beyond that fails as missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row is assumed to hold a txtTitle TextView; a row without one throws a
            // NullPointerException rather than being skipped.
            if (title.equals(((TextView) row.findViewById(R.id.txtTitle)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * The next screen of the given class that the app starts (started intents are kept app-wide),
     * waiting for a reply that starts it.
     */
    static Intent nextStarted(Activity activity, Class<?> type) throws InterruptedException {
        // A one-element array lets the polling lambda hand its result out, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Each poll drains the whole queue: intents for other screens are thrown away for
            // good, and if several match, the last one wins. Because the queue is app-wide, this
            // can also consume intents started by other activities.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are skipped instead of causing a
                // NullPointerException.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in, opens the profile tab's Settings row and then the settings row with the title. */
    private static <T extends Activity> T openSetting(String title, Class<T> type) throws InterruptedException {
        // Every settings test starts from this member's session, so the expected values in the
        // tests are that member's server record.
        HomePage home = logIn("9000000003", "ret123");
        home.findViewById(R.id.nav_profile).performClick();
        // The profile tab's menu appears only after the tab switch has run on the looper, so the
        // wait must come before the list is read.
        idleUntil(() -> home.findViewById(R.id.manu_list) != null);
        clickRow(home.findViewById(R.id.manu_list), "Settings");
        // Two hops, each waiting for the started intent: profile menu to settings list, then
        // settings list to the chosen screen.
        settingList settings = startActivity(settingList.class, nextStarted(home, settingList.class));
        clickRow(settings.findViewById(R.id.settinglist), title);
        return startActivity(type, nextStarted(settings, type));
    }

    @Test
    public void myDetailsShowTheLoginReplysProfile() throws Exception {
        // The detail fields are filled from the member data held since login; no extra request is
        // awaited here.
        MyProfile profile = openSetting("My Details", MyProfile.class);

        assertEquals("RT1003", ((TextView) profile.findViewById(R.id.pro_mcode)).getText().toString());
        assertEquals("Kumar Mobiles", ((TextView) profile.findViewById(R.id.pro_firm)).getText().toString());
        assertEquals("ravi@kumar.example", ((TextView) profile.findViewById(R.id.pro_email)).getText().toString());
        assertEquals("Nair Distributors", ((TextView) profile.findViewById(R.id.pro_parent)).getText().toString());
    }

    @Test
    public void editProfileSavesTheNewDetails() throws Exception {
        MyProfile profile = openSetting("My Details", MyProfile.class);
        // The edit button only starts the edit screen; nextStarted then turns that intent into the
        // screen under test.
        profile.findViewById(R.id.btn_myprofile).performClick();
        EditProfile edit = startActivity(EditProfile.class, nextStarted(profile, EditProfile.class));
        // The prefilled field shows the edit screen reads the current profile before anything is
        // typed.
        assertEquals("Pune", ((EditText) edit.findViewById(R.id.edit_city)).getText().toString());

        type(edit, R.id.edit_city, "Mumbai");
        edit.findViewById(R.id.btn_editprofile).performClick();
        // The update request answers asynchronously, so only this success dialog proves the server
        // accepted the change.
        idleUntil(() -> "Profile updated successfully".equals(latestDialogMessage()));
        // The local cache is updated from the update reply, before any new login.
        assertEquals("Mumbai", ApiResponse.getCity());

        // The next login reads the details back from the server.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // logIn takes the next screen started: drop the ones started before.
        }
        // After the queue is drained, this fresh login refills ApiResponse from the server, so the
        // next assertion checks stored data rather than the cache set by the edit.
        logIn("9000000003", "ret123");
        assertEquals("Mumbai", ApiResponse.getCity());
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        // A password change needs the old password, a matching confirmation and the member's SMS
        // PIN.
        ChangePwd screen = openSetting("Change Password", ChangePwd.class);
        type(screen, R.id.oldpwd, "ret123");
        type(screen, R.id.newpwd, "new456");
        type(screen, R.id.confirmpwd, "new456");
        type(screen, R.id.smspin, "3333");
        screen.findViewById(R.id.btn_changepwd).performClick();
        idleUntil(() -> "Password changed successfully".equals(latestDialogMessage()));

        // Nothing is asserted afterwards; the test depends on logIn completing with the new
        // password.
        logIn("9000000003", "new456");
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        ChangePwd screen = openSetting("Change Password", ChangePwd.class);
        type(screen, R.id.oldpwd, "wrong1");
        type(screen, R.id.newpwd, "new456");
        type(screen, R.id.confirmpwd, "new456");
        type(screen, R.id.smspin, "3333");
        screen.findViewById(R.id.btn_changepwd).performClick();
        // The message comes from the server's reply, so a wrong old password gets past the local
        // checks and reaches the request.
        idleUntil(() -> "Old password is not correct".equals(latestDialogMessage()));
    }

    @Test
    public void changedSmsPinIsTheOneLaterRequestsSend() throws Exception {
        ChangeSmspin screen = openSetting("Change SMS PIN", ChangeSmspin.class);
        type(screen, R.id.oldpin, "3333");
        type(screen, R.id.newpin, "9876");
        type(screen, R.id.confirmpin, "9876");
        screen.findViewById(R.id.btn_changesmspin).performClick();
        idleUntil(() -> "SMS PIN changed successfully".equals(latestDialogMessage()));
        // The cached SMS PIN is replaced once the server confirms the change.
        assertEquals("9876", ApiResponse.getSmsPassword());

        // The array lets the anonymous callback pass the reply back to the test thread.
        String[] code = new String[1];
        new ApiRequest(screen, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                code[0] = response;
            }
        }, "", "").execute("GetClickToCallCounter");
        // The reply arrives on the looper, so the test polls until the callback has run.
        idleUntil(() -> code[0] != null);
        assertEquals("0", code[0]);
    }

    @Test
    public void forgotPinSendsThePinAndClosesTheProgress() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        // The settings list is opened straight from an intent, skipping the profile tab.
        settingList settings = startActivity(settingList.class, new Intent(home, settingList.class));
        clickRow(settings.findViewById(R.id.settinglist), "Forgot Pin");

        // Forgot PIN ends by opening the login screen; waiting for that intent also waits for the
        // reply to be handled.
        nextStarted(settings, LoginActivity.class);
        assertTrue(ShadowToast.showedToast("Your SMS PIN has been sent to 9000000003"));
        // The progress indicator is a static flag on BasePage; it must be cleared on success too.
        assertFalse(BasePage.isProgressShowing());
    }

    @Test
    public void forgotPinEmptyReplyClosesTheProgressWithAMessage() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        settingList settings = startActivity(settingList.class, new Intent(home, settingList.class));
        // The returned HttpServer answers with empty replies and is stopped at the end of the
        // test.
        com.sun.net.httpserver.HttpServer empty = emptyReplies();
        clickRow(settings.findViewById(R.id.settinglist), "Forgot Pin");
        // An empty reply must produce the app's generic error message instead of hanging with the
        // progress indicator shown.
        idleUntil(() -> home.getString(R.string.error_occured).equals(latestDialogMessage()));
        assertFalse(BasePage.isProgressShowing());
        empty.stop(0);
    }

    @Test
    public void changedMobileNumberIsTheOneLaterRequestsSend() throws Exception {
        ChangeMobNo screen = openSetting("Change Mobile Number", ChangeMobNo.class);
        type(screen, R.id.oldmobno, "9000000003");
        type(screen, R.id.newmobno, "9876543210");
        type(screen, R.id.smspin, "3333");
        screen.findViewById(R.id.btn_changemobno).performClick();
        // The success text repeats the new number, which the app shows from the reply.
        idleUntil(() -> "Mobile number changed successfully to 9876543210".equals(latestDialogMessage()));
        assertEquals("9876543210", ApiResponse.getMobileNumber());

        // Forgot PIN sends the member's number: the server knows the member by the new one.
        settingList settings = startActivity(settingList.class, new Intent(screen, settingList.class));
        // Opening Forgot PIN again after the change must use the cached new number.
        clickRow(settings.findViewById(R.id.settinglist), "Forgot Pin");
        nextStarted(settings, LoginActivity.class);
        assertTrue(ShadowToast.showedToast("Your SMS PIN has been sent to 9876543210"));
    }

    @Test
    public void settingsInputChecksRunBeforeAnyRequest() throws Exception {
        // Each screen is opened straight from an intent; every assertion follows its click with no
        // wait, which shows the checks run synchronously before any request.
        HomePage home = logIn("9000000003", "ret123");

        ChangePwd pwd = startActivity(ChangePwd.class, new Intent(home, ChangePwd.class));
        type(pwd, R.id.oldpwd, "ret123");
        type(pwd, R.id.newpwd, "new456");
        type(pwd, R.id.confirmpwd, "new457");
        pwd.findViewById(R.id.btn_changepwd).performClick();
        // The new password and its confirmation differ by one character, and this is caught before
        // the SMS PIN, which is left empty.
        assertEquals("New password and confirm password do not match", latestDialogMessage());

        ChangeSmspin pin = startActivity(ChangeSmspin.class, new Intent(home, ChangeSmspin.class));
        type(pin, R.id.oldpin, "3333");
        type(pin, R.id.newpin, "9876");
        type(pin, R.id.confirmpin, "9875");
        pin.findViewById(R.id.btn_changesmspin).performClick();
        assertEquals("New SMS PIN and confirm SMS PIN do not match", latestDialogMessage());
        // Once the confirmation matches, a wrong old PIN is rejected by comparing it with the
        // cached PIN, without asking the server.
        type(pin, R.id.oldpin, "1234");
        pin.findViewById(R.id.btn_changesmspin).performClick();
        assertEquals("Please enter the correct SMS PIN", latestDialogMessage());

        ChangeMobNo mob = startActivity(ChangeMobNo.class, new Intent(home, ChangeMobNo.class));
        type(mob, R.id.oldmobno, "9000000003");
        type(mob, R.id.newmobno, "9000000003");
        mob.findViewById(R.id.btn_changemobno).performClick();
        // A new number equal to the old one is refused locally; the SMS PIN is never typed on this
        // screen.
        assertEquals("New Mobile No must not same as Old Mobile No", latestDialogMessage());

        // No progress indicator and an unchanged cached PIN show that none of the refused inputs
        // sent a request.
        assertFalse(BasePage.isProgressShowing());
        assertEquals("3333", ApiResponse.getSmsPassword());
    }

    @Test
    public void profileTabShowsTheMemberOpensEditProfileAndLogsOut() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        home.findViewById(R.id.nav_profile).performClick();
        // The logout view exists only once the profile tab has been inflated, so its presence
        // marks the tab as ready.
        idleUntil(() -> home.findViewById(R.id.logout) != null);
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.nav_header_name)).getText().toString());
        assertEquals("9000000003", ((TextView) home.findViewById(R.id.nav_header_mobile)).getText().toString());

        home.findViewById(R.id.nav_header_edit_profile).performClick();
        // The header's edit link opens the edit screen; only the started intent is checked, and
        // the home page stays.
        nextStarted(home, EditProfile.class);

        home.findViewById(R.id.logout).performClick();
        nextStarted(home, LoginActivity.class);
        // Logout must both start the login screen and finish the home page, so Back cannot return
        // to the old session.
        assertTrue(home.isFinishing());
    }
}
