/*
 * Sends the actions and lookups that need no list in reply. The caller passes field values to the
 * constructor and the SOAP method name to execute, which looks the method up in TAGS for its
 * REQTYPE and tag names and pairs them with the values by position. SoapRequest posts the built
 * MRREQ; onReply then copies the money fields and hands the STCODE to the callback, leaving STMSG
 * in ApiResponse.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The requests that send a few values and read back a status: the values given to the
 * constructor go, in order, into the tags the method names (see TAGS). The reply's BALANCE,
 * DISCOUNT and OS update ApiResponse; the callback gets the STCODE.
 */
public class ApiRequest extends SoapRequest {

    /** SOAP method -> REQTYPE, then the tags of the constructor's values in their order. */
    private static final HashMap<String, String[]> TAGS = new HashMap<>();

    static {
        TAGS.put("ChangeMobileNo", new String[]{"CMN", "OLDMOB", "NEWMOB"});
        TAGS.put("ChangePassword", new String[]{"CPWD", "OLDPWD", "NEWPWD"});
        TAGS.put("ChangeSMSPin", new String[]{"CPIN", "OLDPIN", "NEWPIN"});
        TAGS.put("UpdateProfile", new String[]{"UPF", "FNAME", "LNAME", "FIRM", "DOB", "EMAIL", "ADDR", "CITY", "PINCODE"});
        TAGS.put("ComplaintRegister", new String[]{"CMPR", "TRNNO", "SUBJECT", "REM"});
        TAGS.put("ForgotPassword", new String[]{"FPWD", "USERID"});
        TAGS.put("Enquiry", new String[]{"ENQ", "NAME", "MOB", "EMAIL", "CITY", "MSG"});
        TAGS.put("Registration", new String[]{"REG", "FNAME", "LNAME", "FIRM", "MOB", "EMAIL", "ADDR", "CITY", "STATE",
                "PINCODE", "DOB"});
        TAGS.put("TopupRequest", new String[]{"TR", "PMID", "AMT", "BANKID", "REM", "WT", "REQTO", "ACNO", "FNM",
                "FEXT", "FDATA", "REFNO"});
        TAGS.put("MemberVoucherEntry", new String[]{"MVE", "MEMBERID", "REFNO", "AMT", "VDATE", "REM", "WT"});
        TAGS.put("DeleteVoucherEntry", new String[]{"DVE", "VOUCHERNO"});
        TAGS.put("GetClickToCallCounter", new String[]{"GCTC"});
        TAGS.put("ClickToCallRequest", new String[]{"CTCR"});
        TAGS.put("UB_BillPayment", new String[]{"UBBP", "SERID", "CONTENT", "LNG", "LAT", "ACC"});
    }

    private final ApiCallback callback;
    private final String[] values;

    public ApiRequest(Context context, ApiCallback callback, String... values) {
        super(context);
        this.callback = callback;
        this.values = values;
        // An action (a bill payment, an entry, a change) is not sent again when it times out: the
        // server may already have done it.
        this.retries = 0;
    }

    /**
     * method must be a key of TAGS. The pair array has two slots for each tag after the REQTYPE; a
     * missing value becomes empty text and extra values are dropped. For example, ChangePassword
     * with ("a", "b") gives tags of length 3 and pairs ["OLDPWD", "a", "NEWPWD", "b"], while
     * GetClickToCallCounter gives an empty pair array and sends only GCTC.
     */
    public void execute(String method) {
        String[] tags = TAGS.get(method);
        Object[] pairs = new Object[(tags.length - 1) * 2];
        for (int i = 1; i < tags.length; i++) {
            pairs[(i - 1) * 2] = tags[i];
            pairs[(i - 1) * 2 + 1] = i - 1 < values.length ? values[i - 1] : "";
        }
        post("service.asmx", method, RequestBuilder.build(tags[0], pairs), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) {
        // readMoney runs before the callback so a listener that reads the balance already sees
        // this reply's figures.
        readMoney(mrresp);
        callback.onResponse(ApiResponse.getStatusCode());
    }
}
