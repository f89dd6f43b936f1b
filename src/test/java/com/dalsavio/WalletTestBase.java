/*
 * Static helpers for the wallet, top-up and voucher tests, built on ServerTestBase's logIn,
 * idleUntil and startActivity. openTile chains tapTile, started and startActivity, checking that
 * the tile opened the expected screen class. dialog, message and press all act on the newest
 * dialog that is not a progress dialog, so tests call them right after the step that shows it.
 * clearStarted is called before each tap so started returns the intent that tap caused.
 */
package com.dalsavio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.request.ApiRequest;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the wallet, top-up and voucher tests share: tapping a row of a list by its text, the intent
 * a tap started, and the latest dialog's message and buttons.
 */
abstract class WalletTestBase extends ServerTestBase {

    /** Logs in as the member (after another member, in the same test) and returns its HomePage. */
    static HomePage logInAs(String userId, String password) throws InterruptedException {
        clearStarted();
        return logIn(userId, password);
    }

    /** Forgets the activities started so far (HomePage asks for permissions, for one), before a tap. */
    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Lays the whole list out and gives the row whose text view textId shows text. */
    static View row(ViewGroup list, int textId, String text) {
        // The list is measured 1080 by 20000 pixels so a RecyclerView lays out every row at once
        // and getChildAt reaches rows below a normal screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            // Rows without a view of that id are skipped; contentEquals compares the CharSequence
            // without copying it to a String.
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Taps the row whose text view textId shows text. */
    static void tapRow(ViewGroup list, int textId, String text) {
        View row = row(list, textId, text);
        // Started activities are cleared after the lookup and before the click, so only this tap's
        // intent remains to be read.
        clearStarted();
        row.performClick();
    }

    /** Taps the home grid's tile of this title (a string resource). */
    static void tapTile(HomePage home, int title) {
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        tapRow(grid, R.id.item_text, home.getString(title));
    }

    /** The next activity the screen started, once its request has come back. */
    static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the array, and the loop ends at the first
        // non-null one; the array carries it out of the lambda.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the home grid tile and the screen it starts. */
    static <T extends Activity> T openTile(HomePage home, int title, Class<T> screen) throws InterruptedException {
        tapTile(home, title);
        Intent intent = started(home);
        // Fails the test if the tile started a screen other than the one asked for.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return startActivity(screen, intent);
    }

    /** The latest dialog shown, leaving out progress dialogs. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and returns null if only progress
        // dialogs, or none, were shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The latest dialog's message, or null. */
    static String message() {
        Dialog d = dialog();
        // Null when no dialog is shown or the dialog has no message view, as with a list dialog.
        TextView text = d == null ? null : d.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static void waitForMessage(String expected) throws InterruptedException {
        // Also waits for the progress dialog to close, so the reply that set the message has been
        // fully handled.
        idleUntil(() -> expected.equals(message()) && !BasePage.isProgressShowing());
    }

    /** Presses the latest dialog's positive (button1) or negative (button2) button. */
    static void press(int button) {
        // Throws if no dialog is shown; the assert fails if the latest dialog lacks that button.
        View b = dialog().findViewById(button);
        assertNotNull(b);
        b.performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks wallet 1 (regular) or 2 (DMR) in the wallet dialog and presses OK. */
    static void chooseWallet(int wallet) {
        // Dialog items are indexed from 0, so wallet 1 clicks item 0 and wallet 2 clicks item 1.
        shadowOf((AlertDialog) dialog()).clickOnItem(wallet - 1);
        press(android.R.id.button1);
    }

    /** Sends one of the app's ApiRequests as the logged-in member and waits for its reply. */
    static void send(Activity context, String method, String... values) throws InterruptedException {
        boolean[] done = new boolean[1];
        // The status is ignored; the helper waits only for the reply to arrive, whatever it says.
        ApiCallback callback = status -> done[0] = true;
        new ApiRequest(context, callback, values).execute(method);
        idleUntil(() -> done[0]);
    }
}
