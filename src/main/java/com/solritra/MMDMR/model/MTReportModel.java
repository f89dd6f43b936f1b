/*
 * Plain holder for one report row that keeps every value as the server's text, so amounts and
 * charges need parsing before any arithmetic, and unset fields are null.
 */
package com.solritra.MMDMR.model;

/**
 * One row of the money-transfer report (MM_TransReport).
 */
public class MTReportModel {

    /**
     * The field order here differs from TransactionCard's constructor, which takes trnId, date,
     * senderName, recipientName, bankName, accountNo, charge, channel, status, remarks, amount,
     * referenceNo, senderMobile, recipientMobile, netCommission and ifsc in that order. Building a
     * card from a row must follow that list, since every argument is a String and a wrong order
     * still compiles.
     */
    private String transactionId, transactionDate, senderName, senderMobile, recipientName, recipientMobile,
            bankName, accountNo, amount, referenceNo, charge, channel, status, remarks, netCommission, ifsc;

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }

    public String getSenderMobile() { return senderMobile; }
    public void setSenderMobile(String senderMobile) { this.senderMobile = senderMobile; }

    public String getRecipientName() { return recipientName; }
    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }

    public String getRecipientMobile() { return recipientMobile; }
    public void setRecipientMobile(String recipientMobile) { this.recipientMobile = recipientMobile; }

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    /**
     * TransactionCard labels the value passed in the referenceNo position as Bank Ref.
     */
    public String getReferenceNo() { return referenceNo; }
    public void setReferenceNo(String referenceNo) { this.referenceNo = referenceNo; }

    public String getCharge() { return charge; }
    public void setCharge(String charge) { this.charge = charge; }

    /**
     * TransactionCard labels the value passed in the channel position as TrnMode.
     */
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getNetCommission() { return netCommission; }
    public void setNetCommission(String netCommission) { this.netCommission = netCommission; }

    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
}
