/*
 * Searches transactions. execute posts GTS with the transaction number and customer mobile, and
 * onReply maps each row onto a TransactionRecord: nine fields through the constructor's key names
 * in order, and OPRI, RTDP, RTDR and CNAME under fixed keys. The rows replace the static records
 * list before the listener gets them.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.listener.TransactionResultListener;
import com.norvalia.model.TransactionRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Finds transactions by number or customer mobile (GetTransactionStatus). The nine key names given
 * to the constructor name the reply fields of number, date, customer mobile, amount, status text,
 * service name, service id, service type and operator transaction id; the rows stay in records.
 */
public class TransactionStatusRequest extends SoapRequest {

    /**
     * Holds the last search's rows for later screens and is replaced on every reply, so a failed
     * search leaves it empty.
     */
    public static ArrayList<TransactionRecord> records = new ArrayList<>();

    private final TransactionResultListener listener;
    private final String trnNo, customerMobile;
    private final String[] keys;

    public TransactionStatusRequest(Context context, TransactionResultListener listener, String trnNo,
                                    String customerMobile, String trnNoKey, String dateKey, String mobileKey,
                                    String amountKey, String statusKey, String serviceNameKey, String serviceIdKey,
                                    String serviceTypeKey, String operatorIdKey) {
        super(context);
        this.listener = listener;
        this.trnNo = trnNo;
        this.customerMobile = customerMobile;
        // The key order has to match onReply: keys[4] becomes the status text and keys[8] the
        // operator's transaction id.
        keys = new String[]{trnNoKey, dateKey, mobileKey, amountKey, statusKey, serviceNameKey, serviceIdKey,
                serviceTypeKey, operatorIdKey};
    }

    public void execute(String method) {
        // Both TRNNO and CUSTMOB are sent on every search, each as passed to the constructor.
        post("service.asmx", method, RequestBuilder.build("GTS", "TRNNO", trnNo, "CUSTMOB", customerMobile), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<TransactionRecord> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TransactionRecord record = new TransactionRecord();
            record.setTrnNo(row.optString(keys[0]));
            record.setTrnDate(row.optString(keys[1]));
            record.setCustomerMobile(row.optString(keys[2]));
            record.setAmount(row.optString(keys[3]));
            record.setStatusText(row.optString(keys[4]));
            record.setServiceName(row.optString(keys[5]));
            record.setServiceId(row.optString(keys[6]));
            record.setServiceType(row.optString(keys[7]));
            record.setOprId(row.optString(keys[8]));
            // These four keys are fixed in the code. OPRI names the operator whose logo is shown,
            // and RTDP and RTDR back getDiscountPercent and getDiscountRs.
            record.setOpri(row.optString("OPRI"));
            record.setRtdp(row.optString("RTDP"));
            record.setRtdr(row.optString("RTDR"));
            record.setCustomerName(row.optString("CNAME"));
            list.add(record);
        }
        records = list;
        listener.onResult(list);
    }
}
