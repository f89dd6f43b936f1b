/*
 * Shows the order list screen, reusing the product list layout, with a back button that closes it.
 * A progress dialog stays up while OrderListLoader fetches the orders using the stored mobile
 * number and SMS password. The loader reports a status code string to the callback. On "0" the
 * list is filled from the loader's static orderList through ProductAdapter with the order row
 * layout. Any other code shows the stored status message in an error dialog.
 */
package com.ecommerce.modulelib;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ecommerce.modulelib.adapter.ProductAdapter;
import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;

/**
 * The member's product orders and their status (reports tab, "Product Order Status"), loaded by
 * OrderListLoader.
 */
public class OrderStatus extends BasePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_fragment_layout);
        showToolbarTitle(getResources().getString(R.string.prod_ord_status));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView orderListView = (ListView) findViewById(R.id.product_listview);
        BasePage.showProgressDialog(this);
        new OrderListLoader(this, new ApiCallback() {
            @Override
            public void onResponse(String statusCode) {
                // Dismissed before branching, so neither outcome leaves the spinner up.
                BasePage.dismissProgressDialog();
                if (statusCode.equals("0")) {
                    orderListView.setAdapter(new ProductAdapter(OrderStatus.this, R.layout.row_orders,
                            OrderListLoader.orderList));
                } else {
                    BasePage.showErrorDialog(OrderStatus.this, ApiResponse.getStatusMessage(), R.drawable.error);
                }
            }
        }, ApiResponse.getMobileNumber(), ApiResponse.getSmsPassword()).loadOrders("ECOM_GetOrderList");
    }
}
