package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: money transfer to bank accounts (DMRService.asmx, MM_*): senders (registered
 * with the fixed OTP of the data file), their beneficiaries (verify, add, delete), quote and
 * transfer (from the DMR wallet, or the main wallet of single-wallet members) with the sender's
 * monthly limit, the DMR bank list and the transfer report. CMOB is the sender's mobile number.
 */
final class Dmr {
    private Dmr() {
    }

    private static State.Sender sender(Call c) {
        State.Sender s = c.st.sender(c.s("CMOB"));
        if (s == null) throw new Fail("Sender " + c.s("CMOB") + " is not registered");
        return s;
    }

    private static Map<String, Object> beneficiary(State st, State.Row b) {
        State.Row bank = st.row("dmrbank", "id", b.s("bank"));
        boolean ver = b.s("verified").equals("1");
        return Call.obj("BID", b.s("id"), "BKID", b.s("bank"), "BNKNM", bank == null ? "" : bank.s("name"), "BNM", b.s("name"),
                "BMOB", b.s("mobile"), "IFSC", b.s("ifsc"), "ACNO", b.s("acno"), "VER", ver ? 1 : 0, "IVER", "Verified");
    }

    private static List<Object> beneficiaries(State st, State.Sender s) {
        List<Object> out = new ArrayList<>();
        for (State.Row b : s.beneficiaries) out.add(beneficiary(st, b));
        return out;
    }

    private static long used(Call c, State.Sender s) {
        long sum = 0;
        LocalDateTime now = LocalDateTime.now();
        for (State.Row t : c.st.dmrTxns) {
            LocalDateTime at = LocalDateTime.parse(t.s("at"));
            if (t.s("sender").equals(s.mobile) && t.s("status").equals("Success") && at.getMonth() == now.getMonth() && at.getYear() == now.getYear())
                sum += State.paise(t.s("amt"));
        }
        return sum;
    }

    /**
     * MM_GetCustomer: REQTYPE MGC, CMOB, LNG, LAT, ACC.
     * Reply: STMSG {CNO, FNM, LNM, IMPS, NEFT (1 on / 0 off), ACVC (verify charge), LIMIT (left this month),
     * RECP {BLIST [{BID, BKID, BNKNM, BNM, BMOB, IFSC, ACNO, VER (1|0), IVER}]} (only when there are beneficiaries)};
     * STCODE 2 when the sender is not registered.
     */
    static Map<String, Object> customer(Call c) {
        c.member();
        if (!c.s("CMOB").matches("\\d{10}")) throw new Fail("Kindly Provide 10 Digit Sender Mobile No.");
        State.Sender s = c.st.sender(c.s("CMOB"));
        if (s == null) throw new Fail("2", "Sender " + c.s("CMOB") + " is not registered. Please register the sender.");
        Map<String, Object> msg = Call.obj("CNO", s.mobile, "FNM", s.first, "LNM", s.last, "IMPS", (int) c.st.settingNum("imps"),
                "NEFT", (int) c.st.settingNum("neft"), "ACVC", c.st.setting("acvc"),
                "LIMIT", State.rs(State.paise(c.st.setting("dmrlimit")) - used(c, s)));
        if (!s.beneficiaries.isEmpty()) msg.put("RECP", Call.obj("BLIST", beneficiaries(c.st, s)));
        return Call.ok(msg);
    }

    /** MM_AddCustomer: REQTYPE MMCR, CMOB, FNM, LNM, PINCODE, OTP. Reply: STMSG text. */
    static Map<String, Object> addCustomer(Call c) {
        c.member();
        if (!c.s("CMOB").matches("\\d{10}")) throw new Fail("Kindly Provide 10 Digit Sender Mobile No.");
        if (c.st.sender(c.s("CMOB")) != null) throw new Fail("Sender " + c.s("CMOB") + " is already registered");
        if (c.s("FNM").isEmpty() || c.s("LNM").isEmpty() || !c.s("PINCODE").matches("\\d{6}")) throw new Fail("Kindly Provide Sender Name and 6 Digit Pincode");
        // The OTP is only compared with the fixed dmrotp setting and nothing is sent to the
        // sender's mobile, whereas a real registration OTP is delivered to that number.
        if (!c.s("OTP").equals(c.st.setting("dmrotp"))) throw new Fail("Invalid OTP");
        State.Sender s = new State.Sender();
        s.mobile = c.s("CMOB");
        s.first = c.s("FNM");
        s.last = c.s("LNM");
        s.pincode = c.s("PINCODE");
        c.st.senders.add(s);
        return Call.ok("Sender " + s.first + " " + s.last + " registered successfully");
    }

    /** The checks of a transfer: [amount, charge] in paise. */
    private static long[] check(Call c, State.Member m, State.Sender s) {
        if (!c.s("PIN").equals(m.pin)) throw new Fail("Kindly Check SMS Pin");
        String mode = c.s("MODE").equals("2") ? "neft" : "imps";
        if (c.st.settingNum(mode) != 1) throw new Fail("Temporary Services Not Available");
        long amount = c.amount("AMT");
        long left = State.paise(c.st.setting("dmrlimit")) - used(c, s);
        if (amount > left) throw new Fail("Amount exceeds the sender's monthly limit. Limit left Rs " + State.rs(left));
        long charge = Math.max(State.paise(c.st.setting("dmrminchg")), Math.round(amount * c.st.settingNum("dmrchg") / 100));
        return new long[]{amount, charge};
    }

    private static State.Row benef(Call c, State.Sender s) {
        for (State.Row b : s.beneficiaries) if (b.s("id").equals(c.s("BID"))) return b;
        throw new Fail("Beneficiary not found");
    }

    /** MM_TransferGetDtl: REQTYPE MTRNC, AMT, MODE (1 IMPS, 2 NEFT), CMOB, BID, PIN. Reply: STMSG {CHRG, TAMT}. */
    static Map<String, Object> quote(Call c) {
        State.Member m = c.member();
        State.Sender s = sender(c);
        benef(c, s);
        long[] q = check(c, m, s);
        return Call.ok(Call.obj("CHRG", State.rs(q[1]), "TAMT", State.rs(q[0] + q[1])));
    }

    /** MM_CnfSubmitTrns: REQTYPE MCST, AMT, MODE, CMOB, BID, LNG, LAT, ACC, PIN. Reply: STMSG text, BALANCE. */
    static Map<String, Object> submit(Call c) {
        State.Member m = c.member();
        State.Sender s = sender(c);
        State.Row b = benef(c, s);
        long[] q = check(c, m, s);
        String id = c.st.id();
        c.st.debit(m, m.wallets == 2 ? 2 : 1, q[0] + q[1], "Money transfer to " + b.s("name") + " A/c " + b.s("acno") + " Trn " + id);
        State.Row t = new State.Row();
        State.Row bank = c.st.row("dmrbank", "id", b.s("bank"));
        t.put("id", id);
        t.put("member", m.id);
        t.put("sender", s.mobile);
        t.put("sname", s.first + " " + s.last);
        t.put("bname", b.s("name"));
        t.put("bmob", b.s("mobile"));
        t.put("bank", bank == null ? "" : bank.s("name"));
        t.put("acno", b.s("acno"));
        t.put("ifsc", b.s("ifsc"));
        t.put("amt", State.rs(q[0]));
        t.put("chg", State.rs(q[1]));
        t.put("mode", c.s("MODE").equals("2") ? "NEFT" : "IMPS");
        // Every transfer is stored as Success at once, with a bank reference built from its own
        // id, and no bank is contacted. A real transfer pays the account through a bank, and the
        // report's status codes (pending, failed, refund, hold) show it need not end in success.
        t.put("status", "Success");
        t.put("ref", "RRN" + id);
        t.put("at", LocalDateTime.now().toString());
        c.st.dmrTxns.add(t);
        Map<String, Object> r = Call.ok("Rs " + t.s("amt") + " sent to " + b.s("name") + " by " + t.s("mode") + ". Trn Id " + id + ", Bank Ref " + t.s("ref"));
        r.put("BALANCE", m.balanceText());
        return r;
    }

    /** MM_VerifyBeneficiary: REQTYPE MVB, CMOB, BNM, BKID, ACNO, IFSC. Charges ACVC. Reply: STMSG text, RNM (name at the bank). */
    static Map<String, Object> verify(Call c) {
        State.Member m = c.member();
        State.Sender s = sender(c);
        State.Row account = null;
        // The account and its name at the bank come only from the local dmraccount rows. No bank
        // is queried, unlike a real account verification, so an account missing from those rows is
        // always reported as not found.
        for (State.Row a : c.st.rows("dmraccount"))
            if (a.s("acno").equals(c.s("ACNO")) && a.s("ifsc").equalsIgnoreCase(c.s("IFSC"))) account = a;
        if (account == null) throw new Fail("Account " + c.s("ACNO") + " with IFSC " + c.s("IFSC") + " not found");
        c.st.debit(m, m.wallets == 2 ? 2 : 1, State.paise(c.st.setting("acvc")), "Account verification " + c.s("ACNO"));
        for (State.Row b : s.beneficiaries)
            if (b.s("acno").equals(account.s("acno"))) {
                b.put("verified", "1");
                b.put("name", account.s("name"));
            }
        Map<String, Object> r = Call.ok("Account verified. Name at bank: " + account.s("name"));
        r.put("RNM", account.s("name"));
        return r;
    }

    /** MM_AddBeneficiary: REQTYPE MMBR, CMOB, BNM, BMOB, ACNO, IFSC, BKID, VER, RKEY, CID, ACVC. Reply: STMSG text. */
    static Map<String, Object> addBeneficiary(Call c) {
        c.member();
        State.Sender s = sender(c);
        if (c.s("BNM").isEmpty() || c.s("ACNO").isEmpty() || !c.s("IFSC").matches("[A-Za-z]{4}0[A-Za-z0-9]{6}"))
            throw new Fail("Please enter name, account number and a valid IFSC code");
        if (c.st.row("dmrbank", "id", c.s("BKID")) == null) throw new Fail("Please select a bank");
        for (State.Row b : s.beneficiaries) if (b.s("acno").equals(c.s("ACNO"))) throw new Fail("Beneficiary with account " + c.s("ACNO") + " already exists");
        State.Row b = new State.Row();
        b.put("id", c.st.id());
        b.put("sender", s.mobile);
        b.put("name", c.s("BNM"));
        b.put("mobile", c.s("BMOB"));
        b.put("acno", c.s("ACNO"));
        b.put("ifsc", c.s("IFSC").toUpperCase());
        b.put("bank", c.s("BKID"));
        b.put("verified", c.s("VER").equals("1") ? "1" : "0");
        s.beneficiaries.add(b);
        return Call.ok("Beneficiary added successfully");
    }

    /** MM_DeleteBeneficiary: REQTYPE MMDB, BID, CMOB. Reply: STMSG {RECP: {BLIST [...]} or RECP: text when none are left}. */
    static Map<String, Object> deleteBeneficiary(Call c) {
        c.member();
        State.Sender s = sender(c);
        s.beneficiaries.remove(benef(c, s));
        Object recp = s.beneficiaries.isEmpty() ? "No beneficiary left" : Call.obj("BLIST", beneficiaries(c.st, s));
        return Call.ok(Call.obj("RECP", recp));
    }

    /** MM_GetBankList: REQTYPE MGBL. Reply (success is STCODE 1 here, as the app reads it): STMSG [{BID (number), BNM, IFSC}]. */
    static Map<String, Object> banks(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row b : c.st.rows("dmrbank")) out.add(Call.obj("BID", Integer.parseInt(b.s("id")), "BNM", b.s("name"), "IFSC", b.s("ifsc")));
        Map<String, Object> r = Call.list(out, "Bank Not Found");
        r.put("STCODE", "1");
        return r;
    }

    /**
     * MM_TransReport: REQTYPE MMREP, FDT, TDT, STATUS (-1 all, 0 pending, 1 success, 2 failed, 3 refund, 4 hold), RMOB, SMOB, ACNO.
     * Reply: STMSG [{TRNID, TDT, CNM, CMOB, BNM, BMOB, BNK, ACNO, AMT, REF, CHG, CHNL, ST, RM, NCOMM, IFSC}].
     */
    static Map<String, Object> report(Call c) {
        State.Member m = c.member();
        String[] states = {"Pending", "Success", "Failed", "Refund", "Hold"};
        int st = c.s("STATUS").isEmpty() ? -1 : Integer.parseInt(c.s("STATUS"));
        List<Object> out = new ArrayList<>();
        for (State.Row t : Call.newest(c.st.dmrTxns)) {
            LocalDateTime at = LocalDateTime.parse(t.s("at"));
            if (t.s("member").equals(m.id) && c.inRange(at) && (st < 0 || st >= states.length || states[st].equals(t.s("status")))
                    && (c.s("SMOB").isEmpty() || c.s("SMOB").equals(t.s("sender"))) && (c.s("RMOB").isEmpty() || c.s("RMOB").equals(t.s("bmob")))
                    && (c.s("ACNO").isEmpty() || c.s("ACNO").equals(t.s("acno"))))
                out.add(Call.obj("TRNID", t.s("id"), "TDT", State.stamp(at), "CNM", t.s("sname"), "CMOB", t.s("sender"), "BNM", t.s("bname"),
                        "BMOB", t.s("bmob"), "BNK", t.s("bank"), "ACNO", t.s("acno"), "AMT", t.s("amt"), "REF", t.s("ref"), "CHG", t.s("chg"),
                        "CHNL", t.s("mode"), "ST", t.s("status"), "RM", "", "NCOMM", "0.00", "IFSC", t.s("ifsc")));
        }
        return Call.list(out, "Transaction Not Found");
    }
}
