/*
 * Plain holder for one bank account, filled through setters. getDescription and getDetail return
 * the bank name and account number under the names a list adapter can read.
 */
package com.norvalia.model;

/**
 * A bank account offered in a list: the member's banks for a top-up request (GetBankList) or the
 * accounts money can be added to (RZP_GetAccountList, where the type tells bank, UPI or QR).
 */
public class SpinnerOption {

    private String bankId, bankName, accountNo, ifsc, accountType;

    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }

    public String getBankName() { return bankName; }
    /**
     * Same value as getBankName.
     */
    public String getDescription() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountNo() { return accountNo; }
    /**
     * Same value as getAccountNo.
     */
    public String getDetail() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }

    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    /**
     * Kept as text; nothing here checks it against a fixed set of types.
     */
    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
}
