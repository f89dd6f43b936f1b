/*
 * Drives the retailer's support tab through Robolectric. Each test logs in, switches to the
 * support tab, clicks a row by its title and starts the activity that click requested, then checks
 * dialogs, list contents or queued request counts. A complaint made through registerComplaint is
 * what the status list and the chat's first message later read back, so a test that needs one must
 * register it itself first. Row clicking, dialog reading and started-intent lookup come from
 * ProfileJobTest; login and looper idling come from ServerTestBase.
 */
package com.dalsavio;

import static com.dalsavio.ProfileJobTest.clickRow;
import static com.dalsavio.ProfileJobTest.latestDialogMessage;
import static com.dalsavio.ProfileJobTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.chat.ChatMessage;
import com.norvalia.chat.MessageSender;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The support tab's rows (complaint register and status, bank details, chat with the help desk) and
 * its call-back button, against the server replacement.
 */
public class SupportJobTest extends ServerTestBase {

    /**
     * Home page of the current login, set only by openSupportTab; openRow and the tests read it,
     * so every test calls openSupportTab first.
     */
    private HomePage home;

    /** Logs in a retailer and opens the support tab. */
    private void openSupportTab() throws InterruptedException {
        home = logIn("9000000003", "ret123");
        home.findViewById(R.id.nav_support).performClick();
        // The list is not there right after the tab click, so the looper is idled until it
        // appears; clicking a row before then would find no view.
        idleUntil(() -> home.findViewById(R.id.complaint_recycler_view) != null);
    }

    /**
     * Starts the screen from the very intent the home page built for that activity type, so any
     * extras the app put on it reach the activity as in real use.
     */
    private <T extends android.app.Activity> T openRow(String title, Class<T> type) throws InterruptedException {
        clickRow(home.findViewById(R.id.complaint_recycler_view), title);
        return startActivity(type, nextStarted(home, type));
    }

    private void registerComplaint(String remarks) throws InterruptedException {
        ComplaintRegister screen = openRow("Complaint Register", ComplaintRegister.class);
        ((EditText) screen.findViewById(R.id.cmp_subject)).setText("Recharge not received");
        ((EditText) screen.findViewById(R.id.cmp_remarks)).setText(remarks);
        screen.findViewById(R.id.btn_complaint).performClick();
        // String.valueOf turns a missing dialog into "null", so the wait simply keeps going
        // instead of throwing until the server's confirmation with its complaint number is shown.
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("Complaint registered. Complaint No "));
    }

    @Test
    public void complaintIsRegistered() throws Exception {
        openSupportTab();
        registerComplaint("Rs 10 recharge pending");
    }

    @Test
    public void complaintStatusListsTheMembersComplaints() throws Exception {
        openSupportTab();
        // With no complaint on record, the status screen reports not found; it is backed out of
        // before a complaint is registered and the row is opened again.
        ComplaintStatus none = openRow("Complaint Status", ComplaintStatus.class);
        assertEquals("Complaint Not Found", latestDialogMessage());
        none.onBackPressed();

        registerComplaint("Rs 10 recharge pending");
        ComplaintStatus status = openRow("Complaint Status", ComplaintStatus.class);
        ListView list = status.findViewById(R.id.list_report);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // The row text joins subject, remarks and status with newlines; contains leaves room for
        // any other text in the row.
        assertTrue(row.getText().toString().contains("Recharge not received\nRs 10 recharge pending\nStatus: Open"));
    }

    @Test
    public void emptyComplaintIsRefusedBeforeAnyRequest() throws Exception {
        openSupportTab();
        ComplaintRegister screen = openRow("Complaint Register", ComplaintRegister.class);
        // Nothing is typed, and the message is asserted without any idling, which shows the
        // remarks check runs before a request is sent.
        screen.findViewById(R.id.btn_complaint).performClick();
        assertEquals("Please enter the complaint remarks", latestDialogMessage());
    }

    @Test
    public void bankDetailsShowTheBanksOfTheLoginReply() throws Exception {
        openSupportTab();
        BankDetailsActivity banks = openRow("Bank Details", BankDetailsActivity.class);
        RecyclerView list = banks.findViewById(R.id.report_list);
        // Two banks are listed; a holder of view type 0 is created and bound at position 0 to read
        // the first bank's name.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(first, 0);
        assertEquals("State Bank of India", ((TextView) first.itemView.findViewById(R.id.b_name)).getText().toString());
    }

    @Test
    public void callBackIsAskedThenRegistered() throws Exception {
        openSupportTab();
        home.findViewById(R.id.btn).performClick();
        // The button first asks for confirmation, and endsWith is used because the question
        // follows other text; the positive button then sends the request.
        idleUntil(() -> String.valueOf(latestDialogMessage()).endsWith("Do you want a call back?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("Call back request "));
    }

    @Test
    public void chatSendsPollsKeepsHistoryAndClears() throws Exception {
        openSupportTab();
        registerComplaint("Rs 10 recharge pending");
        home.findViewById(R.id.nav_support).performClick();
        Chat_main_Activity chat = openRow("Chat with Help Desk", Chat_main_Activity.class);
        ListView list = chat.findViewById(R.id.chat_list_view);
        // The first poll brings the help desk's note of the complaint.
        idleUntil(() -> list.getAdapter().getCount() >= 1);
        assertTrue(((ChatMessage) list.getAdapter().getItem(0)).getMessage().startsWith("Complaint "));

        ((EditText) chat.findViewById(R.id.chat_edit_text1)).setText("bal");
        chat.findViewById(R.id.enter_chat1).performClick();
        // Sending "bal" adds two rows, the typed message at position 1 and the reply at 2, so the
        // count goes from 1 to 3.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        ChatMessage mine = (ChatMessage) list.getAdapter().getItem(1);
        // In this adapter the member's own message carries MessageSender.OTHER.
        assertEquals(MessageSender.OTHER, mine.getSender());
        // The reply carries the balance in its raw "regular|DMR" form.
        assertEquals("Your balance is Rs 5000.00|2000.00", ((ChatMessage) list.getAdapter().getItem(2)).getMessage());

        shadowOf(chat).clickMenuItem(R.id.action_help);
        // The help menu item adds a fourth row holding the SMS formats.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertTrue(((ChatMessage) list.getAdapter().getItem(3)).getMessage().startsWith("SMS formats"));

        // The typed message is kept in the chat table and comes back when the chat opens again.
        chat.finish();
        Chat_main_Activity again = startActivity(Chat_main_Activity.class, new android.content.Intent(home, Chat_main_Activity.class));
        ListView history = again.findViewById(R.id.chat_list_view);
        // Only stored history is loaded on reopening, so the typed "bal" comes first rather than
        // the earlier complaint note.
        assertEquals("bal", ((ChatMessage) history.getAdapter().getItem(0)).getMessage());

        shadowOf(again).clickMenuItem(R.id.action_clearchat);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> history.getAdapter().getCount() == 0);
        // Clearing is checked both in the list and in the chat table itself, through a fresh
        // DatabaseHelper.
        assertEquals(0, new DatabaseHelper(again).getAllRows(DatabaseHelper.CHAT_TABLE).getCount());
    }

    @Test
    public void chatRunsOnePollChain() throws Exception {
        openSupportTab();
        int[] polls = new int[1];
        // Counts every request queued on the app's shared Volley queue from this point on; login
        // requests are already done, so the count is the chat's polls alone.
        com.norvalia.AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                polls[0]++;
            }
        });
        Chat_main_Activity chat = openRow("Chat with Help Desk", Chat_main_Activity.class);
        // Opening the chat queues exactly one poll.
        assertEquals(1, polls[0]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(chat.refreshDelay));
        idleUntilAnswered();
        // Advancing the main looper by the activity's own refreshDelay lets the next scheduled
        // poll fire; a count of 2 rather than more shows a single chain of polls.
        assertEquals(2, polls[0]);
    }

    @Test
    public void chatSignOutLogsOut() throws Exception {
        openSupportTab();
        Chat_main_Activity chat = openRow("Chat with Help Desk", Chat_main_Activity.class);
        shadowOf(chat).clickMenuItem(R.id.action_signout);
        // The sign-out item starts LoginActivity and finishes the chat screen.
        nextStarted(chat, LoginActivity.class);
        assertTrue(chat.isFinishing());
    }
}
