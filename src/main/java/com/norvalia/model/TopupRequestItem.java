/*
 * Plain holder for one incoming top-up request, filled through setters; every value except
 * receiptStatus is kept as text.
 */
package com.norvalia.model;

/**
 * A top-up request a member sent to the logged-in member (GetTopupRequestList).
 */
public class TopupRequestItem {

    /**
     * All text fields start null. topup, amount and the two discount values are stored separately,
     * and nothing here derives one from another.
     */
    private String orderId, amount, memberCode, topup, bankValue, paymentMode, refNo, discountPercent, discountRs,
            date, wallet, topupParam;
    /**
     * Stays 0 until set, so an object filled without it reports no receipt.
     */
    private int receiptStatus;

    /**
     * orderId is text here, while TopupOrderItem keeps its order id as a long.
     */
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    /** The amount to top up. */
    public String getTopup() { return topup; }
    public void setTopup(String topup) { this.topup = topup; }

    public String getBankValue() { return bankValue; }
    public void setBankValue(String bankValue) { this.bankValue = bankValue; }

    public String getPaymentMode() { return paymentMode; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }

    public String getRefNo() { return refNo; }
    public void setRefNo(String refNo) { this.refNo = refNo; }

    /**
     * The percent and the other discount value are independent; setting one does not update the
     * other.
     */
    public String getDiscountPercent() { return discountPercent; }
    public void setDiscountPercent(String discountPercent) { this.discountPercent = discountPercent; }

    public String getDiscountRs() { return discountRs; }
    public void setDiscountRs(String discountRs) { this.discountRs = discountRs; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    /** The wallet's name (WTN). */
    public String getWallet() { return wallet; }
    /**
     * The wallet name and topupParam are separate fields, set independently; filling one leaves
     * the other null.
     */
    public void setWallet(String wallet) { this.wallet = wallet; }

    /** The wallet number (WT) the top-up goes to. */
    public String getTopupParam() { return topupParam; }
    public void setTopupParam(String topupParam) { this.topupParam = topupParam; }

    /** Non-zero when a receipt was uploaded with the request. */
    public int getReceiptStatus() { return receiptStatus; }
    public void setReceiptStatus(int receiptStatus) { this.receiptStatus = receiptStatus; }
}
