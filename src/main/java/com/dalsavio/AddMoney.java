/*
 * Shows where a user can send money to fund their account. On creation it posts an account-list
 * request, and the success callback hands the parsed entries to showAccounts, which fills the
 * bank, UPI and QR views and records qrUrl. qrUrl is the state the share and download buttons
 * depend on: until a type "3" entry arrives it stays empty and both buttons do nothing. The pay
 * button opens a UPI payment chooser, and its result under request code 123 clears the amount
 * field. ImageDownloadTask fetches the QR image off the main thread, and saveBitmap writes it to
 * storage before it is shared or reported as downloaded.
 */
package com.dalsavio;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.AppConfig;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.SpinnerOption;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoney extends BaseActivity  {
    EditText amountInput;
    TextView accountNoText,ifscText,bankNameText,upiText;
    ImageView qrImage;
    /**
     * Rebuilt from each successful account-list response and read only by showAccounts.
     */
    private ArrayList<SpinnerOption> accountList;
    /**
     * Stays empty until showAccounts sees a QR entry; the share and download buttons check for the
     * empty string before starting a task.
     */
    String qrUrl="";
    Button downLoadButton,shareButton,payButton;
    /**
     * Set by ImageDownloadTask.onPostExecute to the saved image, then handed to FileProvider when
     * sharing.
     */
    File qrFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addmoney);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_addmoney));
        // The toolbar back image goes through onBackPressed, so it gets the same HomePage
        // navigation as the system back key.
        ImageView back = (ImageView)findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        accountNoText = (TextView) findViewById(R.id.accountno);
        bankNameText = (TextView) findViewById(R.id.bankname);
        ifscText = (TextView) findViewById(R.id.ifsc);
        qrImage = (ImageView) findViewById(R.id.ivvirtualimage);
        downLoadButton=(Button)findViewById(R.id.btnsdownload);
        shareButton=(Button)findViewById(R.id.btnshare);
        payButton=(Button)findViewById(R.id.btnupi);
        upiText=(TextView)findViewById(R.id.upi);
        amountInput=(EditText)findViewById(R.id.ed_amount);

        // Each of the four detail views copies its own current text to the clipboard when tapped,
        // so the UPI id, IFSC, account number or bank name can be pasted into another app.
        upiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(upiText.getText().toString());
                Toast.makeText(getApplicationContext(), "Copied :)", Toast.LENGTH_SHORT).show();
            }
        });

        ifscText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(ifscText.getText().toString());
                Toast.makeText(getApplicationContext(), "Copied :)", Toast.LENGTH_SHORT).show();
            }
        });
        accountNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(accountNoText.getText().toString());
                Toast.makeText(getApplicationContext(), "Copied :)", Toast.LENGTH_SHORT).show();
            }
        });

        bankNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(bankNameText.getText().toString());
                Toast.makeText(getApplicationContext(), "Copied :)", Toast.LENGTH_SHORT).show();
            }
        });


        // The request XML carries the trimmed mobile number and SMS password from ApiResponse, and
        // buildSoapEnvelope receives it together with the operation name.
        String requestBody = buildSoapEnvelope("<MRREQ><REQTYPE>RZPGAL</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD></MRREQ>", "RZP_GetAccountList");
        BasePage.showProgressDialog(AddMoney.this);
        // The request is posted to DMRService.asmx under the session's base URL. The body is the
        // envelope's bytes in the platform default charset, sent as application/soap+xml.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestBody.getBytes());
        request.setTag("RZP_GetAccountList");
        request.setPriority(Priority.HIGH);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                BasePage.dismissProgressDialog();
                BasePage.showErrorDialog(AddMoney.this, getResources().getString(R.string.error_occured), R.drawable.error);
            }

            @Override
            public void onResponse(String response) {

                if (!response.isEmpty()) {
                    try {
                        // The reply wraps JSON in other text, so everything from the first "{" to
                        // the last "}" is kept; for example <r>{"MRRESP":{...}}</r> becomes
                        // {"MRRESP":{...}}. With no brace, indexOf gives -1, substring throws, and
                        // the catch below shows the generic error.
                        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                        JSONObject jsonObj = new JSONObject(response);
                        JSONObject jobj = jsonObj.getJSONObject("MRRESP");

                        // STCODE 0 means STMSG holds the account data; any other code makes STMSG
                        // the text of the error dialog.
                        int stcode = jobj.getInt("STCODE");
                        Object obj = jobj.get("STMSG");

                        if (stcode == 0) {
                            // STMSG may be a single JSON object or an array of them. Both forms
                            // are mapped to SpinnerOption entries from BKNM, ACNO, IFSC and ACTP,
                            // and any other value falls to the generic error.
                            if (obj instanceof JSONObject) {
                                accountList = new ArrayList<>();
                                JSONObject jobject = jobj.getJSONObject("STMSG");

                                for (int i = 0; i < jobject.length(); i++) {
                                    SpinnerOption spinnerOpt = new SpinnerOption();
                                    spinnerOpt.setBankName(jobject.getString("BKNM"));
                                    spinnerOpt.setAccountNo(jobject.getString("ACNO"));
                                    spinnerOpt.setIfsc(jobject.getString("IFSC"));
                                    spinnerOpt.setAccountType(jobject.getString("ACTP"));
                                    accountList.add(spinnerOpt);
                                }

                                if (accountList != null) {
                                    showAccounts(accountList);
                                }

                            } else if (obj instanceof JSONArray) {
                                accountList = new ArrayList<>();
                                JSONArray jarray = jobj.getJSONArray("STMSG");

                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jObject = jarray.getJSONObject(i);
                                    SpinnerOption spinnerOpt = new SpinnerOption();
                                    spinnerOpt.setBankName(jObject.getString("BKNM"));
                                    spinnerOpt.setAccountNo(jObject.getString("ACNO"));
                                    spinnerOpt.setIfsc(jObject.getString("IFSC"));
                                    spinnerOpt.setAccountType(jObject.getString("ACTP"));
                                    accountList.add(spinnerOpt);
                                }

                                if (accountList != null) {
                                    showAccounts(accountList);
                                }

                            } else {
                                BasePage.showErrorDialog(AddMoney.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.showErrorDialog(AddMoney.this, (jobj.getString("STMSG")),R.drawable.error);
                        }
                        BasePage.dismissProgressDialog();
                        BasePage.dismissProgressDialog();

                    } catch (Exception e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        BasePage.showErrorDialog(AddMoney.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                } else {
                    BasePage.showErrorDialog(AddMoney.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }
        });


        // Share and download both fetch the QR image again from qrUrl and differ only in the
        // action string given to ImageDownloadTask. While qrUrl is empty a tap does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if(!qrUrl.equals("")) {
                        new ImageDownloadTask("share").execute(qrUrl);

                    }}
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        downLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if(!qrUrl.equals("")) {
                        new ImageDownloadTask("download").execute(qrUrl);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("upi://pay?pa="+upiText.getText().toString()+"&pn="+ApiResponse.getName()+"&am="+amountInput.getText().toString()+"&cu=INR");
                intent.setData(uri);
                Intent chooser = Intent.createChooser(intent, "Pay with...");
                // Request code 123 is the value onActivityResult checks before clearing the
                // amount.
                startActivityForResult(chooser,123);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The amount is cleared whenever the payment chooser returns, whatever resultCode the
        // payment app reported, so the next payment starts from an empty field.
        if(requestCode == 123)
        {
         amountInput.setText("");
        }
    }

    // Account type "1" is a bank account, "2" a UPI id and "3" a QR code image URL.
    private void showAccounts(ArrayList<SpinnerOption> accountList) {

        // Entries are applied in list order, so a later entry of the same type overwrites what an
        // earlier one set. Types other than "1", "2" and "3" are ignored.
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).getAccountType().equals("1")) {
                bankNameText.setText(accountList.get(i).getBankName());
                accountNoText.setText(accountList.get(i).getAccountNo());
                ifscText.setText(accountList.get(i).getIfsc());
            } else if (accountList.get(i).getAccountType().equals("2")) {
                upiText.setText(accountList.get(i).getAccountNo());
            } else if (accountList.get(i).getAccountType().equals("3")) {

                // The QR view becomes visible only once a type "3" entry exists. Picasso loads the
                // URL held in the account number field, fits it to the view, and shows the same
                // placeholder while loading and on failure.
                qrImage.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.get().load(accountList.get(i).getAccountNo());

                requestCreator.fit();
                requestCreator.placeholder(R.drawable.imagenotavailable);
                requestCreator.error(R.drawable.imagenotavailable);
                requestCreator.into(qrImage);

                // Storing the URL here is what enables the share and download buttons.
                qrUrl=(accountList.get(i).getAccountNo());
            }
        }


    }

    /**
     * Finishes this screen and starts HomePage with FLAG_ACTIVITY_CLEAR_TOP, so an existing
     * HomePage is brought forward and activities above it are cleared; backpage=home is passed
     * along.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent intenthome = new Intent(AddMoney.this, HomePage.class);
        intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intenthome.putExtra("backpage", "home");
        startActivity(intenthome);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The menu depends on comparing AppConfig.currentLevel with AppConfig.requiredLevel: at or
     * above it menu_rt is inflated, otherwise only menu_signout.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater;
        if (AppConfig.currentLevel >= AppConfig.requiredLevel) {
            menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_rt, menu);
        } else {

            menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    /**
     * Only sign-out and recharge-status are acted on, through logout and checkLastRecharge. Any
     * other item is consumed with no action, since true is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.action_signout:
                logout(AddMoney.this);
                break;
            case R.id.action_recharge_status:
                checkLastRecharge(AddMoney.this);
                break;
        }
        return true;
    }


    /**
     * Writes the bitmap to <base>/<app_name>QRCODE/<sname>, where base is the public DCIM folder
     * when isExternalStorageMounted is true and the data directory otherwise; for example
     * "QRCode.jpeg" ends up as DCIM/<app_name>QRCODE/QRCode.jpeg. A file of that name is deleted
     * first, so each save replaces the last. Only .jpeg, .jpg and .png are compressed, at quality
     * 90, which PNG ignores; any other extension leaves an empty file. The returned File points at
     * the written path.
     */
    private File saveBitmap(Bitmap bitmap,String sname,String extension) throws IOException {

        File file;

        if (isExternalStorageMounted())
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        else
            file = Environment.getDataDirectory();
        File mediaFile = new File(file.getAbsoluteFile() + "/"+getResources().getString(R.string.app_name)+"QRCODE");
        if (!mediaFile.exists()) {
            if (!mediaFile.mkdirs()) {
                mediaFile.mkdirs();
            }
        }

        File delFile = new File(file.getAbsoluteFile() + "/"+getResources().getString(R.string.app_name)+"QRCODE/"+sname);

        if (delFile.exists()) {
            delFile.delete();
        }

        String dirPath = mediaFile.getAbsolutePath() + "/" + sname;
        FileOutputStream outstr=new FileOutputStream(dirPath);

        if (extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg"))
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90,outstr);
        else if (extension.equalsIgnoreCase(".png"))
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outstr);
        outstr.flush();
        outstr.close();
        return delFile;
    }

        /**
         * Downloads one image URL on a background thread. Then, on the main thread, it saves the
         * image and either shares it or reports the download, depending on the action passed to
         * the constructor.
         */
        private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog pd;
        /**
         * Compared with "share"; any other value takes the download branch and shows the
         * completion dialog.
         */
        String action;

            public ImageDownloadTask(String action)
            {
                this.action=action;
            }
            @Override
            protected Bitmap doInBackground(String... params) {
                String urlString = params[0];
                Bitmap bitmap = null;
                try {
                    URL url = new URL(urlString);
                    // Any failure to open or decode the URL is printed and leaves the result null.
                    bitmap = BitmapFactory.decodeStream(url.openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                try {
                    // Both actions save first, always under the fixed name QRCode.jpeg, so a share
                    // also leaves a copy in the QR folder. A null bitmap makes the compress call
                    // throw, which the catch prints, so neither the share nor the completion
                    // dialog appears.
                    qrFile= saveBitmap(result,"QRCode.jpeg",".jpeg");
                  if(action.equals("share")) {
                      if(qrFile.exists() || qrFile != null){
                          Intent share = new Intent(Intent.ACTION_SEND);
                          share.setType("image/*");
                          // The file is exposed through the FileProvider registered as the package
                          // name plus ".fileprovider", with read permission granted to the
                          // receiver. setPackage limits the send to one fixed app; if that app is
                          // absent, startActivity throws and the catch absorbs it.
                          Uri uri = FileProvider.getUriForFile(AddMoney.this, getPackageName() + ".fileprovider", qrFile);
                          share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                          share.putExtra(Intent.EXTRA_STREAM, uri);
                          share.setPackage("com.whatsapp");
                          startActivity(share);
                      }
                  }  else{
                      BasePage.showErrorDialog(AddMoney.this, "Download Completed Please Check IN File Meanger /"+getResources().getString(R.string.app_name)+"QRCODE", R.drawable.success);

                  }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every path, including after a caught exception, because pd was created
                // in onPreExecute before the download began.
                pd.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so the dialog exists
                // by the time onPostExecute dismisses it.
                pd = new ProgressDialog(AddMoney.this);
                pd.setTitle("Download Image");
                pd.setMessage("Loading...");
                pd.setIndeterminate(false);
                pd.show();
            }
        }


}
