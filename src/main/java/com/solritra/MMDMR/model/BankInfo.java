/*
 * Plain holder for one bank. Unlike Beneficiary's String bankId, bankId here is an int, so
 * matching the two needs a conversion; unset fields stay 0 or null.
 */
package com.solritra.MMDMR.model;

/**
 * One bank of the money-transfer bank list (MM_GetBankList and the cached bank table).
 */
public class BankInfo {

    private int bankId;
    private String bankName, ifscStatus;

    public int getBankId() { return bankId; }
    public void setBankId(int bankId) { this.bankId = bankId; }

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    /** The bank's IFSC as the list gives it. */
    public String getIfscStatus() { return ifscStatus; }
    public void setIfscStatus(String ifscStatus) { this.ifscStatus = ifscStatus; }
}
