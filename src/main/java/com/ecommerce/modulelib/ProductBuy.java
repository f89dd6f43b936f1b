/*
 * Shows the selected product's image, name, price summary and description, and sends a purchase
 * when the buy button is tapped. buyProduct wraps RequestBuilder's purchase request in a SOAP
 * envelope, posts it through the shared Volley queue and parses the JSON embedded in the reply.
 * The status code and message, then the balances, are written into the static ApiResponse before
 * any dialog opens. Other screens can therefore read the new values once broadcastBalanceUpdate
 * fires.
 */
package com.ecommerce.modulelib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.model.ProductItem;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.RequestConfig;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Buys the product chosen in ProductListFragment (ProductItem's selected product) from the main
 * wallet: quantity and delivery address go to ECOM_BuyProduct. On success the new balances are
 * shown and the screen closes with RESULT_OK.
 */
public class ProductBuy extends BasePage {

    /**
     * ProductItem.setSelectedProduct must have run before this screen starts, because onCreate
     * dereferences the product at once.
     */
    ProductItem product;
    EditText quantityInput, addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_buy);
        product = ProductItem.getSelectedProduct();
        showToolbarTitle(product.getProductName());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Picasso loads the full-size image asynchronously and shows the placeholder until it
        // arrives.
        Picasso.get().load(product.getImageFileName()).placeholder(R.drawable.imagenotavailable)
                .into((ImageView) findViewById(R.id.product_image));
        ((TextView) findViewById(R.id.product_name)).setText(product.getProductName());
        ((TextView) findViewById(R.id.product_price)).setText(getResources().getString(R.string.product_detail,
                product.getDealerPrice(), product.getMrp(), product.getDiscount(), product.getShippingCharge()));
        ((TextView) findViewById(R.id.product_desc)).setText(product.getDescription());
        // Kept as fields because buyProduct reads their current text at the moment the button is
        // tapped.
        quantityInput = (EditText) findViewById(R.id.product_qty);
        addressInput = (EditText) findViewById(R.id.delivery_address);
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct();
            }
        });
    }

    /**
     * The body is built once, before queuing, so a retry sends the same bytes. The method then
     * shows the progress dialog and queues the request under the tag ProductBuy_Req.
     */
    private void buyProduct() {
        final String soapBody = buildSoapEnvelope(RequestBuilder.buyProductRequest(product.getProductId(),
                quantityInput.getText().toString(), addressInput.getText().toString()), "ECOM_BuyProduct");
        // POSTs to service.asmx under the session's base URL. Volley calls both listeners on the
        // main thread, where dialogs can be shown.
        Request<String> volleyRequest = new StringRequest(Request.Method.POST, UserSession.getBaseUrl() + "service.asmx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // extractJsonObject pulls the JSON out of the SOAP reply. A missing
                            // MRRESP, STCODE or STMSG throws and lands in the catch below.
                            JSONObject responseObject = BasePage.extractJsonObject(response).getJSONObject("MRRESP");
                            ApiResponse.setStatusCode(responseObject.getString("STCODE"));
                            ApiResponse.setStatusMessage(responseObject.getString("STMSG"));
                            // Any code other than "0" is a refusal: the server's message is shown
                            // and the stored balances are left as they were.
                            if (!ApiResponse.getStatusCode().equals("0")) {
                                BasePage.showErrorDialog(ProductBuy.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                return;
                            }
                            // BALANCE, DISCOUNT and OS are read only on success. If one is
                            // missing, the catch runs after the status has already been stored.
                            ApiResponse.setBalance(responseObject.getString("BALANCE"));
                            ApiResponse.setDiscount(responseObject.getString("DISCOUNT"));
                            ApiResponse.setOutstanding(responseObject.getString("OS"));
                            // Broadcast only after all three setters, so receivers read the
                            // complete new set.
                            BasePage.broadcastBalanceUpdate(ProductBuy.this);
                            BasePage.dismissProgressDialog();
                            // Not cancelable, so the only way out is OK, which returns RESULT_OK
                            // to the caller and closes the screen.
                            new AlertDialog.Builder(ProductBuy.this).setTitle(UserSession.getAppName())
                                    .setIcon(R.drawable.success).setMessage(ApiResponse.getStatusMessage())
                                    .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show();
                        } catch (Exception e) {
                            // Parse failures are printed, reported to Crashlytics and shown as the
                            // generic error text prefixed by "452".
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.showErrorDialog(ProductBuy.this, "452  "
                                    + getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures are logged and reported too; getErrorMessage
                        // builds the shown text from the error and the code "452".
                        VolleyLog.d("452", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        BasePage.showErrorDialog(ProductBuy.this, getErrorMessage(ProductBuy.this, "452", error),
                                R.drawable.error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                return soapBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Volley sends this as the Content-Type header in place of its form-encoded
                // default.
                return "application/soap+xml";
            }
        };
        // Allows one retry with backoff multiplier 1.0. Volley adds the current timeout times 1.0
        // before retrying, so with a timeout T the retry waits 2T.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(RequestConfig.timeout, 1, 1.0f));
        BasePage.showProgressDialog(this);
        AppController.getInstance().addToRequestQueue(volleyRequest, "ProductBuy_Req");
    }
}
