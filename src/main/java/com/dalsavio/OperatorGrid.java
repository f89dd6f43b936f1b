/*
 * Shows the operators of one service category as a two-column grid. The "TAG" extra picks the
 * category: once a "tollfree" suffix is stripped, the tag is matched case-insensitively to set the
 * toolbar title, a service id from resources and a short service code, and unmatched tags fall
 * back to DTH. The screen then requests storage permissions if they are missing, loads operators
 * through loadOperatorServices and gives them, together with the code and tag, to
 * ServiceListAdapter. Back reopens HomePage with CLEAR_TOP and finishes this screen.
 */
package com.dalsavio;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.OperatorItem;
import com.dalsavio.adapter.ServiceListAdapter;

import java.util.ArrayList;

public class OperatorGrid extends BaseActivity {
    private RecyclerView operatorRecycler;
    private ArrayList<OperatorItem> operators;
    private ServiceListAdapter operatorAdapter;
    TextView emptyText;
    String tag;
    /**
     * Both fields are set by the tag match in onCreate. serviceId selects the operators to load,
     * and serviceCode goes to loadOperatorServices and to the adapter.
     */
    private String serviceId = "", serviceCode = "";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OperatorGrid.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        // This screen is finished after HomePage is started and the transition is set.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_list);
        setupToolbar();
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        emptyText = (TextView) findViewById(R.id.none);
        operatorRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns, so operators fill the grid left to right and then row by row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(OperatorGrid.this, 2);
        operatorRecycler.setLayoutManager(layoutManager);
        operatorRecycler.setItemAnimator(new DefaultItemAnimator());
        LinearLayout lyt = (LinearLayout) findViewById(R.id.cust);
        tag = getIntent().getStringExtra("TAG");
        // General information (Utility_operator) sends a category plus "tollfree": that category's
        // operators are listed, and the screen a row opens shows the operator's customer care.
        if (tag.endsWith("tollfree")) {
            // For example, "prepaidtollfree" becomes "prepaid". The adapter receives this stripped
            // value.
            tag = tag.substring(0, tag.length() - "tollfree".length());
        }

        // "prepaid" is compared as a literal, while the other branches compare against string
        // resources. If two labels are equal ignoring case, the first branch wins.
        if (tag.equalsIgnoreCase("prepaid")) {
            showToolbarTitle("Mobile Recharge");
            serviceId = getResources().getString(R.string.prepaidserviceid);
            serviceCode = "pr";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_postpaid))) {
            showToolbarTitle(getResources().getString(R.string.lbl_postpaid));
            serviceId = getResources().getString(R.string.postpaidserviceid);
            serviceCode = "po";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_electricity))) {
            showToolbarTitle("Electricity Bill");
            serviceId = getResources().getString(R.string.electricityserviceid);
            serviceCode = "ele";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_gas))) {
            showToolbarTitle("Gas Bill");
            serviceId = getResources().getString(R.string.gasserviceid);
            serviceCode = "gas";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.emicollection))) {
            showToolbarTitle("EMI Collection");
            serviceId = getResources().getString(R.string.emiserviceid);
            serviceCode = "emi";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_insurance))) {
            showToolbarTitle("Insurance");
            serviceId = getResources().getString(R.string.insuranceserviceid);
            serviceCode = "ins";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_landline))) {
            showToolbarTitle("Landline Bill");
            serviceId = getResources().getString(R.string.landserviceid);
            serviceCode = "land";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_water))) {
            showToolbarTitle("Water Bill");
            serviceId = getResources().getString(R.string.waterserviceid);
            serviceCode = "wat";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_internet))) {
            showToolbarTitle(getResources().getString(R.string.lbl_internet));
            serviceId = getResources().getString(R.string.internetserviceid);
            serviceCode = "int";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_otherservice))) {
            showToolbarTitle(getResources().getString(R.string.lbl_otherservice));
            serviceId = getResources().getString(R.string.otherserviceid);
            serviceCode = "os";
        } else if (tag.equalsIgnoreCase(getResources().getString(R.string.lbl_otherutility))) {
            showToolbarTitle(getResources().getString(R.string.lbl_otherutility));
            serviceId = getResources().getString(R.string.otherutilityid);
            serviceCode = "ot";
        } else {
            showToolbarTitle("DTH Recharge");
            serviceId = getResources().getString(R.string.dthserviceid);
            serviceCode = "d";
        }

        final String[] PERMISSIONS = {
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
        };

        if (!BasePage.hasPermissions(OperatorGrid.this, PERMISSIONS)) {
            // The request is asynchronous, so the grid goes on loading without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(OperatorGrid.this, PERMISSIONS, 1);
        }

        operators = new ArrayList<>();
        // The empty list created just above is replaced by the list that loadOperatorServices
        // returns.
        operators = loadOperatorServices(OperatorGrid.this, serviceId, serviceCode, "OperatorGrid");

        // With no operators the empty text appears, and the adapter is still set with the empty
        // list.
        if (operators.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }

        // The adapter gets the service code and the stripped tag along with the operators.
        operatorAdapter = new ServiceListAdapter(OperatorGrid.this, R.layout.gridview_operator_row, operators, serviceCode, tag);
        operatorAdapter.notifyDataSetChanged();
        operatorRecycler.setAdapter(operatorAdapter);
    }
}
