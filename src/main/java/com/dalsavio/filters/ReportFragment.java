/*
 * Shows the reports menu as a RecyclerView list whose entries depend on the user's level. It first
 * parses the user type and the reports threshold from ApiResponse into the static AppData fields,
 * then compares them. Users at or above the threshold get eight report entries, others get seven
 * partly different ones, and both lists end with the discount matrix. Titles come from string
 * resources, and each item carries an icon name for MenuAdapter.
 */
package com.dalsavio.filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppData;
import com.norvalia.model.ApiResponse;
import com.dalsavio.R;
import com.dalsavio.adapter.MenuAdapter;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

public class ReportFragment extends Fragment {

    RecyclerView reportList;
    ArrayList<MenuItem2> reportItems;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_report, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        reportList = (RecyclerView) rootView.findViewById(R.id.report_recycler_view);
        reportItems = new ArrayList<>();

        MenuItem2 menuItem;
        // Every label is looked up before the branch is chosen, whichever branch ends up using it;
        // getActivity() has to be non-null at this point.
        String lbl_myledger = getActivity().getResources().getString(R.string.lbl_myledger);
        String lbl_mmbrledger = getActivity().getResources().getString(R.string.lbl_memberledger);
        String topupreceive = getActivity().getResources().getString(R.string.topuprcv);
        String topuplist = getActivity().getResources().getString(R.string.topuplist);
        String lbl_memberlist = getActivity().getResources().getString(R.string.lbl_memberlst);
        String trnreport = getActivity().getResources().getString(R.string.trnreport);
        String mini_statement = getActivity().getResources().getString(R.string.ministatement);
        String outstanding = getActivity().getResources().getString(R.string.moutstanding);
        String discount_matrix = getActivity().getResources().getString(R.string.discount_matrix);
        String offline_recharge_report = getActivity().getResources().getString(R.string.offlineservices);

        String product_order_status = getActivity().getResources().getString(R.string.prod_ord_status);

        // Member Disc Ledger
        String memberDiscLedger = getActivity().getResources().getString(R.string.lbl_memberdiscledger);

        //For Transaction Status
        String trnStatus = getActivity().getResources().getString(R.string.transactionstatus);

        // the menu shown depends on the user type compared with the reports setting
        int userType, reportsInclude;
        try {
            // Both strings must be non-empty before either is parsed. Both parses run before the
            // two AppData assignments, so if either string is not a number, neither field changes
            // and whatever AppData already holds decides the menu.
            if (!(ApiResponse.getUserType()).equalsIgnoreCase("") && !(ApiResponse.getReportsInclude()).equalsIgnoreCase("")) {
                userType = Integer.parseInt(ApiResponse.getUserType());
                reportsInclude = Integer.parseInt(ApiResponse.getReportsInclude());
                AppData.userType = userType;
                AppData.reportsInclude = reportsInclude;
            }
        } catch (NumberFormatException e) {
            // The failure is printed and sent to Crashlytics as a non-fatal exception, and
            // building the menu goes on.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Example: userType 3 with reportsInclude 2 gives 3 >= 2, so this branch builds eight
        // entries plus the discount matrix, nine in all. userType 1 with the same threshold takes
        // the else branch, with seven entries plus the matrix, eight in all. Equal values take
        // this branch.
        if (AppData.userType >= AppData.reportsInclude) {
            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(trnStatus);
            menuItem.setIconName("ic_transctionstatus");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(trnreport);
            menuItem.setIconName("ic_rechargereport");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(mini_statement);
            menuItem.setIconName("ic_lastrecharge");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(topupreceive);
            menuItem.setIconName("ic_topuprev");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(lbl_myledger);
            menuItem.setIconName("ic_ledger");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(offline_recharge_report);
            menuItem.setIconName("ic_lastrecharge");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(product_order_status);
            menuItem.setIconName("ic_ecommerce");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(memberDiscLedger);
            menuItem.setIconName("ic_ledger");
            reportItems.add(menuItem);

            // This item is left empty; the code after the if/else titles it as the discount matrix
            // and adds it.
            menuItem = new MenuItem2(0, "");
        }
        else {

            menuItem = new MenuItem2(0, "");

            menuItem.setTitle(trnStatus);
            menuItem.setIconName("ic_transctionstatus");
            reportItems.add(menuItem);



            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(lbl_myledger);
            menuItem.setIconName("ic_ledger");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, topupreceive);
            menuItem.setTitle(topupreceive);
            menuItem.setIconName("ic_topuprev");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(lbl_mmbrledger);
            menuItem.setIconName("ic_ledger");
            reportItems.add(menuItem);


            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(lbl_memberlist);
            menuItem.setIconName("ic_team");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(outstanding);
            menuItem.setIconName("ic_list_outstanding");
            reportItems.add(menuItem);

            menuItem = new MenuItem2(0, "");
            menuItem.setTitle(topuplist);
            menuItem.setIconName("ic_wallet");
            reportItems.add(menuItem);

            // This is the same blank item as at the end of the other branch, completed below.
            menuItem = new MenuItem2(0, "");
        }
        // Both branches reach this point, so the discount matrix is always the last entry.
        menuItem.setTitle(discount_matrix);
        menuItem.setIconName("ic_discount_matrix");
        reportItems.add(menuItem);
        // The adapter receives the finished list; nothing is added to reportItems after this
        // point.
        MenuAdapter cardDataAdapter = new MenuAdapter(getContext(), reportItems);
        reportList.setLayoutManager(new LinearLayoutManager(getContext()));
        reportList.setItemAnimator(new DefaultItemAnimator());
        reportList.setAdapter(cardDataAdapter);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
