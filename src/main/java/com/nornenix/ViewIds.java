/*
 * Twenty-one view ids as static constants, for findViewById calls. Each id resolves only within a
 * layout that declares it; findViewById returns null when the current layout lacks that id. The
 * ids are listed alphabetically, not grouped by layout, so no single layout needs to contain them
 * all.
 */
package com.nornenix;

/**
 * The R.id ids this package reads through this class; each equals the R.id field of the same name.
 */
public final class ViewIds {
    public static final int bankList = R.id.bankList;
    public static final int buttonConfirm = R.id.buttonConfirm;
    public static final int cardTable2 = R.id.cardTable2;
    public static final int chkAgentConsent = R.id.chkAgentConsent;
    public static final int chkCustomerConsent = R.id.chkCustomerConsent;
    public static final int desc = R.id.desc;
    public static final int fivehundred = R.id.fivehundred;
    public static final int hundred = R.id.hundred;
    public static final int llbank = R.id.llbank;
    public static final int npaepsaddmoney_btn = R.id.npaepsaddmoney_btn;
    public static final int npet_mobile = R.id.npet_mobile;
    public static final int npet_uid = R.id.npet_uid;
    public static final int npet_walletamount = R.id.npet_walletamount;
    public static final int npet_walletmobile = R.id.npet_walletmobile;
    public static final int npserviceOption = R.id.npserviceOption;
    public static final int sp_trntype = R.id.sp_trntype;
    public static final int thousand = R.id.thousand;
    public static final int txnbank = R.id.txnbank;
    public static final int txt_fivethousand = R.id.txt_fivethousand;
    public static final int txt_threethousand = R.id.txt_threethousand;
    public static final int txt_twothousand = R.id.txt_twothousand;
}
