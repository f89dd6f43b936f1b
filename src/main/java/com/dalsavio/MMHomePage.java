/*
 * Shows the money-transfer home screen, whose content is one InfiniteCycleFragment placed in the
 * frame container. Leaving the screen finishes it and brings the home page back to the front.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.solritra.MMDMR.InfiniteCycleFragment;

public class MMHomePage extends BaseActivity {

    @Override
    public void onBackPressed() {
        finish();
        Intent myIntent = new Intent(MMHomePage.this, HomePage.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("backpage", "home");
        startActivity(myIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmhome_page);

        currentNews();
        showToolbarTitle(getResources().getString(R.string.mtransfer));
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // replace swaps out any fragment already in the container, so the container holds one
        // instance even if onCreate runs again.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, new InfiniteCycleFragment());
        ft.commit();
    }

}
