/*
 * Looks up which operator a typed or picked mobile number belongs to and shows it in a bottom
 * sheet. The submit button sets serviceId from the checked radio button and calls checkOperator,
 * which posts a SOAP envelope to OtherService.asmx and parses the JSON inside the reply. On status
 * 0 it stores the operator name, and showOperatorSheet matches that name against the service's
 * operators to show the name and logo. Tapping the right-hand icon of the number field opens the
 * contact picker, and onActivityResult writes the chosen number into the field.
 */
package com.dalsavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.OperatorDetail;
import com.norvalia.model.OperatorItem;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.crash.CrashHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckOperator extends  BaseActivity {

    ImageView backButton;
    EditText mobileInput;
    RadioButton dthRadio,prepaidRadio;
    Button submitButton;
    /**
     * serviceId is set by the submit listeners and operatorName by checkOperator;
     * showOperatorSheet reads both, so they must be set before it runs.
     */
    String serviceId,operatorName;
    TextInputLayout customerIdLayout,mobileIdLayout;

  /**
   * Request code 3 matches the startActivityForResult call in the number field's touch listener; a
   * cancelled pick leaves the field unchanged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          String phoneNo = getContactPhoneNumber(data);
          mobileInput.setText(phoneNo);

        }
        break;

    }
  }
  /**
   * Starts HomePage with CLEAR_TOP and a "backpage" extra of "home", then finishes; the back arrow
   * in the layout calls this method too.
   */
  @Override
  public void onBackPressed() {
        Intent homeIntent = new Intent(this, HomePage.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("backpage","home");
        startActivity(homeIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
  }

  /**
   * The submit listener set at the end of this method is the one used until prepaid is checked.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.checkoperator);
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
              this));
    }
    getSupportActionBar();
     backButton = (ImageView) findViewById(R.id.back);
     backButton.setOnClickListener( new View.OnClickListener() {
           public void onClick(View view) {
             onBackPressed();
           }
         }
     );
    showToolbarTitle(getResources().getString(R.string.chckopr));
    mobileInput = (EditText) findViewById(R.id.pCustomermobile);
    RadioGroup rgroup = (RadioGroup)findViewById(R.id.radioGroup1);
    submitButton = (Button) findViewById(R.id.button4);
    dthRadio = (RadioButton) findViewById(R.id.radio0);
    prepaidRadio = (RadioButton)findViewById(R.id.radio1);

    customerIdLayout = (TextInputLayout) findViewById(R.id.customerid);
    mobileIdLayout = (TextInputLayout) findViewById(R.id.mobileid);

     // Checking DTH shows the customer-id input and hides the mobile input; the unchecked event of
     // the other button returns early, so only the newly checked button acts.
     dthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       @Override
       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (!isChecked) return;
         mobileIdLayout.setVisibility(View.GONE);
         customerIdLayout.setVisibility(View.VISIBLE);

       }
     });
     // Checking prepaid replaces the submit listener with a "Coming Soon" toast; once DTH is checked
     // again, that listener looks the DTH number up as before.
     prepaidRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       @Override
       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (!isChecked) return;
          mobileIdLayout.setVisibility(View.VISIBLE);
         customerIdLayout.setVisibility(View.GONE);
         submitButton.setOnClickListener( new View.OnClickListener() {
               public void onClick(View view) {
                 if (dthRadio.isChecked()) {
                   serviceId = getResources().getString(R.string.dthserviceid);
                   checkOperator(mobileInput.getText().toString());
                   return;
                 }
                 Toast.makeText(CheckOperator.this, "Coming Soon", Toast.LENGTH_LONG).show();
               }
             }
         );

       }
     });
    // Index 2 of getCompoundDrawables is the right-hand drawable. A lift counts as on the icon
    // when its raw screen x is at least the field's right edge minus the icon width, e.g. right
    // 1000 and width 60 accept x from 940 on; returning true consumes that touch.
    mobileInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        final int DRAWABLE_RIGHT = 2;

        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (event.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
            Intent in = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

            startActivityForResult(in, 3);
            return true;
          }
        }
        return false;
      }
    });
    // With neither radio checked, serviceId keeps its previous value, which is null before any
    // lookup.
    submitButton.setOnClickListener( new View.OnClickListener() {
          public void onClick(View view) {
              if(dthRadio.isChecked()){
                serviceId = getResources().getString(R.string.dthserviceid);
              }
            if(prepaidRadio.isChecked()){
              serviceId = getResources().getString(R.string.prepaidserviceid);
            }
            checkOperator(mobileInput.getText().toString());
          }
        }
    );

  }

  /**
   * Shows a progress dialog and posts the request asynchronously with AndroidNetworking; the
   * result is handled in the listener below. The XML carries the signed-in number and SMS password
   * from ApiResponse along with the looked-up number, and buildSoapEnvelope wraps it with the
   * method name.
   */
  public void checkOperator(final String mobileNumber) {
    try {
      BasePage.showProgressDialog(CheckOperator.this);

      String strURL = UserSession.getBaseUrl() + "OtherService.asmx";
      String wsMethod = "MobileOperatorCheck";

        // typed number is escaped so it cannot alter the request XML
        String safeNumber = mobileNumber == null ? null : TextUtils.htmlEncode(mobileNumber);
        String sendSOAPMsg = buildSoapEnvelope("<MRREQ><REQTYPE>MOPRCH</REQTYPE><MOBILENO>" +
                ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() +
                "</SMSPWD><MOBNO>" + safeNumber + "</MOBNO></MRREQ>", wsMethod);

      // The body is the string's bytes in the platform default charset, sent with the SOAP 1.2
      // content type, and the tag is the method name.
      ANRequest.PostRequestBuilder prequest = AndroidNetworking.post(strURL);
            prequest.setContentType("application/soap+xml");

            prequest.addByteBody(sendSOAPMsg.getBytes());
            prequest.setTag(wsMethod);
            prequest.setPriority(Priority.HIGH);
            
            prequest.build().getAsString(new  StringRequestListener(

            ) {
              @Override
              public void onError(ANError anError) {

                // Logs code, body and detail when errorCode is non-zero, otherwise only the
                // detail.
                Log.d("PayUMoneySDK Sample", anError.getErrorCode() != 0 ? anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail() : anError.getErrorDetail());
                BasePage.dismissProgressDialog();
                BasePage.showErrorDialog(CheckOperator.this, getResources().getString(R.string.error_occured), R.drawable.error);

              }

              @Override
              public void onResponse(String string) {

                // An empty body closes the progress dialog with the generic error (the else below).
                if (!string.isEmpty()) {
                  try {
                    // the JSON payload is embedded in the SOAP response
                    int firstPos = string.indexOf("{");
                    int lastPos = string.lastIndexOf("}");
                    // Keeps the text from the first "{" through the last "}", e.g.
                    // "<r>{"MRRESP":{...}}</r>" becomes the bare JSON; with no braces indexOf
                    // returns -1, substring throws, and the catch below shows the generic error.
                    string = string.substring(firstPos, lastPos + 1);
                    JSONObject mainObject = new JSONObject(string);
                    JSONObject mrResp = mainObject.getJSONObject("MRRESP");
                    // STMSG holds an error text when STCODE is non-zero and an object with OPER
                    // when it is 0; org.json's getString accepts either, so strMsg is read in both
                    // cases.
                    int statusCode = mrResp.getInt("STCODE");
                    String strMsg = mrResp.getString("STMSG");
                    if (statusCode == 0) {
                      JSONObject operatorInfo = mrResp.getJSONObject("STMSG");

                      operatorName  = operatorInfo.getString("OPER");
                      showOperatorSheet();
                    } else {
                      BasePage.showErrorDialog(CheckOperator.this, strMsg, R.drawable.error);
                    }
                    BasePage.dismissProgressDialog();
                  }

                  catch (Exception e) {
                    BasePage.dismissProgressDialog();
                    e.printStackTrace();
                    BasePage.showErrorDialog(CheckOperator.this, getResources()
                            .getString(R.string.error_occured),
                            R.drawable.error);
                  }
                } else {
                  BasePage.showErrorDialog(CheckOperator.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }

              }
            });
    } catch (Exception e) {
      BasePage.dismissProgressDialog();
      e.printStackTrace();
      BasePage.showErrorDialog(CheckOperator.this, getResources().getString(R.string.error_occured), R.drawable.error);
    }
  }
  /**
   * Shows the bottom sheet, its copy of the layout switched from the input form to the operator
   * view.
   */
  void showOperatorSheet(){
    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
            this);
    ArrayList<OperatorDetail> arrListOper = new ArrayList<>();
    // The operators of the looked-up service, each with its logo named after its operator id.
    for (OperatorItem item : loadOperatorServices(this, serviceId, "", "CheckOperator")) {
      arrListOper.add(new OperatorDetail(item.getServiceName(), item.getOperatorId()));
    }
    bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The dialog inflates its own copy of the layout, and findViewById on the dialog searches only
    // that copy, not the screen's views.
    bottomSheetDialog.setContentView(R.layout.checkoperator);
    bottomSheetDialog.setCancelable(true);
    LinearLayout  checkoperlayout = (LinearLayout)bottomSheetDialog.findViewById(R.id.checkoperinp);
    LinearLayout checkOperViewLayout = (LinearLayout)bottomSheetDialog.findViewById(R.id.operator_view);
    ImageView oprimage = (ImageView)bottomSheetDialog.findViewById(R.id.oprImage);
    TextView oprName= (TextView) bottomSheetDialog.findViewById(R.id.oprName);
    checkoperlayout.setVisibility(View.GONE);
    checkOperViewLayout.setVisibility(View.VISIBLE);
    String imageName = null;
    // Server names are mapped onto the names the list uses, e.g. "JIO" to "RELIANCE JIO" and both
    // "AIRTEL" and "DOCOMO" to "AIRTEL/DOCOMO"; after the first pass operatorName already holds
    // the mapped name, so later passes leave it unchanged. When several entries match, the last
    // one's image name is used.
    for(int i = 0;i<arrListOper.size();i++){
      switch (operatorName) {

        case "JIO":
          operatorName = "RELIANCE JIO";
          break;
        case "AIRTEL":
          operatorName = "AIRTEL/DOCOMO";
          break;
        case "DOCOMO":
          operatorName = "AIRTEL/DOCOMO";
          break;

      }

      if (arrListOper.get(i).getOperatorName().equals(operatorName)) {
       imageName = arrListOper.get(i).getImageName();
      }
    }
    // The logo URL is the matched image name plus ".jpg". While imageName is null, the URL contains
    // the text "null".
    RequestCreator picass = Picasso.get().load(UserSession.getBaseUrl() + "Web/Images/companylogo/"+imageName+".jpg");
    picass.fit();
    picass.placeholder(R.drawable.imagenotavailable);
    picass.error(R.drawable.imagenotavailable);
    picass.into(oprimage);

    // Shows the mapped name, e.g. "RELIANCE JIO" for a reply of "JIO"; with an empty operator list
    // the loop never runs and the name from the reply is shown as received.
    oprName.setText(operatorName);
    bottomSheetDialog.show();

  }
}
