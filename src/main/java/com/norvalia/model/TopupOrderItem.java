/*
 * Plain holder for one top-up order, filled through setters. The top-up fields are read through
 * getters named for a transaction, so setter and getter names differ.
 */
package com.norvalia.model;

/**
 * A top-up order: the request (date, amount, payment mode) and the top-up made for it (date,
 * amount, by whom, wallet, status).
 */
public class TopupOrderItem {

    /**
     * orderId is a long and is 0 until set; all other values are text.
     */
    private long orderId;
    private String orderDate, orderAmount, paymentMode, topupDate, topupAmount, topupBy, wtn, status, firmName;

    public long getOrderId() { return orderId; }
    public void setOrderId(long orderId) { this.orderId = orderId; }

    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }

    public String getOrderAmount() { return orderAmount; }
    public void setOrderAmount(String orderAmount) { this.orderAmount = orderAmount; }

    public String getPaymentMode() { return paymentMode; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }

    /**
     * Returns topupDate, the date set by setTopupDate, not orderDate.
     */
    public String getTransactionDate() { return topupDate; }
    public void setTopupDate(String topupDate) { this.topupDate = topupDate; }

    /**
     * Returns topupAmount, which is set separately from orderAmount and may differ from it.
     */
    public String getTransactionAmount() { return topupAmount; }
    public void setTopupAmount(String topupAmount) { this.topupAmount = topupAmount; }

    /**
     * Returns topupBy, as set by setTopupBy.
     */
    public String getTransferredBy() { return topupBy; }
    public void setTopupBy(String topupBy) { this.topupBy = topupBy; }

    /** The wallet's name (WTN). */
    public String getWallet() { return wtn; }
    public void setWtn(String wtn) { this.wtn = wtn; }

    /**
     * A single text status covers the whole order.
     */
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }
}
