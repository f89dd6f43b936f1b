package com.ecommerce.modulelib;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.LibDrawableResources;
import com.norvalia.LibStringResources;
import com.norvalia.RequestBuilder;
import com.norvalia.RequestConfig;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.model.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one user's orders from the SOAP service into the static orderList. Start it through
 * loadOrders; the outcome comes back through callback.
 */
public class OrderListLoader {
	private Context context;
	ApiCallback callback;
	/**
	 * Static, so all instances share these fields. The constructor overwrites the credentials, and
	 * each loadOrders call replaces orderList and cancels the earlier request, so only the latest
	 * response fills it.
	 */
	public static ArrayList<ProductItem> orderList;
	public static String userId;
	public static String userPassword;
	public static String requestKey;
	public static String soapBody;
	public static String requestType;
	public static String responseText = "";
	BasePage page;
	JSONObject rootJson;
	Object messageValue;
	JSONObject mrResponse;

	public OrderListLoader(Context context, ApiCallback callback, String id,
			String pwd) {
		this.context = context;
		this.callback = callback;
		userId = id;
		userPassword = pwd;
	}

	/**
	 * Call only through loadOrders. Until then page is null, and the envelope is built outside the
	 * try, so the failure would reach the caller.
	 */
	protected void sendRequest() {
		requestKey = RequestBuilder.buildRequestWithCredentials(userId, userPassword);
		soapBody = page.buildSoapEnvelope(requestKey, requestType);
		try {
			final String url = UserSession.getBaseUrl() + "service.asmx";

			// The overrides below supply the body and content type.
			Request<String> volleyRequest = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("472", response);
					// A null or empty response stops here, with no callback and no message.
					if (response != null) {
						responseText = response;
						if (!responseText.isEmpty()) {

							// Keeps only the text from the first { to the last }; e.g.
							// <r>{"MRRESP":{}}</r> gives {"MRRESP":{}}. If there is no {,
							// substring throws and the catch below handles it.
							try {
								// Get the API XML string and process the
								// response

								rootJson = new JSONObject(
										responseText.substring(responseText
												.indexOf("{"), responseText.lastIndexOf("}") + 1));

								Log.d("jsonObject  group2", rootJson + "");

								mrResponse = rootJson.getJSONObject("MRRESP");

								String statusCode = mrResponse
										.getString("STCODE");
								ApiResponse.setStatusCode(statusCode);

								messageValue = mrResponse.get("STMSG");

								if (statusCode.equals("0")) {

									// STMSG is an array for several orders and a single object for
									// one, and both are mapped the same way. Any other type adds
									// nothing, but the code is still reported.
									if (messageValue instanceof JSONArray) {

										JSONArray jsonArray = mrResponse
												.getJSONArray("STMSG");

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);

											// map each object to an order item
											item = new ProductItem();

											// Every key must be present. One missing key throws
											// JSONException, and the whole response then skips the
											// callback.
											item.setOrderId(jsonObject.getString("ORDID"));
											item.setOrderDate(jsonObject.getString("ORDDATE"));
											item.setProductName(jsonObject.getString("PRONM"));
											item.setMrp(jsonObject.getString("MRP"));
											item.setDealerPrice(jsonObject.getString("DLRPRC"));
											item.setShippingCharge(jsonObject.getString("SHPCHG"));
											item.setQuantity(jsonObject.getString("QTY"));
											item.setTotalAmount(jsonObject.getString("TAMT"));
											item.setDiscount(jsonObject.getString("DISC"));
											item.setStatus(jsonObject.getString("STATUS"));

											orderList.add(item);
										}
									} else if (messageValue instanceof JSONObject) {

										JSONObject jsonObject = mrResponse
												.getJSONObject("STMSG");

										// map the object to an order item
										item = new ProductItem();
										item.setOrderId(jsonObject.getString("ORDID"));
										item.setOrderDate(jsonObject.getString("ORDDATE"));
										item.setProductName(jsonObject.getString("PRONM"));
										item.setMrp(jsonObject.getString("MRP"));
										item.setDealerPrice(jsonObject.getString("DLRPRC"));
										item.setShippingCharge(jsonObject.getString("SHPCHG"));
										item.setQuantity(jsonObject.getString("QTY"));
										item.setTotalAmount(jsonObject.getString("TAMT"));
										item.setDiscount(jsonObject.getString("DISC"));
										item.setStatus(jsonObject.getString("STATUS"));

										orderList.add(item);

									}

								} else {
									// With a non-zero code, STMSG is read as the message text.
									ApiResponse.setStatusMessage(mrResponse.getString("STMSG"));
								}
								// Reached for zero and non-zero codes alike. Exceptions and
								// network errors never reach the callback.
								callback.onResponse(mrResponse.getString("STCODE"));

							} catch (Exception e) {

								e.printStackTrace();
								Crashlytics.logException(e);
								BasePage.dismissProgressDialog();
								BasePage.showErrorDialog(context, "472  "
												+ context.getResources().getString(
												LibStringResources.error_occured),
										LibDrawableResources.error);
							}

						}
					}

				}// -- End of onResponse Method

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					VolleyLog.d("472", "Error: " + error.getMessage());
					Crashlytics.logException(error);
					BasePage.dismissProgressDialog();
					BasePage.showErrorDialog(context,
							page.getErrorMessage(context, "472", error),
							LibDrawableResources.error);
				}
			}) {
				/* (non-Javadoc)
				 * @see com.android.volley.Request#getBody()
				 */
				@Override
				public byte[] getBody() {
					// getBytes() with no charset encodes with the platform default.
					return soapBody.getBytes();
				}

				/* (non-Javadoc)
				 * @see com.android.volley.Request#getBodyContentType()
				 */
				@Override
				public String getBodyContentType() {
					return "application/soap+xml";
				}

			};
			// define o timeout
			volleyRequest.setRetryPolicy(new DefaultRetryPolicy(RequestConfig.timeout,
					1, 1.0f));
			// The retry policy allows one retry. With multiplier 1.0, Volley doubles the timeout
			// for that retry, e.g. 5000 ms then 10000 ms, and the retry sends the same POST body
			// again.
			// An order request still pending under this tag belongs to an earlier load, whose list
			// loadOrders has replaced: it is cancelled, so its reply neither fills this list nor
			// reaches a callback.
			AppController.getInstance().getRequestQueue().cancelAll("MList_Req");
			AppController.getInstance().addToRequestQueue(volleyRequest, "MList_Req");

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	public void loadOrders(String strRequestType) {

		// define the request type
		requestType = strRequestType;
		new DatabaseHelper(context);
		page = new BasePage();
		// A fresh list for each load. It must exist before sendRequest, because the response
		// appends to it.
		orderList = new ArrayList<ProductItem>();

		// -- Now send the request
		sendRequest();

	}

	public ProductItem item;
}
