/*
 * Each report first resolves the calling member through the Call, then walks one of the shared
 * State collections (transactions, top-ups, ledger entries, vouchers or rows) and builds one reply
 * object per matching record, filtering on member, date range and the comma-separated code lists
 * that codes splits and trims. txns serves both transaction reports: the service's "ub" flag
 * separates recharges from utility bills, and statusCode turns status text into the codes 1 to 6.
 * subject lets ledger, discountLedger and vouchers act on the caller or on one of its direct
 * members, and fails for anyone else. discountLedger merges transaction discounts with
 * redemptions, sorts them by time and keeps a running balance over every line, but lists only the
 * lines in range.
 */
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: the reports, read back from what the other requests recorded, filtered by
 * their FDT..TDT date range (d/m/yyyy, today when empty) and status: transactions, offline
 * (utility) transactions, top-ups received and given, ledger, member outstanding, discount
 * patterns and matrix, member discount ledger, vouchers.
 */
final class Reports {
    private Reports() {
    }

    private static List<String> codes(Call c, String tag) {
        List<String> out = new ArrayList<>();
        for (String s : c.s(tag).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Status code of a transaction: 1 Success, 2 Failed, 3 System Fail, 4 Hold, 5 Refunded, 6 other. */
    private static String statusCode(String status) {
        int i = Arrays.asList("Success", "Failed", "System Fail", "Hold", "Refunded").indexOf(status);
        return String.valueOf(i < 0 ? 6 : i + 1);
    }

    private static List<State.Txn> txns(Call c, State.Member m, boolean ub, String allCode) {
        List<String> services = codes(c, "SERSMSCODE"), statuses = codes(c, "STATUS");
        services.remove(allCode);
        List<State.Txn> out = new ArrayList<>();
        for (State.Txn t : Call.newest(c.st.txns)) {
            State.Row svc = c.st.service(t.service);
            if (t.member.equals(m.id) && svc.s("ub").equals("1") == ub && c.inRange(t.at)
                    && (services.isEmpty() || services.contains(svc.s("sms")) || services.contains(svc.s("id")))
                    && (statuses.isEmpty() || statuses.contains(statusCode(t.status)))) out.add(t);
        }
        return out;
    }

    /**
     * GetTransactionReport (inline, TRNREP): SERSMSCODE (comma-joined SMS codes, "" all), FDT, TDT, STATUS (comma-joined codes 1..6, "" all).
     * Reply: STMSG [{TRNNO, TRNDATE, SERVICENAME, CUSTOMERMOBILE, AMOUNT, STATUSTEXT, SERVICETYPE, OPRID, OPRI, SERVICEID, RTDP, RTDR, CNAME}], possibly [].
     */
    static Map<String, Object> transactions(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Txn t : txns(c, m, false, "")) out.add(Recharge.row(c.st, t));
        return Call.ok(out);
    }

    /** GetOfflineTransactionReport (inline, OFFTRNREP): as above for utility bills ("0" = all services). Reply: STMSG [{TRNID, TRNDATE, CSTMOB, AMT, STTEXT, SERNAME, SERID, CSTNAME}]. */
    static Map<String, Object> offline(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Txn t : txns(c, m, true, "0")) {
            State.Row svc = c.st.service(t.service);
            out.add(Call.obj("TRNID", t.id, "TRNDATE", State.stamp(t.at), "CSTMOB", t.number, "AMT", State.rs(t.amount), "STTEXT", t.status,
                    "SERNAME", svc.s("name"), "SERID", svc.s("id"), "CSTNAME", t.cname));
        }
        return Call.ok(out);
    }

    private static String topupStatus(int status) {
        return status == 0 ? "Pending" : status == 1 ? "Accepted" : status == 9 ? "Rejected" : "Reversed";
    }

    /**
     * GetTopupReceiveList (inline, TRL): FDT, TDT, ST (comma-joined 0 pending, 1 accepted, 9 rejected; "" all).
     * The caller's requests and the top-ups it received. Reply: STMSG [{ORDERDATE, ORDERAMT, PAYMENTMODE, TOPUPDATE, TOPUPAMT, TOPUPBY, WTN, STATUS}].
     */
    static Map<String, Object> topupsReceived(Call c) {
        State.Member me = c.member();
        List<String> st = codes(c, "ST");
        List<Object> out = new ArrayList<>();
        for (State.Topup t : Call.newest(c.st.topups))
            if (t.taker.equals(me.id) && c.inRange(t.orderAt) && (st.isEmpty() || st.contains(String.valueOf(t.status))))
                out.add(Call.obj("ORDERDATE", State.stamp(t.orderAt), "ORDERAMT", State.rs(t.amount), "PAYMENTMODE", t.paymode,
                        "TOPUPDATE", State.stamp(t.topupAt), "TOPUPAMT", t.status == 1 ? State.rs(t.topup) : "0.00",
                        "TOPUPBY", c.st.find(t.giver).firm, "WTN", t.wt == 2 ? "DMR Wallet" : "Regular Wallet", "STATUS", topupStatus(t.status)));
        return Call.ok(out);
    }

    /**
     * GetTopupList: REQTYPE TTL, FDT, TDT. Top-ups the caller gave (to reverse from).
     * Reply: STMSG [{ORDERID, ORDERDATE, ORDERAMT, PAYMENTMODE, TOPUPDATE, TOPUPAMT, FIRMNAME, WTN, STATUS}].
     */
    static Map<String, Object> topupsGiven(Call c) {
        State.Member me = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Topup t : Call.newest(c.st.topups))
            if (t.giver.equals(me.id) && (t.status == 1 || t.status == 5) && c.inRange(t.topupAt))
                out.add(Call.obj("ORDERID", t.id, "ORDERDATE", State.stamp(t.orderAt), "ORDERAMT", State.rs(t.amount), "PAYMENTMODE", t.paymode,
                        "TOPUPDATE", State.stamp(t.topupAt), "TOPUPAMT", State.rs(t.topup), "FIRMNAME", c.st.find(t.taker).firm,
                        "WTN", t.wt == 2 ? "DMR Wallet" : "Regular Wallet", "STATUS", topupStatus(t.status)));
        return Call.list(out, "Top-up Not Found");
    }

    /** The caller, or the caller's member named by MEMBERCODE. */
    private static State.Member subject(Call c, State.Member me) {
        if (c.s("MEMBERCODE").isEmpty()) return me;
        State.Member m = c.st.find(c.s("MEMBERCODE"));
        if (m == null || !(m == me || m.parent.equals(me.id))) throw new Fail("Member " + c.s("MEMBERCODE") + " not found in your member list");
        return m;
    }

    /** GetMemberLedger (inline, LEDGER): MEMBERCODE ("" self), WT, FDT, TDT. Reply: STMSG [{TRNDATE, PARTICULARS, CRAMT, DRAMT, BALANCE}]. */
    static Map<String, Object> ledger(Call c) {
        State.Member m = subject(c, c.member());
        int wt = c.wallet("WT");
        List<Object> out = new ArrayList<>();
        for (State.Entry e : c.st.ledger)
            if (e.member.equals(m.id) && e.wt == wt && c.inRange(e.at))
                out.add(Call.obj("TRNDATE", State.stamp(e.at), "PARTICULARS", e.text, "CRAMT", State.rs(e.cr), "DRAMT", State.rs(e.dr), "BALANCE", State.rs(e.bal)));
        return Call.list(out, "Transaction Not Found");
    }

    /**
     * GetMemberOutstanding: REQTYPE GMO, MEMBERCODE (member code or id; "" all the caller's members), WT (1|2, "" both).
     * Reply: STMSG [{MEMBERID, MEMBERCODE, FIRMNAME, MOBILENO, REFILL, RECEIVED, DEBIT, OUTSTANDING, BALANCE}], TOTALOS.
     */
    static Map<String, Object> outstanding(Call c) {
        State.Member me = c.member();
        int wt = c.s("WT").isEmpty() || c.s("WT").equals("0") ? 0 : c.wallet("WT");
        List<State.Member> members = new ArrayList<>();
        if (c.s("MEMBERCODE").isEmpty()) members.addAll(c.st.children(me));
        else {
            State.Member m = c.st.find(c.s("MEMBERCODE"));
            if (m == null || !m.parent.equals(me.id)) throw new Fail("Member " + c.s("MEMBERCODE") + " not found in your member list");
            members.add(m);
        }
        List<Object> out = new ArrayList<>();
        long total = 0;
        for (State.Member m : members) {
            long refill = 0, received = 0, debit = 0;
            for (State.Topup t : c.st.topups)
                if (t.taker.equals(m.id) && t.status == 1 && (wt == 0 || t.wt == wt)) refill += t.topup;
            for (State.Voucher v : c.st.vouchers)
                if (v.member.equals(m.id) && (wt == 0 || v.wt == wt)) {
                    if (v.debit) debit += v.amount;
                    else received += v.amount;
                }
            total += refill - received - debit;
            out.add(Call.obj("MEMBERID", m.id, "MEMBERCODE", m.code, "FIRMNAME", m.firm, "MOBILENO", m.mobile, "REFILL", State.rs(refill),
                    "RECEIVED", State.rs(received), "DEBIT", State.rs(debit), "OUTSTANDING", State.rs(refill - received - debit),
                    "BALANCE", State.rs(wt == 2 ? m.dmr : m.main)));
        }
        Map<String, Object> r = Call.list(out, "Member Not Found");
        r.put("TOTALOS", State.rs(total));
        return r;
    }

    /** GetPatternList (inline, GPL): SDDP. Reply: STMSG [{PATTERNID, PATTERNNAME}]. */
    static Map<String, Object> patterns(Call c) {
        c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row p : c.st.rows("pattern")) out.add(Call.obj("PATTERNID", p.s("id"), "PATTERNNAME", p.s("name")));
        return Call.list(out, "Pattern Not Found");
    }

    /** GetDiscountMatrix: REQTYPE GDM, ID (pattern id; 0 = the caller's own). Reply: STMSG [{SN (service), DP (value), DT (% or Rs)}]. */
    static Map<String, Object> matrix(Call c) {
        State.Member m = c.member();
        String pattern = c.s("ID").isEmpty() || c.s("ID").equals("0") ? m.pattern : c.s("ID");
        List<Object> out = new ArrayList<>();
        for (State.Row r : c.st.rows("rate"))
            if (r.s("pattern").equals(pattern)) {
                State.Row svc = c.st.service(r.s("service"));
                out.add(Call.obj("SN", svc == null ? r.s("service") : svc.s("name"), "DP", r.s("dp"), "DT", r.s("dt")));
            }
        return Call.list(out, "Discount Not Found");
    }

    /**
     * GetMemberDiscLedger (inline, MDL): MEMBERCODE ("" self), FDT, TDT. The discount each transaction earned (credit; a
     * negative rate is a debit) and each redemption (debit), with the discount balance after it.
     * Reply: STMSG [{TRNDATE, PARTICULARS, CRAMT, DRAMT, BALANCE}].
     */
    static Map<String, Object> discountLedger(Call c) {
        State.Member m = subject(c, c.member());
        List<State.Entry> lines = new ArrayList<>();
        for (State.Txn t : c.st.txns)
            if (t.member.equals(m.id)) lines.add(line(t.at, c.st.service(t.service).s("name") + " " + t.number + " Trn " + t.id, t.disc));
        for (State.Row r : c.st.redemptions)
            if (r.s("member").equals(m.id)) lines.add(line(LocalDateTime.parse(r.s("at")), "Discount redeemed Trn " + r.s("id"), -State.paise(r.s("amount"))));
        lines.sort(Comparator.comparing(e -> e.at));
        long balance = 0;
        List<Object> out = new ArrayList<>();
        for (State.Entry e : lines) {
            balance += e.cr - e.dr;
            if (c.inRange(e.at))
                out.add(Call.obj("TRNDATE", State.stamp(e.at), "PARTICULARS", e.text, "CRAMT", State.rs(e.cr), "DRAMT", State.rs(e.dr), "BALANCE", State.rs(balance)));
        }
        return Call.list(out, "Transaction Not Found");
    }

    private static State.Entry line(LocalDateTime at, String text, long delta) {
        State.Entry e = new State.Entry();
        e.at = at;
        e.text = text;
        e.cr = Math.max(delta, 0);
        e.dr = Math.max(-delta, 0);
        return e;
    }

    /**
     * GetVoucherReport (inline, VREP): MEMBERCODE ("" all), WT, FDT, TDT. Vouchers the caller entered.
     * Reply: STMSG [{VOUCHERNO, MEMBERCODE, FIRMNAME, VOUCHERDATE, REFNO, AMOUNT, REMARKS}].
     */
    static Map<String, Object> vouchers(Call c) {
        State.Member me = c.member();
        State.Member only = c.s("MEMBERCODE").isEmpty() ? null : subject(c, me);
        List<Object> out = new ArrayList<>();
        for (State.Voucher v : Call.newest(c.st.vouchers)) {
            State.Member m = c.st.find(v.member);
            if (v.by.equals(me.id) && !v.debit && (only == null || only == m) && (c.s("WT").isEmpty() || v.wt == c.wallet("WT"))
                    && c.inRange(v.date.atStartOfDay()))
                out.add(Call.obj("VOUCHERNO", v.id, "MEMBERCODE", m.code, "FIRMNAME", m.firm, "VOUCHERDATE", v.date.format(State.DAY),
                        "REFNO", v.refno, "AMOUNT", State.rs(v.amount), "REMARKS", v.remarks));
        }
        return Call.list(out, "Voucher Not Found");
    }
}
