/*
 * Entry activity of the e-commerce module. launch starts it from any activity. onCreate sets the
 * layout and toolbar, makes the back arrow finish the screen, and places one ProductListFragment
 * into product_container with cat_id 0 in its arguments.
 */
package com.ecommerce.modulelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvalia.BasePage;

/**
 * The e-commerce module's entry screen, opened by ServiceGridAdapter (tile ecommerce): it shows
 * ProductListFragment with the products of every category (cat_id 0).
 */
public class EcommerceLauncher extends BasePage {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EcommerceLauncher.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecommerce_home);
        showToolbarTitle(getResources().getString(R.string.ecommerce));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen below without starting it again, unlike the app
                // screens that start HomePage on back.
                finish();
            }
        });
        ProductListFragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // The arguments are attached before the transaction, so the fragment can read cat_id once
        // it is created.
        bundle.putInt("cat_id", 0);
        fragment.setArguments(bundle);
        // replace swaps out any fragment already in the container, including one restored after
        // the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.product_container, fragment).commit();
    }
}
