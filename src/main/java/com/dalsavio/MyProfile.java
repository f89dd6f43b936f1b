package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;

/**
 * Activity to display the user's profile details such as
 * Member ID, Member Code, Firm, Name, DOB, Mobile, Email, Address, City,
 * Balance, Commission, Date Pattern, and Parent details.
 *
 *
 * Provides ability to navigate back and open EditProfile screen.
 */
public class MyProfile extends BaseActivity {

    /**
     * String variables to hold profile details fetched from session
     */
    String mobile;
    String email;
    String address;
    String city;
    String balance;
    String commission;
    String dPattern;
    String parent;
    Button editButton;
    TextView memberIdText;
    TextView memberCodeText;
    TextView firmText;
    TextView nameText;
    TextView birthDateText;
    TextView mobileText;
    TextView emailText;
    TextView addressText;
    TextView cityText;
    TextView balanceText;
    TextView commissionText;
    TextView dPatternText;
    TextView parentText;
    String memberId;
    String memberCode;
    String firm;
    String name;
    String birthDate;

    /**
     * Handles back button press events.
     * Overrides default behavior to send user back to settingList.
     */
    @Override
    public void onBackPressed() {

        // Returns to settingList without the "backpage" extra that the report screens pass to
        // HomePage.
        finish();
        Intent intent = new Intent(MyProfile.this, settingList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myprofile);
        setupToolbar();  // Set up the common toolbar from BaseActivity
        showToolbarTitle(getResources().getString(R.string.mydetails));
        /**
         * Assigning UI components to variables
         */
        memberIdText = (TextView) findViewById(R.id.pro_mid);
        memberCodeText = (TextView) findViewById(R.id.pro_mcode);
        firmText = (TextView) findViewById(R.id.pro_firm);
        nameText = (TextView) findViewById(R.id.pro_name);
        birthDateText = (TextView) findViewById(R.id.pro_bdate);
        mobileText = (TextView) findViewById(R.id.pro_mobile);
        emailText = (TextView) findViewById(R.id.pro_email);
        addressText = (TextView) findViewById(R.id.pro_address);
        cityText = (TextView) findViewById(R.id.pro_city);
        balanceText = (TextView) findViewById(R.id.pro_bal);
        commissionText = (TextView) findViewById(R.id.pro_commision);
        dPatternText = (TextView) findViewById(R.id.pro_dpattern);
        parentText = (TextView) findViewById(R.id.pro_parent);
        editButton = (Button) findViewById(R.id.btn_myprofile);

        /**
         * Fetch profile details from ApiResponse and set into TextViews
         */
        memberId = ApiResponse.getMemberId();
        // The values are read once in onCreate. Changes made in EditProfile appear only when this
        // activity is created again, because nothing reloads them in onResume or onRestart.
        memberCode = ApiResponse.getMemberCode();
        firm = ApiResponse.getFirmName();
        // First and last name are joined with a space, so "A" and "B" display as "A B".
        name = ApiResponse.getFirstName() + " " + ApiResponse.getLastName();
        birthDate = ApiResponse.getBirthDate();
        mobile = ApiResponse.getMobileNumber();
        email = ApiResponse.getEmail();
        address = ApiResponse.getAddress();
        city = ApiResponse.getCity();
        balance = ApiResponse.getBalance();
        dPattern = ApiResponse.getPattern();
        commission = ApiResponse.getCommission();
        parent = ApiResponse.getParentName();

        // A null value from ApiResponse shows as empty text, because TextView.setText treats null
        // as "".
        memberIdText.setText(memberId);
        memberCodeText.setText(memberCode);
        firmText.setText(firm);
        nameText.setText(name);
        mobileText.setText(mobile);
        emailText.setText(email);
        balanceText.setText(balance);
        commissionText.setText(commission);
        dPatternText.setText(dPattern);
        birthDateText.setText(birthDate);
        addressText.setText(address);
        cityText.setText(city);
        parentText.setText(parent);

        /**
         *  Edit button click listener
         */
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditProfile opens on top of this screen without finishing it.
                Intent intent = new Intent(MyProfile.this, EditProfile.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() { // Called when the activity is partially hidden (user switches to another app)
        // Prevents a progress dialog from staying on screen after this activity leaves the
        // foreground.
        super.onPause();
        BasePage.dismissProgressDialog();  // Dismiss any running progress dialog if shown
    }

}
