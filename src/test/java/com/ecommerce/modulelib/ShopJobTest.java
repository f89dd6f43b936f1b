/*
 * Runs the e-commerce module inside the app against the test server. It covers the product list
 * opened from the home grid, buying with wallet payment, a refused purchase, the order of category
 * loads, a network error, and the order report. tapRow finds a row by title in the grid or reports
 * list; openProducts and openCharger chain the screen starts, and buy fills and submits the form.
 * Outcomes are read from the latest AlertDialog and ApiResponse's cached balance.
 */
package com.ecommerce.modulelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.HomePage;
import com.dalsavio.ServerTestBase;
import com.ecommerce.modulelib.model.ProductItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvalia.model.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The e-commerce module against the server replacement: the product list (home grid tile), buying
 * a product, and the order list (reports tab).
 */
public class ShopJobTest extends ServerTestBase {

    /** Taps the row of a home grid or reports list whose title is the given text. */
    private static void tapRow(Activity activity, int listId, String title) throws InterruptedException {
        // Waits for the list and its adapter because the reports list is filled only after the tab
        // switch.
        idleUntil(() -> activity.findViewById(listId) != null
                && ((RecyclerView) activity.findViewById(listId)).getAdapter() != null);
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the list laid out again, so its view holder exists
            // even when the 480 by 800 area shows only some rows.
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Grid rows carry item_text and report rows carry txtTitle, so whichever is present is
            // compared.
            TextView label = row.findViewById(com.dalsavio.R.id.item_text) != null
                    ? row.findViewById(com.dalsavio.R.id.item_text) : row.findViewById(com.dalsavio.R.id.txtTitle);
            if (label.getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", and tests wrap this again to
        // handle a missing dialog.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Logs in, opens the e-commerce tile and waits for the product list. */
    private ListView openProducts(HomePage home) throws InterruptedException {
        tapRow(home, com.dalsavio.R.id.home_recycler_view, "E-Commerce");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EcommerceLauncher.class.getName(), intent.getComponent().getClassName());
        EcommerceLauncher shop = startActivity(EcommerceLauncher.class, intent);
        ListView list = shop.findViewById(R.id.product_listview);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the first product (Fast Charger 20W, Rs 649 + Rs 40 shipping) and opens ProductBuy. */
    private ProductBuy openCharger(ListView list) throws InterruptedException {
        // Clicks position 0 with a row view built by the adapter, since the list is not laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The product screen is started for a result, which the finished purchase sets to
        // RESULT_OK.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult().intent;
        return startActivity(ProductBuy.class, intent);
    }

    private static void buy(ProductBuy buy, String quantity, String address) {
        ((EditText) buy.findViewById(R.id.product_qty)).setText(quantity);
        ((EditText) buy.findViewById(R.id.delivery_address)).setText(address);
        buy.findViewById(R.id.btn_buy).performClick();
    }

    @Test
    public void homeGridTileListsTheProducts() throws Exception {
        ListView list = openProducts(logIn("9000000003", "ret123"));

        // Three products are listed; index 2 is the last.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Fingerprint Scanner (RD)", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Price \u20B9 2599.00 (MRP \u20B9 3499.00)", ((TextView) row.findViewById(R.id.product_price)).getText().toString());
    }

    @Test
    public void buyingAProductPaysFromTheWalletAndCloses() throws Exception {
        ProductBuy buy = openCharger(openProducts(logIn("9000000003", "ret123")));
        // 649 against an MRP of 999 is 350 off, 35.0%, shown as 35%.
        assertEquals("Price \u20B9 649.00 (MRP \u20B9 999.00, 35% off), shipping \u20B9 40.00",
                ((TextView) buy.findViewById(R.id.product_price)).getText().toString());

        buy(buy, "2", "8 Station Road, Pune");
        idleUntil(() -> String.valueOf(latestDialogMessage()).contains("placed"));

        // 2 × 649 + 40 shipping = 1338.00.
        assertTrue(latestDialogMessage().endsWith("placed for 2 x Fast Charger 20W. Amount Rs 1338.00"));
        // 5000 − 1338 = 3662.00 from the regular wallet; the DMR balance stays 2000.00.
        assertEquals("3662.00|2000.00", ApiResponse.getBalance());
        // Pressing OK sets RESULT_OK and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertTrue(buy.isFinishing());
    }

    @Test
    public void aRefusedPurchaseShowsTheServersMessageAndStays() throws Exception {
        // This member has 200.00, less than the 649 + 40 = 689 one charger costs.
        ProductBuy buy = openCharger(openProducts(logIn("9000000005", "ret555")));

        buy(buy, "1", "9 Kothrud, Pune");
        idleUntil(() -> "Insufficient balance. Available balance is Rs 200.00".equals(latestDialogMessage()));

        // The balance stays at 200.00 and the screen stays open.
        assertEquals("200.00", ApiResponse.getBalance());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void theCategoryAskedForLastIsShown() throws Exception {
        ListView list = openProducts(logIn("9000000003", "ret123"));
        ProductListFragment products = (ProductListFragment) ((EcommerceLauncher) list.getContext())
                .getSupportFragmentManager().findFragmentById(R.id.product_container);
        // Two loads are asked for without idling between them; after both replies only the second
        // category's single product is shown.
        products.loadCategory("1");
        products.loadCategory("2");
        idleUntilAnswered();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fingerprint Scanner (RD)", ((ProductItem) list.getAdapter().getItem(0)).getProductName());
    }

    @Test
    public void productListShowsANetworkError() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        // The server is stopped after login, so only the product list request fails.
        server.stop();
        tapRow(home, com.dalsavio.R.id.home_recycler_view, "E-Commerce");
        startActivity(EcommerceLauncher.class, shadowOf(home).getNextStartedActivity());

        // The test expects the error dialog's message to begin with this code and two spaces.
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("451  "));
    }

    private OrderStatus openOrders(HomePage home) throws InterruptedException {
        ((BottomNavigationView) home.findViewById(com.dalsavio.R.id.bottomNavigation)).setSelectedItemId(com.dalsavio.R.id.nav_reports);
        tapRow(home, com.dalsavio.R.id.report_recycler_view, "Product Order Status");
        return startActivity(OrderStatus.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void reportsRowListsTheMembersOrders() throws Exception {
        HomePage home = logIn("9000000003", "ret123");
        openOrders(home);
        // Before any purchase the order report shows the not-found message.
        assertEquals("Order Not Found", latestDialogMessage());

        ((BottomNavigationView) home.findViewById(com.dalsavio.R.id.bottomNavigation)).setSelectedItemId(com.dalsavio.R.id.nav_home);
        buy(openCharger(openProducts(home)), "1", "8 Station Road, Pune");
        idleUntil(() -> String.valueOf(latestDialogMessage()).contains("placed"));
        ListView list = openOrders(home).findViewById(R.id.product_listview);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fast Charger 20W", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        // 1 × 649 + 40 shipping = 689.00.
        assertEquals("Qty 1, total \u20B9 689.00", ((TextView) row.findViewById(R.id.order_amount)).getText().toString());
        assertEquals("Ordered", ((TextView) row.findViewById(R.id.order_status)).getText().toString());

        // Tapped twice before the list arrives: the screen opened last gets the orders.
        tapRow(home, com.dalsavio.R.id.report_recycler_view, "Product Order Status");
        tapRow(home, com.dalsavio.R.id.report_recycler_view, "Product Order Status");
        // The first screen is only created while the second is fully set up; after both replies
        // the one opened last lists the single order.
        Robolectric.buildActivity(OrderStatus.class, shadowOf(home).getNextStartedActivity()).create();
        OrderStatus last = Robolectric.buildActivity(OrderStatus.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleUntilAnswered();
        assertEquals(1, ((ListView) last.findViewById(R.id.product_listview)).getAdapter().getCount());
    }
}
