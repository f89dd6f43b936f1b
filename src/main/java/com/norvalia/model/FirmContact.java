/*
 * Plain holder for one firm search hit, filled through setters. Extra getters return the same
 * fields under other names, so different lists can read it.
 */
package com.norvalia.model;

/**
 * A member as the firm search lists it: firm, mobile number, member code and balance.
 */
public class FirmContact {

    private String firmName, mobileNumber, memberCode, balance;

    public String getFirmName() { return firmName; }
    /**
     * Returns the firm name too; this class keeps no separate person name.
     */
    public String getName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getMobileNo() { return mobileNumber; }
    /**
     * Same value as getMobileNo.
     */
    public String getMobile() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    /** The member code, which the voucher entry sends as MEMBERID. */
    public String getMemberCode() { return memberCode; }
    /**
     * Returns the member code; this class keeps no separate member id field.
     */
    public String getMemberId() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
