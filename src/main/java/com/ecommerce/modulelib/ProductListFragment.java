/*
 * Shows the products of one category in a list. onCreateView reads the category id and calls
 * loadProducts, which posts a SOAP request. On a zero status code, loadProducts parses the reply's
 * STMSG payload into ProductItem objects, and showProducts hands them to a ProductAdapter. A
 * nonzero code shows the server's message in a dialog, while a parse failure or network error
 * shows a dialog coded 451. loadCategory switches category after creation along the same path, and
 * tapping a row stores that product and opens ProductBuy.
 */
package com.ecommerce.modulelib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.RequestConfig;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.adapter.ProductAdapter;
import com.ecommerce.modulelib.model.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {
		
	/**
	 * Replaced with a new list on every zero-status reply, and the adapter built in showProducts
	 * wraps that list.
	 */
	ArrayList<ProductItem> products;
	private ListView listView;
	ProductAdapter adapter;
	private BasePage page;
	private int categoryId;
	/**
	 * Recreated on each loadProducts call; the response handlers read this field, so they use the
	 * builder made by the latest call.
	 */
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * Only changed through setSelectedPosition and read through getSelectedPosition; nothing else
	 * in this class uses it.
	 */
	int selectedPosition = 0;;

	public  int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View productView = inflater.inflate(LayoutResources.product_fragment_layout,
				container, false);
		listView = (ListView) productView.findViewById(IdResources.product_listview);
		Bundle bundle = getArguments();
		// An arguments bundle must be set before the view is created; getInt returns 0 when cat_id
		// is absent.
		categoryId = bundle.getInt("cat_id");
		page = new BasePage();
		 // The request is asynchronous, so setting the click listener after this call still
		 // happens before any reply fills the list.
		 loadProducts();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order of the products list, which is the order of STMSG in
				// the reply.
				ProductItem item = adapter.getItem(position);
				 ProductItem.setSelectedProduct(item);
				 Intent intent = new Intent(getActivity(), ProductBuy.class);			
				  // Started on the host activity, so result code 6000 comes back to that
				  // activity's onActivityResult, not to this fragment's.
				  getActivity().startActivityForResult(intent, 6000);
			}
		});

		return productView;

	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter releases the list view's reference to it before the view hierarchy
		// goes away.
		listView.setAdapter(null);
		super.onDestroyView();
	}

	public void loadCategory(String categoryID) {
		// The string must hold a decimal integer, e.g. "12" gives 12; anything else throws
		// NumberFormatException before a request is sent.
		categoryId = (Integer.parseInt(categoryID)); 	
		loadProducts();
	}
	
	private void loadProducts() {
		dialogBuilder = new AlertDialog.Builder(getActivity());
	
		try {
			final String url = UserSession.getBaseUrl() + "service.asmx";
			String Cmd;		
			
			Cmd = "ECGPL";
			
			String requestKey = RequestBuilder.buildRequestWithCommand(Cmd,categoryId);
			
			
			// Final so the anonymous request below can capture it in getBody.
			final String soapBody = page.buildSoapEnvelope(requestKey, "ECOM_GetProductList");

			Request<String> volleyRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("451", response);
							// The JSON is cut from the first '{' to the last '}', e.g.
							// "<r>{"MRRESP":{...}}</r>" yields {"MRRESP":{...}}; a reply with no
							// '{' makes substring throw, which the generic catch turns into the
							// 451 dialog.
							try {
								// Get the API XML string and process the
								// response

								JSONObject jsonObject = new JSONObject(response
										.substring(response.indexOf("{"),
												response.lastIndexOf("}") + 1));

								Log.d("jsonObject", jsonObject + "");

								JSONObject responseObject = jsonObject
										.getJSONObject("MRRESP");

								String statusCode = responseObject.getString("STCODE");
								ApiResponse.setStatusCode(statusCode);

								// "0" is the only success code; any other value takes the
								// message-dialog branch.
								if (ApiResponse.getStatusCode().equals("0")) {
																		
									products = new ArrayList<ProductItem>();
									Object stMsgObject = responseObject.get("STMSG");
									
									// STMSG is an array when several products come back and a
									// single object when there is one; both are mapped field by
									// field the same way.
									if (stMsgObject instanceof JSONArray) {

										JSONArray jsonArray = responseObject
												.getJSONArray("STMSG");

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject productJson = jsonArray
													.getJSONObject(i);

											ProductItem product = new ProductItem();
											
											// getInt and getString throw JSONException on a
											// missing or wrong-typed key, so one bad row discards
											// the whole reply and showProducts is never reached.
											product.setCategoryId(productJson.getInt("CATID"));
											product.setCategoryName(productJson.getString("CATNM"));
											product.setProductId(productJson.getInt("PROID"));
											product.setProductName(productJson.getString("PRONM"));
											product.setDealerPrice(productJson.getString("DLRPRC"));
											product.setMrp(productJson.getString("MRP"));
											product.setDiscount(productJson.getString("DISC"));
											product.setShippingCharge(productJson.getString("SHPCHG"));
											product.setThumbFileName(productJson.getString("TFN"));
											product.setImageFileName(productJson.getString("IFN"));
											product.setImageFileName(productJson.getString("IFN"));
											product.setDescription(productJson.getString("DSC"));
											
											products.add(product);
											
										}
									} else if (stMsgObject instanceof JSONObject) {
										JSONObject productJson = responseObject
												.getJSONObject("STMSG");
										ProductItem product = new ProductItem();
										
										product.setCategoryId(productJson.getInt("CATID"));
										product.setCategoryName(productJson.getString("CATNM"));
										product.setProductId(productJson.getInt("PROID"));
										product.setProductName(productJson.getString("PRONM"));
										product.setDealerPrice(productJson.getString("DLRPRC"));
										product.setMrp(productJson.getString("MRP"));
										product.setDiscount(productJson.getString("DISC"));
										product.setShippingCharge(productJson.getString("SHPCHG"));
										product.setThumbFileName(productJson.getString("TFN"));
										product.setImageFileName(productJson.getString("IFN"));
										product.setDescription(productJson.getString("DSC"));
										
										products.add(product);
									}
									
									// A zero code with no rows, or with STMSG neither array nor
									// object, shows the empty list of this category.
									if (products != null) {
										// Replaces the adapter with one built on this reply's
										// list.
										showProducts();									
										
									}
								} else {
									// On a nonzero code STMSG is read as text and shown as the
									// dialog message.
									ApiResponse
											.setStatusMessage(responseObject.getString("STMSG"));

										dialogBuilder
												.setTitle(StringResources.app_name);
										dialogBuilder
												.setIcon(DrawableResources.error);
										dialogBuilder
												.setMessage(ApiResponse
														.getStatusMessage());
										dialogBuilder.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													// The positive button is made unclickable before
													// dismissing, so a second tap while the dialog
													// closes does nothing.
													public void onClick(
															DialogInterface dialog,
															int which) {
														((AlertDialog) dialog)
																.getButton(
																		AlertDialog.BUTTON_POSITIVE)
																.setClickable(false);
														dialog.dismiss();
													}
												});
										// The back key and outside taps cannot close it; only the
										// button can.
										dialogBuilder.setCancelable(false);
										dialogBuilder.show();

								}
							} catch (JSONException e) {
								// Reached on malformed JSON or a missing or mistyped key in MRRESP
								// or a product row.
								e.printStackTrace();
								
									dialogBuilder
											.setTitle(StringResources.app_name);
									dialogBuilder
											.setIcon(DrawableResources.error);
									dialogBuilder
											.setMessage("451 "
													+ getResources().getString(
															StringResources.inconvinience));
									dialogBuilder.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													((AlertDialog) dialog)
															.getButton(
																	AlertDialog.BUTTON_POSITIVE)
															.setClickable(false);
													dialog.dismiss();
												}
											});
									dialogBuilder.setCancelable(false);
									dialogBuilder.show();
								
								Crashlytics.logException(e);

							} catch (Exception e) {
								// Catches everything else thrown while handling the reply, such as
								// the substring failure when the reply has no braces.
								e.printStackTrace();
								Crashlytics.logException(e);
								
									dialogBuilder
											.setTitle(StringResources.app_name);
									dialogBuilder
											.setIcon(DrawableResources.error);
									dialogBuilder
											.setMessage("451 "
													+ getResources().getString(
															StringResources.inconvinience));
									dialogBuilder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													((AlertDialog) dialog)
															.getButton(
																	AlertDialog.BUTTON_POSITIVE)
															.setClickable(false);
													dialog.dismiss();
												}
											});
									dialogBuilder.setCancelable(false);
									dialogBuilder.show();
								
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("451",
									"Error: " + error.getMessage());
							Crashlytics.logException(error);
							// Network errors, timeouts after the one retry, and HTTP error
							// statuses land here; the message text comes from
							// BasePage.getErrorMessage with code 451.
							BasePage.showErrorDialog(getContext(), page.getErrorMessage(getContext(), "451", error), DrawableResources.error);
							
						}
					}) {
				/* (non-Javadoc)
				 * @see com.android.volley.Request#getBody()
				 */
				@Override
				public byte[] getBody() {
					// String.getBytes() uses the platform default charset, which is UTF-8 on
					// Android.
					return soapBody.getBytes();
				}

				/* (non-Javadoc)
				 * @see com.android.volley.Request#getBodyContentType()
				 */
				@Override
				public String getBodyContentType() {
					// Volley sends this as the Content-Type header of the POST.
					return "application/soap+xml";
				}

			};
			// define o timeout
			volleyRequest.setRetryPolicy(new DefaultRetryPolicy(RequestConfig.timeout, 1,
					1.0f));

			// The retry policy allows one retry. With multiplier 1.0 its timeout doubles, e.g.
			// 5000 ms then 10000 ms.
			// Product requests still pending under this tag are for an earlier category: they are
			// cancelled, so only this request's reply is shown.
			AppController.getInstance().getRequestQueue().cancelAll("CategoryList_Req");
			// The tag matches the cancelAll call above, so the next loadProducts call can cancel
			// this request if it is still pending.
			AppController.getInstance().addToRequestQueue(volleyRequest, "CategoryList_Req");

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

}
		
	/**
	 * Builds a new adapter each time, not updating the old one, so the list always reflects the
	 * latest products field.
	 */
	protected void showProducts() {
		adapter = new ProductAdapter(getContext(),
				LayoutResources.row_products, products);
		listView.setAdapter(adapter);
		
	}

	/**
	 * Stores the value only; the list view's own selection is left unchanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition  = position;
		
	}
}
