/*
 * Carries the wallet requests that pass between a member and its parent or the root member. Each
 * handler resolves the caller with Call.member and checks its inputs, throwing Fail before any
 * balance is touched. It then moves money through State.debit and State.move, so every change
 * leaves ledger lines, records a Topup or Voucher, and sends the other member a message through
 * State.notify. A top-up request stays at status 0 until action accepts it (1) or rejects it (9),
 * and only an accepted top-up can be reversed (5). What a member owes is counted from accepted
 * top-ups less vouchers, which is why transfer can enter a voucher in the same call.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: money between members and wallets: top-up requests (list, accept/reject,
 * receipt, reverse), top-up transfers, member debits, discount redemption, wallet transfer
 * (main to DMR wallet), vouchers, and the lists they need (payment modes, banks, pay-in accounts).
 * Wallet WT: 1 main, 2 DMR.
 */
final class Wallet {
    private Wallet() {
    }

    private static State.Member child(Call c, State.Member me, String tag) {
        State.Member m = c.st.find(c.s(tag));
        if (m == null || !m.parent.equals(me.id)) throw new Fail("Member " + c.s(tag) + " not found in your member list");
        return m;
    }

    private static String walletName(int wt) {
        return wt == 2 ? "DMR Wallet" : "Regular Wallet";
    }

    /**
     * TopupRequest: REQTYPE TR, PMID (payment mode id), AMT, BANKID (0 none), REM, WT, REQTO (2 admin, 1 parent),
     * ACNO, FNM, FEXT, FDATA (receipt image: name, extension, Base64), REFNO. Reply: STMSG text with the order number.
     */
    static Map<String, Object> request(Call c) {
        State.Member m = c.member();
        State.Member to = c.s("REQTO").equals("2") ? c.st.root() : c.st.parentOf(m);
        if (to == null || to == m) throw new Fail("No one to send the request to");
        State.Row mode = c.st.row("paymode", "id", c.s("PMID"));
        if (mode == null) throw new Fail("Please select a payment mode");
        State.Topup t = new State.Topup();
        t.amount = c.amount("AMT");
        if (!c.s("BANKID").isEmpty() && !c.s("BANKID").equals("0")) {
            State.Row bank = null;
            for (State.Row b : c.st.rows("bank")) if (b.s("owner").equals(to.id) && b.s("id").equals(c.s("BANKID"))) bank = b;
            if (bank == null) throw new Fail("Please select a bank");
            t.bankId = bank.s("id");
            t.bankName = bank.s("name");
            t.acno = bank.s("acno");
        }
        t.id = c.st.id();
        t.request = true;
        t.giver = to.id;
        t.taker = m.id;
        t.wt = c.wallet("WT");
        t.paymode = mode.s("name");
        t.refno = c.s("REFNO");
        t.remarks = c.s("REM");
        t.discPer = m.commission;
        t.discRs = Math.round(t.amount * m.commission / 100);
        t.topup = t.amount + t.discRs;
        t.fileName = c.s("FNM");
        t.fileExt = c.s("FEXT");
        t.fileData = c.s("FDATA");
        c.st.topups.add(t);
        c.st.notify(to, "Top-up request " + t.id + " of Rs " + State.rs(t.amount) + " from " + m.firm);
        return Call.ok("Top-up request of Rs " + State.rs(t.amount) + " sent to " + (to == c.st.root() ? "Admin" : "Parent") + ". Order No " + t.id);
    }

    /** GetPaymentMode: REQTYPE GPM. Reply: STMSG [{ID, NAME}], first the prompt (ID 0) the app's list starts with. */
    static Map<String, Object> payModes(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        out.add(Call.obj("ID", "0", "NAME", "Select Payment Mode"));
        for (State.Row r : c.st.rows("paymode")) out.add(Call.obj("ID", r.s("id"), "NAME", r.s("name")));
        return Call.list(out, "Payment Mode Not Found");
    }

    /**
     * GetBankList: REQTYPE GBL, ID (3 the admin's banks, 2 the parent's). Reply: STMSG [{BANKID, BANKNAME, ACNO}], first the
     * "Select" prompt (BANKID 0) the app's spinner starts with.
     */
    static Map<String, Object> banks(Call c) {
        State.Member m = c.member();
        State.Member owner = c.s("ID").equals("3") ? c.st.root() : c.st.parentOf(m);
        List<Object> out = new ArrayList<>();
        for (State.Row b : c.st.rows("bank"))
            if (owner != null && b.s("owner").equals(owner.id)) out.add(Call.obj("BANKID", b.s("id"), "BANKNAME", b.s("name"), "ACNO", b.s("acno")));
        if (!out.isEmpty()) out.add(0, Call.obj("BANKID", "0", "BANKNAME", "Select", "ACNO", ""));
        return Call.list(out, "Bank Not Found");
    }

    /**
     * GetTopupRequestList: REQTYPE GTRL. Pending requests sent to the caller.
     * Reply: STMSG [{FIRMNAME, ORDERID, ORDERAMT, MEMBERCODE, TOPUPAMT, BANKNAME, PAYMENTMODE, DISCPER, DISCRS, ORDERDATE, WT, WTN, REFNO, RCPT (1 = receipt attached)}].
     */
    static Map<String, Object> requestList(Call c) {
        State.Member me = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Topup t : c.st.topups)
            if (t.request && t.status == 0 && t.giver.equals(me.id)) {
                State.Member m = c.st.find(t.taker);
                out.add(Call.obj("FIRMNAME", m.firm, "ORDERID", t.id, "ORDERAMT", State.rs(t.amount), "MEMBERCODE", m.code,
                        "TOPUPAMT", State.rs(t.topup), "BANKNAME", t.bankName, "PAYMENTMODE", t.paymode, "DISCPER", String.valueOf(t.discPer),
                        "DISCRS", State.rs(t.discRs), "ORDERDATE", State.stamp(t.orderAt), "WT", String.valueOf(t.wt),
                        "WTN", walletName(t.wt), "REFNO", t.refno, "RCPT", t.fileData.isEmpty() ? "0" : "1"));
            }
        return Call.list(out, "Top-up Request Not Found");
    }

    /** TopupRequestAction (inline, TRA): ORDERID, AMOUNT, ACTION (1 accept, 9 reject), REM, WT. Reply: STMSG text, BALANCE (the caller's). */
    static Map<String, Object> action(Call c) {
        State.Member me = c.member();
        State.Topup t = null;
        for (State.Topup x : c.st.topups) if (x.request && x.id.equals(c.s("ORDERID")) && x.giver.equals(me.id)) t = x;
        if (t == null || t.status != 0) throw new Fail("Order " + c.s("ORDERID") + " not found or already processed");
        State.Member m = c.st.find(t.taker);
        String msg;
        t.remarks = c.s("REM");
        if (c.s("ACTION").equals("1")) {
            long amount = c.amount("AMOUNT");
            int wt = c.s("WT").isEmpty() ? t.wt : c.wallet("WT");
            c.st.debit(me, wt, amount, "Top-up to " + m.firm + " order " + t.id);
            c.st.move(m, wt, amount, "Top-up from " + me.firm + " order " + t.id);
            t.status = 1;
            t.wt = wt;
            t.topup = amount;
            t.topupAt = LocalDateTime.now();
            msg = "Top-up request " + t.id + " of Rs " + State.rs(amount) + " accepted";
        } else if (c.s("ACTION").equals("9")) {
            t.status = 9;
            t.topupAt = LocalDateTime.now();
            msg = "Top-up request " + t.id + " rejected" + (t.remarks.isEmpty() ? "" : ": " + t.remarks);
        } else {
            throw new Fail("Invalid action");
        }
        c.st.notify(m, msg);
        Map<String, Object> r = Call.ok(msg);
        r.put("BALANCE", me.balanceText());
        return r;
    }

    /** GetTopupRequestReceipt: REQTYPE GTRR, ID (order id). Reply: STMSG {FN (file name), FT (its extension with dot), FI (Base64)}. */
    static Map<String, Object> receipt(Call c) {
        State.Member me = c.member();
        for (State.Topup t : c.st.topups)
            if (t.id.equals(c.s("ID")) && (t.giver.equals(me.id) || t.taker.equals(me.id))) {
                if (t.fileData.isEmpty()) throw new Fail("No receipt was uploaded with order " + t.id);
                String ext = t.fileExt.startsWith(".") ? t.fileExt : "." + t.fileExt;
                return Call.ok(Call.obj("FN", (t.fileName.isEmpty() ? "receipt" + t.id : t.fileName) + ext, "FT", ext, "FI", t.fileData));
            }
        throw new Fail("Order " + c.s("ID") + " not found");
    }

    /** GetOfflineTransactionReceipt: REQTYPE OFFTRNREC, ID (transaction number). Reply: STMSG {FN, FT ".png", FI (Base64 image)}. */
    static Map<String, Object> offlineReceipt(Call c) {
        State.Member me = c.member();
        for (State.Txn t : c.st.txns)
            if (t.id.equals(c.s("ID")) && t.member.equals(me.id))
                return Call.ok(Call.obj("FN", "receipt" + t.id, "FT", ".png", "FI", Base64.getEncoder().encodeToString(Soap.png(0x2e7d32))));
        throw new Fail("Transaction " + c.s("ID") + " not found");
    }

    /** TopupReverse (inline, TRE): OI (order or transfer id), REM. Takes the top-up back. Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> reverse(Call c) {
        State.Member me = c.member();
        if (c.s("REM").isEmpty()) throw new Fail("Enter Remarks");
        State.Topup t = null;
        for (State.Topup x : c.st.topups) if (x.id.equals(c.s("OI")) && x.giver.equals(me.id) && x.status == 1) t = x;
        if (t == null) throw new Fail("Top-up " + c.s("OI") + " not found or not reversible");
        State.Member m = c.st.find(t.taker);
        if (m.bal(t.wt) < t.topup) throw new Fail(m.firm + " has only Rs " + State.rs(m.bal(t.wt)) + " left");
        c.st.move(m, t.wt, -t.topup, "Top-up " + t.id + " reversed: " + c.s("REM"));
        c.st.move(me, t.wt, t.topup, "Top-up " + t.id + " reversed from " + m.firm);
        t.status = 5;
        t.remarks = c.s("REM");
        c.st.notify(m, "Top-up " + t.id + " of Rs " + State.rs(t.topup) + " reversed: " + t.remarks);
        return c.money(me, "Top-up " + t.id + " of Rs " + State.rs(t.topup) + " reversed from " + m.firm);
    }

    /** TopupTransfer: REQTYPE TT, MEMBERCODE, AMT, WT, VOUCHER (1 = paid now: also enters a voucher). Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> transfer(Call c) {
        State.Member me = c.member();
        State.Member m = child(c, me, "MEMBERCODE");
        long amount = c.amount("AMT");
        int wt = c.wallet("WT");
        State.Topup t = new State.Topup();
        t.id = c.st.id();
        c.st.debit(me, wt, amount, "Top-up to " + m.firm + " Trn " + t.id);
        c.st.move(m, wt, amount, "Top-up from " + me.firm + " Trn " + t.id);
        t.giver = me.id;
        t.taker = m.id;
        t.wt = wt;
        t.amount = amount;
        t.topup = amount;
        t.status = 1;
        t.topupAt = t.orderAt;
        c.st.topups.add(t);
        if (c.s("VOUCHER").equals("1")) voucher(c, me, m, wt, amount, "TOPUP" + t.id, "Paid with top-up " + t.id, LocalDate.now(), false);
        c.st.notify(m, "Top-up of Rs " + State.rs(amount) + " received from " + me.firm);
        return c.money(me, "Top-up of Rs " + State.rs(amount) + " to " + m.firm + " is successful. Trn No " + t.id);
    }

    private static State.Voucher voucher(Call c, State.Member by, State.Member m, int wt, long amount, String ref, String rem, LocalDate day, boolean debit) {
        State.Voucher v = new State.Voucher();
        v.id = c.st.id();
        v.by = by.id;
        v.member = m.id;
        v.wt = wt;
        v.amount = amount;
        v.refno = ref;
        v.remarks = rem;
        v.date = day;
        v.debit = debit;
        c.st.vouchers.add(v);
        return v;
    }

    /** MemberDebit: REQTYPE MD, MEMBERCODE, AMT, REM, WT. Takes money back from a member. Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> debit(Call c) {
        State.Member me = c.member();
        State.Member m = child(c, me, "MEMBERCODE");
        long amount = c.amount("AMT");
        int wt = c.wallet("WT");
        if (m.bal(wt) < amount) throw new Fail(m.firm + " has only Rs " + State.rs(m.bal(wt)) + " in " + walletName(wt));
        State.Voucher v = voucher(c, me, m, wt, amount, "", c.s("REM"), LocalDate.now(), true);
        c.st.move(m, wt, -amount, "Debit by " + me.firm + " Trn " + v.id);
        c.st.move(me, wt, amount, "Debit from " + m.firm + " Trn " + v.id);
        c.st.notify(m, "Rs " + State.rs(amount) + " debited by " + me.firm);
        return c.money(me, "Rs " + State.rs(amount) + " debited from " + m.firm + ". Trn No " + v.id);
    }

    /** RedeemDiscount: REQTYPE RD, AMT. Moves earned discount into the main wallet. Reply: STMSG text, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> redeem(Call c) {
        State.Member m = c.member();
        long amount = c.amount("AMT");
        if (amount > m.disc) throw new Fail("You can redeem up to Rs " + State.rs(m.disc));
        m.disc -= amount;
        String id = c.st.id();
        c.st.move(m, 1, amount, "Discount redeemed Trn " + id);
        State.Row r = new State.Row();
        r.put("id", id);
        r.put("member", m.id);
        r.put("amount", State.rs(amount));
        r.put("at", LocalDateTime.now().toString());
        c.st.redemptions.add(r);
        return c.money(m, "Rs " + State.rs(amount) + " discount redeemed to your wallet. Trn No " + id);
    }

    private static long[] quote(Call c, State.Member m) {
        if (m.wallets != 2) throw new Fail("Wallet transfer is not available for your account");
        long amount = c.amount("SAMOUNT");
        if (amount > m.main) throw new Fail("Insufficient Available Amount for Settlement");
        return new long[]{amount, Math.round(amount * c.st.settingNum("wtcharge") / 100)};
    }

    /** WalletTransferRequest (inline, WTR): SAMOUNT. Main to DMR wallet, less a charge. Reply: STMSG {DPER, DRS}. */
    static Map<String, Object> walletQuote(Call c) {
        long[] q = quote(c, c.member());
        return Call.ok(Call.obj("DPER", c.st.setting("wtcharge"), "DRS", State.rs(q[1])));
    }

    /** WalletTransferConfirmRequest (inline, WTCR): SAMOUNT, REMARKS. Reply: STMSG text, BALANCE ("main|dmr"). */
    static Map<String, Object> walletConfirm(Call c) {
        State.Member m = c.member();
        long[] q = quote(c, m);
        String id = c.st.id();
        c.st.move(m, 1, -q[0], "Wallet transfer Trn " + id + " " + c.s("REMARKS"));
        c.st.move(m, 2, q[0] - q[1], "Wallet transfer Trn " + id + " (charge Rs " + State.rs(q[1]) + ")");
        Map<String, Object> r = Call.ok("Rs " + State.rs(q[0] - q[1]) + " transferred to your DMR wallet. Trn No " + id);
        r.put("BALANCE", m.balanceText());
        return r;
    }

    /** MemberVoucherEntry: REQTYPE MVE, MEMBERID (id or code), REFNO, AMT, VDATE (d/m/yyyy), REM, WT. Reply: STMSG text with the voucher number. */
    static Map<String, Object> voucherEntry(Call c) {
        State.Member me = c.member();
        State.Member m = child(c, me, "MEMBERID");
        if (c.s("REFNO").isEmpty()) throw new Fail("Please Enter Ref No");
        LocalDate day = c.date("VDATE");
        if (day.isAfter(LocalDate.now())) throw new Fail("Please enter proper date");
        State.Voucher v = voucher(c, me, m, c.wallet("WT"), c.amount("AMT"), c.s("REFNO"), c.s("REM"), day, false);
        c.st.notify(m, "Payment of Rs " + State.rs(v.amount) + " received by " + me.firm + " (voucher " + v.id + ")");
        return Call.ok("Voucher " + v.id + " of Rs " + State.rs(v.amount) + " saved for " + m.firm);
    }

    /** DeleteVoucherEntry: REQTYPE DVE, VOUCHERNO. Reply: STMSG text. */
    static Map<String, Object> voucherDelete(Call c) {
        State.Member me = c.member();
        for (State.Voucher v : c.st.vouchers)
            if (v.id.equals(c.s("VOUCHERNO")) && v.by.equals(me.id) && !v.debit) {
                c.st.vouchers.remove(v);
                return Call.ok("Voucher " + v.id + " deleted");
            }
        throw new Fail("Voucher Not Found");
    }

    /** RZP_GetAccountList (inline, RZPGAL). Reply: STMSG [{BKNM, ACNO, IFSC, ACTP (1 bank account, 2 UPI id, 3 QR image URL in ACNO)}]. */
    static Map<String, Object> accounts(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row r : c.st.rows("payin"))
            out.add(Call.obj("BKNM", r.s("bank"), "ACNO", r.s("type").equals("3") ? c.origin + "/Images/QR/" + m.id + ".png" : r.s("acno"),
                    "IFSC", r.s("ifsc"), "ACTP", r.s("type")));
        return Call.list(out, "Account Not Found");
    }
}
