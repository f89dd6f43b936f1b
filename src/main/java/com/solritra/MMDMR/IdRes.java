/*
 * Holds the view ids the money-transfer screens look up, so a lookup written as IdRes.x finds the
 * same view as R.id.x. Each constant copies its R.id field, so an id that no layout declares any
 * more fails to compile here rather than at the lookup. Similar names such as accno and acno, or
 * recepient_acno and rec_mobno, are distinct ids; each must stay matched to the layout that
 * declares it.
 */
package com.solritra.MMDMR;

/**
 * The R.id ids this package reads through this class; each equals the R.id field of the same name.
 */
public final class IdRes {
    public static final int accno = R.id.accno;
    public static final int acno = R.id.acno;
    public static final int back = R.id.back;
    public static final int btnSubmit = R.id.btnSubmit;
    public static final int btnVerify = R.id.btnVerify;
    public static final int deleteButton = R.id.deleteButton;
    public static final int desc = R.id.desc;
    public static final int dialog_banklist = R.id.dialog_banklist;
    public static final int dialog_et_nooperator = R.id.dialog_et_nooperator;
    public static final int dialog_et_operator = R.id.dialog_et_operator;
    public static final int fromDate = R.id.fromDate;
    public static final int hicvp = R.id.hicvp;
    public static final int ifsc = R.id.ifsc;
    public static final int mtStatus = R.id.mtStatus;
    public static final int rec_mobno = R.id.rec_mobno;
    public static final int rec_name = R.id.rec_name;
    public static final int recepientMob = R.id.recepientMob;
    public static final int recepient_acno = R.id.recepient_acno;
    public static final int recepient_acverify = R.id.recepient_acverify;
    public static final int recepient_banknm = R.id.recepient_banknm;
    public static final int recepient_name = R.id.recepient_name;
    public static final int selectbank = R.id.selectbank;
    public static final int sendButton = R.id.sendButton;
    public static final int senderMob = R.id.senderMob;
    public static final int txt_verifycharge = R.id.txt_verifycharge;
    public static final int updateBank = R.id.updateBank;
    public static final int viewPager = R.id.viewPager;
}
