/*
 * Plain holder for one past recharge, filled through setters; every value, including amount,
 * status and date, is kept as text.
 */
package com.norvalia.model;

/**
 * One of the member's last recharges (GetLastRecharge).
 */
public class RechargeRecord {

    /**
     * All fields start null, and only their setters change them.
     */
    private String transactionNo, serviceName, customerNo, amount, status, transactionDate, operatorId,
            statusMessage, serviceId, serviceType;

    public String getTransactionNo() { return transactionNo; }
    public void setTransactionNo(String transactionNo) { this.transactionNo = transactionNo; }

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public String getCustomerNo() { return customerNo; }
    public void setCustomerNo(String customerNo) { this.customerNo = customerNo; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    /**
     * status and statusMessage are separate fields, set independently.
     */
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

    /**
     * operatorId is its own field; this class holds no operator code.
     */
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }

    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }

    /**
     * serviceId and serviceType are kept beside serviceName; nothing here checks that they agree.
     */
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }

    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
}
