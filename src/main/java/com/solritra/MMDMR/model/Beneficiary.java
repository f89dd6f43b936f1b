/*
 * Plain mutable holder for one beneficiary. Implementing Serializable lets it travel in an Intent
 * extra or a Bundle, which needs every field to be serializable, as these Strings and the int are.
 */
package com.solritra.MMDMR.model;

import java.io.Serializable;

/**
 * One beneficiary (bank account) of a sender, as MM_GetCustomer and MM_DeleteBeneficiary list it.
 */
public class Beneficiary implements Serializable {

    private String beneficiaryId, name, mobile, bankName, accountNo, ifsc, bankId, verifyStatus;
    /**
     * verified and verifyStatus are set independently, and nothing here keeps them in agreement.
     * verified stays 0 until set, while the String fields start null.
     */
    private int verified;

    public String getBeneficiaryId() { return beneficiaryId; }
    public void setBeneficiaryId(String beneficiaryId) { this.beneficiaryId = beneficiaryId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }

    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    public String getBankId() { return bankId; }
    /**
     * bankId is a String here but an int in BankInfo.
     */
    public void setBankId(String bankId) { this.bankId = bankId; }

    /** 1 when the account is verified. */
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }

    /** The verification text the server gives (IVER), e.g. "Verified". */
    public String getVerifyStatus() { return verifyStatus; }
    public void setVerifyStatus(String verifyStatus) { this.verifyStatus = verifyStatus; }
}
