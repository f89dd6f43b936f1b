/*
 * Requests a receipt file for a transaction from the SOAP service, pulls the JSON object out of
 * the reply, and on STCODE "0" reads the file's name, type and base64 content. fetchReceipt shows
 * the progress dialog and calls sendReceiptRequest, whose Volley callback previews JPEG and PNG
 * content in a dialog and then calls onRequestPermissionsResult itself with the current storage
 * permission check. That handler decodes and saves the content, images through BasePage and other
 * types through saveBase64ToFile, and passes the saved File to the listener. fileName, fileType
 * and imageData are written by the reply callback and read afterwards by the save and share paths.
 */
package com.norvalia.request;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.Constants;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.listener.FileResultListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import common.util.logging.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a receipt file sent as base64 inside a SOAP reply. JPEG and PNG files are previewed in a
 * dialog. The permission callbacks write the file to storage and pass it to the listener. Each
 * instance keeps its own request and reply fields.
 */
public class ReceiptRequest extends AppCompatActivity {

    private Context context;
    /**
     * receiptType selects the request; fileName and fileType, with the private imageData, come
     * from STMSG of a successful reply.
     */
    public String transactionId, receiptType, requestXml, fileName, fileType, lastResponse = "";
    public String soapBody;
    BasePage basePage;
    JSONObject json, responseObject;
    /**
     * Stays null until a save on this instance succeeds.
     */
    File savedFile = null;
    FileResultListener listener;
    private String imageData;

    /**
     * Only stores values; the instance is made with new, and the context given here serves for
     * dialogs, resources, the permission check and starting the share intent.
     */
    public ReceiptRequest(Context context, FileResultListener listener, String trnId) {
        this.context = context;
        this.listener = listener;
        this.transactionId = trnId;
    }

    /**
     * basePage must already exist, so fetchReceipt has to be the caller.
     */
    protected void sendReceiptRequest() {

        // GTRR sends the transaction id; the offline receipt always sends the fixed value "1". A
        // type not listed leaves requestXml unset (null).
        switch (receiptType) {
            case "GetTopupRequestReceipt":
                requestXml = RequestBuilder.receiptRequest("GTRR", transactionId);
                break;
            case "GetOfflineTransactionReceipt":
                requestXml = RequestBuilder.receiptRequest("OFFTRNREC", "1");
                break;
        }
        // requestXml is passed as is, null for an unlisted type.
        soapBody = basePage.buildSoapEnvelope(requestXml,receiptType);

        try {

            String url = UserSession.getBaseUrl() +"service.asmx";

            StringRequest sr = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("252", response);
                            // Cancels any other request queued under TrnStatus_Req, including
                            // those of other instances, so only this reply is handled.
                            AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");
                            lastResponse = response;

                            // An empty body is reported like an unreadable one.
                            if (response == null || response.isEmpty()) {
                                BasePage.showErrorDialog(context, "252  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);
                                return;
                            }
                            // As in the balance request, the text from the first { to the last }
                            // is kept; a reply with no brace makes substring throw, which the
                            // generic catch reports.
                            try {
                                // The JSON payload is embedded in the SOAP response
                                response = lastResponse.substring(lastResponse.indexOf("{"), lastResponse
                                        .lastIndexOf("}") + 1);
                                json = new JSONObject(response);
                                Log.d("jsonObject  group2", "" + json);

                                String statusCode = null;
                                responseObject = json.getJSONObject("MRRESP");

                                // A missing STCODE throws JSONException; the code is stored in
                                // ApiResponse before it is compared.
                                statusCode = responseObject.getString("STCODE");
                                ApiResponse.setStatusCode(statusCode);
                                if (statusCode.equals("0")) {

                                    JSONObject stmsg = responseObject.getJSONObject("STMSG");

                                    // fileType is compared with its dot included, so a type of
                                    // "png" without the dot is not previewed and takes code 2.
                                    fileName = stmsg.getString("FN");
                                    fileType = stmsg.getString("FT");
                                    imageData = stmsg.getString("FI");

                                    // Case-insensitive, so ".JPG" is previewed too. The regex on
                                    // the next call matches exactly these three extensions, so
                                    // every previewed file takes code 1. The check result is
                                    // passed straight in and no permission prompt is shown, so a
                                    // denied permission goes to the error branch at once.
                                    if (fileType.equalsIgnoreCase(".jpeg") || fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".png")) {
                                        showImage(imageData, fileType);
                                    }
                                    // The storage-permission callback saves the file: 1 an image, 2 any other type.
                                    onRequestPermissionsResult(fileType.matches("(?i)\\.(jpe?g|png)") ? 1 : 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            new int[]{ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)});
                                } else {
                                    ApiResponse.setStatusMessage(responseObject.getString("STMSG"));

                                }
                                // Runs after the save attempt whatever its outcome; savedFile is
                                // null here unless a save succeeded, and after a successful save
                                // the handler has already passed the same file to the listener.
                                BasePage.dismissProgressDialog();
                                listener.onResult(savedFile);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorLogger.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "252  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);

                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "252  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // basePage was created by fetchReceipt, so getErrorMessage has an
                            // instance to run on.
                            VolleyLog.d("252", "Error: " + error.getMessage());
                            ErrorLogger.logException(error);
                            BasePage.dismissProgressDialog();
                            String message = basePage.getErrorMessage(context,"252",error);
                            BasePage.showErrorDialog(context, message, R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    // Reads soapBody, which sendReceiptRequest sets before queueing; the default
                    // charset on Android is UTF-8.
                    return soapBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };

            // Unlike the balance request, a timed-out receipt request is retried with Volley's
            // default retry count.
            sr.setRetryPolicy(new DefaultRetryPolicy(Constants.SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(sr, "TrnStatus_Req");

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }

    }

    /**
     * The progress dialog is shown unconditionally; the callbacks and the permission handler
     * dismiss it.
     */
    public void fetchReceipt(String receiptType) {
        this.receiptType = receiptType;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        sendReceiptRequest();
    }

    /**
     * Writes the decoded bytes to the user's directory under the image storage dir and returns
     * that File. Because the name comes from the reply, the canonical-path check rejects any name
     * that resolves outside the directory: "../x.pdf" points at the parent, throws IOException,
     * and the permission handler shows the error dialog.
     */
    private File saveBase64ToFile(String base64Data) throws IOException {

        long timestamp = System.currentTimeMillis();
        byte[] decodedData = null;

        // A null argument leaves decodedData null, so the write below throws NullPointerException;
        // malformed base64 makes Base64.decode throw IllegalArgumentException.
        if (base64Data != null) {
            decodedData = Base64.decode(base64Data, Base64.DEFAULT);
        }

        File storageDir = basePage.getImageStorageDir();
        File file = new File( storageDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName());
        // If the directory still cannot be created, opening the FileOutputStream below throws
        // FileNotFoundException.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file.mkdirs();
            }
        }

        String filePath = "";
        File saveFile =  new File( storageDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + fileName);
        if (!saveFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }

        // A file of the same name from an earlier receipt is replaced.
        if(saveFile.exists()) {
            saveFile.delete();
        }

        // Same location as saveFile, so the returned File names what is written.
        filePath = file.getAbsolutePath() + "/" + fileName;

        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(decodedData);
        fos.flush();
        fos.close();

        return saveFile;
    }
    /**
     * Previews the base64 image in a cancelable dialog; the share button writes its own copy,
     * apart from the file the permission handler saves.
     */
    void showImage(String imageData, String fileType) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_view_layout);
        dialog.setCancelable(true);

        ImageView ivPreview = (ImageView) dialog.findViewById(R.id.imageview);
        ImageView ivShare = (ImageView) dialog.findViewById(R.id.iv_share);

        // Shares the receipt image through WhatsApp, as a content URI of the app's FileProvider
        // that WhatsApp is allowed to read.
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("image/*");

                    // This local name shadows the field, so the shared copy never uses the
                    // receipt's file name: type ".png" gives "recipe.png".
                    String fileName = "recipe"+ fileType;
                    File media = basePage.saveBase64Image(imageData, fileName, fileType);

                    // The authority must match a FileProvider declared by the app; otherwise
                    // getUriForFile throws IllegalArgumentException and the catch below only
                    // prints it.
                    Uri shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", media);
                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    waIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // If WhatsApp is not installed, startActivity throws
                    // ActivityNotFoundException, which the same catch prints.
                    waIntent.setPackage("com.whatsapp");

                    context.startActivity(waIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Decodes the same base64 text the save paths write to storage.
        ivPreview.setImageBitmap(BasePage.decodeBase64Bitmap(imageData));

        dialog.show();
    }

    /**
     * Here it is invoked from the reply callback, not by the system, with WRITE_EXTERNAL_STORAGE
     * and its current check result; any other request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {

        // Code 1 saves through basePage.saveBase64Image (image). Code 2 saves through
        // saveBase64ToFile (PDF). Only the first result is checked.
        switch (requestCode) {
            case 1:

                // An empty results array counts as denied.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        // On failure the error dialog shows and savedFile keeps its earlier value.
                        savedFile = basePage.saveBase64Image(imageData, fileName, fileType);
                        BasePage.dismissProgressDialog();
                        listener.onResult(savedFile);
                    }catch (Exception e){
                        BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                }else{
                   // After this message the reply callback still calls the listener with
                   // savedFile.
                   BasePage.showErrorDialog(context,"Permission Compulsary for Image Save",R.drawable.error);
                }
                break;
            case 2:

                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        // Every type outside the three image extensions arrives here, not only
                        // PDF.
                        savedFile = saveBase64ToFile(imageData);
                        BasePage.dismissProgressDialog();
                        listener.onResult(savedFile);
                    }catch (Exception e){
                        BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                }else{
                    // The message names PDF whatever the actual file type is.
                    BasePage.showErrorDialog(context,"Permission Compulsary for PDF Save",R.drawable.error);
                }
                break;
        }
    }
}
