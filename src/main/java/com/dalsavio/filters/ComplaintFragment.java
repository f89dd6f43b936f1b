/*
 * Builds the support screen from values that ApiResponse getters return. It joins three address
 * lines into one block and turns six string resources into MenuItem2 rows for MenuAdapter. The
 * call button runs two requests in order: GetClickToCallCounter first, then, once its status is
 * "0" and the user taps Yes, ClickToCallRequest. Each callback reads its outcome from ApiResponse,
 * not from the result string it is given.
 */
package com.dalsavio.filters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.request.ApiRequest;
import com.dalsavio.R;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

/**
 * Support screen. It shows contact details read from ApiResponse, a six-entry complaint menu, and
 * a button that requests a call back.
 */
public class ComplaintFragment extends Fragment{
    /**
     * Row order here is the order shown on screen, and MenuAdapter picks each row's target by
     * comparing its title with the same string resources.
     */
    ArrayList<MenuItem2> menuItems;
    RecyclerView complaintList;
    TextView mobileText,emailText,websiteText,addressText;
    String mobile,email,website,addressLine1,address,addressLine2,addressLine3;
    Button callButton;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflator.inflate(R.layout.fragment_complaint, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        complaintList = (RecyclerView) rootView.findViewById(R.id.complaint_recycler_view);
        callButton = (Button)rootView.findViewById(R.id.btn);
        mobileText = (TextView) rootView.findViewById(R.id.cumobile);
        emailText= (TextView) rootView.findViewById(R.id.cuemail);
        websiteText=(TextView) rootView.findViewById(R.id.cusite);
        addressText=(TextView) rootView.findViewById(R.id.cuaddress);


       // These are static reads, so they show whatever ApiResponse holds when the view is created.
       mobile = ApiResponse.getSupportMobile();
       email = ApiResponse.getSupportEmail();
       website = ApiResponse.getSupportWebsite();
       addressLine1 = ApiResponse.getSupportAddressLine1();
       ApiResponse.getSupportPhone();
       ApiResponse.getSupportFax();
       addressLine2 = ApiResponse.getSupportAddressLine2();
       addressLine3= ApiResponse.getSupportAddressLine3();

       mobileText.setText(mobile);
       emailText.setText(email);
       websiteText.setText(website);
       // Lines "A", "B" and "C" become "A\nB\nC", one per row; string concatenation turns a null
       // line into the text "null".
       address = addressLine1+"\n"+addressLine2+"\n"+addressLine3;
       addressText.setText(address);


        // A new list is built on every onCreateView, so recreating the view does not add duplicate
        // rows.
        menuItems = new ArrayList<>();

        // getActivity() is assumed non-null here, which holds while the fragment is attached
        // during onCreateView.
        MenuItem2 item = new MenuItem2(R.drawable.ic_complainreg,getActivity().getResources().getString(R.string.txt_complaint));
        menuItems.add(item);

        item = new MenuItem2(R.drawable.ic_complainsts,getActivity().getResources().getString(R.string.txt_complaint_status));
        menuItems.add(item);

        item = new MenuItem2(R.drawable.ic_bank,getActivity().getResources().getString(R.string.bankdetails));
        menuItems.add(item);

        item = new MenuItem2(R.drawable.ic_phones,getActivity().getResources().getString(R.string.genralinfo));
        menuItems.add(item);

        item = new MenuItem2(R.drawable.ic_prepaid,getActivity().getResources().getString(R.string.chckopr));
        menuItems.add(item);

        item = new MenuItem2(R.drawable.ic_chat_send,getActivity().getResources().getString(R.string.chat_helpdesk));
        menuItems.add(item);

        //create an adapter and pass the list object and context
        MenuAdapter adapter = new MenuAdapter(getContext(), menuItems);
        // A LinearLayoutManager with no orientation given lays the rows out as a vertical list.
        complaintList.setLayoutManager(new LinearLayoutManager(getContext()));
        complaintList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        complaintList.setAdapter(adapter);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Connectivity is checked before any request; without it only the
                    // checkinternet error dialog is shown.
                    if (BasePage.isNetworkAvailable(getContext())) {

                        ApiCallback apicallback = new ApiCallback() {
                            @Override
                            public void onResponse(String result) {

                                // Status "0" from the counter request is the only case that moves
                                // on to the confirmation dialog.
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    // The server's status message becomes the question text, and
                                    // setCancelable(false) means the dialog closes only through
                                    // Yes or No.
                                    builder.setMessage(ApiResponse.getStatusMessage())
                                            .setCancelable(false)
                                            .setTitle(UserSession.getAppName())
                                            .setIcon(R.drawable.confirmation)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Connectivity is checked again at tap time, because
                                                    // the network may have dropped while the dialog was
                                                    // open.
                                                    if (BasePage.isNetworkAvailable(getContext())) {
                                                        ApiCallback apicallback = new ApiCallback() {
                                                            @Override
                                                            public void onResponse(String result) {

                                                                // Both outcomes use showErrorDialog and differ only
                                                                // in the icon: success for "0" and error for
                                                                // anything else.
                                                                if (ApiResponse.getStatusCode().equals("0")) {
                                                                    BasePage.showErrorDialog(getContext(), ApiResponse.getStatusMessage(), R.drawable.success);
                                                                } else {
                                                                    BasePage.showErrorDialog(getContext(), ApiResponse.getStatusMessage(), R.drawable.error);
                                                                }

                                                            }
                                                        };
                                                        // The request name goes to execute(), while the two
                                                        // constructor strings are empty for this call.
                                                        ApiRequest apicall = new ApiRequest(getContext(), apicallback, "", "");
                                                        apicall.execute("ClickToCallRequest");
                                                    } else {
                                                        BasePage.showErrorDialog(getContext(), getResources().getString(R.string.checkinternet), R.drawable.error);
                                                    }
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    // On a non-"0" counter status the progress dialog is dismissed
                                    // before the error is shown.
                                    BasePage.dismissProgressDialog();
                                    BasePage.showErrorDialog(getContext(), ApiResponse.getStatusMessage(), R.drawable.error);

                                }

                            }
                        };
                        ApiRequest apicall = new ApiRequest(getContext(), apicallback, "", "");
                        // Sent first; the confirmation dialog and the second request depend on the
                        // status it leaves in ApiResponse.
                        apicall.execute("GetClickToCallCounter");
                    } else {
                        BasePage.showErrorDialog(getContext(), getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Any exception raised while starting the request is printed and then passed
                    // to Crashlytics.logException.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });




        return rootView;
    }
}
