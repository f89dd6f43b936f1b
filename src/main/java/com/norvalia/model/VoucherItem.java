/*
 * Carries one voucher of the voucher report as plain text fields that are set one by one and read
 * back unchanged.
 */
package com.norvalia.model;

/**
 * A voucher of the voucher report (GetVoucherReport).
 */
public class VoucherItem {

    /**
     * All seven values, amount and date included, are stored as the text the reply gave and stay
     * null until set; nothing here checks or converts them.
     */
    private String voucherNo, memberCode, firmName, voucherDate, refNo, amount, remarks;

    public String getVoucherNo() { return voucherNo; }
    public void setVoucherNo(String voucherNo) { this.voucherNo = voucherNo; }

    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getVoucherDate() { return voucherDate; }
    public void setVoucherDate(String voucherDate) { this.voucherDate = voucherDate; }

    public String getRefNo() { return refNo; }
    public void setRefNo(String refNo) { this.refNo = refNo; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
}
