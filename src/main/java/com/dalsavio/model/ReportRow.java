/*
 * Plain data holder for one report row and one set of bank account details. Each field is a String
 * set and read through its own setter and getter, with no checks. toString joins title and code,
 * for example "Recharge - 101".
 */
package com.dalsavio.model;

public class ReportRow {
    /**
     * Fields start as null until their setters are called.
     */
    private String code,title,mobile,date,amount,status;

    public String getDate()
    {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setDate(String date)
    {
        this.date =date;
    }
    public void setStatus(String status)
    {
        this.status =status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Bank account fields, set independently of the report fields above.
     */
    private String bankName, accountName, accountNo, branchName, ifsc, accountType;

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }

    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }

    public String getBranchName() { return branchName; }
    public void setBranchName(String branchName) { this.branchName = branchName; }

    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }

    @Override
    public String toString()
    {
        // A null title or code appears as the text "null", for example "null - 101".
        return title + " - " +code;
    }
}
