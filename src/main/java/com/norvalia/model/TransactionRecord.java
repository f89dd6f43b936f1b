/*
 * Holds one transaction row as text, filled by TransactionStatusRequest through setters named
 * after the reply's fields and read by screens through getters with display names. Several pairs
 * do not share a name: setServiceName feeds getOperatorName, setCustomerMobile feeds getMobileNo
 * and setStatusText feeds getStatus, so searching for one name alone misses the other side.
 */
package com.norvalia.model;

/**
 * A transaction of the transaction report and status search (GetTransactionReport,
 * GetTransactionStatus).
 */
public class TransactionRecord {

    /**
     * Every field stays null until its setter runs, and all values, amounts and percentages
     * included, are kept as the text the reply sent, so nothing is parsed here.
     */
    private String trnNo, trnDate, serviceName, customerMobile, amount, statusText, serviceType, oprId, opri,
            serviceId, rtdp, rtdr, customerName;

    public String getTransactionNo() { return trnNo; }
    public void setTrnNo(String trnNo) { this.trnNo = trnNo; }

    public String getTransactionDate() { return trnDate; }
    public void setTrnDate(String trnDate) { this.trnDate = trnDate; }

    public String getOperatorName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public String getMobileNo() { return customerMobile; }
    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getStatus() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }

    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }

    /** The operator's transaction id (OPRID). */
    public String getOperatorId() { return oprId; }
    public void setOprId(String oprId) { this.oprId = oprId; }

    /** The operator of the service (OPRI), which names its logo. */
    public String getOperatorCode() { return opri; }
    public void setOpri(String opri) { this.opri = opri; }

    public String getServiceCode() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }

    /**
     * getDiscountPercent and getDiscountRs return rtdp and rtdr unchanged;
     * TransactionStatusRequest fills them from the reply's RTDP and RTDR.
     */
    public String getDiscountPercent() { return rtdp; }
    public void setRtdp(String rtdp) { this.rtdp = rtdp; }

    public String getDiscountRs() { return rtdr; }
    public void setRtdr(String rtdr) { this.rtdr = rtdr; }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
}
