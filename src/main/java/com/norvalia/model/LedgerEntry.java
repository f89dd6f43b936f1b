/*
 * Plain holder for one ledger line, filled through setters whose names differ from the matching
 * getters; every value is kept as text.
 */
package com.norvalia.model;

/**
 * One line of a ledger (GetMemberLedger): date, particulars, credit, debit and the balance after it.
 */
public class LedgerEntry {

    private String trnDate, particulars, credit, debit, balance;

    public String getTrnDate() { return trnDate; }
    /**
     * Writes trnDate, which getTrnDate returns.
     */
    public void setTransactionDate(String trnDate) { this.trnDate = trnDate; }

    public String getParticulars() { return particulars; }
    public void setParticulars(String particulars) { this.particulars = particulars; }

    public String getCredit() { return credit; }
    /**
     * setCreditAmount and setDebitAmount fill the fields read by getCredit and getDebit.
     */
    public void setCreditAmount(String credit) { this.credit = credit; }

    public String getDebit() { return debit; }
    public void setDebitAmount(String debit) { this.debit = debit; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
