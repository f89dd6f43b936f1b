/*
 * Lists utility services from a string array in a two-column grid, titled and filtered by the TAG
 * extra that the launching intent carries. For the offline services tag the first two entries are
 * dropped. Back navigation returns to HomePage with a backpage extra of home or support, chosen by
 * the same tag.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.adapter.OperatorAdapter2;

import java.util.ArrayList;
import java.util.Arrays;

public class Utility_operator extends BaseActivity {

    RecyclerView recyclerView;
    ArrayList<String> operatorNames;
    private OperatorAdapter2 operatorAdapter;
    /**
     * Read from the TAG intent extra in onCreate; back handling compares it again, so it must be
     * non-null before either runs.
     */
    String tag;

    @Override
    public void onBackPressed() {
        Intent intent;
        // The two branches differ only in the backpage extra HomePage receives: home for the
        // offline services tag, support for any other.
        if (tag.equals(getResources().getString(R.string.offlineservices))) {
            intent = new Intent(Utility_operator.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("backpage", "home");
        } else {
            intent = new Intent(Utility_operator.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("backpage", "support");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.operator_list);

        setupToolbar();
        ImageView backImage = findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayout llcust = (LinearLayout) findViewById(R.id.cust);

        Intent intent = getIntent();
        // A launch without TAG leaves tag null, and the equals call below then throws a
        // NullPointerException.
        tag = intent.getStringExtra("TAG");
        if(tag.equals(getResources().getString(R.string.offlineservices))){
            showToolbarTitle(getResources().getString(R.string.offlineservices));
        }else {
            showToolbarTitle(getResources().getString(R.string.genralinfo));
        }

        String[] operators = getResources().getStringArray(
                R.array.Utilitymenu);

        String[] operatorsid = this.getResources().getStringArray(R.array.UtilitymenuID);

        // convert to arraylist
        operatorNames = new ArrayList<>(Arrays.asList(operators));

        operatorAdapter = new OperatorAdapter2(this, R.layout.gridview_operator_row, operatorNames, tag);

        // Entries are removed from the list already handed to the adapter, so notifyDataSetChanged
        // follows; the array needs at least two entries or the second remove throws
        // IndexOutOfBoundsException.
        if(tag.equals(getResources().getString(R.string.offlineservices))) {
            operatorNames.remove(0);
            operatorNames.remove(0);
        }

        operatorAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(operatorAdapter);

    }

}
