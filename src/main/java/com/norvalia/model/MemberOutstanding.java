/*
 * Plain holder for one member's outstanding row, filled through setters and read through getters;
 * all amounts are kept as text.
 */
package com.norvalia.model;

/**
 * A member's outstanding in a wallet (GetMemberOutstanding): refills given, amounts received and
 * debited, the outstanding and the member's balance.
 */
public class MemberOutstanding {

    /**
     * Amounts are stored as given; nothing here adds them or checks that refill, received, debit
     * and outstanding agree.
     */
    private String memberId, memberCode, firmName, refill, received, debit, outstanding, balance;

    /**
     * memberId and memberCode are separate fields, set independently.
     */
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }

    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    /**
     * Read as getFirm but written by setFirmName; both use firmName.
     */
    public String getFirm() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getRefill() { return refill; }
    public void setRefill(String refill) { this.refill = refill; }

    public String getReceived() { return received; }
    public void setReceived(String received) { this.received = received; }

    public String getDebit() { return debit; }
    public void setDebit(String debit) { this.debit = debit; }

    public String getOutstanding() { return outstanding; }
    public void setOutstanding(String outstanding) { this.outstanding = outstanding; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
