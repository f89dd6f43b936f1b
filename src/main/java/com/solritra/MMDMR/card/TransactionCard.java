/*
 * Builds the card text once in the constructor and keeps only that string, so the fields cannot be
 * read back one by one.
 */
package com.solritra.MMDMR.card;

/**
 * One money-transfer report row as a card of MMMTReportDetails.
 */
public class TransactionCard {

    private final String details;

    public TransactionCard(String trnId, String date, String senderName, String recipientName, String bankName,
                           String accountNo, String charge, String channel, String status, String remarks,
                           String amount, String referenceNo, String senderMobile, String recipientMobile,
                           String netCommission, String ifsc) {
        // The display order differs from the parameter order (status third, IFSC after the account
        // number, each mobile beside its name). Callers must therefore pass arguments by position,
        // not by how the card reads; all sixteen are Strings, so a swap still compiles. A null
        // argument appears as the text null.
        details = "Trn Id : " + trnId + "\n" +
                "Date : " + date + "\n" +
                "Status : " + status + "\n" +
                "Sender : " + senderName + " - " + senderMobile + "\n" +
                "Recpient Name : " + recipientName + " - " + recipientMobile + "\n" +
                "Bank : " + bankName + "\n" +
                "A/c no : " + accountNo + "\n" +
                "IFSC : " + ifsc + "\n" +
                "Amount : " + amount + "\n" +
                "Charge : " + charge + "\n" +
                "TrnMode : " + channel + "\n" +
                "Bank Ref : " + referenceNo + "\n" +
                "Commission : " + netCommission + "\n" +
                "Remarks : " + remarks;
    }

    /** The card's lines, "label : value" each. */
    public String getDetails() {
        return details;
    }
}
