/*
 * Plain holder for one offline-service transaction, filled through setters; every value, including
 * the amount and date, is kept as text exactly as set.
 */
package com.norvalia.model;

/**
 * A transaction of the offline-service report (GetOfflineTransactionReport).
 */
public class OfflineReportItem {

    /**
     * All fields start null, and only their setters change them.
     */
    private String transactionId, transactionDate, customerMobile, amount, statusText, serviceName, serviceId,
            customerName;

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

    public String getCustomerMobile() { return customerMobile; }
    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }

    /**
     * Kept as text, so sorting or adding amounts needs parsing by the caller.
     */
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    /**
     * The status is display text; no code or numeric status is kept.
     */
    public String getStatusText() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    /**
     * Kept beside serviceName; the two are set separately and never checked against each other.
     */
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
}
