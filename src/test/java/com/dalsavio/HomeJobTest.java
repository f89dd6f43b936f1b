/*
 * Drives the logged-in home screen under Robolectric and checks its tabs, header, banner, service
 * grid, news ticker, notifications, push-token mapping and menus against what the test server
 * answers. Each test starts from logIn, inherited from ServerTestBase, which hands back a ready
 * HomePage. The helpers find the fragment in R.id.container, click views as a user would, and
 * drain the main looper so that posted work runs before the asserts. Started screens are read off
 * the activity's shadow queue through next, and some are then built with startActivity to check
 * what they show. Replies that arrive later are awaited with idleUntil rather than a single idle.
 */
package com.dalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.filters.ComplaintFragment;
import com.dalsavio.filters.HomeFragment;
import com.dalsavio.filters.ProfileFragment;
import com.dalsavio.filters.ReportFragment;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.model.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home screen: its tabs, header, banner, service grid, news, notifications, device mapping and
 * the tab menus, against the server replacement, on a phone-sized screen that shows the grid.
 */
@Config(qualifiers = "w411dp-h891dp")
public class HomeJobTest extends ServerTestBase {

    /**
     * Returns whatever fragment holds R.id.container at that moment, so a test can check by type
     * which tab a click or the backpage extra selected.
     */
    private static Fragment shownTab(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Builds a new HomePage through setup, which runs create, start and resume. A null backpage
     * leaves the extra off entirely rather than setting it to null.
     */
    private static HomePage homeWith(String backpage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePage.class);
        if (backpage != null) {
            intent.putExtra("backpage", backpage);
        }
        HomePage home = Robolectric.buildActivity(HomePage.class, intent).setup().get();
        // Draining the looper lets the fragment transaction and any work posted from onCreate
        // finish before the caller reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the bottom-navigation item as a user does and returns the tab's list. */
    private static RecyclerView openTab(HomePage home, int navItem, int list) {
        home.findViewById(navItem).performClick();
        // The fragment swap is posted, not done inside the click; without this idle, shownTab
        // would still return the previous tab.
        shadowOf(Looper.getMainLooper()).idle();
        return shownTab(home).getView().findViewById(list);
    }

    /** Scrolls the list to each row in turn and returns the row whose title view shows the text. */
    private static View row(RecyclerView list, int titleView, String title) {
        // The RecyclerView binds only rows near the visible window, so each position is scrolled
        // into view and the looper drained before its holder is read; without the scroll, holders
        // of off-screen rows would be null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The first row whose whole title matches wins, so a duplicate title always resolves
            // to the earliest position.
            if (title.equals(((TextView) holder.itemView.findViewById(titleView)).getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * The next screen the activity started, or null. HomePage asks for its permissions when it is
     * created, which Robolectric records as a started activity: that request is skipped.
     */
    private static Intent next(Activity screen) {
        // Pops intents off the queue until it finds a real one. A permission request has no
        // component and the REQUEST_PERMISSIONS action, so an action-only intent such as the
        // bell's stops the loop and is returned.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(screen).getNextStartedActivity();
        }
        return intent;
    }

    /** Taps a row and returns the intent the screen started, or null. */
    private static Intent tap(Activity screen, View row) {
        row.performClick();
        // Takes only the first non-permission intent; anything started after it stays queued for
        // the next call.
        return next(screen);
    }

    /** The text a list row of StringListAdapter shows. */
    private static String text(ListView list, int position) {
        // The row is requested from the adapter with no view to reuse, so this works even when the
        // ListView has not laid out any children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textView2)).getText().toString();
    }

    private static String target(Intent intent) {
        // The short name is relative to the package, so a screen in a subpackage comes back as
        // ".adapter.TopupTransferFirst". A missing intent gives null, which makes the caller's
        // assertEquals fail with a message.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void homeTabShowsTheMemberAndTheBannerFromTheServer() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        View tab = shownTab(home).getView();

        assertTrue(shownTab(home) instanceof HomeFragment);
        assertEquals("Ravi Kumar", ((TextView) tab.findViewById(R.id.name)).getText().toString());
        // The header shows the member's mobile number wrapped in parentheses.
        assertEquals("(9000000003)", ((TextView) tab.findViewById(R.id.mobile)).getText().toString());
        // The first slide is fetched from the server (base URL + Admin/Images/...), replacing the
        // bundled placeholder.
        ViewGroup pager = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.banner_slider1)).getChildAt(0);
        // The first child of the slider is its pager, and the pager's first child is the first
        // slide.
        ImageView slide = (ImageView) pager.getChildAt(0);
        idleUntil(() -> {
            // Picasso hands its results to the screen in batches, 200 ms apart on the test clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Drawable d = slide.getDrawable();
            // The drawable is compared by its simple class name rather than with instanceof, so
            // the test needs no reference to Picasso's drawable class.
            return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void eachGridTileOpensItsScreen() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        RecyclerView grid = shownTab(home).getView().findViewById(R.id.home_recycler_view);
        // A LinkedHashMap keeps the tiles in the order they are put in. Each key is a string
        // resource name, which is turned into the title the user sees.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("lbl_prepaid", ".Prepaid");
        expected.put("lbl_dth", ".DTH");
        for (String utility : new String[]{"lbl_postpaid", "lbl_electricity", "lbl_landline", "lbl_gas", "lbl_insurance",
                "lbl_water", "lbl_internet", "lbl_otherutility", "lbl_otherservice", "lbl_emicollection"}) {
            // All ten utility tiles open the same screen, and the TAG extra checked below tells
            // them apart.
            expected.put(utility, ".OperatorGrid");
        }
        expected.put("dth_activation", ".DTHActivation_connection");
        expected.put("mtransfer", ".MMHomePage");
        expected.put("txt_wallet_transfer", ".WalletTransfer");
        expected.put("txt_addmoney", ".AddMoney");
        expected.put("txt_Registration", ".Registration");
        expected.put("txt_topup", ".adapter.TopupTransferFirst");
        expected.put("txt_voucher", ".VoucherEntry");
        expected.put("txt_vouchersummary", ".VoucherReportsInput");
        expected.put("txt_mdebit", ".memberdebit");
        expected.put("txt_lowbalmemlist", ".LowBalanceMemList");

        for (Map.Entry<String, String> tile : expected.entrySet()) {
            // getIdentifier resolves the resource name to an id. For example, "lbl_dth" gives the
            // DTH tile's displayed title, which is then used both to find the row and as the
            // failure message.
            String title = home.getString(home.getResources().getIdentifier(tile.getKey(), "string", home.getPackageName()));
            Intent started = tap(home, row(grid, R.id.item_text, title));
            assertEquals(title, tile.getValue(), target(started));
            if (tile.getValue().equals(".OperatorGrid")) {
                // OperatorGrid receives the tile's own displayed title as its TAG.
                assertEquals(title, started.getStringExtra("TAG"));
            }
        }
    }

    @Test
    public void firstHomeOfADistributorLoadsItsMembers() throws Exception {
        HomePage home = logIn("9000000002", "dist123");

        // A distributor's first home page fills the local member table; the wait passes only at
        // exactly three rows.
        idleUntil(() -> new DatabaseHelper(home).getAllRows(DatabaseHelper.MEMBER_TABLE).getCount() == 3);
    }

    @Test
    public void tickerShowsTheNewsAndTappingItOpensTheNewsList() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        TextView ticker = home.findViewById(R.id.home_foter);
        // On the first arrival no news has been fetched yet, so the ticker is hidden.
        assertEquals(View.GONE, ticker.getVisibility());

        // A screen opened from the grid fetches the news; back on the home page the ticker shows it.
        RecyclerView grid = shownTab(home).getView().findViewById(R.id.home_recycler_view);
        Activity lowBalance = startActivity(LowBalanceMemList.class,
                tap(home, row(grid, R.id.item_text, home.getString(R.string.txt_lowbalmemlist))));
        // BaseActivity.NewsText is static, so news fetched by this screen stays visible to the
        // HomePage built afterwards.
        idleUntil(() -> !BaseActivity.NewsText.isEmpty());
        lowBalance.onBackPressed();
        // Back from this screen starts HomePage again rather than returning to the first instance.
        // The new instance reads NewsText when it is created, which is why this one shows the
        // ticker.
        HomePage back = startActivity(HomePage.class, next(lowBalance));
        TextView backTicker = back.findViewById(R.id.home_foter);
        assertEquals(View.VISIBLE, backTicker.getVisibility());
        // The ticker carries the text of both news items on one line.
        assertEquals("Welcome to Dalsavio Recharge. Recharge and pay bills 24x7...Jio prepaid discount raised to 2 percent for retailers...",
                backTicker.getText().toString());

        backTicker.performClick();
        Intent[] started = new Intent[1];
        // The start is not immediate after the tap, so next is polled until an intent appears. The
        // one-slot array carries the result out of the lambda, which cannot assign a local.
        idleUntil(() -> (started[0] = next(back)) != null);
        assertEquals(".NewsTickerActivity", target(started[0]));
        ListView news = startActivity(NewsTickerActivity.class, started[0]).findViewById(R.id.list_report);
        assertEquals(2, news.getAdapter().getCount());
        // Position 1 is the second news item, shown as a row of its own.
        assertEquals("Jio prepaid discount raised to 2 percent for retailers.", text(news, 1));
    }

    @Test
    public void theBellAndTheHomeTabsNotificationViewOpenTheNotifications() throws Exception {
        HomePage home = logIn("9000000003", "ret123");

        home.findViewById(R.id.notification).performClick();
        Intent bell = next(home);
        // The bell starts its screen by action alone, while the home tab's notification view
        // starts it by component; both paths reach NotificationList.
        assertEquals("com.dalsavio.NotificationList", bell.getAction());
        shownTab(home).getView().findViewById(R.id.notification).performClick();
        assertEquals(".NotificationList", target(next(home)));

        ListView list = startActivity(NotificationList.class, bell).findViewById(R.id.list_report);
        // The adapter is set only once the notifications have been fetched, so the rows are read
        // after it appears.
        idleUntil(() -> list.getAdapter() != null);
        // Each row shows the date and time, a newline, and then the message.
        assertEquals("01-05-2025 10:00:00\nPlanned maintenance on Sunday from 2 AM to 4 AM.", text(list, 0));
    }

    @Test
    public void comingBackOnlineSendsThePushTokenNotYetMapped() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        SessionManage session = new SessionManage(home);
        idleUntil(session::isTokenSent);
        // The mapping did not reach the server (offline): the next connection sends it.
        session.setDeviceMapped(false);

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(ConnectivityManager.class);
        // The network info is set before the broadcast, so code that asks ConnectivityManager when
        // the broadcast arrives sees a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idleUntil(session::isTokenSent);
    }

    @Test
    public void distributorsReportsTabOffersTheMemberList() throws Exception {
        HomePage home = logIn("9000000002", "dist123");
        // The distributor's Reports tab is opened through its bottom-navigation item.
        RecyclerView rows = openTab(home, R.id.nav_reports, R.id.report_recycler_view);

        // The member list row is offered, and opens the member list.
        assertEquals(".adapter.TopupTransferFirst",
                target(tap(home, row(rows, R.id.txtTitle, home.getString(R.string.lbl_memberlst)))));
    }

    @Test
    public void profileRowsRateAndShareTheAppInOtherApps() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        RecyclerView rows = openTab(home, R.id.nav_profile, R.id.manu_list);

        Intent rate = tap(home, row(rows, R.id.txtTitle, home.getString(R.string.rateus)));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a store view intent for the app's own package.
        assertEquals("market://details?id=com.dalsavio", rate.getDataString());
        Intent share = tap(home, row(rows, R.id.txtTitle, home.getString(R.string.shareapp)));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps a SEND intent in a chooser, so the text intent is read back from the
        // chooser's EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.dalsavio"));

        // Neither tap finishes the home screen.
        assertFalse(home.isFinishing());
    }

    @Test
    public void backpageChoosesTheTabAndItsAbsenceTheHomeTab() throws Exception {
        // The login is needed only for the session; each homeWith call below builds its own
        // HomePage.
        logIn("9000000003", "ret123");

        // The values "report", "profile" and "support" select the Report, Profile and Complaint
        // tabs.
        assertTrue(shownTab(homeWith("report")) instanceof ReportFragment);
        assertTrue(shownTab(homeWith("profile")) instanceof ProfileFragment);
        assertTrue(shownTab(homeWith("support")) instanceof ComplaintFragment);
        // Chat's Back opens HomePage without the extra.
        assertTrue(shownTab(homeWith(null)) instanceof HomeFragment);
    }

    @Test
    public void balanceUpdateBroadcastRefreshesTheHeader() throws Exception {
        HomePage home = logIn("9000000003", "ret123");

        // The balance string is stored as it is and shown after the rupee sign and a tab,
        // unparsed: "4900.00|2000.00" appears in the header unchanged.
        ApiResponse.setBalance("4900.00|2000.00");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("home_bal_update").putExtra("isBal", true));
        // LocalBroadcastManager delivers through a main-thread handler, so the header changes only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u20B9\t4900.00|2000.00", ((TextView) home.findViewById(R.id.homebal)).getText().toString());
    }
}
