/*
 * Lists the user's bank accounts from a JSON reply stored in the session under
 * PREF_KEY_CURRENT_LOG; no network call is made. onCreate parses MRRESP.BDETAILS into ReportRow
 * objects and hands them to BankAccountAdapter, which binds each row's six fields into a
 * bank_list_row view. An empty list shows the no-data text instead. Back navigation returns to
 * HomePage with backpage set to support.
 */
package com.dalsavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.model.ReportRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsActivity extends BaseActivity {

 private RecyclerView recyclerView ;
    private TextView noDataText;
    ImageView backButton;

public BankDetailsActivity()
{
}

    @Override
    public void onBackPressed() {
        // Starts HomePage with FLAG_ACTIVITY_CLEAR_TOP and backpage=support, then finishes, using
        // the same slide animations as AddMoney.
        Intent intenthome = new Intent(BankDetailsActivity.this, HomePage.class);
        intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intenthome.putExtra("backpage", "support");
        startActivity(intenthome);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list_dialog);

        // The instanceof check installs CrashHandler only when the current default handler is not
        // already one, so recreating this activity does not replace an installed CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();

        backButton = (ImageView)findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        showToolbarTitle(getResources().getString(R.string.bankdetails));

        recyclerView  = (RecyclerView) findViewById(R.id.report_list);
        noDataText= (TextView) findViewById(R.id.txtNodata);


        SessionManage session = new SessionManage(BankDetailsActivity.this);
        // This dialog is dismissed after parsing: at the end of onCreate, or in the fallback
        // branch before it returns.
        BasePage.showProgressDialog(BankDetailsActivity.this);
        String bank = session.getPreference("PREF_KEY_CURRENT_LOG");
        try {
            JSONObject jsonObj = new JSONObject(bank);
            JSONObject jobj = jsonObj.getJSONObject("MRRESP");

            // BDETAILS may be an array of account objects or a single object. Both become
            // ReportRow entries read from BNAME, ANAME, ANO, BRNAME, IFSC and ACTYPE. Any other
            // value is shown as the error message and ends onCreate.
            Object obj = jobj.get("BDETAILS");
            ReportRow reportRow;
            ArrayList<ReportRow> loginDetailsAL=new ArrayList<ReportRow>();

            if (obj instanceof JSONArray) {
                JSONArray jarray = jobj.getJSONArray("BDETAILS");
                for(int i=0; i<jarray.length(); i++) {

                    JSONObject jObject = jarray.getJSONObject(i);
                    reportRow = new ReportRow();

                    reportRow.setBankName(jObject.getString("BNAME"));
                    reportRow.setAccountName(jObject.getString("ANAME"));
                    reportRow.setAccountNo(jObject.getString("ANO"));
                    reportRow.setBranchName(jObject.getString("BRNAME"));
                    reportRow.setIfsc(jObject.getString("IFSC"));
                    reportRow.setAccountType(jObject.getString("ACTYPE"));

                    loginDetailsAL.add(reportRow);

                }
            } else if (obj instanceof JSONObject) {
                JSONObject jObject = jobj.getJSONObject("BDETAILS");
                reportRow = new ReportRow();

                reportRow.setBankName(jObject.getString("BNAME"));
                reportRow.setAccountName(jObject.getString("ANAME"));
                reportRow.setAccountNo(jObject.getString("ANO"));
                reportRow.setBranchName(jObject.getString("BRNAME"));
                reportRow.setIfsc(jObject.getString("IFSC"));
                reportRow.setAccountType(jObject.getString("ACTYPE"));
                loginDetailsAL.add(reportRow);

            } else {
                BasePage.dismissProgressDialog();
                BasePage.showErrorDialog(BankDetailsActivity.this, (jobj.getString("BDETAILS")), R.drawable.error);
                return;
            }
            // An empty BDETAILS array gives zero rows, so the no-data text replaces the list.
            if (loginDetailsAL.size() > 0) {
                BankAccountAdapter mAdapter = new BankAccountAdapter(loginDetailsAL, BankDetailsActivity.this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(BankDetailsActivity.this);
                recyclerView.setLayoutManager(new LinearLayoutManager(BankDetailsActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);

                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed stored reply or a missing key is only printed. The views keep their
            // layout visibility, and the dialog is still dismissed below.
            e.printStackTrace();
        }

        BasePage.dismissProgressDialog();
    }

        /**
         * Keeps the list it is given by reference and shows one bank_list_row per entry. The list
         * is not copied, so later changes to it appear only after the adapter is notified.
         */
        public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankViewHolder> {

        private ArrayList<ReportRow> accounts;


        public BankAccountAdapter(ArrayList<ReportRow> accounts,final Context c)
        {
            this.accounts = accounts;

        }

        @Override
        public BankAccountAdapter.BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_list_row, parent, false);

            return new BankViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            // Fills the six text views from the entry at this position, using views the holder
            // looked up once.
            ReportRow  account = accounts.get(position);

            holder.bank_name.setText(account.getBankName());
            holder.ac_name.setText(account.getAccountName());
            holder.ac_number.setText(account.getAccountNo());
            holder.branch_name.setText(account.getBranchName());
            holder.ifsc.setText(account.getIfsc());
            holder.ac_type.setText(account.getAccountType());
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        /**
         * Caches the six TextView lookups for a row, so binding does not search the view tree
         * again.
         */
        class BankViewHolder extends RecyclerView.ViewHolder {

            private TextView bank_name;
            private TextView ac_name;
            private TextView ac_number;
            private TextView branch_name;
            private TextView ifsc;
            private TextView ac_type;

            BankViewHolder(View itemView) {
                super(itemView);

                bank_name = (TextView) itemView.findViewById(R.id.b_name);
                ac_name = (TextView) itemView.findViewById(R.id.ac_name);
                ac_number = (TextView) itemView.findViewById(R.id.ac_number);
                branch_name = (TextView) itemView.findViewById(R.id.branch);
                ifsc = (TextView) itemView.findViewById(R.id.ifsc);
                ac_type = (TextView) itemView.findViewById(R.id.ac_type);


            }
        }
    }
}
