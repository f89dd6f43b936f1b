package com.norvalia;

import android.text.TextUtils;

import com.norvalia.model.ApiResponse;

/**
 * Builds the MRREQ XML of each request: REQTYPE, then the member's MOBILENO and SMSPWD, then the
 * request's own tags. Values are XML-escaped.
 */
public class RequestBuilder {

    /** An MRREQ of the request type with the member's credentials and the given tag/value pairs. */
    public static String build(String reqType, Object... tagsAndValues) {
        return mrreq(reqType, true, tagsAndValues);
    }

    /** A request that sends one id (a bank owner, a pattern). */
    public static String buildRequest(String reqType, Object id) {
        return build(reqType, "ID", id);
    }

    public static String loginRequest(String userId, String password, String device, String osVersion, int appVersion,
                                      int newDevice) {
        return mrreq("LOGIN", false, "USERID", userId, "PASSWORD", password, "DEVICE", device, "OSVER", osVersion,
                "APPVER", appVersion, "NEWDEVICE", newDevice);
    }

    public static String buildFieldListRequest(String reqType, String serviceId) {
        return build(reqType, "SERID", serviceId);
    }

    public static String buildMasterListRequest(String fieldId) {
        return build("UBGML", "FLDID", fieldId);
    }

    /** content is "fieldId|value$fieldId|value...". */
    public static String buildBillVerifyRequest(String reqType, String serviceId, String content, String longitude,
                                                String latitude, String accuracy) {
        return build(reqType, "SERID", serviceId, "CONTENT", content, "LNG", longitude, "LAT", latitude, "ACC", accuracy);
    }

    public static String mobileRechargeRequest(String number, double amount, String rechargeType, String operatorCode) {
        return build("MR", "CUSTNO", number, "AMT", amount, "RTYPE", rechargeType, "OPRCODE", operatorCode);
    }

    public static String dthRechargeRequest(String customerId, double amount, String rechargeType, String operatorCode) {
        return build("DR", "CUSTNO", customerId, "AMT", amount, "RTYPE", rechargeType, "OPRCODE", operatorCode);
    }

    public static String postpaidBillRequest(String number, double amount, String operatorCode) {
        return build("PBP", "CUSTNO", number, "AMT", amount, "OPRCODE", operatorCode);
    }

    public static String balanceRequest(String reqType) {
        return build(reqType);
    }

    public static String memberDebitRequest(String memberCode, double amount, String remarks, int wallet) {
        return build("MD", "MEMBERCODE", memberCode, "AMT", amount, "REM", remarks, "WT", wallet);
    }

    /** voucher "1" also enters a voucher for the amount. */
    public static String topupTransferRequest(String memberCode, double amount, int wallet, String voucher) {
        return build("TT", "MEMBERCODE", memberCode, "AMT", amount, "WT", wallet, "VOUCHER", voucher);
    }

    public static String redeemDiscountRequest(double amount) {
        return build("RD", "AMT", amount);
    }

    public static String receiptRequest(String reqType, String id) {
        return build(reqType, "ID", id);
    }

    /** The e-commerce order list, under the given member credentials. */
    public static String buildRequestWithCredentials(String mobileNumber, String smsPassword) {
        return mrreq("ECGOL", false, "MOBILENO", mobileNumber, "SMSPWD", smsPassword);
    }

    public static String buildRequestWithCommand(String reqType, int categoryId) {
        return build(reqType, "CATID", categoryId);
    }

    public static String getMMReportRequest(String reqType, String fromDate, String toDate, int status,
                                            String recipientMobile, String senderMobile, String accountNo) {
        return build(reqType, "FDT", fromDate, "TDT", toDate, "STATUS", status, "RMOB", recipientMobile,
                "SMOB", senderMobile, "ACNO", accountNo);
    }

    public static String bankListRequest(String reqType) {
        return build(reqType);
    }

    public static String verifyBeneficiaryRequest(String reqType, String senderMobile, Object name, Object bankId,
                                                  Object accountNo, Object ifsc) {
        return build(reqType, "CMOB", senderMobile, "BNM", name, "BKID", bankId, "ACNO", accountNo, "IFSC", ifsc);
    }

    public static String addBeneficiaryRequest(String reqType, String senderMobile, String name, String mobile,
                                               String accountNo, String ifsc, String bankId, int verified,
                                               String remitterKey, String customerId, String verifyCharge) {
        return build(reqType, "CMOB", senderMobile, "BNM", name, "BMOB", mobile, "ACNO", accountNo, "IFSC", ifsc,
                "BKID", bankId, "VER", verified, "RKEY", remitterKey, "CID", customerId, "ACVC", verifyCharge);
    }

    public static String buildDeleteBeneficiaryRequest(String reqType, Object beneficiaryId, String senderMobile) {
        return build(reqType, "BID", beneficiaryId, "CMOB", senderMobile);
    }

    public static String buildGetCustomerRequest(String reqType, String senderMobile, String longitude,
                                                 String latitude, String accuracy) {
        return build(reqType, "CMOB", senderMobile, "LNG", longitude, "LAT", latitude, "ACC", accuracy);
    }

    public static String buildAddCustomerRequest(String reqType, String senderMobile, String firstName,
                                                 String lastName, String pincode, String otp) {
        return build(reqType, "CMOB", senderMobile, "FNM", firstName, "LNM", lastName, "PINCODE", pincode, "OTP", otp);
    }

    public static String buildTransferDetailRequest(String reqType, Object amount, Object mode, String senderMobile,
                                                    Object beneficiaryId, String pin) {
        return build(reqType, "AMT", amount, "MODE", mode, "CMOB", senderMobile, "BID", beneficiaryId, "PIN", pin);
    }

    public static String buildSubmitTransferRequest(String reqType, Object amount, Object mode, String senderMobile,
                                                    Object beneficiaryId, String longitude, String latitude,
                                                    String accuracy, String pin) {
        return build(reqType, "AMT", amount, "MODE", mode, "CMOB", senderMobile, "BID", beneficiaryId,
                "LNG", longitude, "LAT", latitude, "ACC", accuracy, "PIN", pin);
    }

    private static String mrreq(String reqType, boolean credentials, Object... tagsAndValues) {
        StringBuilder sb = new StringBuilder("<MRREQ><REQTYPE>").append(reqType).append("</REQTYPE>");
        if (credentials) {
            tag(sb, "MOBILENO", ApiResponse.getMobileNumber());
            tag(sb, "SMSPWD", ApiResponse.getSmsPassword());
        }
        for (int i = 0; i + 1 < tagsAndValues.length; i += 2) {
            tag(sb, (String) tagsAndValues[i], tagsAndValues[i + 1]);
        }
        return sb.append("</MRREQ>").toString();
    }

    private static void tag(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(TextUtils.htmlEncode(value == null ? "" : String.valueOf(value)))
                .append("</").append(name).append('>');
    }
}
