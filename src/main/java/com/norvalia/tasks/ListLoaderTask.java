/*
 * Fetches the payment modes and, in one pass, collects their names, a name-to-id map and id/name
 * pairs. Only on a zero status code does it publish the map and, when save is set, rewrite the
 * payment mode table. idKey and nameKey name the reply fields to read.
 */
package com.norvalia.tasks;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.StringListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.SoapRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The payment modes (GetPaymentMode): the callback gets the names, BasePage.codeMap maps each
 * name to its id, and with save set they also go into the payment mode table.
 */
public class ListLoaderTask extends SoapRequest {

    private final StringListCallback callback;
    private final String idKey, nameKey;
    private final boolean save;

    public ListLoaderTask(Context context, StringListCallback callback, String idKey, String nameKey, boolean save) {
        super(context);
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.save = save;
    }

    public void load(String method) {
        post("service.asmx", method, RequestBuilder.build("GPM"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String[]> rowsToSave = new ArrayList<>();
        HashMap<String, Integer> codes = new HashMap<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            names.add(row.optString(nameKey));
            // Keyed by name, so if two rows share a name the later id wins, while names lists
            // both. Rows {id 2, Cash} and {id 5, Cheque} give codes {Cash=2, Cheque=5} and
            // rowsToSave [["2","Cash"],["5","Cheque"]].
            codes.put(row.optString(nameKey), row.optInt(idKey));
            rowsToSave.add(new String[]{row.optString(idKey), row.optString(nameKey)});
        }
        if (ApiResponse.getStatusCode().equals("0")) {
            BasePage.codeMap = codes;
            if (save) {
                DatabaseHelper db = new DatabaseHelper(context);
                // Clearing first leaves the table holding only this reply's rows.
                db.clearTable(DatabaseHelper.TABLE_PAYMENT_MODE);
                db.insertPaymentModes(DatabaseHelper.TABLE_PAYMENT_MODE, rowsToSave);
            }
        }
        // Reached whatever the status code, so the callback gets the names even when the map and
        // table were left unchanged.
        callback.onListLoaded(names);
    }
}
