package com.norvalia.model;

import com.norvalia.AppController;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.UserCache;

import org.json.JSONObject;

/**
 * Static store of the logged-in member: the profile, wallet and settings values of the login reply
 * (kept in UserCache.data), and the status code and message of the last reply any request read.
 */
public class ApiResponse {

    /** The preference that keeps the last login reply (BankDetailsActivity reads its bank list). */
    public static final String CURRENT_LOG = "PREF_KEY_CURRENT_LOG";

    private static JSONObject loadedFrom;

    private static String statusCode = "", statusMessage = "";
    private static String soapUserId = "", soapPassword = "";
    private static String mobileNumber = "", smsPassword = "", name = "", firstName = "", lastName = "",
            firmName = "", memberId = "", memberCode = "", birthDate = "", email = "", address = "", city = "",
            pincode = "", pattern = "", commission = "", parentName = "";
    private static String balance = "", discount = "", outstanding = "", walletBalance = "", creditLimit = "",
            from = "", to = "", primaryLimit = "", secondaryLimit = "";
    private static String userType = "", reportsInclude = "", currentId = "", gatewayLevel = "", walletLevel = "",
            gatewayStatus = "", walletFlag = "", did = "", registeredToken = "";
    private static String[] serviceIds = new String[0];
    private static int memberLevel, walletCount, otpStatus;
    private static boolean smsPinRequired;
    private static String latestVersion = "", minimumVersion = "", updateUrl = "", appTitle = "",
            chatRefreshInterval = "";
    private static String supportMobile = "", supportEmail = "", supportWebsite = "", supportPhone = "",
            supportFax = "", supportAddressLine1 = "", supportAddressLine2 = "", supportAddressLine3 = "";
    private static String imageBase64 = "", imageFileName = "", imageExtension = "", storedValue = "";

    /**
     * Copies the login reply in UserCache.data into the store, once per reply, so values a later
     * reply changed (balance, mobile number) are kept.
     */
    public static void loadProfile() {
        JSONObject r = UserCache.data;
        if (r == null || r == loadedFrom) {
            return;
        }
        loadedFrom = r;
        mobileNumber = r.optString("MOBILENO");
        smsPassword = r.optString("SMSPWD");
        name = r.optString("NAME");
        firstName = r.optString("FNAME");
        lastName = r.optString("LNAME");
        firmName = r.optString("FIRMNAME");
        memberId = r.optString("MEMBERID");
        memberCode = r.optString("MEMBERCODE");
        birthDate = r.optString("DOB");
        email = r.optString("EMAIL");
        address = r.optString("ADDRESS");
        city = r.optString("CITY");
        pincode = r.optString("PINCODE");
        pattern = r.optString("PATTERN");
        commission = r.optString("COMMISSION");
        parentName = r.optString("PARENTNAME");
        userType = r.optString("USERTYPE");
        memberLevel = r.optInt("MEMBERLEVEL");
        reportsInclude = r.optString("REPORTSINCLUDE");
        from = r.optString("FROM");
        to = r.optString("TO");
        balance = r.optString("BALANCE");
        walletBalance = r.optString("WALLETBAL");
        creditLimit = r.optString("CREDITLIMIT");
        discount = r.optString("DISCOUNT");
        outstanding = r.optString("OS");
        walletCount = r.optInt("WALLETCOUNT");
        smsPinRequired = r.optString("SMSPINREQ").equals("1");
        otpStatus = r.optInt("OTPSTATUS");
        did = r.optString("DID");
        registeredToken = r.optString("REGTOKEN");
        serviceIds = r.optString("SERVICEIDS").isEmpty() ? new String[0] : r.optString("SERVICEIDS").split(",");
        currentId = r.optString("CURRENTID");
        gatewayStatus = r.optString("GATEWAYSTATUS");
        gatewayLevel = r.optString("GATEWAYLEVEL");
        walletLevel = r.optString("WALLETLEVEL");
        walletFlag = r.optString("WALLETFLAG");
        primaryLimit = r.optString("PRIMARYLIMIT");
        secondaryLimit = r.optString("SECONDARYLIMIT");
        latestVersion = r.optString("LATESTVER");
        minimumVersion = r.optString("MINVER");
        updateUrl = r.optString("UPDATEURL");
        chatRefreshInterval = r.optString("CHATREFRESH");
        appTitle = r.optString("APPTITLE");
        supportMobile = r.optString("SUPMOBILE");
        supportEmail = r.optString("SUPEMAIL");
        supportWebsite = r.optString("SUPWEBSITE");
        supportPhone = r.optString("SUPPHONE");
        supportFax = r.optString("SUPFAX");
        supportAddressLine1 = r.optString("SUPADDR1");
        supportAddressLine2 = r.optString("SUPADDR2");
        supportAddressLine3 = r.optString("SUPADDR3");
    }

    /**
     * When the process was restarted under an open page, the session is read back from the last
     * login reply kept in the preferences.
     */
    public static void checkSession() {
        if (UserCache.data != null) {
            return;
        }
        String saved = new SessionManage(AppController.getInstance()).getPreference(CURRENT_LOG);
        try {
            if (!saved.isEmpty()) {
                UserCache.data = new JSONObject(saved).getJSONObject("MRRESP");
                loadProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStatusCode() { return statusCode; }
    public static void setStatusCode(String value) { statusCode = value; }
    public static String getStatusMessage() { return statusMessage; }
    public static void setStatusMessage(String value) { statusMessage = value; }

    public static String getSoapUserId() { return soapUserId; }
    public static void setSoapUserId(String value) { soapUserId = value; }
    public static String getSoapPassword() { return soapPassword; }
    public static void setSoapPassword(String value) { soapPassword = value; }

    public static String getMobileNumber() { return mobileNumber; }
    public static void setMobileNumber(String value) { mobileNumber = value; }
    public static String getSmsPassword() { return smsPassword; }
    public static boolean isSmsPinRequired() { return smsPinRequired; }
    public static String getName() { return name; }
    public static String getFirstName() { return firstName; }
    public static String getLastName() { return lastName; }
    public static String getFirmName() { return firmName; }
    public static String getMemberId() { return memberId; }
    public static String getMemberCode() { return memberCode; }
    public static String getBirthDate() { return birthDate; }
    public static String getEmail() { return email; }
    public static String getAddress() { return address; }
    public static String getCity() { return city; }
    public static String getPincode() { return pincode; }
    public static String getPattern() { return pattern; }
    public static String getCommission() { return commission; }
    public static String getParentName() { return parentName; }

    public static String getBalance() { return balance; }
    public static void setBalance(String value) { balance = value; }
    public static String getDiscount() { return discount; }
    public static void setDiscount(String value) { discount = value; }
    public static String getOutstanding() { return outstanding; }
    public static void setOutstanding(String value) { outstanding = value; }
    public static String getWalletBalance() { return walletBalance; }
    public static String getCreditLimit() { return creditLimit; }
    public static String getFrom() { return from; }
    public static String getTo() { return to; }
    public static String getPrimaryLimit() { return primaryLimit; }
    public static String getSecondaryLimit() { return secondaryLimit; }
    public static int getWalletCount() { return walletCount; }

    public static String getUserType() { return userType; }
    public static int getMemberLevel() { return memberLevel; }
    public static String getReportsInclude() { return reportsInclude; }
    public static String[] getServiceIds() { return serviceIds; }
    public static String getCurrentId() { return currentId; }
    public static String getGatewayLevel() { return gatewayLevel; }
    public static String getWalletLevel() { return walletLevel; }
    public static String getGatewayStatus() { return gatewayStatus; }
    public static String getWalletFlag() { return walletFlag; }
    public static int getOtpStatus() { return otpStatus; }
    public static String getDid() { return did; }
    public static String getRegisteredToken() { return registeredToken; }

    public static String getLatestVersion() { return latestVersion; }
    public static String getMinimumVersion() { return minimumVersion; }
    public static String getUpdateUrl() { return updateUrl; }
    public static String getAppTitle() { return appTitle; }
    public static String getChatRefreshInterval() { return chatRefreshInterval; }

    public static String getSupportMobile() { return supportMobile; }
    public static String getSupportEmail() { return supportEmail; }
    public static String getSupportWebsite() { return supportWebsite; }
    public static String getSupportPhone() { return supportPhone; }
    public static String getSupportFax() { return supportFax; }
    public static String getSupportAddressLine1() { return supportAddressLine1; }
    public static String getSupportAddressLine2() { return supportAddressLine2; }
    public static String getSupportAddressLine3() { return supportAddressLine3; }

    public static String getImageBase64() { return imageBase64; }
    public static void setImageBase64(String value) { imageBase64 = value; }
    public static String getImageFileName() { return imageFileName; }
    public static void setImageFileName(String value) { imageFileName = value; }
    public static String getImageExtension() { return imageExtension; }
    public static void setImageExtension(String value) { imageExtension = value; }
    public static void setStoredValue(String value) { storedValue = value; }
}
