/*
 * Binds ProductItem rows for both the product list and the order list, choosing the views by
 * whether the item has an order id. The layout id passed to the constructor is inflated for new
 * rows, so the caller must pass a layout that holds the views of the branch taken. Product rows
 * need product_price and product_thumb; order rows need order_no, order_amount and order_status.
 */
package com.ecommerce.modulelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecommerce.modulelib.R;
import com.ecommerce.modulelib.model.ProductItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the product list (row_products: thumbnail, name, prices) and of the order list
 * (row_orders: order number and date, product, quantity and total, status).
 */
public class ProductAdapter extends ArrayAdapter<ProductItem> {

    private final int resource;

    public ProductAdapter(Context context, int resource, ArrayList<ProductItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. That row already has this adapter's
        // layout, because one adapter serves the whole list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ProductItem item = getItem(position);
        ((TextView) row.findViewById(R.id.product_name)).setText(item.getProductName());
        // A null order id marks a catalogue product. Any order id, even an empty one, selects the
        // order views.
        if (item.getOrderId() == null) {
            ((TextView) row.findViewById(R.id.product_price)).setText(getContext().getString(R.string.product_price,
                    item.getDealerPrice(), item.getMrp()));
            Picasso.get().load(item.getThumbFileName()).placeholder(R.drawable.imagenotavailable)
                    .into((ImageView) row.findViewById(R.id.product_thumb));
        } else {
            ((TextView) row.findViewById(R.id.order_no)).setText(getContext().getString(R.string.order_no,
                    item.getOrderId(), item.getOrderDate()));
            ((TextView) row.findViewById(R.id.order_amount)).setText(getContext().getString(R.string.order_amount,
                    item.getQuantity(), item.getTotalAmount()));
            ((TextView) row.findViewById(R.id.order_status)).setText(item.getStatus());
        }
        return row;
    }
}
