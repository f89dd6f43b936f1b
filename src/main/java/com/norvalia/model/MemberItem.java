/*
 * Plain holder for one member row, filled through setters and read through getters. Several
 * getters return the same field under other names, so the tables and the search list can share one
 * object. All values are kept as text.
 */
package com.norvalia.model;

/**
 * A member under the logged-in member (member and low-balance tables, GetMemberList).
 */
public class MemberItem {

    /**
     * memberCode and memberId are separate fields, each with its own setter, so filling one never
     * fills the other.
     */
    private String memberName, memberCode, memberId, firmName, mobileNumber, commission, balance, dmrBalance;

    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }

    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }

    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }

    /** The firm, shown after name and code in the member search list. */
    public String getMemberDetail() { return firmName; }

    public String getMobileNumber() { return mobileNumber; }
    /**
     * Same value as getMobileNumber.
     */
    public String getMobile() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public String getCommission() { return commission; }
    /**
     * Returns the commission field; there is no separate discount field, so a discount column
     * shows the commission value.
     */
    public String getDiscount() { return commission; }
    public void setCommission(String commission) { this.commission = commission; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }

    public String getDmrBalance() { return dmrBalance; }
    public void setDmrBalance(String dmrBalance) { this.dmrBalance = dmrBalance; }

    /** The names the member search list (ItemFilterAdapter) reads. */
    public String getTitle() { return memberName; }
    /**
     * Returns memberCode, not memberId.
     */
    public String getCode() { return memberCode; }
    /**
     * Goes through getMemberDetail, so it also yields the firm name and follows any change to that
     * method.
     */
    public String getDetail() { return getMemberDetail(); }
}
